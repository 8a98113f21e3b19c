package DataLayer;

/**
 * One PKCS#11 slot: its description, whether a token is present, and its card.
 */
public class CardReader {

    public long slotID;
    public String slotDescription;
    public boolean tokenPresent;
    public AkisCard card;

    public CardReader(long slotID, String slotDescription, boolean tokenPresent) {
        this.slotID = slotID;
        this.slotDescription = slotDescription;
        this.tokenPresent = tokenPresent;
    }

    public String getSlotDescription() {
        return slotDescription;
    }

    public boolean isTokenPresent() {
        return tokenPresent;
    }

    @Override
    public String toString() {
        return slotDescription;
    }
}

package DataLayer;

/**
 * An object on the token: its handle in the session that found it, its CKA_CLASS (1 is a
 * certificate), label and id.
 */
public class CardObject {

    public long handle;
    public long hSession;
    public int type;
    public String label;
    public String id;

    @Override
    public String toString() {
        return label;
    }
}

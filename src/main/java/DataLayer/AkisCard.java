/*
 * Keeps the state of one reader's card: token data, session and objects filled in by
 * PKCS11Functions, and the serial, version, chip maker and phase read by APDU through
 * AKiSFunctions.
 */
package DataLayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.Conversions;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;

/**
 * The card in one reader: what PKCS#11 tells of its token, its session and objects, and what the
 * card itself answers to AKiSFunctions through the terminal at its reader's index.
 */
public class AkisCard {

    public enum OSVersion {
        Unknown, AKIS_V10i
    }

    public int readerIndex;
    /**
     * Connected on first use by AKiSFunctions.transmit, then reused.
     */
    public Card javaCard;
    /**
     * 0 means no open session.
     */
    public long hSession;
    public boolean isLogin;
    public boolean isPKCS15Loaded;
    /**
     * Stays " - " until AKiSFunctions.AKS_getFID finds the PKCS-15 application and reads its life
     * cycle.
     */
    public String isPKCS15Active = " - ";
    public char[] manufacturerID;
    public long ulTotalPublicMemory, ulFreePublicMemory, ulMaxPinLen, ulMinPinLen;
    public List<CardObject> objectList = new ArrayList<CardObject>();
    public String varsayilanSertifika;

    public AkisCard(int readerIndex) {
        this.readerIndex = readerIndex;
    }

    public OSVersion getVersion() {
        try {
            // The trimmed version text must equal an enum name exactly; a card error or any other
            // text gives Unknown.
            return OSVersion.valueOf(AKiSFunctions.AKS_getCardText(this, AKiSFunctions.P2_VERSION).trim());
        } catch (Exception ex) {
            return OSVersion.Unknown;
        }
    }

    public String getChipFirm() throws CardException {
        return AKiSFunctions.AKS_getCardText(this, AKiSFunctions.P2_CHIP);
    }

    public String getSerial() throws CardException {
        // The serial's raw bytes as uppercase hex, two digits per byte.
        return Conversions.toHex(AKiSFunctions.AKS_getCardData(this, AKiSFunctions.P2_SERIAL));
    }

    public String getPhase() {
        try {
            return AKiSFunctions.AKS_getCardText(this, AKiSFunctions.P2_PHASE);
        } catch (CardException ex) {
            // Any card error, including a status other than 9000, gives " - " instead of an
            // exception.
            return " - ";
        }
    }

    public void setVarsayilanSertifika(CardObject certificate) {
        varsayilanSertifika = certificate.label;
    }
}

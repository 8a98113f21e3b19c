package BusinessLayer;

import DataLayer.AkisCard;
import DataLayer.DFHeader;
import GUILayer.CommonGUIParameters;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Talks to the card in APDUs: ISO 7816-4 commands where one exists, the card's own commands
 * (CLA 80) for a DF's children and the card's serial, OS version, chip maker and phase.
 */
public class AKiSFunctions {

    public static final int CLA_ISO = 0x00, CLA_AKIS = 0x80;
    public static final int INS_SELECT = 0xA4, INS_READ_BINARY = 0xB0, INS_UPDATE_BINARY = 0xD6;
    public static final int INS_VERIFY = 0x20, INS_CHANGE_REFERENCE_DATA = 0x24, INS_RESET_RETRY_COUNTER = 0x2C;
    /** The card's own commands: list the current DF's children; read one item of the card's data. */
    public static final int INS_AKIS_LIST = 0x16, INS_AKIS_CARD_DATA = 0xCA;
    public static final int P1_SELECT_FID = 0x00, P1_SELECT_NAME = 0x04;
    public static final int P2_SERIAL = 0x01, P2_VERSION = 0x02, P2_CHIP = 0x03, P2_PHASE = 0x04;
    /** Reference data qualifiers of the current DF: its PIN and its PUK. */
    public static final int REF_PIN = 0x81, REF_PUK = 0x82;
    public static final int PIN_BLOCK_LENGTH = 16;
    public static final int SW_OK = 0x9000, SW_BLOCKED = 0x6983;
    public static final int LCS_ACTIVE = 0x05;
    public static final int ACCESS_ALWAYS = 0x00, ACCESS_PIN = 0x01, ACCESS_NEVER = 0xFF;
    public static final String FID_MF = "3F00";
    /** EF of the PKCS-15 application that holds the default certificate's label. */
    public static final String FID_DEFAULT_CERTIFICATE = "4D01";
    public static final int READ_CHUNK = 0xF0;
    /** "PKCS-15" application identifier */
    public static final byte[] PKCS15_AID = {0x50, 0x4B, 0x43, 0x53, 0x2D, 0x31, 0x35};

    public static ResponseAPDU transmit(AkisCard card, CommandAPDU command) throws CardException {
        if (card.javaCard == null) {
            card.javaCard = JavaSmartCardIO.getTerminal(card.readerIndex).connect("*");
        }
        return card.javaCard.getBasicChannel().transmit(command);
    }

    public static byte[] AKS_getCardData(AkisCard card, int p2) throws CardException {
        return check(transmit(card, new CommandAPDU(CLA_AKIS, INS_AKIS_CARD_DATA, 0, p2, 256))).getData();
    }

    public static String AKS_getCardText(AkisCard card, int p2) throws CardException {
        return new String(AKS_getCardData(card, p2), StandardCharsets.UTF_8);
    }

    /**
     * Selects the application by its name and returns its FID, null when the card has none. Used
     * with the PKCS-15 name it tells the card whether PKCS-15 is loaded and, from its life cycle,
     * active.
     */
    public static String AKS_getFID(AkisCard card, byte[] aid) {
        try {
            ResponseAPDU r = transmit(card, new CommandAPDU(CLA_ISO, INS_SELECT, P1_SELECT_NAME, 0, aid, 256));
            if (r.getSW() != SW_OK) {
                card.isPKCS15Loaded = false;
                card.isPKCS15Active = " - ";
                return null;
            }
            DFHeader df = parseFCP(r.getData(), null);
            card.isPKCS15Loaded = true;
            card.isPKCS15Active = CommonGUIParameters.languages.getString(df.lifeCycle == LCS_ACTIVE ? "Active" : "Passive");
            return df.FID;
        } catch (Exception ex) {
            card.isPKCS15Loaded = false;
            return null;
        }
    }

    /** Selects the MF and then each FID of the path; returns the last answer. */
    public static ResponseAPDU AKS_select(AkisCard card, String[] path) throws CardException {
        ResponseAPDU r = check(transmit(card, selectFID(FID_MF)));
        for (String fid : path) {
            r = check(transmit(card, selectFID(fid)));
        }
        return r;
    }

    private static CommandAPDU selectFID(String fid) {
        return new CommandAPDU(CLA_ISO, INS_SELECT, P1_SELECT_FID, 0, Conversions.hexStringtohexByte(fid), 256);
    }

    /**
     * The children of DF fid, whose parent is parent (null for the MF and its children): the
     * card's own listing, then a SELECT of each child for its FCP.
     */
    public static DFHeader[] AKS_Dir(AkisCard card, String fid, DFHeader parent) throws CardException, UnsupportedEncodingException {
        DFHeader target = new DFHeader();
        target.FID = fid;
        target.parent = parent;
        String[] path = target.getPath();
        DFHeader dir = parseFCP(AKS_select(card, path).getData(), parent);
        byte[] list = check(transmit(card, new CommandAPDU(CLA_AKIS, INS_AKIS_LIST, 0, 0, 256))).getData();
        DFHeader[] children = new DFHeader[list.length / 2];
        for (int i = 0; i < children.length; i++) {
            ResponseAPDU r = check(transmit(card, selectFID(Conversions.toHex(list, 2 * i, 2))));
            children[i] = parseFCP(r.getData(), dir);
            if (children[i].isDF()) {
                AKS_select(card, path);
            }
        }
        return children;
    }

    /** Reads the whole EF: SELECT along its path, then READ BINARY. */
    public static byte[] AKS_readBinary(AkisCard card, DFHeader file) throws CardException {
        DFHeader ef = parseFCP(AKS_select(card, file.getPath()).getData(), file.parent);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < ef.size) {
            int len = Math.min(READ_CHUNK, ef.size - out.size());
            byte[] part = check(transmit(card, new CommandAPDU(CLA_ISO, INS_READ_BINARY, out.size() >> 8, out.size() & 0xFF, len))).getData();
            if (part.length == 0) {
                break;
            }
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Writes the label into the PKCS-15 application's default-certificate EF. */
    public static boolean AKS_PKCS15_setDefaultCertificate(AkisCard card, byte[] label) {
        try {
            String pkcs15 = AKS_getFID(card, PKCS15_AID);
            if (pkcs15 == null) {
                return false;
            }
            DFHeader ef = parseFCP(AKS_select(card, new String[]{pkcs15, FID_DEFAULT_CERTIFICATE}).getData(), null);
            if (label.length > ef.size) {
                return false;
            }
            byte[] data = Arrays.copyOf(label, ef.size);
            return transmit(card, new CommandAPDU(CLA_ISO, INS_UPDATE_BINARY, 0, 0, data)).getSW() == SW_OK;
        } catch (CardException ex) {
            CommonGUIParameters.logger.severe(ex.toString());
            return false;
        }
    }

    /** CHANGE REFERENCE DATA of the PIN (or the PUK) of DF fid; returns the card's status word. */
    public static int AKS_changePIN(AkisCard card, String fid, String oldPin, String newPin, boolean puk) throws CardException {
        AKS_select(card, new String[]{fid});
        return transmit(card, new CommandAPDU(CLA_ISO, INS_CHANGE_REFERENCE_DATA, 0, puk ? REF_PUK : REF_PIN, pinBlocks(oldPin, newPin))).getSW();
    }

    /** RESET RETRY COUNTER of the PIN of DF fid with its PUK; returns the card's status word. */
    public static int AKS_unblockPIN(AkisCard card, String fid, String puk, String newPin) throws CardException {
        AKS_select(card, new String[]{fid});
        return transmit(card, new CommandAPDU(CLA_ISO, INS_RESET_RETRY_COUNTER, 0, REF_PIN, pinBlocks(puk, newPin))).getSW();
    }

    private static byte[] pinBlocks(String first, String second) {
        byte[] data = new byte[2 * PIN_BLOCK_LENGTH];
        Arrays.fill(data, (byte) 0xFF);
        byte[] a = first.getBytes(), b = second.getBytes();
        System.arraycopy(a, 0, data, 0, Math.min(a.length, PIN_BLOCK_LENGTH));
        System.arraycopy(b, 0, data, PIN_BLOCK_LENGTH, Math.min(b.length, PIN_BLOCK_LENGTH));
        return data;
    }

    /** Reads an FCP template (62): 82 DF/EF, 83 FID, 80 size, 84 name, 8A life cycle, 86 access. */
    public static DFHeader parseFCP(byte[] fcp, DFHeader parent) {
        DFHeader h = new DFHeader();
        h.parent = parent;
        int i = fcp.length > 1 && fcp[0] == 0x62 ? 2 : 0;
        while (i + 1 < fcp.length) {
            int tag = fcp[i] & 0xFF, len = fcp[i + 1] & 0xFF;
            byte[] v = Arrays.copyOfRange(fcp, i + 2, Math.min(fcp.length, i + 2 + len));
            switch (tag) {
                case 0x82: h.type = (v[0] & 0x38) == 0x38 ? "DF" : "EF"; break;
                case 0x83: h.FID = Conversions.toHex(v); break;
                case 0x80: h.size = new java.math.BigInteger(1, v).intValue(); break;
                case 0x84: h.name = new String(v, StandardCharsets.UTF_8); break;
                case 0x8A: h.lifeCycle = v[0] & 0xFF; break;
                case 0x86: h.erisim = v; break;
                default: break;
            }
            i += 2 + len;
        }
        return h;
    }

    private static ResponseAPDU check(ResponseAPDU r) throws CardException {
        if (r.getSW() != SW_OK) {
            throw new CardException(String.format("SW %04X", r.getSW()));
        }
        return r;
    }
}

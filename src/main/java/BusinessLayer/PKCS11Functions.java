/*
 * Drives the PKCS#11 library from PKCS11Factory to fill CardReaderList and to keep each reader's
 * AkisCard current. loadReaders rebuilds the list from the slots and calls refreshReader for each
 * one; refreshReader opens a session when a token is present and stores it in the card's hSession,
 * where 0 means none. Login, logout, object loading, value reads, deletion and closeSession all
 * act through that handle. PKCS11Exceptions are caught and either logged or shown as a message,
 * and turn into null or false results.
 */
package BusinessLayer;

import DataLayer.AkisCard;
import DataLayer.CardObject;
import DataLayer.CardReader;
import DataLayer.CardReaderList;
import GUILayer.CommonGUIParameters;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * The card's PKCS#11 side: slots as readers, token information, one session per card, its
 * objects, login and deletion.
 */
public class PKCS11Functions {

    /**
     * Return values as PKCS#11 defines them, compared with PKCS11Exception.getErrorCode().
     */
    public static final long CKR_PIN_INCORRECT = 0xA0, CKR_PIN_LOCKED = 0xA4;
    public static final long CKR_USER_ALREADY_LOGGED_IN = 0x100, CKR_USER_NOT_LOGGED_IN = 0x101;

    /** The slots as they are now, null when the library is missing or does not answer. */
    public static CardReader[] getSlotStatus() {
        PKCS11 p = PKCS11Factory.getInstance();
        if (p == null) {
            return null;
        }
        try {
            // false asks for every slot, with or without a token, so readers holding no card are
            // listed too.
            long[] slots = p.C_GetSlotList(false);
            CardReader[] readers = new CardReader[slots.length];
            for (int i = 0; i < slots.length; i++) {
                CK_SLOT_INFO info = p.C_GetSlotInfo(slots[i]);
                // The description is a fixed-width, blank-padded field, hence the trim.
                readers[i] = new CardReader(slots[i], new String(info.slotDescription).trim(),
                        (info.flags & PKCS11Constants.CKF_TOKEN_PRESENT) != 0);
            }
            return readers;
        } catch (PKCS11Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return null;
        }
    }

    public static void loadReaders() {
        CardReader[] slots = getSlotStatus();
        // The list is cleared first, so a missing library leaves it empty, and earlier CardReader
        // objects are dropped along with their cards and sessions.
        CardReaderList.readers.clear();
        if (slots == null) {
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            CardReaderList.readers.add(slots[i]);
            // Each reader is added before refreshReader runs because refreshReader looks it up by
            // index in CardReaderList.
            refreshReader(i);
        }
    }

    /**
     * Reads the slot and its token again into the reader's card; opens the card's session when it
     * has none and keeps it (and so its login) otherwise.
     */
    public static void refreshReader(int readerIndex) {
        PKCS11 p = PKCS11Factory.getInstance();
        CardReader reader = CardReaderList.readers.get(readerIndex);
        if (reader.card == null) {
            reader.card = new AkisCard(readerIndex);
        }
        AkisCard card = reader.card;
        // Kept equal to the list position, which AKiSFunctions uses as the terminal index when it
        // sends APDUs.
        card.readerIndex = readerIndex;
        if (p == null) {
            return;
        }
        try {
            reader.tokenPresent = (p.C_GetSlotInfo(reader.slotID).flags & PKCS11Constants.CKF_TOKEN_PRESENT) != 0;
            // With no token, the handle is set to 0 and the object list is emptied, so later calls
            // see no session.
            if (!reader.tokenPresent) {
                card.hSession = 0;
                card.isLogin = false;
                card.objectList = new ArrayList<CardObject>();
                return;
            }
            CK_TOKEN_INFO info = p.C_GetTokenInfo(reader.slotID);
            card.manufacturerID = info.manufacturerID;
            card.ulTotalPublicMemory = info.ulTotalPublicMemory;
            card.ulFreePublicMemory = info.ulFreePublicMemory;
            card.ulMaxPinLen = info.ulMaxPinLen;
            card.ulMinPinLen = info.ulMinPinLen;
            // A zero handle means no session, so a new read-write serial session is opened and
            // starts logged out.
            if (card.hSession == 0) {
                card.isLogin = false;
                card.hSession = p.C_OpenSession(reader.slotID, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
            }
        } catch (PKCS11Exception ex) {
            CommonGUIParameters.logger.log(Level.WARNING, reader + ": " + ex);
        }
        // Reached whenever a token is present, even after a PKCS#11 error; it asks the card itself
        // whether the PKCS-15 application is there and active, and stores the answer in
        // isPKCS15Loaded and isPKCS15Active.
        AKiSFunctions.AKS_getFID(card, AKiSFunctions.PKCS15_AID);
    }

    /** The objects the card's session sees: the public ones, and the private ones after login. */
    public static void loadObjects(AkisCard card) {
        List<CardObject> list = new ArrayList<CardObject>();
        PKCS11 p = PKCS11Factory.getInstance();
        if (p != null && card.hSession != 0) {
            try {
                // An empty template matches every object this session may see.
                p.C_FindObjectsInit(card.hSession, new CK_ATTRIBUTE[0]);
                List<Long> handles = new ArrayList<Long>();
                // Handles arrive in batches of up to 32, and an empty batch ends the search.
                for (long[] found = p.C_FindObjects(card.hSession, 32); found.length > 0; found = p.C_FindObjects(card.hSession, 32)) {
                    for (long h : found) {
                        handles.add(h);
                    }
                }
                p.C_FindObjectsFinal(card.hSession);
                // Attributes are read only after C_FindObjectsFinal, from the handles collected
                // during the search.
                for (long h : handles) {
                    CardObject o = new CardObject();
                    o.handle = h;
                    o.hSession = card.hSession;
                    CK_ATTRIBUTE a = attribute(p, o, PKCS11Constants.CKA_CLASS);
                    // -1 marks an object whose CKA_CLASS could not be read.
                    o.type = a == null ? -1 : (int) a.getLong();
                    a = attribute(p, o, PKCS11Constants.CKA_LABEL);
                    o.label = a == null || a.pValue == null ? "" : new String(a.getCharArray());
                    a = attribute(p, o, PKCS11Constants.CKA_ID);
                    // The id is shown as uppercase hex, e.g. bytes 01 02 become "0102"; a missing
                    // label or id becomes an empty string.
                    o.id = a == null || a.pValue == null ? "" : Conversions.toHex(a.getByteArray());
                    list.add(o);
                }
            } catch (PKCS11Exception ex) {
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            }
        }
        // The list is replaced even when there is no library or session, in which case it is left
        // empty.
        card.objectList = list;
    }

    private static CK_ATTRIBUTE attribute(PKCS11 p, CardObject o, long type) {
        // A one-entry template with no value asks the token to fill in that single attribute.
        CK_ATTRIBUTE[] t = {new CK_ATTRIBUTE(type)};
        try {
            p.C_GetAttributeValue(o.hSession, o.handle, t);
            return t[0];
        } catch (PKCS11Exception ex) {
            // Any PKCS#11 error for this attribute gives null to the caller.
            return null;
        }
    }

    /** C_Login as the user; false, with a message saying why, when the token refuses. */
    public static boolean login(String pin, int readerIndex) {
        CardReader reader = CardReaderList.readers.get(readerIndex);
        PKCS11 p = PKCS11Factory.getInstance();
        try {
            // The PIN goes to the session stored on the reader's card, so refreshReader must
            // already have opened one.
            p.C_Login(reader.card.hSession, PKCS11Constants.CKU_USER, pin.toCharArray());
            return true;
        } catch (PKCS11Exception ex) {
            // Already being logged in counts as success, since the session is in the wanted state.
            if (ex.getErrorCode() == CKR_USER_ALREADY_LOGGED_IN) {
                return true;
            }
            String message;
            if (ex.getErrorCode() == CKR_PIN_INCORRECT) {
                message = CommonGUIParameters.languages.getString("M_WrongPIN");
                try {
                    // After a wrong PIN, the token flags are read again to add a warning when only
                    // one try is left or the counter is low.
                    long flags = p.C_GetTokenInfo(reader.slotID).flags;
                    if ((flags & PKCS11Constants.CKF_USER_PIN_FINAL_TRY) != 0) {
                        message += "\n" + CommonGUIParameters.languages.getString("M_PINFinalTry");
                    } else if ((flags & PKCS11Constants.CKF_USER_PIN_COUNT_LOW) != 0) {
                        message += "\n" + CommonGUIParameters.languages.getString("M_PINCountLow");
                    }
                } catch (PKCS11Exception ex2) {
                    CommonGUIParameters.logger.log(Level.WARNING, ex2.toString());
                }
            } else if (ex.getErrorCode() == CKR_PIN_LOCKED) {
                message = CommonGUIParameters.languages.getString("M_PINLocked");
            } else {
                // Any other code shows the generic text followed by the exception message.
                message = CommonGUIParameters.languages.getString("M_LoginFailed") + ex.getMessage();
            }
            CommonGUIParameters.getInstance().showErrorMessage(message);
            return false;
        }
    }

    public static boolean logout(int readerIndex) {
        try {
            PKCS11Factory.getInstance().C_Logout(CardReaderList.readers.get(readerIndex).card.hSession);
            return true;
        } catch (PKCS11Exception ex) {
            CommonGUIParameters.logger.log(Level.WARNING, ex.toString());
            // Not being logged in counts as success, since the session ends up logged out; any
            // other error gives false.
            return ex.getErrorCode() == CKR_USER_NOT_LOGGED_IN;
        }
    }

    public static boolean nesneSil(CardObject object, int readerIndex) {
        try {
            // Destroys the object through the reader's current session, not through the hSession
            // stored on the object.
            PKCS11Factory.getInstance().C_DestroyObject(CardReaderList.readers.get(readerIndex).card.hSession, object.handle);
            return true;
        } catch (PKCS11Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return false;
        }
    }

    /** Deletes every object the card's session sees. */
    public static boolean kartSil(int readerIndex) {
        AkisCard card = CardReaderList.readers.get(readerIndex).card;
        // The objects are reloaded so that their handles belong to the current session.
        loadObjects(card);
        boolean result = true;
        for (CardObject o : card.objectList) {
            // &= does not short-circuit, so every object is tried, and a single failure makes the
            // result false.
            result &= nesneSil(o, readerIndex);
        }
        return result;
    }

    /** The object's CKA_VALUE, null when the token does not give it. */
    public static byte[] getObjectValue(CardObject object) {
        CK_ATTRIBUTE a = attribute(PKCS11Factory.getInstance(), object, PKCS11Constants.CKA_VALUE);
        return a == null ? null : a.getByteArray();
    }

    /** The certificate of a certificate object, null for any other object. */
    public static X509Certificate getCert(CardObject object) {
        if (object.type != PKCS11Constants.CKO_CERTIFICATE) {
            return null;
        }
        try {
            // A missing value raises a NullPointerException here and bad certificate bytes raise a
            // CertificateException; both are caught, logged and give null.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(getObjectValue(object)));
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return null;
        }
    }

    public static void closeSession(int readerIndex) {
        AkisCard card = CardReaderList.readers.get(readerIndex).card;
        try {
            PKCS11Factory.getInstance().C_CloseSession(card.hSession);
        } catch (PKCS11Exception ex) {
            CommonGUIParameters.logger.log(Level.WARNING, ex.toString());
        }
        // The handle and login flag are reset even when closing fails, so refreshReader opens a
        // new session next time.
        card.hSession = 0;
        card.isLogin = false;
    }
}

/*
 * Holds the GUI's shared state in one lazily created instance and announces changes through
 * java.util.Observable. Setters write a field and then call setChangedObject with a name, which
 * marks the object changed and passes that name to every observer on the calling thread. The lock
 * and unlock calls send a name without storing anything. The left- and right-panel selectors only
 * set flags and notify no one, and the message helpers show modal JOptionPane dialogs over
 * mainPanel, with titles taken from the languages bundle.
 */
package GUILayer;

import DataLayer.CardObject;
import DataLayer.DFHeader;

import java.util.Observable;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The state the panels share. Each setter stores its value, names the change in
 * changedObjectName and tells the observers (PanelMain, PanelLeftMenu).
 */
public class CommonGUIParameters extends Observable {

    /**
     * Loaded when the class is first used, so a missing bundle makes class initialisation fail.
     */
    public static ResourceBundle languages = ResourceBundle.getBundle("GUILayer.languages");
    public static Logger logger = Logger.getLogger("Security");
    public static PanelMain mainPanel;
    public static String PIN;
    public static boolean changePIN, changePUK;
    private static CommonGUIParameters instance;

    /**
     * A selectedReaderIndex of -1 means no reader has been selected yet.
     */
    public int currentState, selectedReaderIndex = -1, logLevel = 2;
    public DFHeader selectedApplication, selectedFile, selectedKey;
    public CardObject selectedCardObject;
    public String changedObjectName = "";
    public String pkcs15_str, pkcs15_str2, serial_str, version_str, manufacturer_str, phase_str, icao_str, application_str, baslik_str;
    public String DF_ID, DF_type, DF_isim, OF_ID, OF_type, OF_isim;
    public boolean kartaGir = true, ejectRigthPart, showWaitIcon, isStatus44, isNewFiletoView;
    public boolean L_CV, L_FV, L_AV, R_RB, R_AI, R_DF, R_OF, R_CF, R_CP, R_RF;

    public static synchronized CommonGUIParameters getInstance() {
        // Synchronized so that two threads cannot create two instances, each with its own
        // observers.
        if (instance == null) {
            instance = new CommonGUIParameters();
        }
        return instance;
    }

    /** Names the change and tells the observers. */
    public synchronized void setChangedObject(String name) {
        changedObjectName = name;
        // notifyObservers does nothing unless setChanged was called first, and it clears the flag
        // afterwards, so each call sends exactly one notification.
        setChanged();
        notifyObservers(name);
    }

    public void setCurrentState(int state) {
        currentState = state;
        setChangedObject("currentState");
    }

    public void setSelectedReaderIndex(int index) {
        selectedReaderIndex = index;
        // The name sent is the setter's name rather than the field's, unlike the other setters.
        setChangedObject("setSelectedReaderIndex");
    }

    public void setSelectedApplication(DFHeader application) {
        selectedApplication = application;
        setChangedObject("selectedApplication");
    }

    public void setKartaGir(boolean value) {
        kartaGir = value;
        setChangedObject("kartaGir");
    }

    public void setEjectRigthPart(boolean value) {
        ejectRigthPart = value;
        setChangedObject("ejectRigthPart");
    }

    public void setWaitIcon(boolean value) {
        showWaitIcon = value;
        setChangedObject("showWaitIcon");
    }

    public void lockLeftMenu() {
        // No field is stored; the name alone carries the request.
        setChangedObject("lockLeftMenu");
    }

    public void unlockLeftMenu() {
        setChangedObject("unlockLeftMenu");
    }

    public void lockMainFrame(boolean lock) {
        setChangedObject(lock ? "lockMainFrame" : "unlockMainFrame");
    }

    public void setSerial_str(String value) {
        serial_str = value;
        setChangedObject("serial_str");
    }

    public void setVersion_str(String value) {
        version_str = value;
        setChangedObject("version_str");
    }

    public void setManufacturer_str(String value) {
        manufacturer_str = value;
        setChangedObject("manufacturer_str");
    }

    public void setPhase_str(String value) {
        phase_str = value;
        setChangedObject("phase_str");
    }

    public void setIcao_str(String value) {
        icao_str = value;
        setChangedObject("icao_str");
    }

    public void setPkcs15_str(String loaded, String active) {
        pkcs15_str = loaded;
        pkcs15_str2 = active;
        setChangedObject("pkcs15_str");
    }

    public void setApplication_str() {
        // Built from the current selectedApplication, so it must be called after
        // setSelectedApplication; e.g. a DF with FID 3F00 and no name gives "3F00", and with name
        // N it gives "3F00 - N".
        application_str = selectedApplication == null ? " - " : selectedApplication.toString();
        setChangedObject("application_str");
    }

    public void setBaslik_str(String value) {
        baslik_str = value;
        setChangedObject("baslik_str");
    }

    /** Which panel the left side shows. */
    public void setL_CV() {
        // Exactly one of the three flags is left true, and no observer is told.
        L_CV = true; L_FV = false; L_AV = false;
    }

    public void setL_FV() {
        L_CV = false; L_FV = true; L_AV = false;
    }

    public void setL_AV() {
        L_CV = false; L_FV = false; L_AV = true;
    }

    /** Which panel the right side shows. */
    private void setR(int which) {
        // which picks one flag from 0 to 6; any other value clears all seven.
        R_RB = which == 0; R_AI = which == 1; R_DF = which == 2; R_OF = which == 3;
        R_CF = which == 4; R_CP = which == 5; R_RF = which == 6;
    }

    public void setR_RB() { setR(0); }
    public void setR_AI() { setR(1); }
    public void setR_DF() { setR(2); }
    public void setR_OF() { setR(3); }
    public void setR_CF() { setR(4); }
    public void setR_CP() { setR(5); }
    public void setR_RF() { setR(6); }

    public void showWarningMessage(String message) {
        // Modal, so it returns only after the user closes the dialog.
        JOptionPane.showMessageDialog(mainPanel, message, languages.getString("T_Warning"), JOptionPane.WARNING_MESSAGE);
    }

    public void showErrorMessage(String message) {
        JOptionPane.showMessageDialog(mainPanel, message, languages.getString("T_Error"), JOptionPane.ERROR_MESSAGE);
    }

    public void showInfoMessage(String message) {
        JOptionPane.showMessageDialog(mainPanel, message, languages.getString("T_Info"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** 0 yes, 1 no. */
    public int showConfirmationDialog(String message) {
        // The value is JOptionPane's: YES_OPTION is 0, NO_OPTION is 1, and CLOSED_OPTION, -1, is
        // returned when the dialog is closed without an answer.
        return JOptionPane.showConfirmDialog(mainPanel, message, languages.getString("T_Confirm"), JOptionPane.YES_NO_OPTION);
    }
}

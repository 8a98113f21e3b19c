/*
 * Four label rows show the selected file's ID, type, access conditions and name. The setters take
 * ready text, except setText_fileErisim, which reads the access bytes of
 * CommonGUIParameters.selectedFile itself.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;

import javax.swing.JLabel;

/**
 * The features of the file picked in the file viewer.
 */
public class PanelDFFeatures extends javax.swing.JPanel {

    public JLabel Text_id, Text_type, Text_fileErisim, Text_fileName;

    public PanelDFFeatures() {
        setLayout(null);
        setOpaque(false);
        Text_id = PanelCardFeatures.addRow(this, "Dosya Kimliği:", 10);
        Text_type = PanelCardFeatures.addRow(this, "Tip:", 35);
        Text_fileErisim = PanelCardFeatures.addRow(this, "Erişim:", 60);
        Text_fileName = PanelCardFeatures.addRow(this, "İsim:", 85);
    }

    public void setText_id(String s) {
        Text_id.setText(s);
    }

    public void setText_type(String s) {
        Text_type.setText(s);
    }

    /** The read and update conditions of the selected file. */
    public void setText_fileErisim() {
        byte[] erisim = CommonGUIParameters.getInstance().selectedFile == null ? null : CommonGUIParameters.getInstance().selectedFile.erisim;
        // Byte 0 is shown as the read condition and byte 1 as the update condition. No file, no
        // bytes or fewer than two bytes give " - ".
        Text_fileErisim.setText(erisim == null || erisim.length < 2 ? " - " : "Okuma: " + kosul(erisim[0]) + ", Yazma: " + kosul(erisim[1]));
    }

    private static String kosul(byte b) {
        // Masking makes the byte unsigned for comparison with the constants; an unknown value
        // shows as two hex digits, so byte 0x9A shows as "9A".
        switch (b & 0xFF) {
            case AKiSFunctions.ACCESS_ALWAYS: return "Serbest";
            case AKiSFunctions.ACCESS_PIN: return "PIN";
            case AKiSFunctions.ACCESS_NEVER: return "Yasak";
            default: return String.format("%02X", b & 0xFF);
        }
    }

    public void setText_fileName(String s) {
        Text_fileName.setText(s);
    }
}

/*
 * Six label rows, 25 pixels apart from y 10, show the selected card's serial, version, maker,
 * PKCS-15 loaded and active states, and the selected application. Each setter replaces one row's
 * text, and setText_Pkcs15 sets both PKCS-15 rows together.
 */
package GUILayer;

import javax.swing.JLabel;

/**
 * The brief of the selected card: serial, version, maker, PKCS-15 state, selected application.
 */
public class PanelRigthBrief extends javax.swing.JPanel {

    public JLabel Text_Serial, Text_Version, Text_Manufacturer, Text_Pkcs15, Text_Pkcs15Active, Text_Application;

    public PanelRigthBrief() {
        setLayout(null);
        setOpaque(false);
        Text_Serial = PanelCardFeatures.addRow(this, "Seri No:", 10);
        Text_Version = PanelCardFeatures.addRow(this, "Sürüm:", 35);
        Text_Manufacturer = PanelCardFeatures.addRow(this, "Üretici:", 60);
        Text_Pkcs15 = PanelCardFeatures.addRow(this, "PKCS-15:", 85);
        Text_Pkcs15Active = PanelCardFeatures.addRow(this, "Durum:", 110);
        Text_Application = PanelCardFeatures.addRow(this, "Uygulama:", 135);
    }

    /**
     * The first argument goes to the PKCS-15 row and the second to the state row below it.
     */
    public void setText_Pkcs15(String loaded, String active) {
        Text_Pkcs15.setText(loaded);
        Text_Pkcs15Active.setText(active);
    }

    public void setText_Serial(String s) {
        Text_Serial.setText(s);
    }

    public void setText_Version(String s) {
        Text_Version.setText(s);
    }

    public void setText_Manufacturer(String s) {
        Text_Manufacturer.setText(s);
    }

    public void setText_Application(String s) {
        Text_Application.setText(s);
    }
}

/*
 * Shows the description, manufacturer, library version and Cryptoki version reported by the
 * PKCS#11 module from PKCS11Factory. The constructor only builds the rows; run must be called to
 * fill them.
 */
package GUILayer;

import BusinessLayer.PKCS11Factory;

import java.util.logging.Level;

import javax.swing.JLabel;

import sun.security.pkcs11.wrapper.CK_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * The PKCS#11 library's own information (C_GetInfo).
 */
public class PanelAkiaInfo extends javax.swing.JPanel {

    public JLabel Text_description, Text_manufacturer, Text_libraryVersion, Text_cryptokiVersion;

    public PanelAkiaInfo() {
        setLayout(null);
        setOpaque(false);
        Text_description = PanelCardFeatures.addRow(this, "Kütüphane:", 10);
        Text_manufacturer = PanelCardFeatures.addRow(this, "Üretici:", 35);
        Text_libraryVersion = PanelCardFeatures.addRow(this, "Sürüm:", 60);
        Text_cryptokiVersion = PanelCardFeatures.addRow(this, "Cryptoki:", 85);
    }

    public void run() {
        PKCS11 p = PKCS11Factory.getInstance();
        // With no module the labels keep their " - " placeholder.
        if (p == null) {
            return;
        }
        try {
            CK_INFO info = p.C_GetInfo();
            // PKCS#11 pads these fixed-size fields with blanks, which trim strips.
            Text_description.setText(new String(info.libraryDescription).trim());
            Text_manufacturer.setText(new String(info.manufacturerID).trim());
            // Versions print as major.minor, so major 2 and minor 20 give "2.20".
            Text_libraryVersion.setText(info.libraryVersion.major + "." + info.libraryVersion.minor);
            Text_cryptokiVersion.setText(info.cryptokiVersion.major + "." + info.cryptokiVersion.minor);
        } catch (PKCS11Exception ex) {
            // Only C_GetInfo throws here, so on failure nothing has been set and the placeholders
            // remain.
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }
    }
}

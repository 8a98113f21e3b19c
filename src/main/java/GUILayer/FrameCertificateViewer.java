/*
 * Builds a read-only text view of an X.509 certificate, with a close button, on a fixed-size
 * absolute layout. The view holds the subject, issuer, serial, validity dates, key and signature
 * algorithm. Showing the dialog is posted to the event queue, so the constructor returns at once
 * even for a modal dialog. However the dialog is closed, the windowClosed handler releases the
 * main frame lock.
 */
package GUILayer;

import java.awt.Font;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows a certificate: subject, issuer, serial number, validity and key. The constructor does not
 * wait for it to close; closing it unlocks the main window.
 */
public class FrameCertificateViewer extends javax.swing.JDialog {

    public JTextArea Text_sertifika;

    public FrameCertificateViewer(java.awt.Frame parent, boolean modal, X509Certificate cert) {
        super(parent, modal);
        setTitle(CommonGUIParameters.languages.getString("ShowCertificate"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(null);
        Text_sertifika = new JTextArea();
        Text_sertifika.setEditable(false);
        Text_sertifika.setLineWrap(true);
        Text_sertifika.setFont(new Font("Tahoma", Font.PLAIN, 11));
        String anahtar = cert.getPublicKey().getAlgorithm();
        // Only RSA keys get a size, taken from the modulus bit length, giving for example "RSA
        // 2048 bit"; other keys show just the algorithm name.
        if (cert.getPublicKey() instanceof RSAPublicKey) {
            anahtar += " " + ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength() + " bit";
        }
        // The serial is printed as uppercase hex, so serial 255 shows as "FF".
        Text_sertifika.setText("Sahibi: " + cert.getSubjectX500Principal().getName()
                + "\n\nYayıncı: " + cert.getIssuerX500Principal().getName()
                + "\n\nSeri No: " + cert.getSerialNumber().toString(16).toUpperCase()
                + "\n\nGeçerlilik Başlangıcı: " + cert.getNotBefore()
                + "\nGeçerlilik Bitişi: " + cert.getNotAfter()
                + "\n\nAnahtar: " + anahtar
                + "\nİmza Algoritması: " + cert.getSigAlgName());
        JScrollPane scrollPane = new JScrollPane(Text_sertifika);
        scrollPane.setBounds(10, 10, 420, 250);
        getContentPane().add(scrollPane);
        JButton Button_Kapat = new JButton("Kapat");
        Button_Kapat.setBounds(330, 270, 100, 24);
        Button_Kapat.addActionListener(evt -> dispose());
        getContentPane().add(Button_Kapat);
        // With DISPOSE_ON_CLOSE, windowClosed fires both after the close button's dispose and
        // after closing from the title bar.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                CommonGUIParameters.getInstance().lockMainFrame(false);
            }
        });
        setSize(450, 340);
        setLocationRelativeTo(parent);
        SwingUtilities.invokeLater(() -> setVisible(true));
    }
}

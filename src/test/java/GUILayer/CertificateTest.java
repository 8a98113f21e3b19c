/*
 * End-to-end GUI tests of the left menu's certificate buttons: viewing, exporting, refusing a
 * non-certificate and setting the default certificate. Each test picks an object in the card
 * viewer tree, presses a named button through the TestSupport helpers and compares the collected
 * messages with the expected localized texts. Any dialog a click raises is driven by the given
 * Window consumer. The program starts once for the class, and every test ends logged out.
 */
package GUILayer;

import static GUILayer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import BusinessLayer.Conversions;
import BusinessLayer.PKCS11Functions;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(3)
class CertificateTest {

    @BeforeAll
    static void startProgram() throws Exception {
        start();
    }

    @AfterEach
    void loggedOut() throws Exception {
        logout();
    }

    @Test
    void showCertificateOpensTheViewerAndClosingItUnlocksTheWindow() throws Exception {
        // No message is expected. The viewer is then found by scanning windows, because it appears
        // only once its own posted setVisible runs.
        pick(mainPanel().pcv.tree, "Test Sertifika");
        assertEquals(List.of(), click(frame.leftMenu, "Button_3_1_showCertificates"));
        waitFor(() -> viewer() != null);
        FrameCertificateViewer viewer = viewer();
        assertTrue(viewer.Text_sertifika.getText().contains("CN=Test Kullanici"));
        // The main frame is disabled while the viewer is open; disposing the viewer must re-enable
        // it through its windowClosed handler.
        assertFalse(frame.isEnabled());
        SwingUtilities.invokeAndWait(viewer::dispose);
        waitFor(frame::isEnabled);
    }

    private static FrameCertificateViewer viewer() {
        for (Window w : Window.getWindows()) {
            // isShowing skips viewers that are already disposed but can still be listed by
            // Window.getWindows.
            if (w instanceof FrameCertificateViewer && w.isShowing()) {
                return (FrameCertificateViewer) w;
            }
        }
        return null;
    }

    @Test
    void aKeyIsNoCertificate() throws Exception {
        login("1234");
        pick(mainPanel().pcv.tree, "Test Anahtar");
        // A key object gets the same warning from both the viewer button and the export button.
        assertEquals(List.of(message("M_SelectCertificate")), click(frame.leftMenu, "Button_3_1_showCertificates"));
        assertEquals(List.of(message("M_SelectCertificate")), click(frame.leftMenu, "Button_3_2_disariAktar"));
    }

    @Test
    void exportWritesTheChosenFileAndCancelWritesNothing() throws Exception {
        File out = new File(Files.createTempDirectory("export").toFile(), "sertifika.cer");
        pick(mainPanel().pcv.tree, "Test Sertifika");
        Consumer<Window> save = w -> {
            DialogFileChooser d = (DialogFileChooser) w;
            // The chooser proposes the object's label with ".cer"; the test then points it at the
            // temp file and approves.
            assertEquals("Test Sertifika.cer", d.fileChooser.getSelectedFile().getName());
            d.fileChooser.setSelectedFile(out);
            d.fileChooser.approveSelection();
        };
        List<String> said = click(frame.leftMenu, "Button_3_2_disariAktar", save);
        assertEquals(message("CreatedFile") + out.getAbsolutePath(), said.get(1));
        // openssl reading the file as DER shows it is a valid certificate, and the byte comparison
        // shows it matches the card's encoding exactly.
        String subject = run("openssl", "x509", "-inform", "DER", "-in", out.getPath(), "-noout", "-subject");
        assertTrue(subject.contains("CN = Test Kullanici"), subject);
        assertArrayEquals(PKCS11Functions.getCert(CommonGUIParameters.getInstance().selectedCardObject).getEncoded(), Files.readAllBytes(out.toPath()));

        out.delete();
        Consumer<Window> cancel = w -> ((DialogFileChooser) w).fileChooser.cancelSelection();
        // Cancelling yields a single message and writes no file.
        assertEquals(1, click(frame.leftMenu, "Button_3_2_disariAktar", cancel).size());
        assertFalse(out.exists());
    }

    @Test
    void aRefusedUploadToSystemLeavesExportAskingForTheFile() throws Exception {
        pickReader(1);
        AbstractButton upload = get(frame.leftMenu, "Button_3_4_sistemeYukle");
        act(() -> upload.setEnabled(true));  // Windows only: enabled here to reach its checks
        // The upload on reader 1 is refused with M_UnkownCard, and the button is switched off
        // again afterwards.
        assertEquals(List.of(message("M_UnkownCard")), click(frame.leftMenu, "Button_3_4_sistemeYukle"));
        act(() -> upload.setEnabled(false));
        pick(mainPanel().pcv.tree, "Test Sertifika");
        Consumer<Window> cancel = w -> ((DialogFileChooser) w).fileChooser.cancelSelection();
        assertEquals(1, click(frame.leftMenu, "Button_3_2_disariAktar", cancel).size());
    }

    @Test
    void setDefaultWritesTheLabelToTheCardAndMarksTheCertificate() throws Exception {
        pick(mainPanel().pcv.tree, "Test Sertifika");
        // Without a login the default cannot be set.
        assertEquals(List.of(message("M_NotLoggedIn")), click(frame.leftMenu, "Button_3_3_varsayılan"));

        login("1234");
        pick(mainPanel().pcv.tree, "Test Sertifika");
        assertEquals(List.of(message("M_BecomeDefault")), click(frame.leftMenu, "Button_3_3_varsayılan"));
        // The card file then holds the label in hex, followed by 0000, in the EF record named
        // VARSAYILAN.
        assertTrue(cardFile().contains("EF 3F00/5015/4D01 VARSAYILAN 00 00 " + Conversions.asciiStringtoHexString("Test Sertifika") + "0000"));
        JTree tree = mainPanel().pcv.tree;
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object node = tree.getPathForRow(row).getLastPathComponent();
            if (node.toString().equals("Test Sertifika")) {
                // The tree's own renderer is asked for this row's label to check the default mark;
                // if no row matches, the test fails.
                JLabel shown = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, row, false);
                assertTrue(shown.getText().endsWith("(Varsayılan)"), shown.getText());
                return;
            }
        }
        fail("no certificate in the tree");
    }
}

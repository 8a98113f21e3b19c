/*
 * Checks the main window of the program that TestSupport starts. It covers the reader tree and its
 * public objects at start, the brief and features panels for the first reader, the library
 * information panel and the refusal for the second reader. It also covers the background reader
 * poll, the arrow that widens the window and the close label. The no-library warning is checked in
 * a separate JVM. Every test shares one FrameMain, so a test that picks reader 1 picks reader 0
 * again before it ends.
 */
package GUILayer;

import static GUILayer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import DataLayer.CardReaderList;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(1)
class FrameMainTest {

    @BeforeAll
    static void startProgram() throws Exception {
        start();
    }

    @Test
    @Order(1)
    void startListsTheReadersWithTheirPublicObjectsAndUnlocksTheMenu() throws Exception {
        assertTrue(frame.isShowing());
        assertTrue(has(mainPanel().pcv.tree, CardReaderList.readers.get(0).getSlotDescription()));
        assertTrue(has(mainPanel().pcv.tree, "Test Sertifika"));
        // Before any login only the public objects are listed; the private one appears only after
        // login, as LoginTest checks.
        assertFalse(has(mainPanel().pcv.tree, "Gizli Veri"));
        assertTrue(((AbstractButton) get(frame.leftMenu, "Button_1_2_kartozellikleri")).isEnabled());
    }

    @Test
    void cardInfoFillsTheBriefOfThePickedReader() throws Exception {
        pickReader(0);
        assertEquals(CardReaderList.readers.get(0).toString(), text(mainPanel(), "Text_KartOkuyucu"));
        click(frame.leftMenu, "Button_1_1_kartListesi");
        PanelRigthBrief prb = mainPanel().prb;
        assertEquals("4B41524430303031", prb.Text_Serial.getText());
        assertEquals("AKIS_V10i", prb.Text_Version.getText());
        assertEquals("Stand-in chip 80K", prb.Text_Manufacturer.getText());
        assertEquals(message("Loaded"), prb.Text_Pkcs15.getText());
        assertEquals(message("Active"), prb.Text_Pkcs15Active.getText());
    }

    @Test
    void cardFeaturesShowsTheEightFeatures() throws Exception {
        pickReader(0);
        click(frame.leftMenu, "Button_1_2_kartozellikleri");
        assertTrue(CommonGUIParameters.getInstance().R_CF);
        // The features panel is reached as the first component of the private panelRight field.
        PanelCardFeatures pcf = (PanelCardFeatures) ((javax.swing.JPanel) get(mainPanel(), "panelRight")).getComponent(0);
        String[] shown = new String[8];
        for (int i = 0; i < 8; i++) {
            shown[i] = pcf.degerler[i].getText().trim();
        }
        // The expected values are the serial, the version, a fixed usage text, the total and free
        // public memory read from the live card object so they need not be fixed here, then 255, 4
        // and the manufacturer.
        assertArrayEquals(new String[]{"4B41524430303031", "AKIS_V10i", "Kullanım", String.valueOf(card().ulTotalPublicMemory),
            String.valueOf(card().ulFreePublicMemory), "255", "4", "SoftHSM project"}, shown);
    }

    @Test
    void packageInfoShowsTheLibrarysInformation() throws Exception {
        click(frame.leftMenu, "Button_1_3_akiaBilgisi");
        assertEquals("SoftHSM", mainPanel().pai.Text_manufacturer.getText());
        assertEquals("Implementation of PKCS11", mainPanel().pai.Text_description.getText());
    }

    @Test
    void aReaderWithNoKnownCardIsRefused() throws Exception {
        // Reader 1 holds no card the program knows, so the features button gives exactly one
        // dialog. Reader 0 is picked again so later tests find it selected.
        pickReader(1);
        assertEquals(List.of(message("M_UnkownCard")), click(frame.leftMenu, "Button_1_2_kartozellikleri"));
        pickReader(0);
    }

    @Test
    void thePollChangesTheReaderListOnlyBetweenTheUsersEvents() throws Exception {
        AtomicInteger seenAtTheEnd = new AtomicInteger();
        act(() -> {
            CardReaderList.readers.remove(1);  // as if reader 1 had just been plugged in
            try {
                // This holds the event thread for 1.5 s, long enough for the poll to run. Because
                // the size read afterwards is still 1, the poll made no change to the list while
                // this event was running.
                Thread.sleep(1500);
            } catch (InterruptedException ex) {
            }
            seenAtTheEnd.set(CardReaderList.readers.size());
        });
        assertEquals(1, seenAtTheEnd.get());
        // Waits until the poll has found the removed reader again and the wait icon is gone, which
        // restores the two-reader state the other tests expect.
        waitFor(() -> CardReaderList.readers.size() == 2 && !CommonGUIParameters.getInstance().showWaitIcon);
    }

    @Test
    void theArrowLabelWidensAndNarrowsTheWindow() throws Exception {
        JLabel arrow = get(mainPanel(), "labelAcKapat");
        // An arrow showing "<<" is taken as the wide state, so one click here always starts the
        // test from the narrow width.
        if (arrow.getText().equals("<<")) {
            act(() -> clickLabel(arrow));
        }
        int narrow = frame.getWidth();
        act(() -> clickLabel(arrow));
        // Widening must add more than 250 pixels, and the next click must give back exactly the
        // narrow width.
        assertTrue(frame.getWidth() > narrow + 250);
        act(() -> clickLabel(arrow));
        assertEquals(narrow, frame.getWidth());
    }

    /**
     * Calls each mouse listener's mouseClicked directly with a one-click event, without real mouse
     * input. Every caller wraps this in act, so it runs on the event thread.
     */
    private static void clickLabel(JLabel label) {
        for (MouseListener l : label.getMouseListeners()) {
            l.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
    }

    @Test
    @SuppressWarnings("removal")
    void theCloseLabelEndsTheProgram() throws Exception {
        // Turns System.exit into a SecurityException that carries the exit status. All other
        // permission checks are allowed, so the rest of the run is not blocked.
        SecurityManager exitCatcher = new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        };
        System.setSecurityManager(exitCatcher);
        try {
            // act rethrows the event-thread exception wrapped in an AssertionError. Its cause
            // therefore carries the exit message, and status 0 is expected.
            AssertionError e = assertThrows(AssertionError.class, () -> act(() -> clickLabel(get(mainPanel(), "labelkapat"))));
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            // Removing the manager in finally means a failed assertion does not leave exits
            // blocked for the later test classes.
            System.setSecurityManager(null);
        }
    }

    @Test
    void aWrongLibraryPathGivesTheNoLibraryWarning() throws Exception {
        // The child JVM runs in this temporary directory, which holds its own Security.ini with a
        // library path that does not exist. The test relies on the program reading Security.ini
        // from its working directory.
        Path dir = Files.createTempDirectory("security");
        Files.writeString(dir.resolve("Security.ini"), "UserType=USER\nPKCS11Library=/no/such/library.so\n");
        // The module and export flags make the JDK's internal PKCS#11 wrapper package usable from
        // class-path code. The test's own class path lets the child find GUILayer.FrameMain.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-modules", "jdk.crypto.cryptoki", "--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), "GUILayer.FrameMain").directory(dir.toFile()).start();
        try {
            String warning = message("T_Warning");
            long end = System.currentTimeMillis() + 30000;
            boolean shown = false;
            // Polls every 300 ms for up to 30 s and stops early if the child exits. xdotool search
            // exits with 0 only when it finds a window of that process whose whole name, anchored
            // by ^ and $, is the localised warning title.
            while (!shown && System.currentTimeMillis() < end && p.isAlive()) {
                Process search = new ProcessBuilder("xdotool", "search", "--all", "--pid", String.valueOf(p.pid()), "--name", "^" + warning + "$").start();
                shown = search.waitFor() == 0;
                Thread.sleep(300);
            }
            assertTrue(shown, "the program showed no warning");
        } finally {
            // The child is ended by force whether or not the warning appeared, so no program
            // window outlives the test.
            p.destroyForcibly();
        }
    }
}

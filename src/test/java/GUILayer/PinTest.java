/*
 * Exercises the PIN and PUK changes, the PIN unblock and another application's PIN change, all
 * through the shared PIN panel. Each attempt is checked by the dialog it raises. The card keeps
 * its codes and retry counters between tests. Most tests therefore end with a correct entry that
 * restores the PIN to 1234 and the PUK to 12345678 and refills the counters. startProgram turns
 * the PIN policy choice off so the menu buttons open no notice dialog.
 */
package GUILayer;

import static GUILayer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import BusinessLayer.InitializationFile;

import java.text.MessageFormat;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(4)
class PinTest {

    @BeforeAll
    static void startProgram() throws Exception {
        start();
        InitializationFile.setPINPolicyChoice("NO");
        pickReader(0);
    }

    /** Fills the three fields of the PIN panel and presses its button. */
    private static List<String> send(String old, String fresh, String repeat) throws Exception {
        act(() -> {
            mainPanel().eskiPinF.setText(old);
            mainPanel().yeniPinF.setText(fresh);
            mainPanel().yeniPin2F.setText(repeat);
        });
        return click(mainPanel().pcp, "Button_Degistir");
    }

    /**
     * Fills the program's tries-left pattern with the code's name and the count. For example, PIN
     * and 2 gives the text shown after one wrong PIN.
     */
    private static String triesLeft(String what, int tries) {
        return MessageFormat.format(message("M_TriesLeft"), what, tries);
    }

    @Test
    void changePinMakesTheNewPinTheOldOne() throws Exception {
        click(frame.leftMenu, "Button_2_1_PKCSChangePin");
        assertEquals("5015", mainPanel().pcp.label_fid.getText());
        assertEquals(List.of(message("M_PINChanged")), send("1234", "4321", "4321"));
        assertEquals(List.of(message("M_PINChanged")), send("4321", "1234", "1234"));
    }

    @Test
    void wrongOldPinCountsDownAndRefusedInputNeverReachesTheCard() throws Exception {
        click(frame.leftMenu, "Button_2_1_PKCSChangePin");
        // Only the two wrong old PINs reach the card and use a try, leaving 2 and then 1. The
        // mismatched, empty, two-digit and 17-digit entries between them are stopped by the
        // program, so the count does not move. The final correct change fills the counter again.
        assertEquals(List.of(triesLeft("PIN", 2)), send("1111", "5555", "5555"));
        assertEquals(List.of(message("M_PINsDontMatch")), send("1234", "5555", "6666"));
        assertEquals(List.of(message("M_DontEmpty")), send("", "5555", "5555"));
        assertEquals(List.of(message("M_InsufficientPINLength")), send("1234", "55", "55"));
        assertEquals(List.of(message("M_LongPIN")), send("1234", "12345678901234567", "12345678901234567"));
        assertEquals(List.of(triesLeft("PIN", 1)), send("1111", "5555", "5555"));
        assertEquals(List.of(message("M_PINChanged")), send("1234", "1234", "1234"));
    }

    @Test
    void threeWrongPinsBlockItAndThePukUnblocksIt() throws Exception {
        click(frame.leftMenu, "Button_2_1_PKCSChangePin");
        send("1111", "5555", "5555");
        send("1111", "5555", "5555");
        // The third wrong PIN blocks it, and after that even the right PIN only gets the blocked
        // message.
        assertEquals(List.of(MessageFormat.format(message("M_Blocked"), "PIN")), send("1111", "5555", "5555"));
        assertEquals(List.of(MessageFormat.format(message("M_Blocked"), "PIN")), send("1234", "5555", "5555"));

        click(frame.leftMenu, "Button_2_3_PKCSKilitCoz");
        // A wrong PUK leaves 9 tries. The right PUK sets the new PIN 4321 and unblocks it, and the
        // change from 4321 back to 1234 proves the unblock worked.
        assertEquals(List.of(triesLeft("PUK", 9)), send("11111111", "4321", "4321"));
        assertEquals(List.of(message("M_PINUnblocked")), send("12345678", "4321", "4321"));
        click(frame.leftMenu, "Button_2_1_PKCSChangePin");
        assertEquals(List.of(message("M_PINChanged")), send("4321", "1234", "1234"));
    }

    @Test
    void changePukMakesTheNewPukTheOldOne() throws Exception {
        click(frame.leftMenu, "Button_2_2_PKCSChangePuk");
        assertEquals(List.of(message("M_PUKChanged")), send("12345678", "87654321", "87654321"));
        // The old PUK no longer works after the change and costs a try. Changing back with the new
        // PUK refills the counter and restores 12345678.
        assertEquals(List.of(triesLeft("PUK", 9)), send("12345678", "11112222", "11112222"));
        assertEquals(List.of(message("M_PUKChanged")), send("87654321", "12345678", "12345678"));
    }

    @Test
    void anotherApplicationsPinChangesAloneAndOneMustBePicked() throws Exception {
        click(frame.leftMenu, "Button5_Uygulamalar");
        // The applications panel is the first component of the private Panel_TreeView field. It
        // lists two applications, with PKCS-15 first.
        PanelApplications pa = (PanelApplications) ((javax.swing.JPanel) get(mainPanel(), "Panel_TreeView")).getComponent(0);
        assertEquals(2, pa.list.getModel().getSize());
        assertEquals("5015 - PKCS-15", pa.list.getModel().getElementAt(0).toString());
        assertEquals(List.of(message("M_SelectApplication")), click(frame.leftMenu, "Button_5_1_ChangePin"));

        act(() -> pa.list.setSelectedIndex(1));
        click(frame.leftMenu, "Button_5_1_ChangePin");
        assertEquals("4E53 - NES", mainPanel().pcp.label_fid.getText());
        assertEquals(List.of(message("M_PINChanged")), send("5678", "8765", "8765"));
        // The PIN is the fifth field of a DF's line in the card file, and the trailing space makes
        // the whole PIN match. These two checks show that only the NES PIN changed while PKCS-15
        // kept 1234.
        assertTrue(cardFile().contains("DF 3F00/4E53 NES 05 8765 "));
        assertTrue(cardFile().contains("DF 3F00/5015 PKCS-15 05 1234 "));
        click(frame.leftMenu, "Button1_Kartlar");
    }

    @Test
    void thePolicyNoticeShowsOnlyWhileTheChoiceIsYes() throws Exception {
        // With the choice YES the notice shows on every press. Answer 0 keeps YES, answer 1
        // switches it to NO, and after that the button shows no dialog.
        InitializationFile.setPINPolicyChoice("YES");
        assertEquals(1, click(frame.leftMenu, "Button2_PinYonetimi", 0).size());
        assertEquals("YES", InitializationFile.getPINPolicyChoice());
        assertEquals(1, click(frame.leftMenu, "Button2_PinYonetimi", 1).size());
        assertEquals("NO", InitializationFile.getPINPolicyChoice());
        assertEquals(List.of(), click(frame.leftMenu, "Button2_PinYonetimi"));
    }
}

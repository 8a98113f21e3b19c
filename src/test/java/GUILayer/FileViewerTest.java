/*
 * Drives the file-viewer menu against the card the program reads at start. One test checks that
 * the file tree lists the card's files and that picking one fills the detail fields. Another
 * checks that reading shows the content as hex or ASCII. A third checks that reading is refused
 * with a message when nothing is picked, when a DF is picked, or when the card refuses the file.
 * Each test first calls viewFiles on the reader picked in startProgram, so no test depends on the
 * menu state another one left.
 */
package GUILayer;

import static GUILayer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(5)
class FileViewerTest {

    @BeforeAll
    static void startProgram() throws Exception {
        start();
        pickReader(0);
    }

    /**
     * The file-viewer group button must be pressed first, because the view button used next
     * belongs to that group.
     */
    private static void viewFiles() throws Exception {
        click(frame.leftMenu, "Button6_FileViewer");
        click(frame.leftMenu, "Button_6_1_viewFiles");
    }

    @Test
    void theFileStructureShowsEveryFileAndPickingOneShowsItsFeatures() throws Exception {
        viewFiles();
        for (String file : new String[]{"3F00 - MF", "2F00 - DIR", "5015 - PKCS-15", "5031 - ODF", "4D01 - VARSAYILAN", "4401 - GIZLI", "4E53 - NES", "0001 - VERI"}) {
            assertTrue(has(mainPanel().pfv.tree, file), file);
        }
        pick(mainPanel().pfv.tree, "0001 - VERI");
        assertEquals("0001", mainPanel().pdf.Text_id.getText());
        assertEquals("EF", mainPanel().pdf.Text_type.getText());
        assertEquals("Okuma: Serbest, Yazma: PIN", mainPanel().pdf.Text_fileErisim.getText());
        assertEquals("VERI", mainPanel().pdf.Text_fileName.getText());
    }

    @Test
    void fileContentShowsHexOrAsciiAndTheSwitchFollowsANewPick() throws Exception {
        viewFiles();
        pick(mainPanel().pfv.tree, "0001 - VERI");
        // An empty list means the read opened no dialog, so it succeeded; the content then starts
        // as a hex dump.
        assertEquals(List.of(), click(frame.leftMenu, "Button_6_2_readFile"));
        assertTrue(mainPanel().prf.Text_icerik.getText().startsWith("4D 65 72 68 61 62 61 20"));
        click(mainPanel().prf, "Button_HexAscii");
        assertEquals("Merhaba AKIS kart", mainPanel().prf.Text_icerik.getText());
        click(mainPanel().prf, "Button_HexAscii");
        assertTrue(mainPanel().prf.Text_icerik.getText().startsWith("4D 65"));

        // The view was left in hex, yet one toggle after this pick shows the new file's hex. So
        // the pick loads the new file into the panel and leaves it where a single toggle gives
        // hex.
        pick(mainPanel().pfv.tree, "2F00 - DIR");
        click(mainPanel().prf, "Button_HexAscii");
        assertTrue(mainPanel().prf.Text_icerik.getText().startsWith("61 09 4F 07"));
    }

    @Test
    void nothingPickedADfOrARefusedFileShowsNoContent() throws Exception {
        viewFiles();
        // The three refusals come in order: no file picked, then a DF, then a file the card will
        // not read. R_RF stays false after each refusal.
        assertEquals(List.of(message("M_SelectFile")), click(frame.leftMenu, "Button_6_2_readFile"));
        pick(mainPanel().pfv.tree, "5015 - PKCS-15");
        assertEquals(List.of(message("M_NotAnEF")), click(frame.leftMenu, "Button_6_2_readFile"));
        assertFalse(CommonGUIParameters.getInstance().R_RF);
        pick(mainPanel().pfv.tree, "4401 - GIZLI");
        // For a refused file the message is the localised text followed by the card's status word.
        assertEquals(List.of(message("M_FileNotRead") + "SW 6982"), click(frame.leftMenu, "Button_6_2_readFile"));
        assertFalse(CommonGUIParameters.getInstance().R_RF);
    }
}

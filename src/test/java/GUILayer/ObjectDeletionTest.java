/*
 * Deletes one object and then every object from the token through the menu. Each deletion is
 * checked in the object tree and in the token's own listing from pkcs11-tool. The two tests share
 * state: the first ends logged in, and the second logs in only if that state is gone.
 */
package GUILayer;

import static GUILayer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import BusinessLayer.InitializationFile;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Runs last: it empties the token. */
@Order(6)
class ObjectDeletionTest {

    @BeforeAll
    static void startProgram() throws Exception {
        start();
        logout();
    }

    /**
     * Logs in with the test PIN so that private objects are listed too. run fails the test if
     * pkcs11-tool exits non-zero.
     */
    private static String tokenObjects() throws Exception {
        return run("pkcs11-tool", "--module", InitializationFile.getPKCS11Library(), "--login", "--pin", "1234", "-O");
    }

    @Test
    @Order(1)
    void deleteObjectNeedsAPickedObjectAndALoginThenRemovesItFromTheToken() throws Exception {
        pickReader(0);
        assertEquals(List.of(message("M_SelectObject")), click(frame.leftMenu, "Button_4_1_NesneSil"));
        pick(mainPanel().pcv.tree, "Test Sertifika");
        assertEquals(List.of(message("M_NotLoggedIn")), click(frame.leftMenu, "Button_4_1_NesneSil"));

        login("1234");
        pick(mainPanel().pcv.tree, "Gizli Veri");
        // The last argument answers the confirmation dialog: option 1 declines and the object
        // stays, while option 0 accepts and a second dialog reports the deletion.
        assertEquals(List.of(message("M_WanttoDeleteObject")), click(frame.leftMenu, "Button_4_1_NesneSil", 1));
        assertTrue(has(mainPanel().pcv.tree, "Gizli Veri"));
        assertEquals(List.of(message("M_WanttoDeleteObject"), message("M_ObjectDeleted")), click(frame.leftMenu, "Button_4_1_NesneSil", 0));
        assertFalse(has(mainPanel().pcv.tree, "Gizli Veri"));
        assertTrue(has(mainPanel().pcv.tree, "Test Anahtar"));
        assertTrue(card().isLogin);
        assertFalse(tokenObjects().contains("Gizli Veri"));
    }

    @Test
    @Order(2)
    void deleteAllEmptiesTheCard() throws Exception {
        if (!card().isLogin) {
            login("1234");
        }
        assertEquals(List.of(message("M_WanttoDeleteObjects"), message("M_ObjectsDeleted")), click(frame.leftMenu, "Button_4_2_KartSil", 0));
        assertFalse(has(mainPanel().pcv.tree, "Test Sertifika"));
        // A listing with no "label:" line means no labelled object is left. A further press of the
        // button then only reports an empty card.
        assertFalse(tokenObjects().contains("label:"));
        assertEquals(List.of(message("M_EmptyCard")), click(frame.leftMenu, "Button_4_2_KartSil"));
    }
}

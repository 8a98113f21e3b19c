/*
 * Tests logging in and out with the PIN field and the single login button of the main panel. It
 * checks that the private object shows in the object tree only while logged in. The @AfterEach
 * logout runs after every test, so each test starts logged out whatever the one before it did.
 */
package GUILayer;

import static GUILayer.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(2)
class LoginTest {

    @BeforeAll
    static void startProgram() throws Exception {
        start();
    }

    @AfterEach
    void loggedOut() throws Exception {
        logout();
    }

    @Test
    void loginWithThePinShowsThePrivateObjectsAndLogoutHidesThem() throws Exception {
        // One button serves both ways: after a login with no dialogs its text turns to the Logoff
        // message, and clicking it again logs out.
        assertEquals(List.of(), login("1234"));
        assertEquals(message("Logoff"), text(mainPanel(), "Button_KartaGir"));
        assertTrue(has(mainPanel().pcv.tree, "Gizli Veri"));
        assertTrue(card().isLogin);

        click(mainPanel(), "Button_KartaGir");
        assertEquals(message("Login"), text(mainPanel(), "Button_KartaGir"));
        assertFalse(has(mainPanel().pcv.tree, "Gizli Veri"));
        assertTrue(has(mainPanel().pcv.tree, "Test Sertifika"));
    }

    @Test
    void aWrongPinIsRefusedWithTheTokensAnswer() throws Exception {
        List<String> said = login("9999");
        assertEquals(1, said.size());
        // Only the start of the message is compared, because the rest of it is the token's answer.
        assertTrue(said.get(0).startsWith(message("M_WrongPIN")), said.get(0));
        assertEquals(message("Login"), text(mainPanel(), "Button_KartaGir"));
        assertFalse(card().isLogin);
        assertFalse(has(mainPanel().pcv.tree, "Gizli Veri"));
    }

    @Test
    void emptyAndShortPinsNeverReachTheToken() throws Exception {
        // The empty PIN and the two-digit PIN are each stopped by the program's own checks with a
        // single dialog, and neither logs in.
        assertEquals(List.of(message("M_DontEmpty")), login(""));
        assertEquals(List.of(message("M_InsufficientPINLength")), login("12"));
        assertFalse(card().isLogin);
    }

    @Test
    void pickingAnObjectShowsItsFeatures() throws Exception {
        // This object is listed before any login, so it can be picked without one. The pick also
        // stores it as selectedCardObject.
        pick(mainPanel().pcv.tree, "Test Sertifika");
        assertTrue(CommonGUIParameters.getInstance().R_OF);
        assertEquals("01", mainPanel().pof.Text_id.getText());
        assertEquals("Sertifika", mainPanel().pof.Text_type.getText());
        assertEquals("Test Sertifika", mainPanel().pof.Text_fileName.getText());
        assertEquals("Test Sertifika", CommonGUIParameters.getInstance().selectedCardObject.label);
    }
}

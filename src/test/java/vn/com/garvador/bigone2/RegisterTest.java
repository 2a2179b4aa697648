/*
 * Registration from the login screen, driven through the emulator with key presses and edits
 * against a GameServer that start runs on a free port, 0. start connects the client and logs out,
 * so the first test opens on the login screen. submit returns Display.message right after the
 * press. It therefore catches only the checks the client makes before sending, and a server reply
 * has to be awaited separately, as test3 does. Tests run in name order: test1 and test2 each end
 * back at the login screen, and test3 ends logged in as the new account.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battleship.InputField;

import standin.GameServer;

/**
 * Registering from the login screen against the stand-in: the form's checks, the refusal of a nick
 * that exists, the account it makes, and the way back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest {
    /**
     * The message expected for any nick that fails the client's own check; "ab" triggers it here.
     */
    private static final String BAD_NICK = "T\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng h\u1ee3p l\u1ec7, ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 4 \u0111\u1ebfn 20 k\u00fd t\u1ef1, kh\u00f4ng ch\u1ee9a k\u00fd t\u1ef1 \u0111\u1eb7c bi\u1ec7t.";
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer();
        server.start(0);
        Emulator.startClient(server.getPort());
        Emulator.logOut();
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    /** From the login screen: a nick, then the register button under the login button. */
    private static void openRegister(String nick) {
        // Three key -1 presses reach the nick field from any item below it; three key -2 presses
        // then go past it to the register button.
        for (int i = 0; i < 3; i++) {
            Emulator.key(-1);
        }
        Emulator.edit(nick);
        for (int i = 0; i < 3; i++) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        assertTrue(Game.currentScreen instanceof RegisterScreen);
    }

    /** Fills the three fields and presses "Đăng ký"; returns the message it shows, or null. */
    private static String submit(String nick, String password, String repeat) {
        // Starts from the top field each time, so every call fills nick, password and repeat in
        // that order, whichever item was left selected.
        for (int i = 0; i < 3; i++) {
            Emulator.key(-1);
        }
        Emulator.edit(nick);
        Emulator.key(-2);
        Emulator.edit(password);
        Emulator.key(-2);
        Emulator.edit(repeat);
        Emulator.key(-2);
        Emulator.key(-5);
        // Read at once after the press, so it is non-null only when the client refuses before
        // sending.
        return Display.message;
    }

    private static void dismiss() {
        Emulator.key(-7);
    }

    @Test
    public void test1BackReturnsToLoginWithTheNick() throws Exception {
        openRegister("someone");
        Emulator.key(-1);
        // The trailing space is typed on purpose: the login screen must show the nick without it.
        Emulator.edit("rookie ");
        Emulator.key(-6);
        assertSame(Factory.getInstance(), Game.currentScreen);
        Field nickField = Factory.class.getDeclaredField("nickField");
        nickField.setAccessible(true);
        assertEquals("rookie", ((InputField) nickField.get(Game.currentScreen)).getText());
    }

    @Test
    public void test2ChecksRunInOrderAndSendNothing() {
        openRegister("ab");
        // Each case fixes the field that the previous case failed on, so the next check is
        // reached. The order is nick, password length, an empty repeat, and then a repeat that
        // does not match.
        String[][] cases = {
            {"ab", "abc", "", BAD_NICK},
            {"rookie", "abc", "", "Vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u00f3 \u00edt nh\u1ea5t 4 k\u00fd t\u1ef1"},
            {"rookie", "abcd", "", "Vui l\u00f2ng nh\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u"},
            {"rookie", "abcd", "abce", "M\u1eadt kh\u1ea9u nh\u1eadp l\u1ea1i kh\u00f4ng tr\u00f9ng"},
        };
        for (String[] c : cases) {
            assertEquals(c[3], submit(c[0], c[1], c[2]));
            // Every refusal in the table is made locally, so no request may be waiting.
            assertFalse(Game.waitingForReply);
            dismiss();
        }
        // Key -6 leaves the form, so test3 starts from the login screen.
        Emulator.key(-6);
    }

    @Test
    public void test3RegisterRefusesTakenNickThenReachesHome() throws Exception {
        openRegister("");
        // A short nick is refused locally even when both passwords are valid.
        assertEquals(BAD_NICK, submit("ab", "abcd", "abcd"));
        dismiss();
        // A nick that is already taken passes every local check and is refused only by the
        // server's reply, so the test waits for it.
        submit(GameServer.TEST_NICK, "abcd", "abcd");
        assertTrue(Emulator.await(() -> !Game.waitingForReply && Display.message != null));
        assertEquals("Nick n\u00e0y \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi s\u1eed d\u1ee5ng", Display.message);
        assertTrue(Game.currentScreen instanceof RegisterScreen);
        dismiss();
        submit("newbie1", "abcd", "abcd");
        // A successful registration lands on the chat screen, logged in under the new nick.
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof ChatScreen && !Game.waitingForReply));
        assertEquals("newbie1", Game.user.nickname);
    }
}

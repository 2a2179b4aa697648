/*
 * Starts the GameServer on a free port and the client against it, then drives the login screen
 * through Emulator with keys and typed text. The client keeps its state between tests, so each
 * test leaves the next one a known start: the error is dismissed, the server port is restored, and
 * the last test returns to the games list.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battleship.MenuList;

import standin.GameServer;

/**
 * Logging in, run as a user would: the stand-in server in-process, the MIDlet headless, keys
 * and typed text. The tests share one MIDlet and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    private static final String CONNECTION_ERROR = "L\u1ed7i k\u1ebft n\u1ed1i. Vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.";
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer();
        // Port 0 picks a free port, and the client is then pointed at it.
        server.start(0);
        Emulator.startClient(server.getPort());
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof Factory));
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    @Test
    public void test1ServerStoppedShowsConnectionError() throws Exception {
        // Opening and closing a socket yields a port with nothing listening, so the client's
        // connect fails.
        ServerSocket closed = new ServerSocket(0);
        int deadPort = closed.getLocalPort();
        closed.close();
        Game.serverPort = String.valueOf(deadPort);
        Emulator.submitLogin(GameServer.TEST_NICK, GameServer.TEST_PASSWORD);
        assertTrue(Emulator.await(() -> CONNECTION_ERROR.equals(Display.message)));
        assertTrue(Game.currentScreen instanceof Factory);
        Emulator.key(-7);
        assertEquals(null, Display.message);
        // Restored inside the test, with no @After, so tests 2 and 3 reach the server; this relies
        // on the name order.
        Game.serverPort = String.valueOf(server.getPort());
    }

    @Test
    public void test2WrongPasswordKeepsLoginScreen() throws Exception {
        Emulator.submitLogin(GameServer.TEST_NICK, "wrong");
        assertTrue(Emulator.await(() -> !Game.waitingForReply && Display.message != null));
        assertEquals("Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u", Display.message);
        assertTrue(Game.currentScreen instanceof Factory);
        // Dismissed so the next test starts with no message showing.
        Emulator.key(-7);
    }

    @Test
    public void test3LoginReachesGameMenuAndBack() throws Exception {
        Emulator.submitLogin(GameServer.TEST_NICK, GameServer.TEST_PASSWORD);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof ChatScreen && !Game.waitingForReply));
        Emulator.key(-5);
        assertSame(Router.getBackTarget(), Game.currentScreen);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && !Game.waitingForReply));
        assertEquals(15, Game.currentGame);
        // The menu is a private field, read by reflection.
        Field field = MainMenuScreen.class.getDeclaredField("menu");
        field.setAccessible(true);
        MenuList menu = (MenuList) field.get(Game.currentScreen);
        // Each down press moves the selection to the next id, 2 to 6 in turn, and one press more
        // wraps to id 1.
        for (int id = 2; id <= 6; id++) {
            Emulator.key(-2);
            assertEquals(id, menu.getSelectedId());
        }
        Emulator.key(-2);
        assertEquals(1, menu.getSelectedId());
        Emulator.key(-7);
        assertSame(Router.getBackTarget(), Game.currentScreen);
    }
}

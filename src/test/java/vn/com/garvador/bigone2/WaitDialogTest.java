/*
 * Drives the wait dialog while the test server is stopped, restarted or silent. Each test logs in
 * itself, and After logs out, stops the server and resets two shared menus. Time advances through
 * the dialog's tick in large steps, and reconnect tries are counted by GameConnection.retryCount.
 * The test that ends the program swaps in a Proxy emulator that only records the end, then
 * restores it and restarts the canvas thread.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone2.Emulator.choose;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import app.battleship.MenuList;

import standin.GameServer;

/**
 * The wait dialog when the server stops answering: cancel, resume on a restarted stand-in, cancel
 * of a login, the cancellable=false refusal with its 60-second latch, and the reconnect tries. Time
 * passes through WaitDialog.tick in large steps.
 */
public class WaitDialogTest {
    private static final String CONNECTION_ERROR = "L\u1ed7i k\u1ebft n\u1ed1i. Vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.";
    private GameServer server;

    @After
    public void stop() throws Exception {
        Emulator.logOut();
        if (server != null) {
            server.stop();
        }
        // the shared screens keep their first entry selected, as other classes expect
        menu(ChatScreen.getInstance()).setSelectedIndex(0);
        menu(MainMenuScreen.getInstance()).setSelectedIndex(0);
    }

    private static MenuList menu(Display screen) throws Exception {
        Field field = screen.getClass().getDeclaredField("menu");
        field.setAccessible(true);
        return (MenuList) field.get(screen);
    }

    private void logIn() throws Exception {
        server = Emulator.serve(GameServer.TEST_NICK);
        // Starts each test with an empty list of sent requests.
        Game.sentRequests.removeAllElements();
    }

    /** Stops the stand-in and waits for the read thread's own reconnect to fail. */
    private void stopServer() throws Exception {
        server.stop();
        // The read thread sees the closed socket and tries once on its own, so retryCount is 1;
        // the later counts (2 in the resume test, 3 before the error) build on it.
        assertTrue(Emulator.await(() -> GameConnection.retryCount == 1 && !Game.isConnecting));
        Thread.sleep(200);
    }

    /** Lets 30 s of silence pass, repeated until the condition holds (a failed try resets idle). */
    private static void reconnectUntil(Emulator.Condition done) throws Exception {
        // At most 5 rounds, each 30000 ms plus 1 ms of dialog time and 100 ms of real time for the
        // try to finish; the final assert fails if no round met the condition.
        for (int i = 0; i < 5 && !done.holds(); i++) {
            Game.waitDialog.tick(30000);
            Game.waitDialog.tick(1);
            Thread.sleep(100);
        }
        assertTrue(done.holds());
    }

    /** The dialog as the user sees it: four spinner slots, one lit, and "Hủy" on the right key. */
    private static void assertDialogShown() throws Exception {
        assertTrue(Game.waitingForReply);
        Field right = Display.class.getDeclaredField("rightText");
        right.setAccessible(true);
        assertEquals("H\u1ee7y", right.get(Game.currentScreen));
        Image image = Image.createImage(Display.getWidth(), Display.getHeight());
        Game.currentScreen.paint(image.getGraphics());
        int lit = 0;
        // Samples four slots 25 px apart, at centre x - 44, - 19, + 6 and + 31; each must have one
        // of the two slot colours, and exactly one the white of the lit slot.
        for (int i = -2; i < 2; i++) {
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, Display.getWidth() / 2 + 25 * i + 6, Display.getHeight() / 2, 1, 1);
            lit += (pixel[0] & 0xffffff) == 0xffffff ? 1 : 0;
            assertTrue((pixel[0] & 0xffffff) == 0xffffff || (pixel[0] & 0xffffff) == 0x5b87a6);
        }
        assertEquals(1, lit);
    }

    @Test
    public void cancelOnALostConnectionKeepsTheHomeUsable() throws Exception {
        logIn();
        stopServer();
        choose(2);
        assertDialogShown();
        Emulator.key(-7);
        assertFalse(Game.waitingForReply);
        assertTrue(Game.currentScreen instanceof ChatScreen);
        // The home menu still works after the cancel: choose(1) reaches Router's back target.
        choose(1);
        assertSame(Router.getBackTarget(), Game.currentScreen);
    }

    @Test
    public void aRestartedStandInTakesTheResumeAndTheProfileOpens() throws Exception {
        logIn();
        choose(2);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof ProfileScreen && !Game.waitingForReply));
        Emulator.key(-7);
        assertTrue(Game.currentScreen instanceof ChatScreen);
        stopServer();
        choose(2);
        assertDialogShown();
        // A new server on a free port, with serverPort pointing the client at it; the next try
        // (retryCount 2) restores the session, and the pending profile request is answered.
        server = new GameServer();
        server.start(0);
        Game.serverPort = String.valueOf(server.getPort());
        reconnectUntil(() -> GameConnection.retryCount == 2);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof ProfileScreen && !Game.waitingForReply));
    }

    @Test
    public void cancellingALoginClosesTheConnectionAndKeepsTheLoginScreen() throws Exception {
        // Accepts the connection but never writes, so the login gets no reply; the 5 s accept
        // timeout keeps accept from blocking forever.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            silent.setSoTimeout(5000);
            Emulator.startClient(silent.getLocalPort());
            Emulator.logOut();
            Emulator.submitLogin(GameServer.TEST_NICK, GameServer.TEST_PASSWORD);
            try (Socket peer = silent.accept()) {
                assertTrue(Emulator.await(() -> Game.connection.connected));
                assertDialogShown();
                Emulator.key(-7);
                assertFalse(Game.waitingForReply);
                peer.setSoTimeout(5000);
                // read gives -1 once the client has closed its end after the cancel.
                assertEquals(-1, peer.getInputStream().read());
                Thread.sleep(500);
                assertTrue(Game.currentScreen instanceof Factory);
                assertNull(Display.message);
            }
        }
    }

    @Test
    public void aRequestNotReadyRefusesCancelForSixtySecondsThenEndsTheProgram() throws Exception {
        logIn();
        choose(1);
        choose(15);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && !Game.waitingForReply));
        stopServer();
        choose(2);
        assertDialogShown();
        // 59000 ms keeps the total under 60000, so cancel is still refused; the next 1000 ms reach
        // 60000.
        Game.waitDialog.tick(59000);
        Emulator.key(-7);
        assertTrue(Game.waitingForReply);
        Game.waitDialog.tick(1000);
        Game.waitDialog.tick(1);
        // the one MIDlet of the test JVM stays: the emulator only records that the program ended
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletContext context = MIDletBridge.getMIDletContext();
        boolean[] destroyed = new boolean[1];
        // Records notifyDestroyed and destroyMIDletContext and passes every other call to the real
        // emulator, so the JVM's one MIDlet keeps running.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyDestroyed") || method.getName().equals("destroyMIDletContext")) {
                        destroyed[0] = true;
                        return null;
                    }
                    return method.invoke(emulator, args);
                }));
        try {
            Emulator.key(-7);
            assertTrue(destroyed[0]);
            assertFalse(Game.running);
        } finally {
            // Restores emulator and context, then sets running again and restarts the canvas
            // thread for the tests after this one.
            MIDletBridge.setMicroEmulator(emulator);
            MIDletBridge.registerMIDletContext(context);
            Thread.sleep(200);
            Game.running = true;
            new Thread((Runnable) Game.canvas).start();
        }
    }

    @Test
    public void reconnectTriesThreeTimesThenAsksToLogInAgain() throws Exception {
        logIn();
        stopServer();
        choose(2);
        // Tries 2 and 3 fail with the dialog still up and no message; the next failure ends with
        // CONNECTION_ERROR and the login screen (Factory).
        reconnectUntil(() -> GameConnection.retryCount == 3);
        assertTrue(Game.waitingForReply);
        assertNull(Display.message);
        reconnectUntil(() -> CONNECTION_ERROR.equals(Display.message));
        assertFalse(Game.waitingForReply);
        assertTrue(Game.currentScreen instanceof Factory);
        // the ended session's requests are not sent again by the next one
        assertEquals(0, Game.sentRequests.size());
        // With a new server, dismissing the message and logging in again must reach the chat
        // screen.
        server = new GameServer();
        server.start(0);
        Game.serverPort = String.valueOf(server.getPort());
        Emulator.key(-7);
        Emulator.submitLogin(GameServer.TEST_NICK, GameServer.TEST_PASSWORD);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof ChatScreen && !Game.waitingForReply));
    }
}

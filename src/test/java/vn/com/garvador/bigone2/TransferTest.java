/*
 * Calls the client's transferMoney on the event thread and checks the text it ends with. The cases
 * are valid transfers from the tester's 50000 to account 1002, amounts refused in the client, and
 * an amount the server refuses. Neither refusal changes the balance, so either test order holds.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.GameServer;

/**
 * Money transfer as the friend menu's "Chuyển tiền" would call it (no screen of the build reaches
 * it): the tester (50000) sends to the stand-in's second account.
 */
public class TransferTest {
    private static final int GUEST_ID = 1002; // the stand-in's second account
    private static final String INVALID = "S\u1ed1 ti\u1ec1n chuy\u1ec3n kh\u00f4ng h\u1ee3p l\u1ec7";
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve(GameServer.TEST_NICK);
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    /**
     * Waits for the reply to clear the wait flag and show a message, then dismisses it with -7.
     */
    static String transfer(String amount) throws Exception {
        Emulator.onEventThread(() -> app.battleship.Display.transferMoney(Game.currentScreen, GUEST_ID, amount, (byte) 1));
        assertTrue(Emulator.await(() -> !Game.waitingForReply && Display.message != null));
        String shown = Display.message;
        Emulator.key(-7);
        return shown;
    }

    @Test
    public void transferMovesMoneyToTheOtherAccount() throws Exception {
        // 50000 - 5000 = 45000, then 40000; khach is account 1002's nick.
        assertEquals("\u0110\u00e3 chuy\u1ec3n 5000 cho khach. S\u1ed1 d\u01b0: 45000", transfer("5000"));
        assertEquals("\u0110\u00e3 chuy\u1ec3n 5000 cho khach. S\u1ed1 d\u01b0: 40000", transfer("5000"));
    }

    @Test
    public void amountOutsideOneToTenMillionSendsNothing() throws Exception {
        for (String amount : new String[] {"0", "10000001", "-5", "abc"}) {
            // Refused in the client: the message is set at once and no request is pending.
            Emulator.onEventThread(() -> app.battleship.Display.transferMoney(Game.currentScreen, GUEST_ID, amount, (byte) 1));
            assertEquals(INVALID, Display.message);
            assertFalse(Game.waitingForReply);
            Emulator.key(-7);
        }
        // In range for the client, but more than the balance.
        assertEquals("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 chuy\u1ec3n", transfer("10000000"));
    }
}

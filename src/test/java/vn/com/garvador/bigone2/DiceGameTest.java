/*
 * Logs the emulated client in to a local GameServer, then moves from the chat menu and the game
 * list to game 16's main menu. Each test starts a table against the computer from that menu. The
 * tests run in name order. The first places bets by key, drives the dice reveal by calling tick
 * directly and checks the money of the settlement. The second changes the dealer, the player's
 * flags and the table state on the event thread to find which bet keys are ignored, then bets by a
 * tap.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone2.Emulator.field;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battleship.MemoryGameScreen;
import app.battleship.MenuList;
import app.battleship.TextBox;

import standin.GameServer;

/**
 * Bầu cua against the computer, which deals, from the game's main menu: bets, the dice, the
 * settlement and the next round, and the conditions of a bet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiceGameTest {
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer();
        server.start(0);
        // Sets the server's betting and next-round delays to 4000 and 2000.
        server.tables.betMs = 4000;
        server.tables.nextRoundMs = 2000;
        Emulator.logIn(server.getPort(), GameServer.TEST_NICK, GameServer.TEST_PASSWORD);
        // The chat menu is set to item 1 and the game list to game 16. The wait lasts until the
        // main menu is current and no reply is pending.
        TableGameTest.choose((MenuList) field(ChatScreen.getInstance(), "menu"), 1);
        TableGameTest.choose((MenuList) field(Router.getBackTarget(), "menu"), 16);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && !Game.waitingForReply));
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    @Test
    public void test1BetsDiceSettlementNextRoundThenLeave() throws Exception {
        int balance = Game.user.balance;
        MemoryGameScreen screen = playComputer();
        Codec table = screen;
        // The computer dealer has id 1000, and the table opens with its timer running and more
        // than 15 seconds left.
        assertEquals(1000, field(screen, "dealerId"));
        assertTrue(table.timing && table.secondsLeft > 15);
        PlayerInfo own = (PlayerInfo) screen.players.elementAt(0);
        PlayerInfo dealer = (PlayerInfo) screen.players.elementAt(1);
        assertEquals(Game.user.id, own.id);

        // The board is 3 symbols wide and 2 high, and the selection starts on symbol 1, which is
        // bet once. Right moves to symbol 2, bet once. Down moves to 5, bet twice. Left moves to
        // 4, bet once. These five bets make the board checked below.
        Emulator.key(-5);
        Emulator.key(-4);
        Emulator.key(-5);
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.key(-5);
        Emulator.key(-3);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> bets(own) == 5));
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> (Integer) field(screen, "phase") == 2 && (Boolean) field(screen, "settlePending")));
        byte[] bets = {0, 1, 1, 0, 1, 2, 0};
        assertArrayEquals(bets, own.board);
        // The dealer's board mirrors the player's bets, with index 0 set to 1 to mark the dealer.
        bets[0] = 1;
        assertArrayEquals(bets, dealer.board);

        // one face fixed every 1.5 s, in order; the round is settled only after the third
        int[] dice = (int[]) field(screen, "diceFaces");
        int[] faces = (int[]) field(screen, "shownFaces");
        for (int step = 0; step < 3; step++) {
            assertEquals(1, table.state);
            reveal(screen);
            // revealCount can run past 3, so it is capped. Each step must have fixed more faces
            // than the steps before it, and every fixed face must equal its die.
            int revealed = Math.min((Integer) field(screen, "revealCount"), 3);
            assertTrue(revealed > step);
            for (int i = 0; i < revealed; i++) {
                assertEquals(dice[i], faces[i]);
            }
        }
        // A fourth reveal period, after all three faces, settles the round and puts state back to
        // 0.
        assertEquals(1, table.state);
        reveal(screen);
        int won = 0;
        for (int symbol = 0; symbol < 6; symbol++) {
            int shows = 0;
            for (int face : dice) {
                shows += face == symbol ? 1 : 0;
            }
            // A bet unit wins 1000 for each die showing its symbol and loses 1000 if none does.
            // For example, two units on symbol 4 with dice 4, 4, 1 win 2 * 1000 * 2 = 4000.
            won += bets[symbol + 1] * 1000 * (shows > 0 ? shows : -1);
        }
        assertEquals(0, table.state);
        assertEquals(won, own.score);
        assertEquals(-won, dealer.score);
        assertEquals(balance + won, Game.user.balance);
        // The text over the seat carries the sign only for gains, since a negative number brings
        // its own minus, as in "+4000$" or "-3000$".
        assertEquals((won >= 0 ? "+" : "") + won + "$", ((String[]) Emulator.field(own.scoreText, TextBox.class, "lines"))[0]);
        assertArrayEquals(new byte[7], own.board);
        assertNull(Display.message);

        // the next round, its dice revealed and settled as well
        assertTrue(Emulator.await(() -> (Integer) field(screen, "phase") == 1 && table.state == 1));
        assertTrue(Emulator.await(() -> (Integer) field(screen, "phase") == 2 && (Boolean) field(screen, "settlePending")));
        // Four reveal periods cover the three faces and the settlement, as in the first round.
        for (int step = 0; step < 4; step++) {
            reveal(screen);
        }
        assertEquals(0, table.state);
        leave();
        // No bets were placed in the second round, so after leaving the balance still stands at
        // the first round's result.
        assertEquals(balance + won, Game.user.balance);
    }

    @Test
    public void test2NoBetFromTheDealerOutOfTurnOrBetweenRounds() throws Exception {
        MemoryGameScreen screen = playComputer();
        Codec table = screen;
        PlayerInfo own = (PlayerInfo) screen.players.elementAt(0);
        // Each change runs on the MIDP event thread, like the client's own key handling. A fire is
        // then tried as the dealer, with flags 1 (not playing the round) and with state 0 (between
        // rounds). The board[1] == 0 check shows none of these three fires placed a bet.
        Emulator.onEventThread(() -> set(screen, "dealerId", Game.user.id));
        Emulator.key(-5);
        Emulator.onEventThread(() -> {
            set(screen, "dealerId", 1000);
            own.flags = 1;
        });
        Emulator.key(-5);
        Emulator.onEventThread(() -> {
            own.flags = 2;
            table.state = 0;
        });
        Emulator.key(-5);
        Emulator.onEventThread(() -> table.state = 1);
        Emulator.key(-4);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> own.board[2] == 1));
        assertEquals(0, own.board[1]);
        // a tap near the bottom edge of the first cell, as the board is drawn, bets on that cell
        int cell = ((Image) field(screen, "boardImage")).getWidth() / 6;
        int top = (Codec.screenHeight() - cell * 2 - 4) / 2 + 9;
        Emulator.tap((Display.getWidth() - cell * 3 - 8) / 2 + cell / 2, top + cell - 2);
        assertTrue(Emulator.await(() -> own.board[1] == 1));
        leave();
    }

    private static MemoryGameScreen playComputer() throws Exception {
        TableGameTest.choose((MenuList) field(MainMenuScreen.getInstance(), "menu"), 4);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MemoryGameScreen
                && (Integer) field(Game.currentScreen, "phase") == 1 && ((Codec) Game.currentScreen).ready));
        MemoryGameScreen screen = (MemoryGameScreen) Game.currentScreen;
        assertEquals(2, screen.players.size());
        return screen;
    }

    /** The time of one face: the dice shuffle for 1.5 s, then the next face is fixed. */
    private static void reveal(MemoryGameScreen screen) {
        screen.tick(1500);
        screen.tick(0);
    }

    /** "Menu", "Rời bàn": back to the main menu with no message. */
    private static void leave() throws Exception {
        // -6 is the left soft key and -5 the fire key.
        Emulator.key(-6);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && !Game.waitingForReply));
        assertNull(Display.message);
    }

    private static int bets(PlayerInfo player) {
        int n = 0;
        // Indices 1 to 6 hold the bets; index 0 is the dealer mark, so it is left out.
        for (int i = 1; i < 7; i++) {
            n += player.board[i];
        }
        return n;
    }

    private static void set(Object owner, String name, int value) {
        try {
            // Only the object's own class is searched, unlike Emulator.field, which also walks the
            // superclasses.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

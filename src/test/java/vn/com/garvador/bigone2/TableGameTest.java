/*
 * Plays the battleship table game through the client's own screens and keys against the in-process
 * game server. It reads the client's private state (phase, grids, ships, cursor) by reflection
 * through get and grid. NAME_ASCENDING runs test1 to test6 in that order over one login. The tests
 * that open a table begin on the main menu and end there, through leave or a dismissed message.
 * Each test reads the balance again when it starts. Test3 seats a second player over a raw socket
 * (Opponent) that frames packets as the client does, so the test chooses that player's fleet and
 * moves. Test6 reads the server's table list to find the computer's fleet.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone2.Emulator.field;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battleship.BattleScreen;
import app.battleship.MenuList;
import app.battleship.Ship;

import standin.GameServer;

/**
 * Tàu chiến from the game's main menu, as a user plays it: against the computer, by invite, and
 * against a second player, whom the test plays over its own socket so that its fleet is known.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableGameTest {
    /**
     * One server for the whole class; test2, test6 and sinkComputerFleet also read or tune its
     * tables field.
     */
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve(GameServer.TEST_NICK);
        // Item 1 of the chat screen's menu leads to the screen Router gives as back target, and
        // item 15 there opens MainMenuScreen; the await keeps the first test from starting while a
        // reply is still pending.
        choose((MenuList) field(ChatScreen.getInstance(), "menu"), 1);
        choose((MenuList) field(Router.getBackTarget(), "menu"), 15);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && !Game.waitingForReply));
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    @Test
    public void test1ComputerGameThenLeaveLosesTheStake() throws Exception {
        int balance = Game.user.balance;
        menuItem(4);
        // Phase 1 is placement: the fleet can still change and the timer runs.
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof BattleScreen && (Integer) get("phase") == 1));
        BattleScreen screen = (BattleScreen) Game.currentScreen;
        assertEquals("X\u1ebfp t\u00e0u", screen.statusText);
        // Little time has passed since the round opened, so more than 35 seconds of the placement
        // clock remain and it is counting.
        assertTrue(screen.secondsLeft > 35 && screen.timing);
        Object fleet = get("ships");
        // Key -7 during placement makes a new fleet: the ships array is replaced rather than
        // changed in place, which assertNotSame checks by identity.
        Emulator.key(-7);
        assertNotSame(fleet, get("ships"));
        // Fire confirms the fleet; phase 2 is shooting, and turn 0 is the user's, so the user
        // fires first.
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> (Integer) get("phase") == 2 && !screen.waiting && screen.turn == 0));
        // This shot is expected to mark opponentGrid[0][0], so the cursor starts at the corner;
        // the mark is nonzero whether the shot hits or misses.
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> grid("opponentGrid")[0][0] != 0));

        // The same two keys that leave uses to quit the table.
        Emulator.key(-6);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && !Game.waitingForReply));
        // The user pays the 1000 stake and the message shows the computer's side gaining it.
        assertTrue(Display.message.startsWith("B\u1ea1n thua"));
        assertTrue(Display.message.contains("M\u00e1y: +1000$"));
        assertEquals(balance - 1000, Game.user.balance);
        // Dismisses the result message so the next test finds the menu.
        Emulator.key(-7);
    }

    @Test
    public void test2RandomInviteWaitsCancelsThenPlays() throws Exception {
        menuItem(3);
        assertTrue(Game.waitingForReply);
        assertEquals("Vui l\u00f2ng \u0111\u1ee3i ng\u01b0\u1eddi ch\u01a1i \u0111\u1ed3ng \u00fd", field(Game.waitDialog, "message"));
        Emulator.key(-7);
        assertFalse(Game.waitingForReply);
        // Waits past the server's invite timeout so any late answer to the cancelled invite has
        // arrived; after flush the client must still be on the main menu, not at a table.
        Thread.sleep(server.tables.inviteWaitMs + 500);
        Emulator.flush();
        assertTrue(Game.currentScreen instanceof MainMenuScreen);

        // menuItem left item 3 selected, so fire sends the invite again; this time the test waits,
        // and the user is seated with a second player.
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen == BattleScreen.getInstance() && (Integer) get("phase") == 1));
        assertEquals(2, BattleScreen.getInstance().players.size());
        leave();
    }

    @Test
    public void test3AutoJoinMeetsSecondPlayerShotsPassAndWin() throws Exception {
        BattleScreen screen = BattleScreen.getInstance();
        int balance = Game.user.balance;
        menuItem(2);
        assertTrue(Emulator.await(() -> Game.currentScreen == screen && !Game.waitingForReply));
        assertEquals(1, screen.players.size());
        // Logs in as OTHER_NICK; the constructor returns only after the login reply 4097.
        Opponent other = new Opponent(server.getPort(), GameServer.OTHER_NICK);
        // The server's handler for command 10 reads the first byte as the game, so this joins a
        // table of game 15; the packets 4113 and 4116 reach the opponent before the screen counts
        // two players.
        other.send(10, new byte[] {15, -1, -1});
        other.expect(4113);
        other.expect(4116);
        assertTrue(Emulator.await(() -> screen.players.size() == 2 && (Integer) get("phase") == 1));
        // one ship of each length along x, at rows 0, 2, 4, 6, 8
        other.move(1, new byte[] {0, 0, 0, 3, 0, 2, 0, 2, 0, 4, 0, 1, 0, 6, 0, 1, 0, 8, 0, 0});
        // Confirming the user's fleet sends the opponent a 4118, and both fleets being placed
        // moves the game to shooting with the user first.
        Emulator.key(-5);
        other.expect(4118);
        assertTrue(Emulator.await(() -> (Integer) get("phase") == 2 && screen.turn == 0));

        // Two presses of -1 bring the cursor to 0, 8, where the first shoot call expects it.
        Emulator.key(-1);
        Emulator.key(-1);
        // Hits at x 0 and 1 of row 8 keep turn 0, so the user fires again after -4 moves the
        // cursor one step along x; the miss at 2, 8 passes the turn to the opponent (turn 1).
        shoot(0, 8, 0x11, 0);
        Emulator.key(-4);
        shoot(1, 8, 0x12, 0);
        assertEquals(0x12, grid("opponentGrid")[0][8]);
        Emulator.key(-4);
        shoot(2, 8, 0x10, 1);
        // The opponent gets one 4118 per shot; reading all three keeps its moveSequence current
        // before its own move.
        for (int i = 0; i < 3; i++) {
            other.expect(4118);
        }

        // The opponent fires at the first cell of the user's first ship, as the screen holds it;
        // ownGrid must show 0x11 there, and after the hit turn 1 stays with the opponent.
        Ship ship = ((Ship[]) get("ships"))[0];
        other.move(2, new byte[] {(byte) ship.x, (byte) ship.y});
        other.expect(4118);
        assertTrue(Emulator.await(() -> grid("ownGrid")[ship.x][ship.y] == 0x11 && !screen.waiting));
        assertEquals(1, screen.turn);
        // Action 8 with no data hands the turn back to the user.
        other.move(8, new byte[0]);
        other.expect(4118);
        assertTrue(Emulator.await(() -> screen.turn == 0 && !screen.waiting));

        // Running the clock 20000 ms ahead lets the user's turn run out; the client then sends
        // action 8 itself, whose body starts with the user's id and that byte, and the turn passes
        // to the opponent.
        screen.tick(20000);
        DataInputStream pass = other.expect(4118);
        assertEquals(Game.user.id, pass.readInt());
        assertEquals(8, pass.readByte());
        assertTrue(Emulator.await(() -> screen.turn == 1));

        // Closing the socket ends the opponent's session, and the server removes that player from
        // the table; the user wins the 1000, the message shows player2 losing it, and one player
        // stays seated.
        other.close();
        assertTrue(Emulator.await(() -> Display.message != null));
        assertTrue(Display.message.startsWith("B\u1ea1n th\u1eafng"));
        assertTrue(Display.message.contains("player2: -1000$"));
        assertEquals(balance + 1000, Game.user.balance);
        assertTrue(Emulator.await(() -> screen.players.size() == 1));
        Emulator.key(-7);
        leave();
    }

    @Test
    public void test4RandomFleetHasFiveLengthsInsideAndApart() throws Exception {
        Method place = BattleScreen.class.getDeclaredMethod("placeShipsRandomly");
        place.setAccessible(true);
        for (int round = 0; round < 200; round++) {
            place.invoke(BattleScreen.getInstance());
            Ship[] ships = (Ship[]) get("ships");
            boolean[][] used = new boolean[10][10];
            int[] lengths = new int[4];
            for (Ship ship : ships) {
                lengths[ship.length]++;
                // A ship of length L covers L + 2 cells, so the fleet covers 2 + 3 + 3 + 4 + 5 =
                // 17 cells; a horizontal ship keeps x and runs along y, a vertical one keeps y and
                // runs along x.
                for (int i = 0; i < ship.length + 2; i++) {
                    int x = ship.horizontal ? ship.x : ship.x + i;
                    int y = ship.horizontal ? ship.y + i : ship.y;
                    // Checked before marking, so a cell off the board, or one an earlier ship
                    // already holds, fails here.
                    assertTrue(x >= 0 && x < 10 && y >= 0 && y < 10 && !used[x][y]);
                    used[x][y] = true;
                }
            }
            assertEquals("[1, 2, 1, 1]", java.util.Arrays.toString(lengths));
        }
    }

    @Test
    public void test5RoomJoinsATableAndItsMenuInvitesAListedPlayer() throws Exception {
        menuItem(1);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof RoomListScreen && !Game.waitingForReply));
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen == BattleScreen.getInstance() && !Game.waitingForReply));
        leave();
        menuItem(1);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof RoomListScreen && !Game.waitingForReply));
        RoomListScreen rooms = (RoomListScreen) Game.currentScreen;
        // Key -6 opens the room list's commands, from which choose picks id 3 in rooms.commands.
        Emulator.key(-6);
        choose(rooms.commands, 3);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof SearchQuery && !Game.waitingForReply));
        Emulator.key(-5);
        assertEquals("Vui l\u00f2ng \u0111\u1ee3i ng\u01b0\u1eddi ch\u01a1i \u0111\u1ed3ng \u00fd", field(Game.waitDialog, "message"));
        assertTrue(Emulator.await(() -> Game.currentScreen == BattleScreen.getInstance() && (Integer) get("phase") == 1));
        leave();
    }

    @Test
    public void test6ComputerRoundEndsAndTheNextStartsOnACleanBoard() throws Exception {
        // Shortens the server's pause between rounds to 300 ms so the second round opens soon
        // after the first ends.
        server.tables.nextRoundMs = 300;
        BattleScreen screen = BattleScreen.getInstance();
        int balance = Game.user.balance;
        menuItem(4);
        for (int round = 1; round <= 2; round++) {
            assertTrue(Emulator.await(() -> (Integer) get("phase") == 1 && screen.timing));
            assertEquals("X\u1ebfp t\u00e0u", screen.statusText);
            assertTrue(screen.secondsLeft > 35);
            Emulator.key(-5);
            assertTrue(Emulator.await(() -> (Integer) get("phase") == 2 && screen.turn == 0 && !screen.waiting));
            // The OR of both grids' cells is zero only if neither has a mark; i covers all 100
            // cells, e.g. i = 37 checks [3][7].
            for (int i = 0; i < 100; i++) {
                assertEquals(0, grid("ownGrid")[i / 10][i % 10] | grid("opponentGrid")[i / 10][i % 10]);
            }
            sinkComputerFleet(screen);
            assertTrue(Emulator.await(() -> Display.message != null));
            assertTrue(Display.message.startsWith("B\u1ea1n th\u1eafng"));
            assertTrue(Display.message.contains("M\u00e1y: -1000$"));
            // Each win adds 1000, so after round 2 the balance is 2000 above its value when the
            // test began.
            assertEquals(balance + 1000 * round, Game.user.balance);
            // Dismissing the message lets the next round open at the same table; leave quits it
            // only after the loop.
            Emulator.key(-7);
        }
        leave();
    }

    /** Fires at each cell of the computer's fleet as the stand-in holds it, each shot's animation run to its end. */
    private static void sinkComputerFleet(BattleScreen screen) throws Exception {
        // Takes the last table in the server's list as the one menuItem(4) just opened; its seat
        // with a null client is the computer's, and that seat's ships grid is nonzero on each ship
        // cell. If no seat has a null client, ships stays null and the loop below throws.
        List<?> tables = (List<?>) field(server.tables, "tables");
        int[][] ships = null;
        for (Object seat : (List<?>) field(tables.get(tables.size() - 1), "seats")) {
            ships = field(seat, "client") == null ? (int[][]) field(seat, "ships") : ships;
        }
        // Cells are visited x first, then y; -4 steps cursorX and -2 steps cursorY until each
        // matches the target cell.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (ships[x][y] != 0) {
                    while ((Integer) get("cursorX") != x) {
                        Emulator.key(-4);
                    }
                    while ((Integer) get("cursorY") != y) {
                        Emulator.key(-2);
                    }
                    Emulator.key(-5);
                    // The shot's animation must start first; 30 ticks of 100 ms then run 3 seconds
                    // of it on the event thread.
                    assertTrue(Emulator.await(() -> (Boolean) get("animating")));
                    Emulator.onEventThread(() -> {
                        for (int i = 0; i < 30; i++) {
                            screen.tick(100);
                        }
                    });
                    // After the last ship cell the round ends, and a result message shows instead
                    // of the next turn.
                    assertTrue(Emulator.await(() -> !screen.waiting || Display.message != null));
                }
            }
        }
    }

    /** Chooses the main menu's item with that id. */
    private static void menuItem(int id) {
        choose((MenuList) field(MainMenuScreen.getInstance(), "menu"), id);
    }

    /** Selects the item with that id and presses fire. */
    static void choose(MenuList menu, int id) {
        // Stops only when an entry with that id is selected, so the id must be in the menu.
        for (int i = 0; menu.getSelectedId() != id; i++) {
            menu.setSelectedIndex(i);
        }
        Emulator.key(-5);
    }

    /** Fires at the cursor, which is at x, y, and waits for the mark and the turn after it. */
    private static void shoot(int x, int y, int mark, int turn) throws Exception {
        Emulator.key(-5);
        // waiting turns false once the reply is handled; mark and turn are read after that, so
        // both belong to this shot.
        assertTrue(Emulator.await(() -> grid("opponentGrid")[x][y] != 0 && !BattleScreen.getInstance().waiting));
        assertEquals(mark, grid("opponentGrid")[x][y]);
        assertEquals(turn, BattleScreen.getInstance().turn);
    }

    /** "Menu", "Rời bàn", and the message of the lost round if one shows. */
    private static void leave() throws Exception {
        Emulator.key(-6);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && !Game.waitingForReply));
        // A message shows only when leaving cost a round in progress; -7 dismisses it.
        if (Display.message != null) {
            Emulator.key(-7);
        }
    }

    private static Object get(String name) {
        // Reads a field of the shared BattleScreen by name, private ones included.
        return field(BattleScreen.getInstance(), name);
    }

    private static byte[][] grid(String name) {
        return (byte[][]) get(name);
    }

    /** The second player, on its own socket, in the client's framing. */
    static final class Opponent {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        /**
         * Numbers each sent packet; the pre-increment in send makes the first one 1.
         */
        private int sequence;
        /**
         * The last move sequence the server sent, echoed by each move; it is 0 until a 4116 or
         * 4118 arrives.
         */
        private int moveSequence;

        Opponent(int port, String nick) throws IOException {
            socket = new Socket("127.0.0.1", port);
            // After ten seconds without data, a read throws SocketTimeoutException instead of
            // blocking the test.
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            ByteArrayOutputStream login = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(login);
            // Fields in the order the server's login reads them: login type 1 (the server creates
            // an account only for type 2), a byte, a short, a version string, nick and password;
            // expect skips anything before the 4097 reply, such as 4099.
            body.writeByte(1);
            body.writeByte(30);
            body.writeShort(1);
            body.writeUTF("1.0");
            body.writeUTF(nick);
            body.writeUTF(GameServer.TEST_PASSWORD);
            send(1, login.toByteArray());
            expect(4097);
        }

        void send(int command, byte[] body) throws IOException {
            // The length counts the whole packet, its own 4 bytes included: 4 + 2 + 1 + 4 + 4 + 2
            // = 17 header bytes, so a 3-byte body gives 20; flag 0, ack -1 and the trailing short
            // 0 follow the command.
            out.writeInt(17 + body.length);
            out.writeShort(command);
            out.writeByte(0);
            out.writeInt(-1);
            out.writeInt(++sequence);
            out.writeShort(0);
            out.write(body);
            out.flush();
        }

        /** A move as the client sends it: action, the data, the last move sequence. */
        void move(int action, byte[] data) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(bytes);
            body.writeByte(action);
            body.writeShort(data.length);
            body.write(data);
            body.writeInt(moveSequence);
            send(14, bytes.toByteArray());
        }

        /** Reads up to the next packet of that command and returns its body. */
        DataInputStream expect(int command) throws IOException {
            while (true) {
                int length = in.readInt();
                int got = in.readShort();
                // Skips flag, ack and sequence (1 + 4 + 4 bytes); the 15-byte server header counts
                // in length, so the body is length - 15.
                in.skipBytes(9);
                byte[] body = new byte[length - 15];
                in.readFully(body);
                // 4116 and 4118 are taken to end in the move sequence as a big-endian int, e.g.
                // final bytes 0, 0, 1, 2 give 258; it is kept even when another command is
                // awaited.
                if (got == 4116 || got == 4118) {
                    moveSequence = (body[body.length - 4] & 255) << 24 | (body[body.length - 3] & 255) << 16
                            | (body[body.length - 2] & 255) << 8 | body[body.length - 1] & 255;
                }
                // Packets of other commands are read and dropped, so a command that never comes
                // ends in the socket timeout.
                if (got == command) {
                    return new DataInputStream(new ByteArrayInputStream(body));
                }
            }
        }

        void close() throws IOException {
            socket.close();
        }
    }
}

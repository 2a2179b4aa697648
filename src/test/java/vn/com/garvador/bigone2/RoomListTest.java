/*
 * Covers the room list of a game, its menu and the settings kept in the record store, driven
 * through the emulator against a GameServer on which Emulator.serve logged in once as TEST_NICK.
 * Tests have no fixed order, so the @After method home puts back the settings object, the game
 * mask, the records, the messages and the home screen after each test. openRooms walks from the
 * home screen into the Battleship room list. restart rebuilds the settings from the record store
 * alone, to show what a client restart keeps.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone2.Emulator.field;

import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.battleship.CheckBox;
import app.battleship.InputField;
import app.battleship.ListView;
import app.battleship.MenuList;

import standin.GameServer;

/**
 * A game's room list, its room menu and the settings kept in the record store, against the
 * stand-in logged in as tester (no VIP flag; games 15 and 16 in the mask).
 */
public class RoomListTest {
    private static final String SAVED = "\u0110\u00e3 l\u01b0u c\u1ea5u h\u00ecnh";
    private static GameServer server;
    /**
     * The Account from the class login. home puts it back because several tests replace
     * Game.settings with a new one.
     */
    private static Account account;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve(GameServer.TEST_NICK);
        account = Game.settings;
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    /** Back to the home, with the phone's data cleared, a fresh settings screen and the login's games. */
    @After
    public void home() {
        SettingsScreen.resetInstance();
        Game.settings = account;
        // Bits 14 and 15 stand for games 15 and 16, since bit n selects game n + 1.
        // gameSwitchFollowsTheMaskWrappingAndSkipping shows the same with bit 2 and game 3.
        Game.roomMask = (1 << 14) | (1 << 15);
        // Records, screens and message history are touched on the event thread. clearRecords
        // removes whatever settings a test stored, so the next test starts with empty records.
        Emulator.onEventThread(() -> {
            Game.clearRecords();
            Game.resetProfile();
            Display.message = null;
            Display.history.removeAllElements();
            Game.showScreen(ChatScreen.getInstance(), 0);
        });
        // The nick is set again on the kept Account in case a test cleared it. Both menus go back
        // to their first entry so openRooms finds them in a known state.
        account.userName = GameServer.TEST_NICK;
        menu(ChatScreen.getInstance()).setSelectedIndex(0);
        menu(MainMenuScreen.getInstance()).setSelectedIndex(0);
    }

    private static MenuList menu(Display screen) {
        // The field is looked up on the screen's own class, which declares menu.
        return (MenuList) Emulator.field(screen, screen.getClass(), "menu");
    }

    private static String title() {
        return (String) Emulator.field(Game.currentScreen, Display.class, "title");
    }

    private static boolean replied() {
        return !Game.waitingForReply;
    }

    /** Home, "Chơi game", Tàu chiến, "Vào phòng". */
    private static RoomListScreen openRooms() throws Exception {
        // Home entry 1 opens a game list, whose first entry is Battleship. The first key -5
        // reaches MainMenuScreen once the reply is in, and the second opens the room list.
        Emulator.choose(menu(ChatScreen.getInstance()), 1);
        Emulator.key(-5);
        menu(Router.getBackTarget()).setSelectedIndex(0);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof MainMenuScreen && replied()));
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof RoomListScreen && replied()));
        return RoomListScreen.getInstance();
    }

    private static int[] listed(Vector<?> rooms) {
        int[] ids = new int[rooms.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((RoomInfo) rooms.elementAt(i)).id;
        }
        return ids;
    }

    /** Chooses an entry of the room menu. */
    private static void roomMenu(int id) {
        Emulator.key(-6);
        Emulator.choose(Game.currentScreen.commands, id);
        Emulator.key(-5);
    }

    /** Left or right in the room list; the title once the rooms of the next game came. */
    private static String switchGame(int key) throws Exception {
        Emulator.key(key);
        assertTrue(Emulator.await(RoomListTest::replied));
        return title();
    }

    @Test
    public void roomListShowsGroupsAndSwitchesGamesByMask() throws Exception {
        RoomListScreen screen = openRooms();
        assertEquals("Ph\u00f2ng T\u00e0u chi\u1ebfn", title());
        // Each -1 entry is a group header. Selection starts at index 1, on the first real room,
        // and not on the header.
        assertArrayEquals(new int[] {-1, 1501, 1502, -1, 1503, 1504, -1, 1505}, listed((Vector<?>) field(screen, "roomList")));
        assertEquals(1, ((ListView) field(screen, "roomListView")).getSelectedIndex());
        // With only games 15 and 16 in the mask, key -4 moves from 15 to 16 and then wraps back to
        // 15; key -3 goes the other way.
        assertEquals("Ph\u00f2ng B\u1ea7u cua", switchGame(-4));
        assertEquals(16, Game.currentGame);
        assertEquals("Ph\u00f2ng T\u00e0u chi\u1ebfn", switchGame(-4));
        assertEquals("Ph\u00f2ng B\u1ea7u cua", switchGame(-3));
        Emulator.key(-7);
        assertSame(MainMenuScreen.getInstance(), Game.currentScreen);
    }

    @Test
    public void vipRoomAsksToActivateAndItsYesOpensTheTopUp() throws Exception {
        openRooms();
        // Four key -2 presses from index 1 skip the headers: 2, then 4 past the header at 3, then
        // 5, then 7 past the header at 6. That ends on room 1505, which asks for activation.
        for (int i = 0; i < 4; i++) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        assertEquals("B\u1ea1n ph\u1ea3i k\u00edch ho\u1ea1t m\u1edbi c\u00f3 th\u1ec3 v\u00e0o ph\u00f2ng VIP. B\u1ea1n c\u00f3 mu\u1ed1n k\u00edch ho\u1ea1t n\u00f3?", Display.message);
        assertFalse(Game.waitingForReply);
        Emulator.key(-7);
        assertNull(Display.message);
        // Dismissing the question joins nothing, so roomId stays 0 and the list stays on screen.
        assertEquals(0, Game.user.roomId);
        assertSame(RoomListScreen.getInstance(), Game.currentScreen);
        // "Có" opens the store's top-up, whose back returns to the list
        Emulator.key(-5);
        Emulator.key(-6);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof StoreScreen && replied()));
        assertEquals("N\u1ea1p ti\u1ec1n", title());
        Emulator.key(-7);
        assertSame(RoomListScreen.getInstance(), Game.currentScreen);
        assertFalse(Game.waitingForReply);
    }

    @Test
    public void roomMenuOpensPlayersGuideAndSettings() throws Exception {
        RoomListScreen screen = openRooms();
        // Menu entries 4, 5 and 6 open player search, the guide and the settings; leaving each one
        // must return to the same list instance.
        roomMenu(4);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof SearchQuery && replied()));
        Emulator.key(-7);
        assertSame(screen, Game.currentScreen);
        roomMenu(5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof Guide && replied()));
        Emulator.key(-7);
        assertSame(screen, Game.currentScreen);
        roomMenu(6);
        assertSame(SettingsScreen.getInstance(), Game.currentScreen);
        Emulator.key(-7);
        assertSame(screen, Game.currentScreen);
    }

    private static boolean checked(String name) {
        return ((CheckBox) field(SettingsScreen.getInstance(), name)).isChecked();
    }

    private static String loginNick() {
        return ((InputField) field(Factory.create(), "nickField")).getText();
    }

    /** What a client restart keeps: only the record store. */
    private static void restart() {
        // Clears everything a restart would lose, so only what loadSettings reads from the record
        // store comes back.
        Game.settings = new Account();
        Game.soundEnabled = false;
        Game.qwertyEnabled = false;
        Game.loadSettings();
    }

    @Test
    public void settingsAreSentKeptAndComeBackAfterRestart() throws Exception {
        openRooms();
        roomMenu(6);
        // Moves through the settings and toggles four check boxes with key -6. Key -7 then leaves,
        // which saves and sends the settings, and the reply shows SAVED.
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-6);
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-6);
        Emulator.key(-4);
        Emulator.key(-6);
        Emulator.key(-2);
        Emulator.key(-6);
        Emulator.key(-7);
        assertTrue(Emulator.await(() -> replied() && SAVED.equals(Display.message)));
        assertSame(RoomListScreen.getInstance(), Game.currentScreen);
        Emulator.key(-7);
        roomMenu(6);
        assertTrue(checked("chatLockToggle") && checked("qwertyToggle") && checked("chatToggle"));
        CheckBox[] games = (CheckBox[]) field(SettingsScreen.getInstance(), "inviteToggles");
        // The first two game boxes are cleared and the third is kept, which matches the mask -4
        // checked below: in two's complement its bits 0 and 1 are clear and the rest are set.
        assertFalse(games[0].isChecked() || games[1].isChecked());
        assertTrue(games[2].isChecked());

        restart();
        assertEquals(GameServer.TEST_NICK, loginNick());
        assertTrue(Game.qwertyEnabled);
        assertFalse(Game.soundEnabled);
        // Both values are overwritten before logging in again, so the 8 and the -4 checked after
        // the login can only come from the server's reply.
        Game.settings.flags = 0;
        Game.settings.gameMask = -1;
        Emulator.logIn(server.getPort(), GameServer.TEST_NICK, GameServer.TEST_PASSWORD);
        assertEquals(8, Game.settings.flags);
        assertEquals(-4, Game.settings.gameMask);
    }

    @Test
    public void clearDataEmptiesTheLoginAfterRestart() throws Exception {
        openRooms();
        roomMenu(6);
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-6);
        // Three key -2 presses reach the clear-data button. After its message, the two key -7
        // presses close the message and leave the settings, which saves them.
        for (int i = 0; i < 3; i++) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        assertEquals("D\u1eef li\u1ec7u trong m\u00e1y \u0111\u00e3 \u0111\u01b0\u1ee3c x\u00f3a", Display.message);
        Emulator.key(-7);
        Emulator.key(-7);
        assertTrue(Emulator.await(() -> replied() && SAVED.equals(Display.message)));
        restart();
        // After the clearing and a restart, the login screen's nick field is empty.
        assertEquals("", loginNick());
    }

    @Test
    public void gameSwitchFollowsTheMaskWrappingAndSkipping() throws Exception {
        openRooms();
        // Games 3 and 15: moving right from 15 wraps round to 3, and moving left goes back to 15.
        Game.roomMask = (1 << 2) | (1 << 14);
        assertEquals("Ph\u00f2ng C\u1edd Vua", switchGame(-4));
        assertEquals(3, Game.currentGame);
        switchGame(-3);
        assertEquals(15, Game.currentGame);
        // With an empty mask, switching stays on game 15, and the wait dialog's last request still
        // carries 15 as its first argument.
        Game.roomMask = 0;
        switchGame(-4);
        assertEquals(15, Game.currentGame);
        assertEquals(15, ((Integer) ((Object[]) Emulator.field(Game.waitDialog, WaitDialog.class, "args"))[0]).intValue());
    }

    @Test
    public void setRoomsPutsAHeaderBeforeEachGroupAndSkipsIt() throws Exception {
        RoomListScreen screen = openRooms();
        // The three rooms fall into two groups, room 7 alone and rooms 8 and 9 together, and each
        // group gets a header. That gives the list -1, 7, -1, 8, 9.
        Emulator.onEventThread(() -> screen.setRooms(new RoomInfo[] {new RoomInfo(7, 1, 2, 3, 1, 1),
            new RoomInfo(8, 1, 2, 3, 3, 2), new RoomInfo(9, 1, 2, 3, 3, 3)}));
        assertArrayEquals(new int[] {-1, 7, -1, 8, 9}, listed((Vector<?>) field(screen, "roomList")));
        ListView list = (ListView) field(screen, "roomListView");
        assertEquals(1, list.getSelectedIndex());
        // Key -2 from index 1 skips the header at 2 and lands on 3. Key -1 twice goes from 3 back
        // to 1 and stays there, since index 0 is a header.
        Emulator.key(-2);
        assertEquals(3, list.getSelectedIndex());
        Emulator.key(-1);
        Emulator.key(-1);
        assertEquals(1, list.getSelectedIndex());
    }

    @Test
    public void settingsAreWrittenAndReadBackThroughTheRecordStore() {
        // Writes the settings twice, so the second write must replace the first and not add to it.
        // After clearRecords, restart falls back to the defaults, an empty nick and a mask of -1.
        Emulator.onEventThread(() -> {
            Game.settings = new Account();
            Game.settings.userName = "abc";
            Game.persistSettings();
            Game.settings.flags = 0x19;
            Game.settings.gameMask = 5;
            Game.soundEnabled = true;
            Game.persistSettings();
            restart();
            assertEquals("abc", Game.settings.userName);
            assertEquals(0x19, Game.settings.flags);
            assertEquals(5, Game.settings.gameMask);
            assertTrue(Game.soundEnabled);
            assertFalse(Game.qwertyEnabled);
            Game.clearRecords();
            restart();
            assertEquals("", Game.settings.userName);
            assertEquals(-1, Game.settings.gameMask);
        });
    }
}

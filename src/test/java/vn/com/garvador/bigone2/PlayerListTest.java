/*
 * Exercises the home's feedback form and player search, and a game menu's top players and guide.
 * Each test enters through keys from the home and reads results from SearchQuery's private rows
 * through reflection. The class fixes no test order, so the @After puts every test back at the
 * home with fresh forms and reset menus. The last two tests go round the keys: one calls the
 * private submit method directly, and the other hands a hand-built 4109 body to PacketHandler,
 * which checks how rows are filled without a network.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone2.Emulator.choose;
import static vn.com.garvador.bigone2.Emulator.field;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.battleship.InputField;
import app.battleship.ListView;
import app.battleship.MenuList;
import app.battleship.PacketHandler;
import app.battleship.PacketReader;
import app.battleship.TabPanel;
import app.battleship.TextArea;

import standin.GameServer;

/**
 * The home's feedback and player search, and a game main menu's top players and guide, against
 * the stand-in logged in as tester; then the search's checks and the player list's reply.
 */
public class PlayerListTest {
    private static final String BAD_AGE = "Tu\u1ed5i kh\u00f4ng h\u1ee3p l\u1ec7";
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve(GameServer.TEST_NICK);
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    /** Back to the home, with fresh forms and the menus other tests start from on their first entry. */
    @After
    public void home() throws Exception {
        // The form singletons are released so each test gets empty fields, and the menu selections
        // are reset because tests may run in any order.
        PlayerSearchScreen.releaseInstance();
        FeedbackScreen.releaseInstance();
        Display[] screens = {ChatScreen.getInstance(), Router.getBackTarget(), MainMenuScreen.getInstance()};
        for (Display screen : screens) {
            ((MenuList) field(screen, "menu")).setSelectedIndex(0);
        }
        // Screen changes run on the emulator's event thread; the history is emptied so no earlier
        // screen is left to go back to.
        Emulator.onEventThread(() -> {
            Display.message = null;
            Display.history.removeAllElements();
            Game.showScreen(ChatScreen.getInstance(), 0);
        });
    }

    /** Waits for the screen a reply opens. */
    private static void awaitScreen(Class<?> type) throws Exception {
        // A screen opened by a reply counts as shown only once no reply is awaited.
        assertTrue(Emulator.await(() -> type.isInstance(Game.currentScreen) && !Game.waitingForReply));
    }

    private static String[] listedNicks() throws Exception {
        // Each row's title is its nick, read from SearchQuery's list by reflection.
        Vector<?> rows = (Vector<?>) field(field(SearchQuery.getInstance(), "list"), "items");
        String[] nicks = new String[rows.size()];
        for (int i = 0; i < nicks.length; i++) {
            nicks[i] = (String) field(rows.elementAt(i), "title");
        }
        return nicks;
    }

    /**
     * Sets the text directly, without going through the key-driven editor.
     */
    private static void setField(String name, String text) throws Exception {
        ((InputField) field(PlayerSearchScreen.getInstance(), name)).setText(text);
    }

    /** A row opens its player's profile; back returns to the list, then to the screen before. */
    private static void openProfileAndBack(String nick, Class<?> opener) throws Exception {
        int row = Arrays.asList(listedNicks()).indexOf(nick);
        ListView list = (ListView) field(SearchQuery.getInstance(), "list");
        // Presses down until the row with the nick is selected, so the nick must be listed.
        while (list.getSelectedIndex() != row) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        awaitScreen(ProfileScreen.class);
        assertEquals(nick, ((app.battleship.Label) field(Game.currentScreen, "nickText")).getText());
        Emulator.key(-7);
        assertSame(SearchQuery.getInstance(), Game.currentScreen);
        Emulator.key(-7);
        assertTrue(opener.isInstance(Game.currentScreen));
    }

    /** From the home: the main menu of the game listed at gameIndex. */
    private static void openGameMenu(int gameIndex) throws Exception {
        // Home entry 1 opens the games list, which is Router's back target.
        choose(1);
        assertSame(Router.getBackTarget(), Game.currentScreen);
        MenuList games = (MenuList) field(Game.currentScreen, "menu");
        games.setSelectedIndex(gameIndex);
        Emulator.key(-5);
        awaitScreen(MainMenuScreen.class);
    }

    @Test
    public void feedbackTabsEmptyTextAndSent() throws Exception {
        choose(5);
        FeedbackScreen feedback = FeedbackScreen.getInstance();
        assertSame(feedback, Game.currentScreen);
        TabPanel tabs = (TabPanel) field(feedback, "tabs");
        // The form has four tabs, and key -4 moves right through tabs 1 to 3.
        assertEquals("[G\u00f3p \u00fd, FAQ, \u0110\u1eb7t c\u01b0\u1ee3c, Th\u00e0nh t\u00edch]", field(tabs, "titles").toString());
        for (int i = 1; i <= 3; i++) {
            Emulator.key(-4);
            assertEquals(i, tabs.getSelectedTab());
        }
        Emulator.key(-3);
        assertEquals(2, tabs.getSelectedTab());
        // Two presses from tab 2 reach tab 3, then wrap to tab 0.
        Emulator.key(-4);
        Emulator.key(-4);
        assertEquals(0, tabs.getSelectedTab());
        Emulator.key(-2);
        Emulator.key(-5);
        // Sending an empty text is refused with a message.
        assertEquals("Vui l\u00f2ng nh\u1eadp n\u1ed9i dung g\u00f3p \u00fd", Display.message);
        Emulator.key(-7);
        // Key -1 moves up to the text field; down then select send what was typed.
        Emulator.key(-1);
        Emulator.edit("Game hay");
        Emulator.key(-2);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> !Game.waitingForReply && Display.message != null));
        assertEquals("C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 g\u00f3p \u00fd!", Display.message);
        // Sending the feedback clears its text area.
        assertEquals("", ((TextArea) field(feedback, "commentField")).getText());
        // The first back dismisses the message, and the second leaves the form.
        Emulator.key(-7);
        Emulator.key(-7);
        assertTrue(Game.currentScreen instanceof ChatScreen);
    }

    @Test
    public void searchByAgeOnlineAndNickOpensProfile() throws Exception {
        choose(4);
        assertSame(PlayerSearchScreen.getInstance(), Game.currentScreen);
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.edit("30");
        Emulator.key(-2);
        Emulator.edit("20");
        for (int i = 0; i < 4; i++) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        // An age range from 30 to 20 is refused.
        assertEquals(BAD_AGE, Display.message);
        Emulator.key(-7);
        // The ages are then set directly, in the right order.
        setField("ageFromField", "20");
        setField("ageToField", "30");
        Emulator.key(-1);
        Emulator.key(-6);
        Emulator.key(-2);
        Emulator.key(-5);
        awaitScreen(SearchQuery.class);
        assertArrayEquals(new String[] {"tester", "hoa_mai"}, listedNicks());
        Emulator.key(-7);
        // HOA in upper case still finds hoa_mai.
        setField("nickField", "HOA");
        Emulator.key(-5);
        awaitScreen(SearchQuery.class);
        assertArrayEquals(new String[] {"hoa_mai"}, listedNicks());
        openProfileAndBack("hoa_mai", PlayerSearchScreen.class);
        Emulator.key(-7);
        assertTrue(Game.currentScreen instanceof ChatScreen);
    }

    @Test
    public void topPlayersOfTheGameWithOwnRowBold() throws Exception {
        openGameMenu(0);
        choose(5);
        awaitScreen(SearchQuery.class);
        assertArrayEquals(new String[] {"hoa_mai", "tester", "tuan_anh", "linh_chi", "quang_huy"}, listedNicks());
        // The own nick is at index 1, the row the test name calls bold.
        assertEquals(1, Game.ownRowIndex);
        openProfileAndBack("tuan_anh", MainMenuScreen.class);
    }

    @Test
    public void guideOfEachGame() throws Exception {
        for (int game = 0; game < 2; game++) {
            openGameMenu(game);
            choose(6);
            awaitScreen(Guide.class);
            String[] lines = (String[]) field(field(Guide.getInstance(), "text"), "lines");
            assertEquals(game == 0 ? "T\u00e0u chi\u1ebfn" : "B\u1ea7u cua", lines[0]);
            Emulator.key(-7);
            assertTrue(Game.currentScreen instanceof MainMenuScreen);
            // Goes back home so that the next game is opened from the same start.
            home();
        }
    }

    @Test
    public void searchChecksAgesAndSendsMinusOneForUnparsableNumbers() throws Exception {
        choose(4);
        // submitSearch is private; calling it on the event thread skips the key navigation.
        Method submit = PlayerSearchScreen.class.getDeclaredMethod("submitSearch");
        submit.setAccessible(true);
        // Each pair is refused: 30 before 20, a letter in 2a, and a trailing space in 3 followed
        // by a space.
        String[][] bad = {{"30", "20"}, {"2a", "30"}, {"20", "3 "}};
        for (String[] ages : bad) {
            setField("ageFromField", ages[0]);
            setField("ageToField", ages[1]);
            Emulator.onEventThread(() -> invoke(submit));
            assertEquals(BAD_AGE, Display.message);
            assertFalse(Game.waitingForReply);
            Emulator.key(-7);
        }
        setField("nickField", "");
        setField("ageFromField", "");
        setField("ageToField", "");
        // Both empty ages and 9999999999, which is past Integer.MAX_VALUE (2147483647), fail to
        // parse; the test checks for -1 in args 2, 3 and 4 of the waiting request.
        setField("minBetField", "9999999999");
        Emulator.onEventThread(() -> invoke(submit));
        Object[] sent = (Object[]) field(Game.waitDialog, "args");
        assertEquals(-1, ((Integer) sent[2]).intValue());
        assertEquals(-1, ((Integer) sent[3]).intValue());
        assertEquals(-1, ((Integer) sent[4]).intValue());
        awaitScreen(SearchQuery.class);
        // With no filters set, the reply lists 8 players.
        assertEquals(8, listedNicks().length);
    }

    private static void invoke(Method m) {
        try {
            m.invoke(PlayerSearchScreen.getInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void playerListReplyFillsRowsAndMarksOwnRow() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        // The 4109 body holds a title, a boolean and a row count, then for each row an id, a nick
        // and a count.
        body.writeUTF("Top");
        body.writeBoolean(false);
        body.writeShort(3);
        // The middle row carries the own user id, so ownRowIndex must come out as 1.
        int[] ids = {77, Game.user.id, 78};
        String[] nicks = {"an", "me", "binh"};
        for (int i = 0; i < 3; i++) {
            body.writeInt(ids[i]);
            body.writeUTF(nicks[i]);
            // The counts are 100, 99 and 98, so row 1, checked below, shows 99.
            body.writeInt(100 - i);
        }
        SearchQuery list = SearchQuery.getInstance();
        // The return screen is where back leads at the end of the test.
        list.setReturnScreen(ChatScreen.getInstance());
        Emulator.onEventThread(() -> {
            try {
                PacketHandler.handle4109(new PacketReader(bytes.toByteArray()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(list, Game.currentScreen);
        assertEquals("Top", field(list, "title"));
        assertArrayEquals(ids, (int[]) field(list, "userIds"));
        assertArrayEquals(nicks, listedNicks());
        assertEquals(99, field(((Vector<?>) field(field(list, "list"), "items")).elementAt(1), "count"));
        assertEquals(1, Game.ownRowIndex);
        Emulator.key(-7);
        assertTrue(Game.currentScreen instanceof ChatScreen);
    }
}

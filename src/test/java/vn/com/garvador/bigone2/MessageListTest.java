/*
 * Walks the paged message list from the home against the GameServer started with the test nick,
 * reading the private title through reflection to tell which page is showing. The list screen is a
 * singleton, and each test continues where the one before it left off. Test 1 returns to the home;
 * tests 2 and 3 leave the inbox showing, and test 4 starts from it. showing waits until no reply
 * is awaited before it reads the title, so the page checked is the one a reply produced.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battleship.MenuList;
import app.battleship.MessageListScreen;

import standin.GameServer;

/**
 * The paged message list from the home: the stand-in's root list (a folder and plain items) and
 * its two-page inbox, whose items take the page's popup line. Tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageListTest {
    private static final String WRONG_PAGE = "S\u1ed1 trang b\u1ea1n nh\u1eadp kh\u00f4ng \u0111\u00fang";
    private static final String INBOX = "H\u1ed9p th\u01b0 \u0111\u1ebfn";
    private static GameServer server;
    private static MessageListScreen list;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve(GameServer.TEST_NICK);
        list = MessageListScreen.getInstance();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Command 2 followed by select leads to the home, as test1 asserts.
        command(2);
        Emulator.key(-5);
        Emulator.choose(home(), 1);
        Emulator.stop(server);
    }

    static MenuList home() {
        return (MenuList) Emulator.field(ChatScreen.getInstance(), ChatScreen.class, "menu");
    }

    static void showing(String title) throws Exception {
        assertTrue(Emulator.await(() -> !Game.waitingForReply));
        // The title is a private field of Display, in the form name page/pages.
        assertEquals(title, Emulator.field(list, Display.class, "title"));
    }

    /** From the home, the inbox of the root list. */
    static void openInbox() throws Exception {
        // Home entry 3 shows the root list on a single page; select on its first row opens the
        // inbox on page 1 of 2.
        Emulator.choose(home(), 3);
        Emulator.key(-5);
        showing("Tin nh\u1eafn 1/1");
        Emulator.key(-5);
        showing(INBOX + " 1/2");
    }

    static void command(int id) {
        // Key -6 opens the list's command menu, and the entry with this id is chosen from it.
        Emulator.key(-6);
        Emulator.choose(list.commands, id);
    }

    @Test
    public void test1PagesFoldersPopupFilterAndHome() throws Exception {
        openInbox();
        Emulator.key(-4);
        showing(INBOX + " 2/2");
        Emulator.key(-3);
        showing(INBOX + " 1/2");

        // Select opens the row's popup, and a second select runs its first line, whose result
        // comes back as a message.
        Emulator.key(-5);
        assertTrue(list.menuOpen);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> !Game.waitingForReply && Display.message != null));
        assertEquals("\u0110\u00e3 th\u1ef1c hi\u1ec7n \"\u0110\u00e1nh d\u1ea5u \u0111\u00e3 \u0111\u1ecdc\": "
                + "khach: Ch\u01a1i T\u00e0u chi\u1ebfn kh\u00f4ng?", Display.message);
        Emulator.key(-7);

        // Command 0 filters by the typed text: abc leaves 2 items on one page, and command 1
        // brings back the 5 items on 2 pages.
        command(0);
        Emulator.edit("abc");
        showing(INBOX + " 1/1");
        assertEquals(2, list.list.getItems().size());
        command(1);
        Emulator.key(-5);
        showing(INBOX + " 1/2");
        assertEquals(5, list.list.getItems().size());

        command(4);
        Emulator.edit("2");
        showing(INBOX + " 2/2");
        Emulator.key(-7);
        showing("Tin nh\u1eafn 1/1");
        command(2);
        Emulator.key(-5);
        assertSame(ChatScreen.getInstance(), Game.currentScreen);
    }

    @Test
    public void test2PageNumberMustBeAPageOfTheList() throws Exception {
        openInbox();
        // 9 is past the last page, 0 comes before the first, and x is no number; each is refused
        // before any request is sent.
        for (String page : new String[] {"9", "0", "x"}) {
            command(4);
            Emulator.edit(page);
            assertEquals(WRONG_PAGE, Display.message);
            assertFalse(Game.waitingForReply);
            Emulator.key(-7);
        }
        showing(INBOX + " 1/2");
    }

    @Test
    public void test3EmptyInputSendsNothing() throws Exception {
        command(0);
        Emulator.edit("  ");
        assertEquals("", Display.message);
        assertFalse(Game.waitingForReply);
        Emulator.key(-7);
        showing(INBOX + " 1/2");
        assertEquals(5, list.list.getItems().size());
    }

    @Test
    public void test4BackShowsTheCachedPageWithoutARequest() throws Exception {
        Emulator.key(-7);
        showing("Tin nh\u1eafn 1/1");
        Vector root = list.list.getItems();
        Emulator.key(-5);
        showing(INBOX + " 1/2");
        Emulator.key(-7);
        assertFalse(Game.waitingForReply);
        // Back reuses the same Vector, so the root page comes from the cache and not from a new
        // reply.
        assertSame(root, list.list.getItems());
        assertEquals("Tin nh\u1eafn 1/1", Emulator.field(list, Display.class, "title"));
    }
}

/*
 * Drives the image viewer, its zoom screen, its commands and the comment list through keys,
 * starting from the profile's photos tab. It reads private fields through reflection to see which
 * photo, offset or avatar is shown. Tests continue one another in name order: test1 leaves the
 * viewer on photo 1, and test2 pages from there. ImageCache holds each photo under its id and the
 * byte 4, and a fresh copy replaces the cached object.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.impl.ButtonName;

import app.battleship.DetailScreen;
import app.battleship.Draw;
import app.battleship.ImageCache;
import app.battleship.ImageViewer;
import app.battleship.ListView;
import app.battleship.MenuList;
import app.battleship.Protocol;
import app.battleship.ZoomScreen;

import standin.GameServer;

/**
 * The image viewer (paging, zoom, its menu, saving to the phone) and the comments, from the
 * own profile's photos, against the stand-in's two photos of the tester. Tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoViewerTest {
    /**
     * The id of the album's second photo, the one test1 pages to.
     */
    private static final int PHOTO_2 = 6002;
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve(GameServer.TEST_NICK);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Leaves the viewer, returns home through command 5, then chooses home entry 1.
        Emulator.key(-7);
        command(5);
        Emulator.key(-5);
        Emulator.choose((MenuList) Emulator.field(ChatScreen.getInstance(), ChatScreen.class, "menu"), 1);
        Emulator.stop(server);
    }

    static String title() {
        return (String) Emulator.field(Game.currentScreen, Display.class, "title");
    }

    /** From the home, the own profile. */
    static void openProfile() throws Exception {
        Emulator.choose((MenuList) Emulator.field(ChatScreen.getInstance(), ChatScreen.class, "menu"), 2);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof ProfileScreen && !Game.waitingForReply));
    }

    /**
     * Key -4 steps to the next tab until the wanted tab is selected.
     */
    static void showTab(int tab) throws Exception {
        app.battleship.TabPanel tabs = (app.battleship.TabPanel) Emulator.field(Game.currentScreen, ProfileScreen.class, "tabs");
        while (tabs.getSelectedTab() != tab) {
            Emulator.key(-4);
        }
    }

    /** From the profile, the first photo of its photos tab, loaded. */
    static ImageViewer openFirstPhoto() throws Exception {
        showTab(3);
        Emulator.key(-5);
        ImageViewer viewer = ImageViewer.getInstance();
        assertTrue(Emulator.await(() -> Game.currentScreen == viewer && loaded(viewer)));
        return viewer;
    }

    static boolean loaded(Display screen) {
        // The image field is read from the screen's own class, and it stays null until the picture
        // has arrived.
        return Emulator.field(screen, screen.getClass(), "image") != null;
    }

    static void command(int id) {
        Emulator.key(-6);
        Emulator.choose(Game.currentScreen.commands, id);
    }

    @Test
    public void test1ViewerPagesThroughAlbumAndZooms() throws Exception {
        openProfile();
        ImageViewer viewer = openFirstPhoto();
        assertEquals("1/2", title());
        Emulator.key(-4);
        assertEquals("2/2", title());
        assertTrue(Emulator.await(() -> loaded(viewer) && ImageCache.getInstance().getPhoto(PHOTO_2, (byte) 4) != null));
        Emulator.key(-3);
        assertEquals("1/2", title());
        assertTrue(Emulator.await(() -> loaded(viewer)));

        Emulator.key(-5);
        ZoomScreen zoom = ZoomScreen.getInstance();
        assertTrue(Emulator.await(() -> Game.currentScreen == zoom && loaded(zoom)));
        int left = (Integer) Emulator.field(zoom, ZoomScreen.class, "left");
        int top = (Integer) Emulator.field(zoom, ZoomScreen.class, "top");
        // Each arrow moves the view by 20: left 100 becomes 80 after key -3, and top 50 becomes 70
        // after key -2.
        Emulator.key(-3);
        Emulator.key(-2);
        assertEquals(left - 20, Emulator.field(zoom, ZoomScreen.class, "left"));
        assertEquals(top + 20, Emulator.field(zoom, ZoomScreen.class, "top"));
        Emulator.key(-7);
        assertSame(viewer, Game.currentScreen);
    }

    @Test
    public void test2LikeIsCountedAndAvatarReachesProfile() throws Exception {
        // Continues in the viewer that test1 left on photo 1, so key -4 shows photo 2.
        Emulator.key(-4);
        assertTrue(Emulator.await(() -> loaded(Game.currentScreen)));
        Draw shown = ImageCache.getInstance().getPhoto(PHOTO_2, (byte) 4);
        int likes = shown.likeCount;
        command(1);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> !Game.waitingForReply));
        // The like is counted on the cached Draw object itself.
        assertEquals(likes + 1, shown.likeCount);
        // the stand-in's count, as a fresh copy of the photo brings it
        Game.connection.sendPacket(Protocol.imagePacket(PHOTO_2, (byte) 4));
        // The new object in the cache is the fresh copy, so the count checked next is the one the
        // server sent.
        assertTrue(Emulator.await(() -> ImageCache.getInstance().getPhoto(PHOTO_2, (byte) 4) != shown));
        assertEquals(likes + 1, ImageCache.getInstance().getPhoto(PHOTO_2, (byte) 4).likeCount);

        command(2);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> "\u0110\u00e3 \u0111\u1ed5i \u1ea3nh \u0111\u1ea1i di\u1ec7n".equals(Display.message)
                && !Game.waitingForReply));
        Emulator.key(-7);
        command(5);
        Emulator.key(-5);
        assertSame(ChatScreen.getInstance(), Game.currentScreen);
        openProfile();
        assertEquals(PHOTO_2, Emulator.field(Game.currentScreen, ProfileScreen.class, "avatarId"));
    }

    @Test
    public void test3AvatarWithFeatureOffAsksAndItsYesOpensTheTopUp() throws Exception {
        ImageViewer viewer = openFirstPhoto();
        // Flags 0 turns the avatar feature off; the finally restores 1, so later tests see it on
        // even if an assertion fails.
        Game.user.flags = 0;
        try {
            command(2);
            Emulator.key(-5);
            // No request goes out; a dialog with message id 28 asks instead, and key -6 answers
            // yes, clears it and opens the store.
            assertEquals(28, Display.messageId);
            Emulator.key(-6);
            assertEquals(null, Display.message);
            assertTrue(Emulator.await(() -> Game.currentScreen instanceof StoreScreen && !Game.waitingForReply));
            Emulator.key(-7);
            assertSame(viewer, Game.currentScreen);
        } finally {
            Game.user.flags = 1;
        }
    }

    @Test
    public void test4SaveToPhoneNeedsNameAndWritesPicture() throws Exception {
        // MicroEmulator keeps its file system under the user's home; a file left by an earlier run
        // is deleted so that the length check below proves a new write.
        File saved = new File(System.getProperty("user.home"), ".microemulator/filesystem/e/photos/beach.jpg");
        saved.delete();
        // the memory card's root, which MicroEmulator makes only in a file system it creates itself
        saved.getParentFile().getParentFile().mkdirs();
        command(4);
        // An empty name is refused with a message, and nothing is written.
        Emulator.edit("");
        assertEquals("Vui l\u00f2ng nh\u1eadp t\u00ean file", Display.message);
        Emulator.key(-7);
        command(4);
        Emulator.edit("beach");
        // The test waits until the file has bytes, and the name beach is saved as beach.jpg in the
        // photos folder.
        assertTrue(Emulator.await(() -> saved.length() > 0));
        assertArrayEquals(ImageViewer.getInstance().photo.data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void test5CommentIsSentAndListed() throws Exception {
        Emulator.key(-7);
        command(5);
        Emulator.key(-5);
        openProfile();
        showTab(0);
        // On tab 0, key -6 opens the viewer, which is awaited until its picture loads.
        Emulator.key(-6);
        assertTrue(Emulator.await(() -> Game.currentScreen == ImageViewer.getInstance() && loaded(Game.currentScreen)));
        command(0);
        Emulator.key(-5);
        DetailScreen comments = DetailScreen.getInstance();
        assertTrue(Emulator.await(() -> Game.currentScreen == comments && !Game.waitingForReply));
        ListView list = (ListView) Emulator.field(comments, DetailScreen.class, "list");
        Vector before = list.getItems();
        while (list.getSelectedIndex() < before.size() - 1) {
            Emulator.key(-2);
        }
        // typed with the phone's input method, which the emulator's keyboard lacks
        Emulator.key(-5);
        ((ConfirmDialog) Emulator.current()).setString("\u0110\u1eb9p qu\u00e1");
        // SOFT2 closes the dialog with the text; down then select send it, and the test waits for
        // the list to be replaced.
        Emulator.press(ButtonName.SOFT2);
        Emulator.key(-2);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> list.getItems() != before && !Game.waitingForReply));
        Vector after = list.getItems();
        assertEquals(before.size() + 1, after.size());
        // The new comment sits second to last, with the own nick in front, and the last row is a
        // new object.
        assertEquals("tester: \u0110\u1eb9p qu\u00e1", Emulator.field(after.elementAt(after.size() - 2),
                app.battleship.MessageItem.class, "text"));
        assertNotSame(before.lastElement(), after.lastElement());
    }
}

/*
 * Drives the profile screen through the emulator as a user would, with keys, taps and picks from
 * the phone's file lists, against a GameServer. Each test then reads the screen's private fields
 * through Emulator.field to check what changed. start logs in once through Emulator.serve. Each
 * test reopens the profile with openProfile, which logs in again as the given nick and stores the
 * screen in the static profile that every helper reads. Actions that send a request are followed
 * by answer, awaitStore or Emulator.await, which wait on Game.waitingForReply, before anything is
 * checked. Tests run in name order, so later tests see the photos, gifts, avatar and balance that
 * earlier ones left on the server.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone2.Emulator.field;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.impl.ButtonName;

import app.battleship.ImageCache;
import app.battleship.ImageViewer;
import app.battleship.InputField;
import app.battleship.ItemContainer;
import app.battleship.MenuList;
import app.battleship.ScrollMenu;
import app.battleship.TabPanel;

import standin.GameServer;

/**
 * The profile's functions (store, camera, phone file, album, gifts, achievements, invite, top-up), run
 * as a user would against the stand-in, then the rules they rest on. Tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileJobsTest {
    private static final String NO_PHOTO = "Kh\u00f4ng c\u00f3 \u1ea3nh \u0111\u1ea1i di\u1ec7n n\u00e0o";
    private static final String NO_GIFT = "Kh\u00f4ng c\u00f3 qu\u00e0 t\u1eb7ng n\u00e0o";
    private static final String UPLOADED = "\u0110\u00e3 t\u1ea3i \u1ea3nh l\u00ean";
    /**
     * UNPAID is the reply expected both for buying the camera feature and for a top-up; the tests
     * that get it also check that flags and balance did not move.
     */
    private static final String UNPAID = "Giao d\u1ecbch ch\u01b0a \u0111\u01b0\u1ee3c thanh to\u00e1n: kh\u00f4ng c\u00f3 g\u00ec \u0111\u01b0\u1ee3c n\u1ea1p hay k\u00edch ho\u1ea1t.";
    private static GameServer server;
    /**
     * The id of the user that Emulator.serve logged in as, which is OTHER_NICK. It is read here
     * before any test logs in again, so test5GiveGiftOnAnotherProfile can open that user's profile
     * while logged in as TEST_NICK.
     */
    private static int otherId;
    /**
     * Set by openProfile on every test; the helpers below read it, so none of them may run before
     * the first openProfile of a test.
     */
    private static ProfileScreen profile;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve(GameServer.OTHER_NICK);
        otherId = Game.user.id;
    }

    @AfterClass
    public static void stop() {
        Emulator.stop(server);
    }

    @Test
    public void test0EmptyListsSayThereIsNothing() throws Exception {
        // OTHER_NICK's profile has no gifts and no photos, so each action tried here, the
        // selection key and command 3 on the gifts tab, and the selection key and commands 1 and 4
        // on the photos tab, must answer with the matching empty message.
        openProfile(GameServer.OTHER_NICK);
        tab(2);
        Emulator.key(-5);
        assertEquals(NO_GIFT, answer());
        command(3);
        assertEquals(NO_GIFT, answer());
        tab(3);
        Emulator.key(-5);
        assertEquals(NO_PHOTO, answer());
        command(1);
        assertEquals(NO_PHOTO, answer());
        command(4);
        assertEquals(NO_PHOTO, answer());
    }

    @Test
    public void test1AvatarFromStoreIsBoughtAndShown() throws Exception {
        openProfile(GameServer.TEST_NICK);
        int balance = Game.user.balance;
        focus("infoForm", "bt_avatar");
        Emulator.key(-5);
        // a tap beside the popup at its first row's height chooses nothing; one on the row does
        ScrollMenu popup = profile.popupMenu;
        Emulator.tap(popup.getX() - 5, popup.getY() + 13);
        assertTrue(profile.menuOpen);
        // The miss must leave the popup open and send nothing, otherwise waitingForReply would be
        // set.
        assertFalse(Game.waitingForReply);
        Emulator.tap(popup.getX() + 20, popup.getY() + 13);
        StoreScreen store = awaitStore();
        // The store opened from the avatar button lists three items; one press of key -2 and then
        // -5 buys the second of them.
        assertEquals(3, ((Vector) field(store, "items")).size());
        Emulator.key(-2);
        Emulator.key(-5);
        assertTrue(answer().startsWith("B\u1ea1n \u0111\u00e3 \u0111\u1ed5i \u1ea3nh \u0111\u1ea1i di\u1ec7n th\u00e0nh C\u00f4 g\u00e1i"));
        Emulator.key(-7);
        // answer already dismissed the purchase message, so this key -7 leaves the store; the wait
        // also covers the profile's reload request.
        assertTrue(Emulator.await(() -> Game.currentScreen == profile && !Game.waitingForReply));
        assertEquals(9002, field(profile, "avatarId"));
        // The test expects the balance after the purchase to be exactly 1500 lower than it was
        // before.
        assertEquals(balance - 1500, Game.user.balance);
    }

    @Test
    public void test2CameraSnapshotLandsInPhotos() throws Exception {
        openProfile(GameServer.TEST_NICK);
        avatarMenu(2);
        assertEquals(UPLOADED, answer());
        // The snapshot's photo is expected at index 0 of photos, which is where firstPhoto reads.
        assertTrue(firstPhoto() > 20000);
    }

    @Test
    public void test2CameraWithoutFeatureStaysUnpaid() throws Exception {
        openProfile(GameServer.OTHER_NICK);
        int balance = Game.user.balance;
        avatarMenu(2);
        // Without the feature the camera entry sends no upload; it shows message 28, and key -6 on
        // that message opens the store with subtype 0.
        assertEquals(28, Display.messageId);
        Emulator.key(-6);
        StoreScreen store = awaitStore();
        assertEquals(0, store.subtype);
        Emulator.key(-5);
        assertEquals(UNPAID, answer());
        // An unpaid purchase must leave both the user's flags and the balance untouched.
        assertEquals(0, Game.user.flags);
        assertEquals(balance, Game.user.balance);
    }

    @Test
    public void test3PhoneFileIsUploadedAndBackLeaves() throws Exception {
        // The picture is written before the profile opens, so the file list shows it from the
        // first visit.
        byte[] picture = putPicture("beach.png");
        openProfile(GameServer.TEST_NICK);
        int before = firstPhoto();
        avatarMenu(3);
        // The first pass only browses into c/ and i8/. Each SOFT1 press steps back one level, from
        // i8/'s list to c/'s list and then to the canvas, and the walk must send no request and
        // add no photo.
        pick("c/");
        assertTrue(Emulator.await(() -> Emulator.current() instanceof List && indexOf("i8/") >= 0));
        Emulator.press(ButtonName.SOFT1);
        assertTrue(Emulator.await(() -> Emulator.current() instanceof List && indexOf("c/") >= 0));
        Emulator.press(ButtonName.SOFT1);
        assertTrue(Emulator.await(() -> Emulator.current() == Game.canvas));
        assertFalse(Game.waitingForReply);
        assertEquals(before, firstPhoto());
        avatarMenu(3);
        pick("c/");
        pick("i8/");
        pick("beach.png");
        assertEquals(UPLOADED, answer());
        assertArrayEquals(picture, served(firstPhoto()));
    }

    @Test
    public void test4AlbumActions() throws Exception {
        openProfile(GameServer.TEST_NICK);
        // Tops the album up to five photos with at most five snapshots. On later runs against the
        // same server the loop may take none, because earlier tests already added photos.
        for (int i = 0; i < 5 && photos().size() < 5; i++) {
            avatarMenu(2);
            answer();
        }
        // The fourth avatar entry switches to the album tab, index 3. Command 2 there opens the
        // store, and the purchase is then left with key -7.
        avatarMenu(4);
        assertEquals(3, tabs().getSelectedTab());
        command(2);
        awaitStore();
        Emulator.key(-5);
        answer();
        Emulator.key(-7);
        assertTrue(Emulator.await(() -> Game.currentScreen == profile && !Game.waitingForReply));
        tab(3);
        int newest = firstPhoto();
        // Command 1 makes the newest photo the avatar, so avatarId must equal the id that
        // firstPhoto read just before.
        command(1);
        assertEquals("\u0110\u00e3 \u0111\u1ed5i \u1ea3nh \u0111\u1ea1i di\u1ec7n", answer());
        assertEquals(newest, field(profile, "avatarId"));
        Emulator.key(-5);
        assertTrue(Game.currentScreen instanceof ImageViewer);
        Emulator.key(-7);
        // Leaving the viewer must return to the same ProfileScreen instance and not a new one.
        assertSame(profile, Game.currentScreen);
        command(3);
        // Command 3 loads another page, so photoPage must reach 1 and the list must be non-empty
        // before command 4 deletes its first row.
        assertTrue(Emulator.await(() -> !Game.waitingForReply && profile.photoPage == 1));
        assertFalse(photos().isEmpty());
        int other = firstPhoto();
        command(4);
        assertEquals("\u0110\u00e3 x\u00f3a \u1ea3nh", answer());
        assertFalse(ids(photos()).contains(other));
    }

    @Test
    public void test5GiftsMessageBuyAndDelete() throws Exception {
        openProfile(GameServer.TEST_NICK);
        tab(2);
        Gift gift = (Gift) gifts().elementAt(0);
        Emulator.key(-5);
        Emulator.key(-2);
        Emulator.key(-5);
        // A gift with an empty message answers with the fixed fallback text instead of an empty
        // message.
        assertEquals(gift.message.length() > 0 ? gift.message : "Kh\u00f4ng c\u00f3 l\u1eddi nh\u1eafn", answer());
        // Command 1 opens the store and buys its first item. The new gift, id 8001, is expected to
        // head the list, and deleting it with command 3 must bring the earlier first gift back to
        // the head.
        command(1);
        awaitStore();
        Emulator.key(-5);
        assertTrue(answer().startsWith("B\u1ea1n \u0111\u00e3 mua Hoa h\u1ed3ng"));
        Emulator.key(-7);
        assertTrue(Emulator.await(() -> Game.currentScreen == profile && !Game.waitingForReply));
        tab(2);
        assertEquals(8001, ((Gift) gifts().elementAt(0)).getId());
        command(3);
        assertEquals("\u0110\u00e3 x\u00f3a qu\u00e0 t\u1eb7ng", answer());
        assertEquals(gift.getId(), ((Gift) gifts().elementAt(0)).getId());
    }

    @Test
    public void test5GiveGiftOnAnotherProfile() throws Exception {
        openProfile(GameServer.TEST_NICK);
        int balance = Game.user.balance;
        // Loads another user's profile into the same screen. The request is sent on the event
        // thread, as all screen work is here, with otherId as its only argument.
        Emulator.onEventThread(() -> Game.sendRequest(profile, 18, true, new Object[] { new Integer(otherId) }));
        assertTrue(Emulator.await(() -> !Game.waitingForReply && profile.userId == otherId));
        // Opening someone else's profile must not change the logged-in user's balance.
        assertEquals(balance, Game.user.balance);
        tab(2);
        command(1);
        StoreScreen store = awaitStore();
        // The store opened from another user's gifts tab carries that user's id, so the purchase
        // becomes a gift to them.
        assertEquals(otherId, store.userId);
        Emulator.key(-2);
        Emulator.key(-5);
        assertTrue(answer().startsWith("B\u1ea1n \u0111\u00e3 t\u1eb7ng B\u00e1nh sinh nh\u1eadt cho " + GameServer.OTHER_NICK));
        Emulator.key(-7);
        assertTrue(Emulator.await(() -> Game.currentScreen == profile && !Game.waitingForReply));
        assertEquals(otherId, profile.userId);
        // After the store closes, the profile still shows the other user, and the new gift, id
        // 8002, heads that user's gifts.
        assertEquals(8002, ((Gift) gifts().elementAt(0)).getId());
    }

    @Test
    public void test6AchievementScoreAndMoneyPlaces() throws Exception {
        openProfile(GameServer.TEST_NICK);
        tab(1);
        // On the achievements tab, key -6 asks how many players reached the selected achievement.
        Emulator.key(-6);
        assertEquals("Th\u1eafng 10 v\u00e1n T\u00e0u chi\u1ebfn: 1 ng\u01b0\u1eddi ch\u01a1i \u0111\u1ea1t th\u00e0nh t\u00edch n\u00e0y", answer());
        tab(0);
        focus("infoForm", "fl_rate");
        Emulator.key(-6);
        String place = answer();
        // The rank reply has to start with the nick and place 1 and end with the score, so the
        // total player count between them is left unchecked.
        assertTrue(place.startsWith("tester x\u1ebfp th\u1ee9 1/") && place.endsWith("v\u1ec1 \u0111i\u1ec3m (1200 \u0111i\u1ec3m)"));
        focus("infoForm", "fl_bal");
        Emulator.key(-6);
        // The money rank must quote the balance that the client currently holds.
        assertTrue(answer().endsWith("v\u1ec1 ti\u1ec1n (" + Game.user.balance + "$)"));
    }

    @Test
    public void test7InviteByPhoneSends40() throws Exception {
        openProfile(GameServer.TEST_NICK);
        tab(4);
        invite("0912345678");
        assertEquals("\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi t\u1edbi s\u1ed1 0912345678", answer());
    }

    @Test
    public void test8TopUpStaysUnpaid() throws Exception {
        openProfile(GameServer.TEST_NICK);
        int balance = Game.user.balance;
        focus("infoForm", "bt_encash");
        Emulator.key(-5);
        StoreScreen store = awaitStore();
        assertEquals(3, ((Vector) field(store, "items")).size());
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals(UNPAID, answer());
        Emulator.key(-7);
        assertTrue(Emulator.await(() -> Game.currentScreen == profile && !Game.waitingForReply));
        assertEquals(balance, Game.user.balance);
    }

    @Test
    public void test9BirthDayAloneLeavesMonthAndYearEmpty() throws Exception {
        openProfile(GameServer.TEST_NICK);
        // Pairs of field name and text. The day gets 5, and the month and year are set to empty.
        String[] parts = { "dayField", "5", "monthField", "", "yearField", "" };
        ItemContainer form = (ItemContainer) field(profile, "infoForm");
        for (int p = 0; p < parts.length; p += 2) {
            // Steps with key -2 until the wanted field is selected, at most 40 presses, then edits
            // it.
            for (int i = 0; i < 40 && form.getSelectedItem() != field(profile, parts[p]); i++) {
                Emulator.key(-2);
            }
            Emulator.edit(parts[p + 1]);
        }
        focus("infoForm", "bt_save");
        Emulator.key(-5);
        assertEquals("C\u1eadp nh\u1eadt th\u00f4ng tin th\u00e0nh c\u00f4ng", answer());
        // Reopening reloads the profile from the server, so the check covers what was saved and
        // not just what the form still shows.
        openProfile(GameServer.TEST_NICK);
        assertEquals("5", ((InputField) field(profile, "dayField")).getText());
        assertEquals("", ((InputField) field(profile, "monthField")).getText());
        assertEquals("", ((InputField) field(profile, "yearField")).getText());
    }

    @Test
    public void testInviteNeedsAValidNumber() throws Exception {
        openProfile(GameServer.TEST_NICK);
        tab(4);
        // Both refusals come from the client before any request is sent: first the empty number,
        // then a number that contains letters.
        invite("");
        assertEquals("Vui l\u00f2ng nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i ng\u01b0\u1eddi nh\u1eadn", Display.message);
        Emulator.key(-7);
        invite("12ab");
        assertEquals("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i kh\u00f4ng h\u1ee3p l\u1ec7", Display.message);
        assertFalse(Game.waitingForReply);
        Emulator.key(-7);
    }

    /**
     * Uploads a file and then a snapshot, and checks that the server stored each picture's own
     * bytes. A further request, the score rank, must still get its normal reply, so the connection
     * stays in step after two uploads.
     */
    @Test
    public void testUploadsKeepTheAnnouncedBytesAndTheStreamInStep() throws Exception {
        byte[] file = putPicture("second.png");
        openProfile(GameServer.TEST_NICK);
        avatarMenu(3);
        pick("c/");
        pick("i8/");
        pick("second.png");
        assertEquals(UPLOADED, answer());
        int fromFile = firstPhoto();
        avatarMenu(2);
        assertEquals(UPLOADED, answer());
        // The camera upload is expected to send exactly the bytes of the bundled snapshot.png.
        byte[] snapshot = Files.readAllBytes(new File("src/main/resources/images/snapshot.png").toPath());
        assertArrayEquals(snapshot, served(firstPhoto()));
        assertArrayEquals(file, served(fromFile));
        focus("infoForm", "fl_rate");
        Emulator.key(-6);
        assertTrue(answer().startsWith("tester x\u1ebfp th\u1ee9"));
    }

    private static void openProfile(String nick) throws Exception {
        // Logs in afresh as nick each time, so every test starts from a new session on the same
        // server.
        Emulator.logIn(server.getPort(), nick, GameServer.TEST_PASSWORD);
        MenuList home = (MenuList) field(Game.currentScreen, "menu");
        // Selects the home menu entry whose id is 2, using at most two key -2 presses, and opens
        // it.
        for (int i = 0; i < 2 && home.getSelectedId() != 2; i++) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof ProfileScreen && !Game.waitingForReply));
        profile = (ProfileScreen) Game.currentScreen;
        // Every test starts on the first tab, whatever tab the screen last showed.
        tab(0);
    }

    /** Waits for the reply's message, closes it and returns it. */
    private static String answer() throws Exception {
        assertTrue(Emulator.await(() -> !Game.waitingForReply && Display.message != null));
        String text = Display.message;
        // Reads the message before key -7 closes it, because closing may clear Display.message.
        Emulator.key(-7);
        return text;
    }

    private static StoreScreen awaitStore() throws Exception {
        assertTrue(Emulator.await(() -> Game.currentScreen instanceof StoreScreen && !Game.waitingForReply));
        return (StoreScreen) Game.currentScreen;
    }

    /** "Thay ảnh", then the item'th entry of its popup. */
    private static void avatarMenu(int item) throws Exception {
        focus("infoForm", "bt_avatar");
        Emulator.key(-5);
        // The popup opens on its first entry, so item - 1 presses of key -2 reach entry item; for
        // example, item 3 takes two presses.
        for (int i = 1; i < item; i++) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
    }

    /** The entry with that id of the tab's "Menu". */
    private static void command(int id) {
        // Key -6 opens the tab's command menu; up to five key -2 presses look for the entry with
        // that id before it is chosen.
        Emulator.key(-6);
        for (int i = 0; i < 5 && profile.commands.getSelectedId() != id; i++) {
            Emulator.key(-2);
        }
        Emulator.key(-5);
    }

    private static void focus(String form, String name) throws Exception {
        ItemContainer container = (ItemContainer) field(profile, form);
        // Presses key -2 until the item with that name is selected, at most 40 times. Nothing is
        // asserted here, so a name that is never reached leaves the last item selected.
        for (int i = 0; i < 40 && !name.equals(container.getSelectedItem().getName()); i++) {
            Emulator.key(-2);
        }
    }

    private static void tab(int index) throws Exception {
        // At most five key -4 presses; the assertion catches a tab that was never reached.
        for (int i = 0; i < 5 && tabs().getSelectedTab() != index; i++) {
            Emulator.key(-4);
        }
        assertEquals(index, tabs().getSelectedTab());
    }

    private static void invite(String phone) throws Exception {
        ItemContainer form = (ItemContainer) field(profile, "inviteForm");
        // Uses key -1 until the phone number field is selected, then edits it. Key -2 and then key
        // -5 press the item below the field.
        for (int i = 0; i < 5 && form.getSelectedItem() != field(profile, "inviteField"); i++) {
            Emulator.key(-1);
        }
        Emulator.edit(phone);
        Emulator.key(-2);
        Emulator.key(-5);
    }

    /** Waits for the phone's file list, chooses the entry named name. */
    private static void pick(String name) throws Exception {
        assertTrue(Emulator.await(() -> Emulator.current() instanceof List && indexOf(name) >= 0));
        // LCDUI calls go through the event thread; the index is looked up again there, because the
        // list may have changed since the wait.
        Emulator.onEventThread(() -> ((List) Emulator.current()).setSelectedIndex(indexOf(name), true));
        Emulator.key(-5);
    }

    private static int indexOf(String name) {
        List list = (List) Emulator.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(name)) {
                return i;
            }
        }
        // -1 means the name is not in the list; the wait in pick keeps trying until the index is 0
        // or more.
        return -1;
    }

    /** A picture in MicroEmulator's phone file system, root c/, folder i8/. */
    private static byte[] putPicture(String name) throws Exception {
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/i8");
        dir.mkdirs();
        File file = new File(dir, name);
        // The width is 20 plus the name's length, so each name gives a different image: beach.png
        // is 29 pixels wide and second.png is 30.
        ImageIO.write(new BufferedImage(20 + name.length(), 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return Files.readAllBytes(file.toPath());
    }

    /** The full picture the stand-in serves for the photo (request 63, type 4). */
    private static byte[] served(int photoId) throws Exception {
        // The photo reaches the cache only after its reply arrives, so the test polls until the
        // entry is there.
        assertTrue(Emulator.await(() -> ImageCache.getInstance().getPhoto(photoId, (byte) 4) != null));
        return ImageCache.getInstance().getPhoto(photoId, (byte) 4).data;
    }

    private static TabPanel tabs() throws Exception {
        return (TabPanel) field(profile, "tabs");
    }

    private static Vector photos() throws Exception {
        return (Vector) field(profile, "photos");
    }

    private static Vector gifts() throws Exception {
        return (Vector) field(profile, "gifts");
    }

    private static int firstPhoto() throws Exception {
        // Returns -1 when the album is empty, so comparisons still work before the first upload.
        return photos().isEmpty() ? -1 : ((Photo) photos().elementAt(0)).getId();
    }

    private static java.util.List<Integer> ids(Vector rows) {
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        for (Object row : rows) {
            ids.add(((Photo) row).getId());
        }
        return ids;
    }

}

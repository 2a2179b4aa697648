/*
 * A single shared screen that shows one photo, and pages through a PageSet's image ids when one is
 * given. open passes its arguments to load, which sets the owner, source, target id, menu enabling
 * and title and clears the cached image. It then shows the screen. paint fetches the image info
 * and image from ImageCache for targetId whenever pageImage is null, then draws the photo centered
 * with like and comment counters. Keys or header taps move through the set, and showPage changes
 * targetId and source so the next paint loads the new photo. saveState packs the seven values that
 * open needs, and restoreState replays them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.ActionTask;
import vn.com.garvador.bigone.App;
import vn.com.garvador.bigone.BaseScreen;

public final class PhotoViewScreen extends BaseScreen {
    private static PhotoViewScreen instance;

    /**
     * Null when a single photo is shown; then key paging is skipped and the save command is
     * disabled.
     */
    private PageSet pageSet;
    /**
     * Stays -1 without a page set, which hides both arrows.
     */
    private int pageIndex;
    private int pageCount;
    /**
     * Null means the photo has not loaded yet; paint then fetches it, and paging and zoom are
     * ignored until it arrives.
     */
    private Image pageImage = null;
    /**
     * Set by paint from the cache; supplies the like and comment counts and the bytes that
     * saveImage writes.
     */
    public GeometryUtil imageInfo = null;
    /**
     * Passed to the comment screen and used for its item id in command 0.
     */
    private ListItem source;
    /**
     * Command 2 is enabled only when this is 1.
     */
    private byte kind = 0;
    private byte flagOne = 0;
    private byte flagTwo = 0;

    private int ownerId;

    /**
     * Six entries that load installs as the command menu.
     */
    private OptionMenu optionsMenu;

    public PhotoViewScreen() {
        this.screenId = 28;

        this.inputField = new InputField(this.getScreenWidth() - 6, 17, App.inputStyle);
        this.inputField.setStyle(App.defaultStyle);
        this.inputField.setMaxLength(100);

        this.optionsMenu = new OptionMenu(App.font, 5, App.defaultStyle);
        this.optionsMenu.setItem(0, "", false);
        this.optionsMenu.setItem(1, "Thích", false);
        this.optionsMenu.setItem(2, "Chọn làm avatar", false);
        this.optionsMenu.setItem(3, "", false);
        this.optionsMenu.setItem(4, "", false);
        this.optionsMenu.setItem(5, "", false);
        this.optionsMenu.layoutItems();
    }

    /**
     * Enabling rules: item 0 needs flagOne 1, item 1 needs flagTwo 1, item 2 needs kind 1, item 3
     * needs an owner other than the current user and not -1, and item 4 needs a save folder plus a
     * page set whose albumId is not -1.
     */
    private void load(int ownerId, ListItem source, int imageId, PageSet pageSet, byte kind,
            byte flagOne, byte flagTwo) {
        this.ownerId = ownerId;
        this.source = source;
        this.targetId = imageId;
        this.pageSet = pageSet;
        this.pageIndex = -1;
        this.pageCount = -1;
        this.kind = kind;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;

        this.optionsMenu.setItemEnabled(0, flagOne == 1);
        this.optionsMenu.setItemEnabled(1, flagTwo == 1);
        this.optionsMenu.setItemEnabled(2, kind == 1);
        this.optionsMenu.setItemEnabled(3, (ownerId != App.currentUser.id) & (ownerId != -1) ? true : false);

        boolean flagFour = true;
        if (this.pageSet == null) {
            flagFour = false;
        } else if (this.pageSet.albumId == -1) {
            flagFour = false;
        }
        this.optionsMenu.setItemEnabled(4, ((SocialMenus.photosDir != null) | (SocialMenus.memoryCardDir != null)) & flagFour);

        this.commandMenu = this.optionsMenu;

        if (this.pageSet != null) {
            // The title is one-based, so set index 2 of 7 shows "3/7".
            this.pageIndex = this.pageSet.index;
            this.pageCount = this.pageSet.count;
            this.setTitle(new StringBuffer().append("").append(this.pageIndex + 1).append("/").append(
                    this.pageCount).toString());
        } else {
            this.setTitle("");
        }

        // Clearing the image makes the next paint fetch the new target.
        this.pageImage = null;
    }

    public static PhotoViewScreen getInstance() {
        if (instance == null) {
            instance = new PhotoViewScreen();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Sets the soft keys and repaints each time the screen appears.
     */
    public final void onShow() {
        super.onShow();
        this.showMenu();
        App.repaint();
    }

    public final void onKeyPressed(int keyCode) {
        super.onKeyPressed(keyCode);

        if ((this.pageSet == null) || this.isMenuShowing()) {
            return;
        }

        navigatePage(keyCode);
    }

    /**
     * Direction 2 goes back and 3 goes forward; the local index and pageSet.index move together,
     * so a saved PageSet resumes on the same photo.
     */
    private void navigatePage(int direction) {
        if (this.pageImage == null) {
            return;
        }

        switch (direction) {
            case 2:
                if (this.pageIndex > 0) {
                    this.pageIndex -= 1;
                    this.pageSet.index -= 1;
                    showPage();
                }
                break;
            case 3:
                if (this.pageIndex < (this.pageCount - 1)) {
                    this.pageIndex += 1;
                    this.pageSet.index += 1;
                    showPage();
                }
                break;
        }
    }

    /**
     * Takes the new id from imageIds, drops the old image before the gc call so it can be
     * collected, and builds a fresh PhotoItem source for comments.
     */
    private void showPage() {
        this.setTitle(new StringBuffer().append("").append(this.pageIndex + 1).append("/").append(
                this.pageCount).toString());
        this.targetId = this.pageSet.imageIds[this.pageIndex];
        this.pageImage = null;
        this.source = new PhotoItem(false, (byte) 5, this.targetId);
        System.gc();
        App.repaint();
    }

    public final void paint(Graphics g) {
        int screenWidth = this.getScreenWidth();
        int screenHeight = this.getScreenHeight();
        int imageY;
        int centerX;

        this.paintBackground(g);
        this.paintHeader(g);

        if (this.pageIndex > 0) {
            g.drawImage(App.leftArrow, 5, 9, 6);
        }

        if ((this.pageIndex != (this.pageCount - 1)) && (this.pageCount != -1)) {
            g.drawImage(App.rightArrow, screenWidth - 5, 9, 10);
        }

        // A target id of -1 leaves the photo area empty.
        if (this.targetId != -1) {
            if (this.pageImage == null) {
                this.imageInfo = ImageCache.getInstance().getImageInfo(this.targetId, (byte) 4);
                this.pageImage = ImageCache.getInstance().getImage(this.imageInfo);
            }

            // Centers the photo between the 20-pixel header and a 20-pixel bottom strip; a height
            // of 320 gives y = 20 + 140 = 160.
            imageY = 20 + ((screenHeight - 40) >> 1);
            centerX = screenWidth >> 1;

            if (this.pageImage != null) {
                g.drawImage(this.pageImage, centerX, imageY, 3);

                int infoY = 0;

                // The like row is always drawn at y 20, and the comment row at infoY, which is 40
                // after a like row and 20 without one.
                if (this.imageInfo != null && this.imageInfo.likeCount > 0) {
                    infoY += 20;
                    GeometryUtil.drawFrame(g, 5, 20, 20, SocialMenus.blogIcon16, SocialMenus.levelTwo,
                            SocialMenus.listLimit);
                    App.font.drawString(g, new StringBuffer().append(this.imageInfo.likeCount)
                            .append("").toString(), 25, 20, 20);
                }

                if (this.imageInfo != null && this.imageInfo.commentCount > 0) {
                    infoY += 20;
                    GeometryUtil.drawFrame(g, 5, infoY, 20, SocialMenus.blogIcon16, SocialMenus.levelOne,
                            SocialMenus.listLimit);
                    App.font.drawString(g, new StringBuffer().append(this.imageInfo.commentCount)
                            .append("").toString(), 25, infoY, 20);
                }
            } else {
                // While the image is missing, a placeholder string is drawn at the center.
                App.font.drawString(g, "", centerX, imageY, 3);
            }
        }

        this.paintInputField(g);
        this.paintSoftkeys(g);
        this.paintMenus(g);
        this.paintDialogs(g);
    }

    /**
     * Zoom opens only once the photo has loaded, with this screen as its parent.
     */
    protected final void onSelect() {
        if (this.pageImage == null) {
            return;
        }
        ZoomScreen zoomScreen = ZoomScreen.getInstance();
        zoomScreen.setParent(this);
        zoomScreen.setImageId(targetId);
        App.showScreen(zoomScreen, 0);
    }

    protected final void onIdle() {

    }

    public final void showMenu() {
        if (!this.isMenuShowing()) {
            this.setSoftkeys(1, 1, 1, "Menu", "", "Zoom");
        } else {
            super.showMenu();
        }
    }

    /**
     * 0 opens comments, 1 likes, 2 sets the avatar, 3 sends request 99 with the user and photo
     * ids, 4 saves to file and 5 dispatches 2.
     */
    protected final void onCommand(int commandId) {
        switch (commandId) {
            case 0:
                CommentScreen helper = CommentScreen.getInstance();
                boolean isOwner = (this.ownerId == App.currentUser.id) ? true : false;
                CommentScreen.getInstance().setParent(this);
                helper.setItem(this.source, isOwner);
                int itemId = this.source.getItemId();
                App.sendRequest(this, 64, true, new Object[]{new Integer(itemId), new Integer(0)});
                break;
            case 1:
                // The local like count rises before the request, so the counter updates at once.
                if (this.imageInfo != null) imageInfo.likeCount += 1;
                int type_list_tmp = this.ownerId;
                App.sendRequest(this, 67, true, new Object[]{new Integer(this.targetId),
                        new Integer(App.currentUser.id), new Integer(type_list_tmp),
                        new Byte((byte) 1), new Integer(-1)});
                break;
            case 2:
                // Bit 1 of the user's flags gates this; without it, dialog 28 asks whether to turn
                // the feature on.
                if ((App.currentUser.flags & 1) > 0) {
                    App.sendRequest(this, 93, true, new Object[]{new Integer(this.targetId)});
                } else {
                    App.showMessage(28,
                            "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?",
                            this);
                }
                break;
            case 3:
                App.sendRequest(this, 99,
                        true, new Object[]{new Integer(App.currentUser.id), new Integer(this.targetId)});
                break;
            case 4:
                // Saving needs the loaded image info; otherwise a message is shown and no input
                // opens.
                if (this.imageInfo != null) {
                    this.menuOpen = false;
                    this.openInput(0, "Nhập tên file:", ActionTask.fileNameInput);
                } else {
                    App.showMessage(-1, "", App.defaultHandler);
                }
                break;
            case 5:
                Dispatcher.getInstance().dispatch(2);
                break;
        }
    }

    /**
     * When no source item is given, a PhotoItem is built from the image id; animation picks
     * transition 2 over 1.
     */
    public static void open(int selectedImageId, int ownerId, PageSet pageSet, byte kind,
            boolean animation, ListItem sourceItem, byte flagOne, byte flagTwo) {
        PhotoViewScreen screen = getInstance();

        if (sourceItem == null) {
            screen.load(ownerId, new PhotoItem(false, (byte) 5, selectedImageId), selectedImageId,
                    pageSet, kind, flagOne, flagTwo);
        } else {
            screen.load(ownerId, sourceItem, selectedImageId, pageSet, kind, flagOne, flagTwo);
        }
        App.showScreen(screen, (animation ? 2 : 1));
    }

    public final void releaseImages() {
        this.pageImage = null;
    }

    /**
     * The order must match the indexes that restoreState reads.
     */
    public final Object[] saveState() {
        return new Object[]{
            new Integer(targetId),
            new Integer(ownerId),
            pageSet,
            new Byte(kind),
            source,
            new Byte(flagOne),
            new Byte(flagTwo)
        };
    }

    /**
     * Restored screens always open with the animated transition.
     */
    public final void restoreState(Object[] params) {
        open(
                ((Integer) params[0]).intValue(), ((Integer) params[1]).intValue(),
                (PageSet) params[2], ((Byte) params[3]).byteValue(), true, (ListItem) params[4],
                ((Byte) params[5]).byteValue(), ((Byte) params[6]).byteValue());
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);

        int screenWidth = this.getScreenWidth();

        // Header taps within 15 pixels of the right or left edge page forward or back, as the
        // arrow keys do.
        if ((x > screenWidth - 15) && (y < 20)) {
            navigatePage(3);
        } else if ((x < 15) && (y < 20)) {
            navigatePage(2);
        }
    }

    protected final void onTextEntered(String text) {
        if (this.inputTaskId == ActionTask.fileNameInput) {
            saveImage(text);
        }
    }

    public final void onDialogResult(int dialogId, Object result) {
        // Unlike onTextEntered, this also resets and closes the input field afterwards.
        if (dialogId == ActionTask.fileNameInput) {
            saveImage((String) result);
        }
        this.inputField.reset();
        this.inputOpen = false;
    }

    /**
     * A blank name is rejected; otherwise the memory card folder is preferred over the photos
     * folder, and the name plus ".jpg" is added with no separator, so "cat" appends "cat.jpg"
     * directly to the folder string.
     */
    private void saveImage(String fileName) {
        if ((fileName.trim() != null) && (fileName.trim().equals(""))) {
            App.showMessage(-1, "Vui lòng nhập tên file", App.defaultHandler);
            return;
        }

        String dir = (SocialMenus.memoryCardDir != null) ? SocialMenus.memoryCardDir
                : SocialMenus.photosDir;
        SocialMenus.sendAsync(this.imageInfo.imageData, 13,
                new StringBuffer().append(dir).append(fileName).append(".jpg").toString());
    }

    /**
     * Drops the shared instance so the next getInstance builds a new one.
     */
    public static void clears() {
        instance = null;
    }

    public static void cinitclone() {
    }

    static {
        // Registers the class with id 30 when it is loaded.
        Static.regClass(30);
        cinitclone();
    }
}

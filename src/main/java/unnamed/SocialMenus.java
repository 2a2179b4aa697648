/*
 * Holds the shared layout values, icon selectors and images used by the social screens, and fills
 * ActionMenu objects with the option sets for profiles, posts, comments, friends, invitations,
 * groups and photos. Defaults are set by cinitclone when the class initialises; the constructor,
 * reached through getInstance, then turns the percentages into pixels from the canvas size and
 * loads the images, so code that reads sideMargin or the images needs getInstance first. Each
 * build method clears the menu, adds entries with fixed ids, then calls layout.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.App;
import vn.com.garvador.bigone.BaseScreen;

public final class SocialMenus
{

    public static boolean enabled;

    /**
     * Loaded in the constructor; null when the resource cannot be read.
     */
    public static Image attachedImage;

    public static Image fileTypeImage;

    public static int menuGap;

    public static int backgroundColor;

    public static int separatorColor;

    /**
     * Percentages of the shorter canvas side, turned into pixels in the constructor.
     */
    public static byte sideMarginPercent;

    public static byte rowSpacingPercent;

    public static byte iconGap;

    public static byte verticalGap;

    public static byte innerPadding;

    public static byte textInset;

    public static byte listRowInset;

    /**
     * Pixel sizes derived in the constructor; they stay 0 until getInstance has run.
     */
    public static int thumbnailSize;

    public static int sideMargin;

    public static int rowSpacing;

    public static int columnWidth;

    public static int halfWidth;

    public static Image blogIcon16;

    public static int listLimit;

    public static byte levelOne;
    public static byte levelTwo;
    public static byte levelThree;
    public static byte levelFour;
    public static byte levelFive;

    public static Image blogIcon24;

    /**
     * Passed to addFrameItem in the position where the actionIcons entries pass 8 and the camera
     * entries pass 4.
     */
    public static int itemHeight;

    /**
     * Passed as the fourth argument of addFrameItem together with blogIcon24; actionDelete is
     * shared by several unrelated entries.
     */
    public static byte actionView;
    public static byte actionDelete;
    public static byte actionSend;
    private static byte actionLike;
    private static byte actionRename;
    private static byte actionAlbum;
    private static byte actionPhoto;

    public static int maxTextLength;

    public static Image mainMenuImage;

    public static int maxRetries;

    /**
     * Read from a system property; System.getProperty returns null when the device does not define
     * it.
     */
    public static String memoryCardDir;

    public static String photosDir;

    private static SocialMenus instance;

    /**
     * cinitclone has to run here so the percentages hold their values before any constructor reads
     * them.
     */
    static
    {
        Static.regClass(29);
        cinitclone();
    }

    public SocialMenus()
    {
        int width = App.canvas.getWidth();
        int height = App.canvas.getHeight();
        // Example on a 240 by 320 canvas: the shorter side is 240, so sideMargin is 48, rowSpacing
        // 72, thumbnailSize 48, columnWidth (240 - 8) / 4 = 58 and halfWidth 120.
        sideMargin = sideMarginPercent * Math.min(width, height) / 100;
        rowSpacing = rowSpacingPercent * Math.min(width, height) / 100;
        thumbnailSize = 20 * Math.min(width, height) / 100;
        columnWidth = (width - 8) / 4;
        halfWidth = width * 50 / 100;
        // Each image is loaded in its own try, so one missing resource leaves only its field null
        // and the rest still load; code that draws these images must allow for null.
        try
        {
            blogIcon16 = Image.createImage("/images/image_blog16.png");
        }
        catch (IOException ex)
        {
            blogIcon16 = null;
        }
        try
        {
            Image.createImage("/images/image_group16.png");
        }
        catch (IOException ex)
        {
        }
        try
        {
            blogIcon24 = Image.createImage("/images/image_blog24.png");
        }
        catch (IOException ex)
        {
            blogIcon24 = null;
        }
        try
        {
            attachedImage = Image.createImage("/images/attached_img.png");
        }
        catch (IOException ex)
        {
            attachedImage = null;
        }
        try
        {
            fileTypeImage = Image.createImage("/images/filetype.png");
        }
        catch (IOException ex)
        {
            fileTypeImage = null;
        }
        try
        {
            mainMenuImage = Image.createImage("/images/blog_mainmenu.png");
        }
        catch (IOException ex)
        {
            mainMenuImage = null;
        }
        // The returned cache is discarded; the call is made only for its effect on ImageCache.
        ImageCache.getInstance();
    }

    /**
     * The first call runs the constructor, which needs App.canvas; later calls return the same
     * object until release or clears drops it.
     */
    public static SocialMenus getInstance()
    {
        if (instance == null)
        {
            instance = new SocialMenus();
        }
        return instance;
    }

    /**
     * The static fields keep their values, so the next getInstance recomputes the sizes and
     * reloads the images.
     */
    public static void release()
    {
        instance = null;
    }

    /**
     * The ids are what the menu reports, so handlers must use these numbers; the same label gets
     * different ids in different menus, e.g. "Tài khoản" is 2 here, 3 in the post menu and 0 in
     * the comment menu.
     */
    public static void buildProfileMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addFrameItem(0, "Bình luận", blogIcon24, 0, itemHeight, false);
        menu.addFrameItem(1, "Thích", blogIcon24, actionLike, itemHeight, false);
        menu.addFrameItem(2, "Tài khoản", App.actionIcons, 3, 8, false);
        menu.addFrameItem(3, "Xem tường", App.actionIcons, 2, 8, false);
        menu.addFrameItem(4, "Xem ảnh", blogIcon24, actionPhoto, itemHeight, false);
        menu.addFrameItem(5, "Xem album", blogIcon24, actionAlbum, itemHeight, false);
        menu.addFrameItem(6, "Xóa", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(7, "Kết bạn", App.actionIcons, 5, 8, false);
        menu.layout();
    }

    public static void buildPostMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addFrameItem(0, "Bình luận", blogIcon24, 0, itemHeight, false);
        menu.addFrameItem(1, "Thích", blogIcon24, actionLike, itemHeight, false);
        menu.addFrameItem(2, "Xóa bài viết", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(3, "Tài khoản", App.actionIcons, 3, 8, false);
        menu.addFrameItem(4, "Xem tường", App.actionIcons, 2, 8, false);
        menu.addFrameItem(5, "Loại khỏi bang", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(6, "Kết bạn", App.actionIcons, 5, 8, false);
        menu.layout();
    }

    public static void buildCommentMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addFrameItem(0, "Tài khoản", App.actionIcons, 3, 8, false);
        menu.addFrameItem(1, "Thích", blogIcon24, actionLike, itemHeight, false);
        menu.addFrameItem(2, "Xóa lời bình", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(3, "Kết bạn", App.actionIcons, 5, 8, false);
        menu.layout();
    }

    /**
     * Id 4 is added with addItem and App.menuIcon instead of a framed icon, unlike its neighbours.
     */
    static void buildFriendMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addFrameItem(0, "Tài khoản", App.actionIcons, 3, 8, false);
        menu.addFrameItem(1, "Kết bạn", App.actionIcons, 5, 8, false);
        menu.addFrameItem(2, "Xem tường", App.actionIcons, 2, 8, false);
        menu.addFrameItem(3, "Xóa bạn", blogIcon24, actionDelete, itemHeight, false);
        menu.addItem(4, "Mời tham gia BH", App.menuIcon, false);
        menu.addFrameItem(5, "Mời chơi", App.actionIcons, 0, 8, false);
        menu.addFrameItem(6, "Chat", App.actionIcons, 1, 8, false);
        menu.addFrameItem(7, "Thêm liên hệ", App.actionIcons, 4, 8, false);
        menu.addFrameItem(8, "Tặng quà", App.actionIcons, 6, 8, false);
        menu.addFrameItem(9, "Chuyển tiền", App.actionIcons, 7, 8, false);
        menu.addFrameItem(10, "Gửi tin nhắn", blogIcon24, actionSend, itemHeight, false);
        menu.layout();
    }

    /**
     * Ids 0, 2 and 3 all take the actionDelete icon; ids 1, 7 and 8 are plain menuIcon entries.
     */
    public static void buildInviteMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addFrameItem(0, "Loại khỏi bang", blogIcon24, actionDelete, itemHeight, false);
        menu.addItem(1, "Đồng ý", App.menuIcon, false);
        menu.addFrameItem(2, "Mời lại", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(3, "Không đồng ý", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(4, "Gửi thông báo", blogIcon24, actionSend, itemHeight, false);
        menu.addFrameItem(5, "Tài khoản", App.actionIcons, 3, 8, false);
        menu.addFrameItem(6, "Kết bạn", App.actionIcons, 5, 8, false);
        menu.addItem(7, "Chọn làm PB", App.menuIcon, false);
        menu.addItem(8, "Thu hồi PB", App.menuIcon, false);
        menu.addFrameItem(9, "Chuyển tiền", App.actionIcons, 7, 8, false);
        menu.addFrameItem(10, "Chat", App.actionIcons, 1, 8, false);
        menu.layout();
    }

    /**
     * Builds the same two entries with the same ids as buildDecisionMenu.
     */
    static void buildAcceptMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addItem(0, "Đồng ý", App.menuIcon, false);
        menu.addItem(1, "Từ chối", App.menuIcon, false);
        menu.layout();
    }

    /**
     * Both entries take frames from App.cameraIcons, passing 4 where the actionIcons entries pass
     * 8.
     */
    public static void buildPhotoMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addFrameItem(0, "Chụp ảnh", App.cameraIcons, 1, 4, false);
        menu.addFrameItem(1, "Lấy từ điện thoại", App.cameraIcons, 2, 4, false);
        menu.layout();
    }

    public static void buildGroupMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addFrameItem(0, "Xem", App.actionIcons, 2, 8, false);
        menu.addFrameItem(1, "Nhập bang", blogIcon24, actionLike, itemHeight, false);
        menu.addFrameItem(2, "Rời bang", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(3, "Chỉnh sửa", blogIcon24, actionRename, itemHeight, false);
        menu.addFrameItem(4, "Thành viên", App.actionIcons, 5, 8, false);
        menu.addFrameItem(5, "Xóa bang", blogIcon24, actionDelete, itemHeight, false);
        menu.addFrameItem(6, "Tài khoản BC", App.actionIcons, 3, 8, false);
        menu.layout();
    }

    public static void buildDecisionMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addItem(0, "Đồng ý", App.menuIcon, false);
        menu.addItem(1, "Từ chối", App.menuIcon, false);
        menu.layout();
    }

    public static void buildGroupInfoMenu(ActionMenu menu)
    {
        menu.clear();
        menu.addItem(0, "Cấp độ", App.menuIcon, false);
        menu.addItem(1, "Ngày tạo", App.menuIcon, false);
        menu.addItem(2, "Lượng thành viên", App.menuIcon, false);
        menu.addItem(3, "Số lượt xem", App.menuIcon, false);
        menu.layout();
    }

    /**
     * Returns at once; each call starts a new thread running a SendTask built from target, data
     * and 13, and no result or error reaches the caller.
     */
    public static void sendAsync(byte[] data, int index, String target)
    {
        (new Thread(new SendTask(target, data, 13))).start();
    }

    /**
     * Text that does not parse leaves amount at 0, which fails the range check, so the accepted
     * range is 1 to 10,000,000. Example: "5000" sends request 126 with the receiver, 5000 and
     * type; "abc", "0" and "12000000" only show the error message.
     */
    public static void transferAmount(BaseScreen screen, int receiverId, String amountText, byte type)
    {
        int amount = 0;
        try
        {
            amount = Integer.parseInt(amountText);
        }
        catch (Exception ex)
        {
        }
        if (amount <= 0 || amount > 10000000)
        {
            App.showMessage(-1, "Số tiền chuyển không hợp lệ", screen);
            return;
        }
        App.sendRequest(screen, 126, true, new Object[]{
            new Integer(receiverId), new Integer(amount), new Byte(type)
        });
    }

    // Sets the static fields to their default values.
    public static void cinitclone()
    {
        // Runs from the static block; calling it after clears restores these defaults, but the
        // pixel sizes and images come back only when the constructor runs again.
        enabled = false;
        menuGap = 7;
        backgroundColor = 0x34b2bf;
        separatorColor = 0x9f9f9f;
        sideMarginPercent = 20;
        rowSpacingPercent = 30;
        iconGap = 4;
        verticalGap = 5;
        innerPadding = 3;
        textInset = 12;
        listRowInset = 18;
        listLimit = 6;
        levelOne = 1;
        levelTwo = 2;
        levelThree = 3;
        levelFour = 4;
        levelFive = 5;
        itemHeight = 10;
        actionView = 0;
        actionDelete = 1;
        actionSend = 2;
        actionLike = 3;
        actionRename = 4;
        actionAlbum = 6;
        actionPhoto = 7;
        maxTextLength = 17;
        maxRetries = 10;
        // Both directories are read once here and are null on devices without these properties.
        memoryCardDir = System.getProperty("fileconn.dir.memorycard");
        photosDir = System.getProperty("fileconn.dir.photos");
    }

    // Clears every static field, dropping the held images and the instance.
    public static void clears()
    {
        // The instance goes too, so the next getInstance builds a new object, which needs
        // cinitclone to have run again or every percentage reads as 0.
        instance = null;
        enabled = false;
        attachedImage = null;
        fileTypeImage = null;
        menuGap = 0;
        backgroundColor = 0;
        separatorColor = 0;
        sideMarginPercent = 0;
        rowSpacingPercent = 0;
        iconGap = 0;
        verticalGap = 0;
        innerPadding = 0;
        textInset = 0;
        listRowInset = 0;
        thumbnailSize = 0;
        sideMargin = 0;
        rowSpacing = 0;
        columnWidth = 0;
        halfWidth = 0;
        blogIcon16 = null;
        listLimit = 0;
        levelOne = 0;
        levelTwo = 0;
        levelThree = 0;
        levelFour = 0;
        levelFive = 0;
        blogIcon24 = null;
        itemHeight = 0;
        actionView = 0;
        actionDelete = 0;
        actionSend = 0;
        actionLike = 0;
        actionRename = 0;
        actionAlbum = 0;
        actionPhoto = 0;
        maxTextLength = 0;
        mainMenuImage = null;
        maxRetries = 0;
        memoryCardDir = null;
        photosDir = null;
    }
}

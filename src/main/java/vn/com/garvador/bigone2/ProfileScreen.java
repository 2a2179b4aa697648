/*
 * Shows one user's profile in five tabs and turns key presses and menu picks into server requests.
 * A single shared instance is built once. showProfile then rebuilds the account and invite forms
 * each time profile data arrives: editable fields for the logged-in user's own profile, and
 * read-only labels laid out by a running y offset for anyone else. setAchievements, setGifts and
 * setPhotos refill the Vectors behind the three lists, and onSelect, onLeftKey, runCommand and
 * onMenuCommand read those Vectors by each list's selected index. Popup menus are told apart by
 * their menu type, account-tab widgets by the names given in showProfile, and uploads by the ids
 * passed to the camera and file uploader.
 */
package vn.com.garvador.bigone2;

import app.battleship.BaseScreen;
import app.battleship.Button;
import app.battleship.Camera;
import app.battleship.ChoiceBox;
import app.battleship.Display;
import app.battleship.Draw;
import app.battleship.SelectableItem;
import app.battleship.FileUploader;
import app.battleship.ImageCache;
import app.battleship.ImageItem;
import app.battleship.ImageViewer;
import app.battleship.InputField;
import app.battleship.ItemContainer;
import app.battleship.Label;
import app.battleship.LinkLabel;
import app.battleship.ListView;
import app.battleship.PhotoList;
import app.battleship.MenuList;
import app.battleship.ScrollMenu;
import app.battleship.Static;
import app.battleship.TabListener;
import app.battleship.TabPanel;
import app.battleship.TextArea;
import app.battleship.TextBox;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/** The profile screen that shows basic information about the player. */
public final class ProfileScreen extends vn.com.garvador.bigone2.Display implements TabListener {
    /**
     * Shared screen returned by getInstance; reset and clears set it back to null so the next call
     * builds a fresh one.
     */
    private static ProfileScreen instance;
    /**
     * True after showProfile loads the logged-in user's own profile and false after any other
     * user's; it decides which widgets exist and whether store and avatar commands act.
     */
    private boolean ownProfile = false;
    
    /**
     * Holds the five tab pages; its selected index drives onSelect, onLeftKey, setupSoftKeys and
     * runCommand.
     */
    private TabPanel tabs;
    
    //account tab
    private ItemContainer infoForm; 
    
    //avatar, status
    private ImageItem avatarImage; 
    private Label statusText;
    /**
     * Editable status area, created by showProfile only in the own-profile branch; saveProfile
     * reads it back.
     */
    private TextArea statusField;
    
    private Button avatarButton; //change avatar
    
    //gender
    private ChoiceBox genderChoice;
    private Label genderLabel;
    
    //nick
    private Label nickLabel;
    private InputField nickField;
    private Label nickText;
    
    //like, dislike
    private ImageItem likeIcon; 
    private Label likeCount;
    private ImageItem dislikeIcon;
    private Label dislikeCount;
    
    private Label phoneLabel;
    private InputField phoneField;
    private Label phoneText;
    
    private LinkLabel rateLink;
    private ImageItem rankIcon;
    private Label rateText;
    private LinkLabel balanceLink;
    private Button encashButton;
    
    private Label nameLabel;
    private InputField nameField;
    private Label nameText;
    
    private Label birthLabel;
    /**
     * Two-digit day, month and year boxes; showProfile leaves a box empty for -1, and saveProfile
     * sends -1 when a box does not parse.
     */
    private InputField dayField, monthField, yearField;
    
    private Label emailLabel;
    private Label emailText;
    private InputField emailField;
    
    private Label addressLabel;
    private TextBox addressNote;
    private TextArea addressField;
    
    private Label introLabel;
    private TextBox introNote;
    private TextArea introField;
    
    private Label passwordLabel; //change password
    private InputField passwordField;
    private Label passwordRepeatLabel;
    private InputField passwordRepeatField;
    private Button saveButton; //save profile
    
    /**
     * Holds the Achievement objects shown in achievementList; the list's selected index is used
     * directly as an index into this Vector, so both must hold the same rows in the same order.
     */
    private Vector achievements; //Vector of Achievement
    private ListView achievementList;
    
    /**
     * Backs giftList the same way; setGifts refills it in place and the gift menu and delete
     * command index into it.
     */
    private Vector gifts; //Vector of Gift
    private ListView giftList;
    
    //invite tab
    private TextBox inviteText;
    private ItemContainer inviteForm;
    private InputField inviteField;
    private Button inviteButton;
    
    /**
     * Backs photoList; the viewer, set-avatar and delete commands all index into it with
     * photoList's selection.
     */
    private Vector photos; //Vector of Photo
    private ListView photoList;
    
    /**
     * Popup menu of avatar sources; its type 1 and item ids 1 to 4 are the values onMenuCommand
     * compares.
     */
    private ScrollMenu avatarMenu; //change avatar menu
    /**
     * Popup menu opened on a gift; type 2, with item 1 to view the picture and item 2 to show the
     * message.
     */
    private ScrollMenu giftMenu; //gift menu
    
    /**
     * Image id of the shown avatar; while it is not -1 and the holder is still empty, paint asks
     * ImageCache for it.
     */
    private int avatarId;
    
    /**
     * Page of the gifts currently listed, set by setGifts; the load-more command asks for this
     * page plus one.
     */
    public int giftPage = 0;
    /**
     * Soft-key menu for the gifts tab, installed by onTabChanged; onShow relabels item 1 before
     * the screen appears.
     */
    private MenuList giftTabMenu;
    /**
     * Soft-key menu for the photos tab; onShow enables items 1 and 2 only on the own profile.
     */
    private MenuList photoTabMenu;
    
    /**
     * Page of the photos currently listed, set by setPhotos and used the same way as giftPage.
     */
    public int photoPage = 0;

    static {
        Static.regClass(76);
        initStatics();
    }

    /**
     * Builds the tab panel, its five pages and the menus once; the pages stay empty until
     * showProfile and the set methods fill them. Each page is 22 pixels shorter than the panel,
     * matching the y of 22 or 23 at which they are later placed.
     */
    public ProfileScreen() {
        screenId = 11;
        tabs = new TabPanel(
                getWidth(), getHeight() - 20, Game.canvas);
        // Registering this screen as listener is what makes onTabChanged swap the soft-key menu
        // when the tab changes.
        tabs.setListener(this);
        
        //construct info form
        infoForm = new ItemContainer(getWidth(), getHeight() - 42,
                Game.canvas);
        // Tab indices follow the order of the addTab calls: 0 account, 1 achievements, 2 gifts, 3
        // photos, 4 invite. onSelect, onLeftKey, setupSoftKeys, onTabChanged,
        // runCommand and the album command all compare against these numbers, so reordering
        // the tabs means updating every one of them.
        tabs.addTab("Tài khoản", infoForm);
        
        achievementList = new ListView(getWidth(), getHeight() - 42, 30,
                Game.canvas);
        tabs.addTab("Thành tích", achievementList);
        
        giftList = new ListView(getWidth(), getHeight() - 42,
                Display.thumbHeight + 2, Game.canvas);
        tabs.addTab("Quà tặng", giftList);
        
        photoList = new ListView(getWidth(), getHeight() - 42,
                Display.leftMargin + 2, Game.canvas);
        tabs.addTab("Ảnh đại diện", photoList);
        
        //invite tab
        inviteForm = new ItemContainer(getWidth(), getHeight() - 42, 
                Game.canvas);
        tabs.addTab("Tặng bạn bè", inviteForm);
        
        // Starting with empty Vectors lets the lists and the selection handlers run before any
        // data has arrived, where they see index -1.
        achievements = new Vector();
        gifts = new Vector();
        photos = new Vector();
        
        //init avatar menu
        avatarMenu = new ScrollMenu("Lựa chọn", Game.font, 
                131, 5, Game.canvas);
        // This type is read back in onMenuCommand to recognise the avatar menu. It must stay
        // different from giftMenu's 2.
        avatarMenu.setMenuType(1); 
        // The first argument of each item is the command id passed back to onMenuCommand, so ids 1
        // to 4 must match the branches there.
        avatarMenu.addItem(1, "Từ cửa hàng", Game.photoIcons, 0, 4, false);
        avatarMenu.addItem(2, "Chụp ảnh", Game.photoIcons, 1, 4, false);
        avatarMenu.addItem(3, "Lấy từ điện thoại", Game.photoIcons, 2, 4, false);
        avatarMenu.addItem(4, "Lấy từ kho ảnh", Game.photoIcons, 3, 4, false);
        avatarMenu.layout();
        
        //init gift menu
        giftMenu = new ScrollMenu("Lựa chọn", Game.font, 
                131, 5, Game.canvas);
        giftMenu.setMenuType(2);
        giftMenu.addItem(1, "Xem ảnh", Game.defaultIcon, false);
        giftMenu.addItem(2, "Lời nhắn", Game.defaultIcon, false);
        giftMenu.layout();
        
        //init gift tab menu
        giftTabMenu = new MenuList(Game.font, 5, Game.canvas);
        // Item 1 starts with empty text; onShow fills it in for own or other profiles before
        // anything is drawn.
        giftTabMenu.addItem(1, "", false);
        giftTabMenu.addItem(2, "Xem thêm", false);
        giftTabMenu.addItem(3, "Xóa", false);
        giftTabMenu.layout();
        
        //init photo tab menu
        photoTabMenu = new MenuList(Game.font, 5, Game.canvas);
        photoTabMenu.addItem(1, "Đổi avatar", false);
        photoTabMenu.addItem(2, "Mua thêm", false);
        photoTabMenu.addItem(3, "Xem thêm", false);
        photoTabMenu.addItem(4, "Xóa", false);
        photoTabMenu.layout();
        
        setContent(tabs);
    }
    
    /**
     * Gets the singleton instance of this class.
     */
    public static ProfileScreen getInstance() {
        if (instance == null) {
            instance = new ProfileScreen();
        }
        
        return instance;
    }
    
    /**
     * Discards the singleton instance.
     */
    public static void reset() {
        // After this, getInstance builds a new screen, so every form, list and menu is rebuilt and
        // showProfile must run again before the account tab has content.
        instance = null;
    }

    public final void onShow() {
        // Item 1 of giftTabMenu reads "buy more" on the own profile and "give" otherwise.
        // photoTabMenu items 1 and 2 (set avatar, buy more) are enabled only on the own profile.
        // layout runs after these changes.
        giftTabMenu.setItemText(1, ownProfile ? "Mua thêm" : "Tặng");
        
        photoTabMenu.setItemEnabled(1, ownProfile);
        photoTabMenu.setItemEnabled(2, ownProfile);
        photoTabMenu.layout();
        super.onShow();
    }

    public final void paint(Graphics g) {
        // The avatar loads lazily: while the holder has no image, every paint asks ImageCache
        // again, so the picture appears on the first repaint after the cache has it. releaseImages
        // clears the holder, which starts this lookup over.
        if (avatarId != -1 && avatarImage.getImage() == null) {
            //get avatar image from cache
            Image img = ImageCache.getInstance().getImage(avatarId, 
                    (byte )1);
            
            //set image to holder
            if (img != null) {
                avatarImage.setImage(img);
            }
        }
        
        //draw screen
        drawBackground(g);
        // Layers are drawn back to front after the background: tabs, status bar, menu, popups,
        // then the overlay on top of everything.
        tabs.paint(g);
        drawStatusBar(g);
        drawMenu(g);
        drawPopups(g);
        
        //draw popup
        drawOverlay(g);
    }
    
    public final void onSelect() {
        // Enter on the account and invite tabs edits or activates the focused widget, on gifts it
        // opens giftMenu, and on photos it opens the viewer; the achievements tab has no branch
        // here.
        int tabId = tabs.getSelectedTab();
        
        if (tabId == 0) { //account
            handleInfoSelect();
        } else if (tabId == 2){ //gifts
            // -1 means the list is empty. The gift menu only opens on a real row, which is why
            // onMenuCommand can use the selected index without checking it.
            int index  = giftList.getSelectedIndex();
            
            if (index == -1) {
                Game.showMessage(-1, "Không có quà tặng nào", this);
            } else {
                popupMenu = giftMenu;
                popupMenu.selectFirstEnabled();
                menuOpen = true;
                setupSoftKeys();
                Game.refresh();
            }
        } else if (tabId == 3) {
            int index = photoList.getSelectedIndex();
            
            if (index == -1) {
                Game.showMessage(-1, "Không có ảnh đại diện nào", 
                        this);
            } else {
                // Photos whose id is Game.NO_ID are skipped without a message. The viewer gets the
                // whole photo Vector with the starting index, plus a byte of 1 when the profile
                // belongs to the logged-in user.
                Photo photo = (Photo )photos.elementAt(index);
                int photoId = photo.getId();
                
                if (photoId != Game.NO_ID) {
                    ImageViewer.getInstance().setReturnScreen(this);
                    ImageViewer.open(photoId, -1, new PhotoList(userId, photos, index), (byte )(userId == Game.user.id ? 1 : 0), false, 
                            null, (byte )0, (byte )1);
                }
            }
        } else if (tabId == 4) {
            handleInviteSelect();
        }
    }
    
    public final void onMenuCommand(int command) {
        // super.onMenuCommand runs first. Whatever branch runs below, the method ends by closing
        // the menu, resetting the soft keys and refreshing.
        super.onMenuCommand(command);
        // The menu type tags which popup menu is open. avatarMenu gets 1 and giftMenu
        // gets 2 in the constructor, so changing either type changes which branch runs here.
        int type = popupMenu.getMenuType();
        
        if (type == 1) { //avatar menu
            if (command == 1) { //store
                StoreScreen store = StoreScreen.getInstance();
                store.setActive(true);
                store.setReturnScreen(this);
                store.setType(2);

                Game.sendRequest(this, 5, true, null);
            } else if (command == 2) { //camera
                // Bit 1 of the user flags gates both camera and file uploads; without it message
                // 28 asks whether to turn the feature on.
                if ((Game.user.flags & 1) > 0) {
                    // 22 is the type handed back to handleUpload with the captured bytes, so the
                    // two numbers must match.
                    Camera.capture(22, this);
                } else {
                    Game.showMessage(28, 
                            "Bạn chưa kích hoạt chức năng này. " +
                            "Bạn có muốn kích hoạt nó?", this);
                }
            } else if (command == 3) { //get from phone
                if ((Game.user.flags & 1) > 0) {
                    FileUploader uploader = FileUploader.getInstance();
                    // 32 is the type handleUpload treats as a file path.
                    uploader.request(32, this);
                } else {
                    Game.showMessage(28, 
                            "Bạn chưa kích hoạt chức năng này. " +
                            "Bạn có muốn kích hoạt nó?", this);
                }
            } else if (command == 4) { //get from album
                // Only switches to the photos tab, where the photo tab menu's set-avatar item
                // picks an existing photo.
                tabs.setSelectedTab(3);
            }
        } else if (type == 2) { //gift menu
            int index = giftList.getSelectedIndex();
            
            if (command == 1) { //view
                ImageViewer.getInstance().setReturnScreen(this);
                ImageViewer.open(((Gift )gifts.elementAt(index)).getId(), -1, 
                        null, (byte )0, false, null, (byte )0, 
                        (byte )1);
            } else if (command == 2) { //view message
                String msg = ((Gift )gifts.elementAt(index)).message;
                
                // An empty message string shows a fixed notice instead of an empty box.
                if (msg.length() > 0) {
                    Game.showMessage(-1, msg, this);
                } else {
                    Game.showMessage(-1, "Không có lời nhắn", this);
                }
            }
        } 
        
        menuOpen = false;
        setupSoftKeys();
        Game.refresh();
    }
    
    //handle selecting an item in account tab
    private void handleInfoSelect() {
        // Widgets are told apart first by class (editable fields, then the choice box) and then by
        // the name set in showProfile, so renaming a widget there means changing the matching
        // string here.
        BaseScreen item = infoForm.getSelectedItem();
        
        if (item instanceof InputField || item instanceof TextArea) {
            SelectableItem field = (SelectableItem )infoForm.getSelectedItem();
            // Editing goes through a ConfirmDialog on the field; when the field has a popup the
            // dialog is also kept in popupDialog.
            ConfirmDialog dialog = new ConfirmDialog(this, field, -1);
            
            //remember this dialog
            if (field.hasPopup()) {
                popupDialog = dialog;
            }
            
            Game.showDialog(dialog);
        } else if (item instanceof ChoiceBox) {
            ((ChoiceBox )item).open();
            Game.refresh();
        } else if (item.getName().equals("bt_avatar")) {
            popupMenu = avatarMenu;
            popupMenu.selectFirstEnabled();
            menuOpen = true;
            setupSoftKeys();
            Game.refresh();
        } else if (item.getName().equals("bt_encash")) {
            // The store is configured before request 5 is sent. The three entry points differ in
            // type: 0 for the top-up button here, 1 for the gifts command in runCommand, 2 for
            // avatars.
            StoreScreen store = StoreScreen.getInstance();
            store.setTarget(-1);
            store.setReturnScreen(this);
            store.setType(0);

            Game.sendRequest(this, 5, true, null);
        } else if (item.getName().equals("bt_save")) {
            saveProfile();
        } else if (item.getName().equals("ic_photo")) {
            // The viewer opens only when an avatar id is set; it gets both the avatar id and the
            // profile's user id.
            if (avatarId != Game.NO_ID) {
                ImageViewer.getInstance().setReturnScreen(this);
                ImageViewer.open(avatarId, userId, null, (byte )0, false, null, 
                        (byte )1, (byte )1);
            }
        } else if (item.getName().equals("fl_rate")) { //view rating
            // Request 92 carries an achievement id and a user id, as in onLeftKey. Here -1
            // takes the place of the id for the rating link, and -2 does so below for the balance
            // link.
            Object[] params = new Object[2];
            params[0] = new Integer(-1);
            params[1] = new Integer(userId);
            
            Game.sendRequest(this, 92, true, params);
        } else if (item.getName().equals("fl_bal")) { //view balance
            Object[] params = new Object[2];
            params[0] = new Integer(-2);
            params[1] = new Integer(userId);
            
            Game.sendRequest(this, 92, true, params);
        } else if (item.getName().equals("like")) { //like user
            // Request 137 carries the profile's user id and a byte, 0 to like and 1 to dislike;
            // incrementCount is the method that bumps the shown count.
            Object[] params = new Object[2];
            params[0] = new Integer(userId);
            params[1] = new Byte((byte )0);
            
            Game.sendRequest(this, 137, true, params);
        } else if (item.getName().equals("dlik")) { //dislike user
            Object[] params = new Object[2];
            params[0] = new Integer(userId);
            params[1] = new Byte((byte )1);
            
            Game.sendRequest(this, 137, true, params);
        }
    }
    
    //handle selecting an item in invite tab
    private void handleInviteSelect() {
        BaseScreen item = inviteForm.getSelectedItem();
        
        if (item instanceof InputField || item instanceof TextArea) {
            // Unlike the account tab, the invite dialog is never kept in popupDialog.
            SelectableItem field = (SelectableItem )item;
            ConfirmDialog dialog = new ConfirmDialog(this, field, -1);

            Game.showDialog(dialog);
        }
        
        // The name test runs even after an edit dialog opens, but only the send button carries
        // this name.
        if (item.getName().equals("bt_invite")) {
            // The number is trimmed, then must be non-empty and pass Draw.isPhone before request
            // 40 is sent with it; each failure shows its own message and returns without sending.
            String receiver = inviteField.getText().trim();
            
            if (receiver.length() == 0) {
                Game.showMessage(-1,
                        "Vui lòng nhập số điện thoại người nhận", this);
                return;
            }
            
            if (!Draw.isPhone(receiver)) {
                Game.showMessage(-1,
                        "Số điện thoại không hợp lệ", this);
                return;
            }

            Object[] params = new Object[1];
            params[0] = receiver;
            Game.sendRequest(this, 40, true, params);
        }
    }
    
    public final void onLeftKey() {
        int tabId = tabs.getSelectedTab();
        
        if (tabId == 0) { //account
            handleInfoSelect();
        } else if (tabId == 1) { //achievement
            // Sends request 92 with the chosen achievement's id and the shown user's id; with an
            // empty list nothing is sent. The gifts and photos tabs have no branch here.
            int index = achievementList.getSelectedIndex();
            
            if (index != -1) {
                Object[] params = new Object[2];
                params[0] = new Integer(((Achievement )achievements
                        .elementAt(index)).getId());
                params[1] = new Integer(userId);
                Game.sendRequest(this, 92, true, params);
            }
        } else if (tabId == 4) { //invite
            handleInviteSelect();
        }
    }
    
    public final void onRightKey() {
        // On the own profile, leaving with edits shows message 5 asking whether to save instead of
        // going back; another profile, or an unchanged form, goes straight to super.onRightKey.
        if (ownProfile && infoForm.isModified()) {
            Game.showMessage(5, 
                    "Bạn có muốn lưu thông tin?", this);
        } else {
            super.onRightKey();
        }
    }
    
    public final void handleKey(int key) {
        super.handleKey(key);
        
        if (!isBusy()) {
            // setupSoftKeys picks its labels from the focused item, so it reruns after keys 0 and 1
            // while no popup is open.
            switch (key) {
            case 0:
            case 1:
                setupSoftKeys();
                Game.refresh();
                break;
            }
        }
    }
    
    /**
     * The gifts tab uses giftTabMenu and the photos tab uses photoTabMenu; the other tabs have no
     * soft-key menu.
     */
    public final void onTabChanged(int tabId) {
        switch (tabId) {
        case 0:
        case 1:
        case 4: //account, achievements, invite
            // A null command menu leaves the tab without a soft-key menu; setupSoftKeys then
            // relabels the keys for the new tab.
            commands = null;
            break;
        case 2: //gifts
            commands = giftTabMenu;
            break;
        case 3: //photos
            commands = photoTabMenu;
            break;
        }
        
        setupSoftKeys();
        Game.refresh();
    }
    
    //updates profile information, requests the server
    public final void saveProfile() {
        // Checks run in a fixed order, and the first failure shows a message and returns without
        // sending: nick (registered users only), phone (only if given), birth date, then three
        // password checks that apply only when a password is typed. For example "abc" fails the
        // length rule, while "abcd" with an empty repeat asks for the repeat.
        String phone = phoneField.getText().trim();
        // Stays empty when there is no nick field, which is the case when the form was built for
        // an unregistered user.
        String nick = "";
        
        if (nickField != null) {
            nick = nickField.getText().trim();
        }
        
        String pass = passwordField.getText();
        String passRep = passwordRepeatField.getText();
        
        if (Game.user.registered && !Draw.isValidNickname(nick)) {
            Game.showMessage(-1,
                    "Tên đăng nhập không hợp lệ, phải có " +
                    "độ dài từ 4 đến 20 ký tự, không chứa ký " +
                    "tự đặc biệt.", this);
            return;
        }
        
        if (phone.length() > 0 && !Draw.isPhone(phone)) {
            Game.showMessage(-1,
                    "Số điện thoại không hợp lệ", this);
            return;
        }
        
        if (!Draw.isValidDate(dayField.getText(), monthField.getText(), 
                yearField.getText())) {
            Game.showMessage(-1,
                    "Ngày sinh không hợp lệ", this);
            return;
        }
        
        if (pass.length() > 0 && pass.length() < 4) {
            Game.showMessage(-1,
                    "Vui lòng nhập mật khẩu có ít nhất 4 ký tự", this);
            return;
        }
        
        if (pass.length() > 0 && passRep.length() == 0) {
            Game.showMessage(-1,
                    "Vui lòng nhập lại mật khẩu", this);
            return;
        }
        
        if (pass.length() > 0 && !pass.equals(passRep)) {
            Game.showMessage(-1,
                    "Mật khẩu nhập lại không trùng", this);
            return;
        }
        
        //send the request
        int sex = genderChoice.getSelectedIndex();
        
        // Each birth part starts at -1 and keeps it when the text does not parse, for example an
        // empty box; -1 is the same value showProfile treats as not set.
        Integer day = new Integer(-1);
        
        try {
            day = Integer.valueOf(dayField.getText());
        } catch (Exception e) {}
        
        Integer month = new Integer(-1);
        
        try {
            month = Integer.valueOf(monthField.getText());
        } catch (Exception e) {}
        
        Integer year = new Integer(-1);
        
        try {
            year = Integer.valueOf(yearField.getText());
        } catch (Exception e) {}

        // Twelve values in a fixed order for request 19: nick, encoded status, gender index,
        // phone, name, day, month, year, email, address, intro and the password as typed, which
        // may be empty.
        Object[] params = new Object[12];
        params[0] = nick;
        params[1] = Draw.encode(statusField.getText().trim());
        // The choice box index is sent as it stands; showProfile selected index gender + 1, so
        // index 0 is the blank option and 1 and 2 are the two genders.
        params[2] = new Integer(sex);
        params[3] = phone;
        params[4] = nameField.getText().trim();
        params[5] = day;
        params[6] = month;
        params[7] = year;
        params[8] = emailField.getText().trim();
        params[9] = addressField.getText().trim();
        params[10] = introField.getText().trim();
        params[11] = passwordField.getText();
        Game.sendRequest(this, 19, true, params);
        
        infoForm.reset();
    }
    
    public final void setupSoftKeys() {
        if (!isBusy()) {
            // A busy screen falls through to super.setupSoftKeys. Tabs 0 and 4 label the left key
            // by the focused widget's class, and tabs 2 and 3 use the three-label form that
            // includes a menu key.
            int tabId = tabs.getSelectedTab();
            
            if (tabId == 0 || tabId == 4) { //account, invite
                // The cast holds because only tabs 0 and 4 reach this line, and both pages were
                // created as ItemContainers.
                BaseScreen item = ((ItemContainer )tabs.getCurrentTab())
                        .getSelectedItem();
            
                if (item instanceof InputField || item instanceof TextArea
                        || item instanceof ChoiceBox) {
                    setSoftKeys(1, 1, 
                            "Sửa", "Trở về");
                } else if (item instanceof Button) {
                    setSoftKeys(1, 1, 
                            "Chọn", "Trở về");
                } else if (item instanceof ImageItem) {
                    setSoftKeys(1, 1, 
                            "Xem ảnh", "Trở về");
                } else if (item instanceof LinkLabel) {
                	setSoftKeys(1, 1, 
						    "Vị trí", "Trở về");
                } else {
                    setSoftKeys(-1, 1, 
                            "", "Trở về");
                }
            } else if (tabId == 1) { //achievement
                setSoftKeys(1, 1, 
                        "Vị trí", "Trở về");
            } else if (tabId == 2) { //gift
                setSoftKeys(1, 1,
                        1, "Menu", "Trở về", "Xem");
            } else if (tabId == 3) { //photo
                setSoftKeys(1, 1, 
                        1, "Menu", "Trở về", "Xem");
            }
        } else {
            super.setupSoftKeys();
        }
    }

    public final void runCommand(int menuId) {
        int tabId = tabs.getSelectedTab();
        
        if (tabId == 2) { //gifts
            switch (menuId) { 
            case 1: //give gift or buy more
                // Every case first clears commandsOpen, closing the soft-key menu before the
                // command acts.
                commandsOpen = false;
                StoreScreen store = StoreScreen.getInstance();
                
                // On the own profile the store gets target -1; on anyone else's it gets the shown
                // user's id.
                if (ownProfile) {
                    store.setTarget(-1);
                } else {
                    store.setTarget(userId);
                }
                
                store.setReturnScreen(this);
                store.setType(1);

                Game.sendRequest(this, 5, true, null);
                
                break;
            case 2: //load more
                commandsOpen = false;
                Object[] params = new Object[2];
                params[0] = new Integer(userId);
                // giftPage holds the page last passed to setGifts, and the request sends that
                // page plus one, so 10 becomes 11.
                params[1] = new Integer(giftPage + 1);
                
                Game.sendRequest(this, 95, true, params);
                break;
            case 3: //delete
                commandsOpen = false;
                // Request 97 carries the selected gift's id; the list itself is not changed here,
                // and an empty list shows a notice instead.
                int index = giftList.getSelectedIndex();
                
                if (index != -1) {
                    Object[] params1 = new Object[1];
                    params1[0] = new Integer(((Gift )gifts.elementAt(index)).getId());
                    
                    Game.sendRequest(this, 97, true, params1);
                } else {
                    Game.showMessage(-1, "Không có quà tặng nào", this);
                }
                break;
            }
        } else if (tabId == 3) { //photos
            Photo photo;
            
            switch (menuId) {
            case 1: //set as avatar
                commandsOpen = false;
                
                // On another user's profile, set-avatar and buy-more only close the menu, matching
                // the items onShow disables there; otherwise request 20 carries the chosen photo's
                // id.
                if (ownProfile) {
                    int index = photoList.getSelectedIndex();
                    
                    if (index == -1) {
                        Game.showMessage(-1,
                                "Không có ảnh đại diện nào", this);
                        return;
                    }
                    
                    photo = (Photo )photos.elementAt(index);
                    
                    Object[] params = new Object[1];
                    params[0] = new Integer(photo.getId());
                    
                    Game.sendRequest(this, 20, true, params);
                }
                
                return;
            case 2: //buy more
                commandsOpen = false;
                
                if (ownProfile) {
                    StoreScreen store = StoreScreen.getInstance();
                    store.setTarget(-1);
                    store.setReturnScreen(this);
                    store.setType(2);

                    Game.sendRequest(this, 5, true, null);
                }
                
                return;
            case 3: //load more
                commandsOpen = false;
                
                Object[] params0 = new Object[2];
                params0[0] = new Integer(userId);
                // Same as the gift list: photoPage holds the page from setPhotos, and the
                // request sends it plus one.
                params0[1] = new Integer(photoPage + 1);

                Game.sendRequest(this, 96, true, params0);
                
                return;
            case 4: //delete
                commandsOpen = false;
                
                int index = photoList.getSelectedIndex();
                
                if (index != -1) {
                    Object[] params1 = new Object[1];
                    params1[0] = new Integer(((Photo )photos.elementAt(index))
                            .getId());
                    
                    // Request 98 carries the selected photo's id; the photo list itself is left as
                    // it is until new data arrives.
                    Game.sendRequest(this, 98, true, params1);
                } else {
                    Game.showMessage(-1, "Không có ảnh đại diện nào", 
                            this);
                }
                
                return;
            }
        }
    }
    
    public final void showProfile(int userId, String nick, String status, 
            int gender, int avatarId, int rank, int rate, int ratePc, 
            int balance, int gold, String name, int birthDate, int birthMonth, 
            int birthYear, String phone, String email, String address, 
            String intro, int canEditNick, int likes, int dislikes) {
        // Stored first because the requests built later from this screen (like, rating, balance,
        // pages, restoreState) all read userId.
        this.userId = userId;
        
        //set editable fields
        if (Game.user.id == userId) {
            // The own form is rebuilt from scratch at fixed positions, mostly 25 pixels per row,
            // with everything below the avatar pushed down by dy.
            ownProfile = true;
            
            int width = getWidth();
            // Screen width less 20, capped at 200: a width of 176 gives 156, and 240 gives 200. It
            // sizes the address and intro areas.
            int fieldWidth = width - 20;
            
            if (fieldWidth > 200) {
                fieldWidth = 200;
            }
            
            // dy is how far the avatar size exceeds 48 pixels: a leftMargin of 40 gives 0, and 64
            // gives 16, pushing every row below the avatar down 16.
            int dy = Display.leftMargin < 48 ? 0 : 
                Display.leftMargin - 48;
            
            infoForm.clear();
            infoForm.setPosition(0, 22);
            
            //avatar
            avatarImage = new ImageItem(
                    Display.leftMargin, Display.leftMargin, null);
            avatarImage.setName("ic_photo");
            avatarImage.setPosition(8, 4);
            infoForm.add(avatarImage);
            
            statusText = new Label("Bạn đang nghĩ gì?", Game.font);
            statusText.setPosition(
                    8 + Display.leftMargin + 3, 3);
            infoForm.add(statusText);

            // Status width is the space right of the avatar with 8-pixel margins, capped at 200:
            // width 240 with leftMargin 48 gives 176.
            int tfWidth = width - 8 - Display.leftMargin - 8;
            
            if (tfWidth > 200) {
                tfWidth = 200;
            }
            
            statusField = new TextArea(tfWidth, 32, Game.editFont);
            statusField.setMultiline(true);
            statusField.setMaxLength(100);
            statusField.setPosition(
                    8 + Display.leftMargin + 3, 20);
            infoForm.add(statusField);
            
            //change avatar
            avatarButton = new Button(90, 22);
            avatarButton.setName("bt_avatar");
            avatarButton.setText("Thay ảnh");
            avatarButton.setPosition(8, 57 + dy);
            infoForm.add(avatarButton);
            
            //nick
            nickLabel = new Label("Nick:", Game.font);
            nickLabel.setPosition(8, 83 + dy);
            infoForm.add(nickLabel);
            
            // Only registered users get an editable nick field; others see a plain label instead,
            // which saveProfile never reads.
            if (Game.user.registered) {
                nickField = new InputField(90, 18, Game.editFont);
                nickField.setMaxLength(20);
                nickField.setPosition(40, 83 + dy);
                nickField.setText(Game.user.nickname);
                infoForm.add(nickField);
            } else {
                nickText = new Label("", Game.font);
                nickText.setPosition(40, 83 + dy);
                infoForm.add(nickText);
            }
            
            genderLabel = new Label("Giới tính", Game.font);
            genderLabel.setPosition(8, 108 + dy);
            infoForm.add(genderLabel);
            
            genderChoice = new ChoiceBox(45, 18);
            genderChoice.setName("sp_sex");
            genderChoice.setPosition(58, 108 + dy);
            genderChoice.clear();
            // Option order matters: index 0 is the blank, and 1 and 2 are the genders, which is
            // why the data step below selects gender + 1.
            genderChoice.addOption(-1, "");
            genderChoice.addOption(0, "Nam");
            genderChoice.addOption(1, "Nữ");
            genderChoice.setSelectedIndex(0);
            infoForm.add(genderChoice);
            
            //like-dislike
            likeIcon = new ImageItem(24, 16, Game.likeImage);
            likeIcon.setPosition(8, 133 + dy);
            likeIcon.setName("like");
            infoForm.add(likeIcon);
            
            likeCount = new Label("", Game.font, true);
            likeCount.setPosition(36, 
                    133 + dy);
            infoForm.add(likeCount);
            
            dislikeIcon = new ImageItem(24, 16, Game.dislikeImage);
            dislikeIcon.setPosition(8, 158 + dy);
            dislikeIcon.setName("dlik");
            infoForm.add(dislikeIcon);
            
            dislikeCount = new Label("", Game.font, true);
            dislikeCount.setPosition(36, 
                    158 + dy);
            infoForm.add(dislikeCount);
            
            //phone
            phoneLabel = new Label("Điện thoại:", Game.font);
            phoneLabel.setPosition(8, 183 + dy);
            infoForm.add(phoneLabel);
            
            phoneField = new InputField(90, 18, Game.editFont);
            phoneField.setMaxLength(15);
            phoneField.setConstraints(TextField.PHONENUMBER);
            phoneField.setPosition(8, 203 + dy);
            infoForm.add(phoneField);
            
            //point, balance
            rateLink = new LinkLabel("", Game.font);
            rateLink.setName("fl_rate");
            rateLink.setPosition(8, 228 + dy);
            infoForm.add(rateLink);
            
            // rankIcon and rateText start at the rate link's spot and are moved beside it once the
            // link's text is set further down.
            rankIcon = new ImageItem(24, 16, null);
            rankIcon.setSize(-1, -1);
            rankIcon.setPosition(8, 228 + dy);
            rankIcon.setFocusable(false);
            infoForm.add(rankIcon);
            
            rateText = new Label("", Game.font, true);
            rateText.setPosition(8, 
                    228 + dy);
            infoForm.add(rateText);
            
            balanceLink = new LinkLabel("", Game.font);
            balanceLink.setName("fl_bal");
            balanceLink.setPosition(8, 253 + dy);
            infoForm.add(balanceLink);
            
            encashButton = new Button(90, 22);
            encashButton.setName("bt_encash");
            encashButton.setText("Nạp tiền");
            encashButton.setPosition(8, 275 + dy);
            infoForm.add(encashButton);
            
            //name
            nameLabel = new Label("Họ tên:", Game.font);
            nameLabel.setPosition(8, 303 + dy);
            infoForm.add(nameLabel);
            
            nameField = new InputField(90, 18, Game.editFont);
            nameField.setMaxLength(50);
            nameField.setPosition(8, 323 + dy);
            infoForm.add(nameField);
            
            //birth
            birthLabel = new Label("Ngày sinh (dd/mm/yy):", Game.font);
            birthLabel.setPosition(8, 348 + dy);
            infoForm.add(birthLabel);
            
            dayField = new InputField(25, 18, Game.editFont);
            dayField.setMaxLength(2);
            dayField.setConstraints(TextField.NUMERIC);
            dayField.setPosition(8, 
                    368 + dy);
            infoForm.add(dayField);
            
            monthField = new InputField(26, 18, Game.editFont);
            monthField.setMaxLength(2);
            monthField.setConstraints(TextField.NUMERIC);
            monthField.setPosition(44, 
                    368 + dy);
            infoForm.add(monthField);
            
            yearField = new InputField(26, 18, Game.editFont);
            yearField.setMaxLength(2);
            yearField.setConstraints(TextField.NUMERIC);
            yearField.setPosition(80, 
                    368 + dy);
            infoForm.add(yearField);
            
            //email, address, intro
            emailLabel = new Label("Email:", Game.font);
            emailLabel.setPosition(8, 393 + dy);
            infoForm.add(emailLabel);
            
            emailField = new InputField(90, 18, Game.editFont);
            emailField.setMaxLength(100);
            emailField.setPosition(8, 413 + dy);
            infoForm.add(emailField);
            
            addressLabel = new Label("Địa chỉ:", Game.font);
            addressLabel.setPosition(8, 438 + dy);
            infoForm.add(addressLabel);
            
            addressField = new TextArea(fieldWidth, 32, Game.editFont);
            addressField.setMaxLength(100);
            addressField.setPosition(8, 458 + dy);
            infoForm.add(addressField);
            
            introLabel = new Label("Giới thiệu bản thân:", Game.font);
            introLabel.setPosition(8, 497 + dy);
            infoForm.add(introLabel);
            
            introField = new TextArea(fieldWidth, 32, Game.editFont);
            introField.setMaxLength(100);
            introField.setPosition(8, 517 + dy);
            infoForm.add(introField);
            
            //change password
            passwordLabel = new Label("M.khẩu:", Game.font);
            passwordLabel.setPosition(8, 555 + dy);
            infoForm.add(passwordLabel);
            
            passwordField = new InputField(90, 18, Game.editFont);
            passwordField.setConstraints(TextField.PASSWORD);
            passwordField.setMaxLength(50);
            passwordField.setPosition(8, 575 + dy);
            infoForm.add(passwordField);
            
            passwordRepeatLabel = new Label("Nhập lại mật khẩu:", Game.font);
            passwordRepeatLabel.setPosition(8, 600 + dy);
            infoForm.add(passwordRepeatLabel);
            
            passwordRepeatField = new InputField(90, 18, Game.editFont);
            passwordRepeatField.setConstraints(TextField.PASSWORD);
            passwordRepeatField.setMaxLength(50);
            passwordRepeatField.setPosition(8, 620 + dy);
            infoForm.add(passwordRepeatField);
            
            //save
            saveButton = new Button(90, 22);
            saveButton.setName("bt_save");
            saveButton.setText("Lưu");
            saveButton.setPosition(8, 645 + dy);
            infoForm.add(saveButton);
            
            // Content height 667 + dy is the save button's top, 645 + dy, plus its 22-pixel
            // height.
            infoForm.setContentHeight(667 + dy);
            
            //invite tab
            inviteForm.clear();
            inviteForm.setPosition(0, 22);
            
            inviteText = new TextBox(getWidth(), 80, 20, Game.font);
            inviteText.setText("Mời bạn bè tham gia chơi BigOne để " +
                    "nhận tiền thưởng. Nhập số điện thoại của " +
                    "người muốn mời và nhấn Gửi.");
            inviteText.setPosition(2, 2);
            inviteForm.add(inviteText);
            
            inviteField = new InputField(90, 18, Game.editFont);
            inviteField.setMaxLength(15);
            inviteField.setConstraints(TextField.PHONENUMBER);
            // Invite widgets hang below the text box: the field at its height + 4, the button at +
            // 29, and a content height of + 51, which is the button's bottom (29 + 22).
            inviteField.setPosition(4, inviteText.getHeight() + 4);
            // The field starts out holding the logged-in user's own phone number.
            inviteField.setText(Game.user.phone);
            inviteForm.add(inviteField);
            
            inviteButton = new Button(90, 22);
            inviteButton.setName("bt_invite");
            inviteButton.setText("Gửi");
            inviteButton.setPosition(4, inviteText.getHeight() + 29);
            inviteForm.add(inviteButton);
            
            inviteForm.setContentHeight(inviteText.getHeight() + 51);
            inviteForm.layout();
            inviteForm.setCursor(1);
        } else {
            // For another user every widget is added, with the optional ones hidden and unplaced;
            // the y walk further down positions and shows only those that have data.
            ownProfile = false;
            
            int width = getWidth();
            
            infoForm.clear(); //account tab
            // This form sits at y 23, not the 22 used for the own profile.
            infoForm.setPosition(0, 23);
            
            //avatar
            avatarImage = new ImageItem(
                    Display.leftMargin, Display.leftMargin, null);
            avatarImage.setName("ic_photo");
            avatarImage.setPosition(8, 4);
            infoForm.add(avatarImage);
            
            nickText = new Label("", Game.font);
            nickText.setPosition(8 + Display.leftMargin + 3, 4);
            infoForm.add(nickText);
            
            genderLabel = new Label("", Game.font);
            infoForm.add(genderLabel);
            
            //like-dislike
            likeIcon = new ImageItem(24, 16, Game.likeImage);
            likeIcon.setName("like");
            infoForm.add(likeIcon);
            
            likeCount = new Label("", Game.font, true);
            infoForm.add(likeCount);
            
            dislikeIcon = new ImageItem(24, 16, Game.dislikeImage);
            dislikeIcon.setName("dlik");
            infoForm.add(dislikeIcon);
            
            dislikeCount = new Label("", Game.font, true);
            infoForm.add(dislikeCount);
            
            phoneLabel = new Label("Điện thoại:", Game.font);
            phoneLabel.setVisible(false);
            infoForm.add(phoneLabel);
            
            phoneText = new Label("", Game.font);
            phoneText.setVisible(false);
            infoForm.add(phoneText);
            
            //point, balance
            rateLink = new LinkLabel("", Game.font);
            rateLink.setName("fl_rate");
            infoForm.add(rateLink);
            
            rankIcon = new ImageItem(24, 16, null);
            rankIcon.setSize(-1, -1);
            rankIcon.setFocusable(false);
            infoForm.add(rankIcon);
            
            rateText = new Label("", Game.font, true);
            infoForm.add(rateText);
            
            balanceLink = new LinkLabel("", Game.font);
            balanceLink.setName("fl_bal");
            infoForm.add(balanceLink);
            
            nameLabel = new Label("Họ tên:", Game.font);
            nameLabel.setVisible(false);
            infoForm.add(nameLabel);
            
            nameText = new Label("", Game.font);
            nameText.setVisible(false);
            infoForm.add(nameText);
            
            //birth
            birthLabel = new Label("", Game.font);
            birthLabel.setVisible(false);
            infoForm.add(birthLabel);
            
            //email, address, intro
            emailLabel = new Label("Email:", Game.font);
            emailLabel.setVisible(false);
            infoForm.add(emailLabel);
            
            emailText = new Label("", Game.font);
            emailText.setVisible(false);
            infoForm.add(emailText);
            
            addressLabel = new Label("Địa chỉ:", Game.font);
            addressLabel.setVisible(false);
            infoForm.add(addressLabel);
            
            addressNote = new TextBox(width - 6, 20, 20, Game.font);
            addressNote.setVisible(false);
            infoForm.add(addressNote);

            introLabel = new Label("Giới thiệu bản thân:", Game.font);
            introLabel.setVisible(false);
            infoForm.add(introLabel);
            
            introNote = new TextBox(width - 6, 20, 20, Game.font);
            introNote.setVisible(false);
            infoForm.add(introNote);

            //invite tab
            inviteForm.clear();
            inviteForm.setPosition(0, 23);
            
            inviteText = new TextBox(getWidth(), 80, 20, Game.font);
            inviteText.setText("Mời bạn bè tham gia chơi BigOne để " +
                    "nhận tiền thưởng. Nhập số điện thoại của " +
                    "người muốn mời và nhấn Gửi.");
            inviteText.setPosition(2, 2);
            inviteForm.add(inviteText);
            
            inviteField = new InputField(90, 18, Game.editFont);
            inviteField.setMaxLength(15);
            inviteField.setConstraints(TextField.PHONENUMBER);
            inviteField.setPosition(4, inviteText.getHeight() + 4);
            inviteField.setText(Game.user.phone);
            inviteForm.add(inviteField);
            
            inviteButton = new Button(90, 22);
            inviteButton.setName("bt_invite");
            inviteButton.setText("Gửi");
            inviteButton.setPosition(4, inviteText.getHeight() + 29);
            inviteForm.add(inviteButton);

            inviteForm.setContentHeight(inviteText.getHeight() + 51);
            inviteForm.layout();
            inviteForm.setCursor(1);
        }
        
        //set data to input fields
        int y = 60 + (Display.leftMargin < 48 ? 0
                : Display.leftMargin - 48);
        
        if (ownProfile) {
            // The nick goes into the editable field that the form has for a registered user;
            // otherwise it goes into the read-only label.
            if (Game.user.registered) {
                nickField.setText(nick); 
            } else {
                nickText.setText(nick); 
            }
        } else {
            nickText.setText(nick); 
        }
        
        this.avatarId = avatarId;
        
        //update status text
        if (ownProfile) {
            statusField.setText(status);
        }
        
        //update gender text
        String genderText = "Giới tính: ";
        
        // Any gender other than -1 and 0 is written as the second gender.
        if (gender == -1) {
            genderText += "Không nêu";
        } else if (gender == 0) {
            genderText += "Nam";
        } else {
            genderText += "Nữ";
        }
        
        if (ownProfile) {
            // The choice index is gender + 1: -1 selects the blank option, 0 the first gender and
            // 1 the second.
            genderChoice.setSelectedIndex(gender + 1);
        } else {
            genderLabel.setText(genderText);
            // y starts at 60 + dy, just under the avatar, with the same dy rule as the own form:
            // 60 when leftMargin is 48 or less, 76 when it is 64.
            genderLabel.setPosition(8, y);
        }
        
        //like & dislike
        likeCount.setText(likes + "");
        dislikeCount.setText(dislikes + "");
        
        // For other users the like and dislike rows go 25 and 50 pixels under the gender line; the
        // own form placed them when it was built.
        if (!ownProfile) {
            likeIcon.setPosition(8, y + 25);
            likeCount.setPosition(36, y + 25);
            dislikeIcon.setPosition(8, y + 50);
            dislikeCount.setPosition(36, y + 50);
        }
        
        // y now stands at the dislike row, so each following section starts 25 pixels below it.
        y += 50;
        
        if (ownProfile) {
            phoneField.setText(phone);
        } else {
            // Optional sections appear only for non-empty values: a label at y + 25, the value
            // slightly indented at y + 45, then y advances 45. With y at 110, a phone puts the
            // label at 135 and the number at 155, and moves y to 155.
            if (phone.length() > 0) {
                phoneLabel.setVisible(true);
                phoneLabel.setPosition(8, y + 25);
                phoneText.setText(phone);
                phoneText.setVisible(true);
                phoneText.setPosition(11, y + 45);
                phoneText.resize();
                y += 45;
            }
        }
        
        //point & balance
        rateLink.setText("Điểm: " + rate);
        
        // Cuts this rank's 24x16 cell out of Game.rankSheet: rank 1 takes x 0 and rank 3 takes x
        // 48. rank must be at least 1, or the region starts left of the sheet and
        // Image.createImage throws IllegalArgumentException.
        rankIcon.setImage(Image.createImage(Game.rankSheet, 
                24 * (rank - 1), 0, 
                24, 16, 0));
        
        rateText.setText("(+" + ratePc + "%" + ")");
        if (ownProfile) {
            // Only the own profile copies the loaded balance into Game.user.balance.
            Game.user.balance = balance;
        }
        
        balanceLink.setText("Tiền: " + balance + "$, " + gold + "G");
        
        if (!ownProfile) {
            // The rate line goes at y + 25 and the balance at y + 50, then y moves to the balance
            // row.
            rateLink.setPosition(8, y + 25);
            balanceLink.setPosition(8, y + 50);
            y += 50;
        }
        
        // This runs after rateLink has its text and final position in both branches, because the
        // icon sits at the link's right edge and rateText right of the icon.
        rankIcon.setPosition(rateLink.getX() + rateLink.getWidth(), 
                rateLink.getY());
        rateText.setPosition(rateLink.getX() + rateLink.getWidth() 
                + rankIcon.getWidth(), 
                rateLink.getY());
        
        //name
        if (ownProfile) {
            nameField.setText(name);
        } else {
            if (name.length() > 0) {
                nameLabel.setVisible(true);
                nameLabel.setPosition(8, y + 25);
                nameText.setText(name);
                nameText.setVisible(true);
                nameText.setPosition(11, y + 45);
                nameText.resize();
                y += 45;
            }
        }
        
        //birth
        if (ownProfile) {
            String tempBirth = "";
            
            // -1 leaves the box empty; any other value is shown as its decimal text.
            if (birthDate != -1) {
                tempBirth = birthDate + "";
            }
            
            dayField.setText(tempBirth);
            tempBirth = "";
            
            if (birthMonth != -1) {
                tempBirth = birthMonth + "";
            }
            
            monthField.setText(tempBirth);
            tempBirth = "";
            
            if (birthYear != -1) {
                tempBirth = birthYear + "";
            }
            
            yearField.setText(tempBirth);
        } else {
            // Another user's birth date shows only when all three parts are set, with "19" put
            // before the year, so a year of 95 reads as 1995.
            if (birthDate != -1 && birthMonth != -1 && birthYear != -1) {
                birthLabel.setText("Ngày sinh: " + birthDate + "-" 
                        + birthMonth + "-19" + birthYear);
                birthLabel.setVisible(true);
                birthLabel.setPosition(8, y + 25);
                birthLabel.resize();
                y += 25;
            }
        }
        
        //email
        if (ownProfile) {
            emailField.setText(email);
        } else {
            if (email.length() > 0) {
                emailLabel.setVisible(true);
                emailLabel.setPosition(8, y + 25);
                emailText.setText(email);
                emailText.setVisible(true);
                emailText.setPosition(11, y + 45);
                emailText.resize();
                y += 45;
            }
        }
        
        //address
        if (ownProfile) {
            addressField.setText(address);
        } else {
            // Address and intro use wrapping text boxes, so y advances by the box's preferred
            // height instead of a fixed step; the intro section starts only 12 pixels below the
            // previous y.
            if (address.length() > 0) {
                addressLabel.setVisible(true);
                addressLabel.setPosition(8, y + 25);
                addressNote.setText(address);
                addressNote.setVisible(true);
                addressNote.setPosition(8, y + 42);
                y += 42 + addressNote.getPreferredHeight();
            }
        }
        
        //intro
        if (ownProfile) {
            introField.setText(intro);
        } else {
            if (intro.length() > 0) {
                introLabel.setVisible(true);
                introLabel.setPosition(8, y + 12);
                introNote.setText(intro);
                introNote.setVisible(true);
                introNote.setPosition(8, y + 29);
                y += 29 + introNote.getPreferredHeight();
            }
        }

        //reposition
        if (!ownProfile) {
            // Another user's form grows to the last y reached; the own form keeps the fixed 667 +
            // dy set while it was built.
            infoForm.setContentHeight(y);
        }
        
        infoForm.layout();
        // After every load the form is laid out again and the cursor goes back to its first item.
        infoForm.setCursor(0);
    }

    /**
     * Sets achievements to achievement list.
     * @param newAchievements The array of achievements to set.
     */
    public final void setAchievements(Achievement[] newAchievements) {
        // The Vector is cleared and refilled in place, so achievementList and onLeftKey keep
        // working on the same object.
        achievements.removeAllElements();
        int len = newAchievements.length;
        
        for (int i = 0; i < len; i++) {
            achievements.addElement(newAchievements[i]);
        }
        
        achievementList.setItems(achievements);
        achievementList.setPosition(0, 22);
        achievementList.layout();
    }
    
    /**
     * Sets gifts to gift list.
     * @param page The page of the gifts, stored in giftPage.
     * @param newGifts The array of gifts to set.
     */
    public final void setGifts(int page, Gift[] newGifts) {
        // This replaces both the stored page and the list, then selects the first row.
        giftPage = page;
        gifts.removeAllElements();
        int len = newGifts.length;
        
        for (int i = 0; i < len; i++) {
            gifts.addElement(newGifts[i]);
        }
        
        giftList.setItems(gifts);
        giftList.setPosition(0, 22);
        giftList.layout();
        // The selection moves to the first row of the new page, so the index the handlers read
        // refers to the new data.
        giftList.selectIndex(0);
    }
    
    /**
     * Sets photos to photo list.
     * @param page The page of the photos, stored in photoPage.
     * @param newPhotos The array of photos to set.
     */
    public final void setPhotos(int page, Photo[] newPhotos) {
        // This replaces both the stored page and the list, then selects the first row.
        photoPage = page;
        photos.removeAllElements();
        int len = newPhotos.length;
        
        for (int i = 0; i < len; i++) {
            photos.addElement(newPhotos[i]);
        }
        
        photoList.setItems(photos);
        photoList.setPosition(0, 22);
        photoList.layout();
        photoList.selectIndex(0);
    }
    
    /**
     * Switches back to the first tab; the argument is not used.
     */
    public final void resetTab(int tabId) {
        tabs.setSelectedTab(0);
    }

    /**
     * Uploads a new avatar taken by the camera or picked from a file.
     */
    public final void handleUpload(int type, Object data) {
        if (type == 22) { //avatar from camera
            // prepareUpload runs before anything is sent. data arrives as a byte array, and the
            // uploader's buffer must hold it plus bigIconSize + 5 more bytes: a 3000-byte picture
            // with a bigIconSize of 64 needs 3069.
            prepareUpload();
            byte[] rawImage = (byte[] )data;

            //ensure enough capacity for message buffer 
            FileUploader.getInstance().ensureCapacity(
                    Display.bigIconSize + 5 + rawImage.length);
            
            //send a message that informs the server about this upload
            Object[] params = new Object[2];
            params[0] = new Byte((byte )0);
            params[1] = new Integer(rawImage.length);
            // Request 59 announces a byte 0 and the exact length, and the raw bytes are written
            // straight after it on the same connection, so this order must stay.
            Game.sendRequest(this, 59, false, params);

            //send the raw bytes
            Game.connection.writeRaw(rawImage);
            Game.connection.flushOutput();
            
            Game.showScreen(this, 2);
        }
        if(type == 32) { //avatar from file
    		FileConnection connection = null;
    		InputStream inputStream   = null;
    		FileUploader uploader = null;
    		try {
    			// data is the file URL given to Connector.open; fileSize returns a long that is
    			// cast to int and used both for the buffer and for the announced length.
    			connection = (FileConnection) Connector.open((String) data, Connector.READ);
    			int size = (int)connection.fileSize();

    			uploader = FileUploader.getInstance();
    			uploader.ensureCapacity(size + Display.bigIconSize + 5);

    			Object[] params = new Object[2];
    			params[0] = new Byte((byte )0);
    			params[1] = new Integer(size);
    			// The announced size is the file size, and sendFile below is asked for exactly
    			// that many bytes.
    			Game.sendRequest(this, 59, false, params);

    			inputStream = connection.openInputStream();

    			// Both handles are closed on success and, as far as they were opened, after an
    			// IOException, whose second failure is ignored.
    			uploader.sendFile(inputStream, size);
    			inputStream.close();
    			connection.close();
    		}
    		catch (IOException ioe) {
    			ioe.printStackTrace();
    			try {
    				if (inputStream != null) {
    					inputStream.close();
    				}
    				if (connection != null) {
    					connection.close();
    				}
    			} catch (IOException e) {
    			}
    		}
        }
    }
    
    public final void releaseImages() {
        // Clearing the holder makes paint fetch the avatar from ImageCache again next time. Every
        // gift and photo is released, then System.gc is called.
        avatarImage.setImage(null);
        int size = gifts.size();
        Gift gift;
        
        for (int i = 0; i < size; i++) {
            gift = (Gift )gifts.elementAt(i);
            gift.release();
        }
        
        size = photos.size();
        Photo photo;
        
        for (int i = 0; i < size; i++) {
            photo = (Photo )photos.elementAt(i);
            photo.release();
        }
        
        System.gc();
    }
    
    public final Object[] saveState() {
        Object[] params = new Object[1];
        // The saved state is just the user id, in the same one-element array form that
        // restoreState takes.
        params[0] = new Integer(userId);
        return params;
    }
    
    /**
     * Reloads the profile of the given user.
     * @param params The ID of the user to reload.
     */
    public final void restoreState(Object[] params) {
        // The restoring flag is set and the shared instance goes back to the account tab before
        // request 18 goes out with the array from saveState, whose only element is the user id.
        Display.restoring = true;
        ProfileScreen.getInstance().resetTab(0);
        Game.sendRequest(this, 18, true, params);
    }
    
    /**
     * Increments the number of likes or dislikes.
     * @param dislike <code>true</code> to update the number of dislikes.
     */
    public final void incrementCount(boolean dislike) {
        if (!dislike) {
            // The count is parsed back from the label, and unparseable text counts as 0, so "7"
            // becomes "8" and an empty label becomes "1".
            String str = likeCount.getText();
            int count;
            
            try {
                count = Integer.parseInt(str);
            } catch (Exception e) {
                count = 0;
            }
            
            likeCount.setText("" + (count + 1));
            return;
        }
        
        String str = dislikeCount.getText();
        int count;
        
        try {
            count = Integer.parseInt(str);
        } catch (Exception e) {
            count = 0;
        }
        
        dislikeCount.setText("" + (count + 1));
    }

    /**
     * Empty; the static block calls it right after Static.regClass(76).
     */
    public static void initStatics() {}

    /**
     * Same effect as reset: the next getInstance call builds a new screen.
     */
    public static void clears() {
        instance = null;
    }
}

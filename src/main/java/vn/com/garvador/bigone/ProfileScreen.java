/*
 * Builds and drives a tabbed profile screen: an account form, an achievement list, a gift list, an
 * avatar list and an invite form. One shared instance is created lazily by getInstance, and
 * populate must run before painting or tapping, because it creates the form items that paint,
 * handleTap, saveProfile and releaseImages use. Data comes in through populate, setFriends,
 * setGifts and setAvatars. User actions go through onFire, onSelectGift, onCommand and
 * onMenuSelect, which branch on the selected tab index and send numbered requests through
 * App.request with this screen as listener. populate decides whether the profile is the signed-in
 * user's own, and that choice switches between editable inputs and read-only labels and gates the
 * buy, change and save actions.
 */
package vn.com.garvador.bigone;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import lib.Connector;

import unnamed.Static;
import unnamed.TextArea;
import unnamed.Focusable;
import unnamed.Button;
import unnamed.TextBox;
import unnamed.OptionMenu;
import unnamed.Network;
import unnamed.SocialMenus;
import unnamed.PhotoViewScreen;
import unnamed.ImageCache;
import unnamed.Label;
import unnamed.TabBar;
import unnamed.Listener;
import unnamed.LinkItem;
import unnamed.GeometryUtil;
import unnamed.InputField;
import unnamed.ChoiceField;
import unnamed.ActionMenu;
import unnamed.Form;
import unnamed.ImageItem;
import unnamed.ListView;
import unnamed.CameraCapture;
import unnamed.EditableItem;

/**
 * Extends BaseScreen for the command bar, menus, popups and the userId field, and passes itself as
 * listener to App.request, dialogs, the navigator, the camera and the photo viewer.
 */
public final class ProfileScreen extends BaseScreen implements Listener {

	/**
	 * Lazily created by getInstance. resetInstance and clears null it, so the next getInstance
	 * builds a fresh screen with empty lists.
	 */
	private static ProfileScreen instance;
	private TabBar tabs;
	private Form infoForm, inviteForm;
	/**
	 * achievementList shows friendList's entries, because setFriends hands that vector to it.
	 */
	private ListView giftView, avatarView, achievementList;
	/**
	 * Each vector's index matches its list view's selected index, so elementAt(idx) is cast to
	 * FriendItem, GiftItem or AvatarItem by the tab it belongs to.
	 */
	private Vector friendList, giftList, avatarList;
	/**
	 * actionMenu carries id 1 and giftMenu id 2, and onMenuSelect tells them apart through
	 * activeMenu.getId().
	 */
	private ActionMenu actionMenu;
	private ActionMenu giftMenu;
	/**
	 * onTabChange installs these as optionMenu for tabs 2 and 3, and their item ids are the ids
	 * onCommand branches on for those tabs.
	 */
	private OptionMenu photoMenu, avatarMenu;

	/**
	 * avatarImage exists only after populate. paint and releaseImages dereference it without a
	 * null check.
	 */
	private ImageItem avatarImage, likeIcon, dislikeIcon, coinIcon;
	private Label statusLabel, nickLabel, genderLabel, likeCountLabel, dislikeCountLabel, phoneLabel, bonusLabel, nameLabel, birthLabel, emailLabel, addressLabel, introLabel, passwordLabel,
			passwordConfirmLabel, nickValue, phoneValue, nameValue, emailValue;
	private TextBox statusInput, addressInput, introInput;
	private TextArea introArea, introValue, inviteText;
	private InputField nickInput, phoneInput, nameInput, birthDayInput, birthMonthInput, birthYearInput,
			emailInput, passwordInput, passwordConfirmInput, invitePhoneInput;
	private ChoiceField sexChoice;
	private Button avatarButton, encashButton, saveButton, inviteButton;
	private LinkItem rateLink, moneyLink;
	/**
	 * Set by populate from an id comparison. Only when true do nickInput, statusInput, sexChoice
	 * and the other inputs read by saveProfile get created.
	 */
	private boolean ownProfile = false;

	/**
	 * Compared with -1 in paint, which decides whether to poll the cache, and with App.noPhotoId
	 * in handleTap, which skips opening the viewer.
	 */
	private int photoId;
	/**
	 * Totals reported by the server through setGifts and setAvatars, not list lengths. The
	 * load-more requests send total + 1, so a total of 10 asks from 11.
	 */
	public int giftCount = 0, avatarCount = 0;

	static {
		// Registers the class with Static under id 76, then calls the empty cinitclone.
		Static.regClass(76);
		cinitclone();
	}

	/**
	 * The five tabs are added in a fixed order. Indices 0 to 4 are what onFire, onSelectGift,
	 * onCommand, updateCommands and onTabChange switch on, so reordering addTab calls changes
	 * every handler's meaning.
	 */
	public ProfileScreen() {
		screenId = 11;

		// Init subs
		tabs = new TabBar(screenWidth(), screenHeight() - 20, App.skin);
		tabs.setListener(this);
		infoForm = new Form(screenWidth(), screenHeight() - 42, App.skin);
		tabs.addTab("Tài khoản", infoForm);
		achievementList = new ListView(screenWidth(), screenHeight() - 42, 30, App.skin);
		tabs.addTab("Thành tích", achievementList);
		// Row heights: gifts use the thumbnail size plus 2, avatars use SocialMenus.sideMargin
		// plus 2, and achievements use a fixed 30.
		giftView = new ListView(screenWidth(), screenHeight() - 42, SocialMenus.thumbnailSize + 2, App.skin);
		tabs.addTab("Quà tặng", giftView);
		avatarView = new ListView(screenWidth(), screenHeight() - 42, SocialMenus.sideMargin + 2, App.skin);
		tabs.addTab("Ảnh đại diện", avatarView);
		inviteForm = new Form(screenWidth(), screenHeight() - 42, App.skin);
		tabs.addTab("Tặng bạn bè", inviteForm);

		// Init vars
		friendList = new Vector();
		giftList = new Vector();
		avatarList = new Vector();

		// Init menus
		actionMenu = new ActionMenu("Lựa chọn", App.font, 131, 5, App.skin);
		actionMenu.setId(1);
		actionMenu.addIconItem(1, "Từ cửa hàng", App.menuIcons, 0, 4, false);
		actionMenu.addIconItem(2, "Chụp ảnh", App.menuIcons, 1, 4, false);
		actionMenu.addIconItem(3, "Lấy từ điện thoại", App.menuIcons, 2, 4, false);
		actionMenu.addIconItem(4, "Lấy từ kho ảnh", App.menuIcons, 3, 4, false);
		actionMenu.refresh();

		// Item ids 1 and 2 map to view image and show message in onMenuSelect's activeId 2 branch.
		giftMenu = new ActionMenu("Lựa chọn", App.font, 131, 5, App.skin);
		giftMenu.setId(2);
		giftMenu.addItem(1, "Xem ảnh", App.itemIcon, false);
		giftMenu.addItem(2, "Lời nhắn", App.itemIcon, false);
		giftMenu.refresh();

		photoMenu = new OptionMenu(App.font, 5, App.skin);
		// Item 1 starts with an empty label, and onShow fills it depending on ownProfile each time
		// the screen appears.
		photoMenu.addItem(1, "", false);
		photoMenu.addItem(2, "Xem thêm", false);
		photoMenu.addItem(3, "Xóa", false);
		photoMenu.refresh();

		avatarMenu = new OptionMenu(App.font, 5, App.skin);
		avatarMenu.addItem(1, "Đổi avatar", false);
		avatarMenu.addItem(2, "Mua thêm", false);
		avatarMenu.addItem(3, "Xem thêm", false);
		avatarMenu.addItem(4, "Xóa", false);
		avatarMenu.refresh();

		setBody(tabs);
	}

	public static ProfileScreen getInstance() {
		if (instance == null) {
			instance = new ProfileScreen();
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Reapplies the ownership-dependent menu state on every show, since populate may have switched
	 * ownProfile since the last show. Avatar items 1 and 2, change and buy, are disabled on
	 * another user's profile, and refresh runs before super.onShow so the shown menu has the new
	 * state.
	 */
	public final void onShow() {
		photoMenu.setItemText(1, ownProfile ? "Mua thêm" : "Tặng");
		avatarMenu.setItemEnabled(1, ownProfile);
		avatarMenu.setItemEnabled(2, ownProfile);
		avatarMenu.refresh();
		super.onShow();
	}

	/**
	 * Draws the layers in order, so later layers cover earlier ones: background, tab content,
	 * command bar, menu, popup, top layer.
	 */
	public final void paint(Graphics g) {

		// Load avatar image once it is available in the cache
		if (photoId != -1 && avatarImage.getImage() == null) {
			Image img = ImageCache.getInstance().getImage(photoId, (byte) 1);
			if (img != null) {
				avatarImage.setImage(img);
			}
		}

		paintBackground(g);

		// Draw tab bar
		tabs.paint(g);

		paintCommandBar(g);
		paintMenu(g);
		paintPopup(g);
		paintTopLayer(g);
	}

	/**
	 * Fire key handling per tab. Tab 1 has no branch here; its selection is handled in
	 * onSelectGift.
	 */
	public final void onFire() {

		// Check by tab
		int sel = tabs.getSelectedIndex();
		if (sel == 0) {

			// Edit info
			handleTap();

		} else if (sel == 2) {

			// Show gift menu
			int idx = giftView.getSelectedIndex();
			// A selected index of -1 means the gift list is empty, so a dialog is shown instead of
			// a menu that would index into giftList.
			if (idx != -1) {
				activeMenu = giftMenu;
				activeMenu.show();
				menuVisible = true;
				updateCommands();
				App.redraw();
			} else {
				App.showDialog(-1, "Không có quà tặng nào", this);
			}

		} else if (sel == 3) {

			// Select item
			int idx = avatarView.getSelectedIndex();
			if (idx != -1) {
				int id = ((AvatarItem) avatarList.elementAt(idx)).getId();
				// The placeholder photo id is not opened in the viewer.
				if (id != App.noPhotoId) {
					PhotoViewScreen.getInstance().setListener(this);
					PhotoViewScreen.getInstance().open(id, -1, null, (byte) 0, false, null, (byte) 0, (byte) 1);
				}
			} else {
				App.showDialog(-1, "Không có ảnh đại diện nào", this);
			}

		} else if (sel == 4) {

			// Invite tab
			handleInvite();
		}
	}

	/**
	 * Runs the base handling first, then branches on which menu was open. Every path ends by
	 * hiding the menu, rebuilding commands and redrawing.
	 */
	public final void onMenuSelect(int menuId) {
		super.onMenuSelect(menuId);
		int activeId = activeMenu.getId();
		if (activeId == 1) {

			// Check by menu id
			if (menuId == 1) {

				// Add from store
				Navigator nav = Navigator.getInstance();
				nav.setPickMode(true);
				nav.setListener(this);
				nav.setCategory(2);
				App.request(this, 5, true, null);

			} else if (menuId == 2) {

				// Camera
				if ((App.user.features & 1) > 0) {
					// The captured bytes come back to onResult with id 22, which uploads them.
					CameraCapture.start(22, this);
				} else {
					App.showDialog(28, "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?", this);
				}

			} else if (menuId == 3) {

				// Load from phone
				if ((App.user.features & 1) > 0) {
					// The chosen file path comes back to onResult with id 32, which streams the
					// file up.
					Network.getInstance().pickFile(32, this);
				} else {
					App.showDialog(28, "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?", this);
				}

			} else if (menuId == 4) {

				// Pick from album
				tabs.setSelectedIndex(3);
			}

		} else if (activeId == 2) {

			// Gift menu
			int sel = giftView.getSelectedIndex();

			if (menuId == 1) {

				// View image
				PhotoViewScreen p = PhotoViewScreen.getInstance();
				p.setListener(this);
				PhotoViewScreen.open(((GiftItem) giftList.elementAt(sel)).getId(), -1, null,
						(byte) 0, false, null, (byte) 0, (byte) 1);

			} else if (menuId == 2) {

				// Show message
				String s = ((GiftItem) giftList.elementAt(sel)).message;
				// An empty message shows a fallback dialog instead of an empty one.
				if (s.length() > 0) {
					App.showDialog(-1, s, this);
				} else {
					App.showDialog(-1, "Không có lời nhắn", this);
				}
			}
		}

		menuVisible = false;
		updateCommands();
		App.redraw();
	}

	/**
	 * Routes the tap first by the focused item's type, then by the name populate gave it. Editable
	 * fields open an ActionTask, and a deferred field's task is also kept in pendingTask. Buttons,
	 * the avatar image, the links and the like and dislike icons each start their own action.
	 */
	private void handleTap() {
		// Check focused item
		Focusable item = infoForm.getFocused();
		if (item instanceof InputField || item instanceof TextBox) {

			// Edit the focused field
			EditableItem inp = (EditableItem) infoForm.getFocused();
			ActionTask taskUi = new ActionTask(this, inp, -1);
			if (inp.isDeferred()) {
				pendingTask = taskUi;
			}
			App.runTask(taskUi);

		} else if (item instanceof ChoiceField) {

			// Select gender
			ChoiceField choice = (ChoiceField) item;
			choice.showChoices();
			App.redraw();
		} else if (item.getName().equals("bt_avatar")) {

			// Show action menu
			activeMenu = actionMenu;
			activeMenu.show();
			menuVisible = true;
			updateCommands();
			App.redraw();
		} else if (item.getName().equals("bt_encash")) {

			// Encash
			Navigator nav = Navigator.getInstance();
			nav.setTargetUser(-1);
			nav.setListener(this);
			nav.setCategory(0);
			App.request(this, 5, true, null);
		} else if (item.getName().equals("bt_save")) {

			// Save info change
			saveProfile();
		} else if (item.getName().equals("ic_photo")) {

			// View photo
			if (photoId != App.noPhotoId) {
				PhotoViewScreen.getInstance().setListener(this);
				PhotoViewScreen.getInstance().open(photoId, userId, null, (byte) 0, false, null, (byte) 1, (byte) 1);
			}
		} else if (item.getName().equals("fl_rate")) {

			// Request point details
			App.request(this, 92, true, new Object[] { new Integer(-1), new Integer(userId) });
		} else if (item.getName().equals("fl_bal")) {

			// Request balance details
			App.request(this, 92, true, new Object[] { new Integer(-2), new Integer(userId) });

		} else if (item.getName().equals("like")) {

			// Like this user
			App.request(this, 137, true, new Object[] { new Integer(userId), new Byte((byte) 0) });
		} else if (item.getName().equals("dlik")) {

			// Dislike this user
			App.request(this, 137, true, new Object[] { new Integer(userId), new Byte((byte) 1) });
		}
	}

	/**
	 * Opens the editor for a focused input on the invite tab, and sends the invite when the send
	 * button is focused.
	 */
	private void handleInvite() {
		// Check focused item
		Focusable item = inviteForm.getFocused();
		if (item instanceof InputField || item instanceof TextBox) {

			// Edit the focused field
			ActionTask taskUi = new ActionTask(this, (EditableItem) item, -1);
			App.runTask(taskUi);
		}
		if (item.getName().equals("bt_invite")) {

			// Send invite
			String phone = invitePhoneInput.getText().trim();
			if (phone.length() == 0) {
				App.showDialog(-1, "Vui lòng nhập số điện thoại người nhận", this);
				return;
			}
			if (!GeometryUtil.isValidPhone(phone)) {
				App.showDialog(-1, "Số điện thoại không hợp lệ", this);
				return;
			}
			App.request(this, 40, true, new Object[] { phone });
		}
	}

	/**
	 * Select handling for tabs 0, 1 and 4. The tab 1 branch asks for details of the selected
	 * achievement row through request 92, with the row's id and the viewed user id.
	 */
	public final void onSelectGift() {
		int sel = tabs.getSelectedIndex();
		if (sel == 0) {

			// Edit info
			handleTap();

		} else if (sel == 1) {

			// Request details of the selected achievement
			int idx = achievementList.getSelectedIndex();
			if (idx != -1) {
				App.request(this, 92, true, new Object[] {
						new Integer(((FriendItem) friendList.elementAt(idx)).getId()), new Integer(userId) });

			}
		} else if (sel == 4) {

			// Invite tab
			handleInvite();
		}
	}

	/**
	 * Only the owner with unsaved edits gets the save prompt, dialog 5. In every other case the
	 * screen goes back normally.
	 */
	public final void onBack() {
		if (ownProfile && infoForm.isDirty()) {
			App.showDialog(5, "Bạn có muốn lưu thông tin?", this);
		} else {
			super.onBack();
		}
	}

	/**
	 * After key ids 0 and 1, with no popup open, the commands are rebuilt so the soft-key labels
	 * follow the newly focused item.
	 */
	public final void onKeyAction(int id) {
		super.onKeyAction(id);

		if (!hasPopup()) {
			switch (id) {
				case 0 :
				case 1 :
					// Reset command by item
					updateCommands();
					App.redraw();
					break;
			}
		}
	}

	/**
	 * Only the gift and avatar tabs get an option menu. The other tabs clear it, so a stale menu
	 * from a previous tab cannot open.
	 */
	public final void onTabChange(int id) {
		switch (id) {
			case 0 :
				optionMenu = null;
				break;
			case 1 :
				optionMenu = null;
				break;
			case 2 :
				optionMenu = photoMenu;
				break;
			case 3 :
				optionMenu = avatarMenu;
				break;
			case 4 :
				optionMenu = null;
				break;
		}
		updateCommands();
		App.redraw();
	}

	/**
	 * Validates the account form in a fixed order and stops at the first failure with a dialog;
	 * only a fully valid form sends request 19. The password is optional: an empty one skips all
	 * three password checks. For example, "abc" fails the 4-character minimum, "abcd" with an
	 * empty confirmation asks for the retype, and "abcd" against "abce" reports a mismatch.
	 */
	public final void saveProfile() {

		// Obtain field values
		String phone = phoneInput.getText();
		phone = phone.trim();
		String nick = "";
		// nickInput exists only when the nick is editable, so otherwise an empty nick is sent.
		if (nickInput != null) {
			nick = nickInput.getText();
			nick = nick.trim();
		}
		String pass = passwordInput.getText();
		String passConf = passwordConfirmInput.getText();


		// Check if valid
		if (App.user.nickEditable && !GeometryUtil.isValidNick(nick)) {
			App.showDialog(-1, "Tên đăng nhập không hợp lệ, phải có độ dài từ 4 đến 20 ký tự, không chứa ký tự đặc biệt.",
					this);
			return;
		}
		// The phone is optional: an empty value passes, and only a non-empty one is
		// format-checked.
		if (phone.length() > 0 && !GeometryUtil.isValidPhone(phone)) {
			App.showDialog(-1, "Số điện thoại không hợp lệ", this);
			return;
		}

		if (!GeometryUtil.isValidDate(birthDayInput.getText(), birthMonthInput.getText(), birthYearInput.getText())) {
			App.showDialog(-1, "Ngày sinh không hợp lệ", this);
			return;
		}

		if (pass.length() > 0 && pass.length() < 4) {
			App.showDialog(-1, "Vui lòng nhập mật khẩu có ít nhất 4 ký tự", this);
			return;
		}

		if (pass.length() > 0 && passConf.length() == 0) {
			App.showDialog(-1, "Vui lòng nhập lại mật khẩu", this);
			return;
		}

		if (pass.length() > 0 && !pass.equals(passConf)) {
			App.showDialog(-1, "Mật khẩu nhập lại không trùng", this);
			return;
		}

		// Op for backend
		int sex = sexChoice.getSelectedValue();
		// Each birth part defaults to -1 when its text does not parse. An empty day field sends
		// -1, the same value populate treats as unset.
		Integer day, month, year;
		day = new Integer(-1);
		try {
			day = Integer.valueOf(birthDayInput.getText());
		} catch (Exception ex) {
		}
		month = new Integer(-1);
		try {
			month = Integer.valueOf(birthMonthInput.getText());
		} catch (Exception ex) {
		}
		year = new Integer(-1);
		try {
			year = Integer.valueOf(birthYearInput.getText());
		} catch (Exception ex) {
		}
		// Argument order: nick, normalized status, sex value, phone, name, day, month, year,
		// email, address, intro, then the password. Every text is trimmed except the password.
		App.request(this, 19, true, new Object[] { nick,
				GeometryUtil.normalize(statusInput.getText().trim()), new Integer(sex), phone,
				nameInput.getText().trim(), day, month, year,
				emailInput.getText().trim(), addressInput.getText().trim(), introInput.getText().trim(),
				passwordInput.getText() });

		// Clear dirty
		infoForm.clearDirty();
	}

	/**
	 * Sets soft-key labels from the tab and, on the two form tabs, from the focused item's type. A
	 * popup defers to the base implementation.
	 */
	public final void updateCommands() {
		if (!hasPopup()) {

			// Check by tab
			int sel = tabs.getSelectedIndex();
			if (sel == 0 || sel == 4) {

				// Check focused item
				Focusable item = ((Form) tabs.getSelectedContent()).getFocused();
				if (item instanceof InputField || item instanceof TextBox || item instanceof ChoiceField) {
					setCommands(1, 1, "Sửa", "Trở về");
				} else if (item instanceof Button) {
					setCommands(1, 1, "Chọn", "Trở về");
				} else if (item instanceof ImageItem) {
					setCommands(1, 1, "Xem ảnh", "Trở về");
				} else if (item instanceof LinkItem) {
					setCommands(1, 1, "Vị trí", "Trở về");
				} else {
					// Items with no action get -1 and an empty label in the first command slot.
					setCommands(-1, 1, "", "Trở về");
				}
			} else if (sel == 1) {
				setCommands(1, 1, "Vị trí", "Trở về");
			} else if (sel == 2) {
				setThreeCommands(1, 1, 1, "Menu", "Trở về", "Xem");
			} else if (sel == 3) {
				setThreeCommands(1, 1, 1, "Menu", "Trở về", "Xem");
			}
		} else {
			super.updateCommands();
		}
	}

	/**
	 * The ids here are option menu item ids: tab 2 uses photoMenu's 1 to 3, tab 3 uses
	 * avatarMenu's 1 to 4. Each branch first clears optionsShown.
	 */
	public final void onCommand(int id) {
		int sel = tabs.getSelectedIndex();
		if (sel == 2) {
			if (id == 1) {

				// Buy or give a gift
				optionsShown = false;
				Navigator nav = Navigator.getInstance();
				// Target user -1 on the own profile and the viewed user otherwise, matching the
				// label onShow gives item 1.
				if (ownProfile) {
					nav.setTargetUser(-1);
				} else {
					nav.setTargetUser(userId);
				}
				nav.setListener(this);
				nav.setCategory(1);
				App.request(this, 5, true, null);
			} else if (id == 2) {

				// Load more
				optionsShown = false;
				App.request(this, 95, true, new Object[] { new Integer(userId),
						new Integer(giftCount + 1) });
			} else if (id == 3) {

				// Delete gift
				optionsShown = false;
				int idx = giftView.getSelectedIndex();
				if (idx != -1) {

					// Send to remote
					App.request(this, 97, true,
							new Object[] { new Integer(((GiftItem) giftList.elementAt(idx)).getId()) });
				} else {
					App.showDialog(-1, "Không có quà tặng nào", this);
				}
			}
		} else if (sel == 3) {
			if (id == 1) {

				// Use as avatar
				optionsShown = false;
				// The ownership check repeats onShow's disabling of these items, so a command that
				// still arrives does nothing on another user's profile.
				if (ownProfile) {
					int idx = avatarView.getSelectedIndex();
					if (idx != -1) {
						App.request(this, 20, true, new Object[] { new Integer(((AvatarItem) avatarList.elementAt(idx)).getId()) });
					} else {
						App.showDialog(-1, "Không có ảnh đại diện nào", this);
					}
				}

			} else if (id == 2) {

				// Buy more
				optionsShown = false;
				if (ownProfile) {
					Navigator nav = Navigator.getInstance();
					nav.setTargetUser(-1);
					nav.setListener(this);
					nav.setCategory(2);
					App.request(this, 5, true, null);
				}

			} else if (id == 3) {

				// Load more
				optionsShown = false;
				App.request(this, 96, true, new Object[] { new Integer(userId),
						new Integer(avatarCount + 1) });
			} else if (id == 4) {

				// Delete avatar
				optionsShown = false;
				int idx = avatarView.getSelectedIndex();
				if (idx != -1) {

					// Send to remote
					App.request(this, 98, true, new Object[] { new Integer(((AvatarItem) avatarList.elementAt(idx)).getId()) });
					return;
				} else {
					App.showDialog(-1, "Không có ảnh đại diện nào", this);
				}
			}
		}
	}

	/**
	 * Rebuilds the account and invite forms for the viewed user, then fills them. The owner's
	 * layout is placed at fixed offsets from avBgY. Another user's layout is made of read-only
	 * items that stay hidden until a non-empty value shows them, stacked with the running cursor
	 * curY.
	 */
	public final void populate(int id, String nick, String status, int sx, int phid, int level, int pt, int bns, int money, int gld,
			String fn, int bd, int bm, int by, String ph, String email, String address, String intro, int caps, int like, int dislk) {
		userId = id;
		// This id comparison alone decides the layout and the ownProfile flag.
		if (App.user.id == id) {
			ownProfile = true;

			// Max width for input fields
			int maxFieldWidth, avBgY;
			// Input width is the screen width minus 20, capped at 200: a 240-pixel screen gives
			// 200, a 176-pixel one 156.
			maxFieldWidth = screenWidth() - 20;
			if (maxFieldWidth > 200) {
				maxFieldWidth = 200;
			}
			// avBgY shifts everything below the avatar down by how far sideMargin exceeds 48: 64
			// gives 16, anything under 48 gives 0.
			if (SocialMenus.sideMargin < 48) {
				avBgY = 0;
			} else {
				avBgY = SocialMenus.sideMargin - 48;
			}

			// Add form items
			infoForm.removeAll();
			infoForm.setPosition(0, 22);

			// Init and add item
			avatarImage = new ImageItem(SocialMenus.sideMargin, SocialMenus.sideMargin, null);
			avatarImage.setName("ic_photo");
			avatarImage.setPosition(8, 4);
			infoForm.add(avatarImage);

			// Init and add item
			statusLabel = new Label("Bạn đang nghĩ gì?", App.font);
			statusLabel.setPosition(8 + SocialMenus.sideMargin + 3, 3);
			infoForm.add(statusLabel);

			// Init and add item
			int w = screenWidth() - 8 - SocialMenus.sideMargin - 8;
			if (w > 200) {
				w = 200;
			}
			statusInput = new TextBox(w, 32, App.inputFont);
			statusInput.setHighlight(true);
			statusInput.setMaxLength(100);
			statusInput.setPosition(8 + SocialMenus.sideMargin + 3, 20);
			infoForm.add(statusInput);

			// Init and add button item
			avatarButton = new Button(90, 22);
			avatarButton.setName("bt_avatar");
			avatarButton.setText("Thay ảnh");
			avatarButton.setPosition(8, avBgY + 57);
			infoForm.add(avatarButton);

			// Init and add item
			nickLabel = new Label("Nick:", App.font);
			nickLabel.setPosition(8, avBgY + 83);
			infoForm.add(nickLabel);

			// Init and add item
			if (App.user.nickEditable) {
				nickInput = new InputField(90, 18, App.inputFont);
				nickInput.setMaxLength(20);
				nickInput.setPosition(40, avBgY + 83);
				nickInput.setText(App.user.nick);
				infoForm.add(nickInput);
			} else {
				nickValue = new Label("", App.font);
				nickValue.setPosition(40, avBgY + 83);
				infoForm.add(nickValue);
			}

			// Init and add item
			genderLabel = new Label("Giới tính", App.font);
			genderLabel.setPosition(8, avBgY + 108);
			infoForm.add(genderLabel);

			// Init and add sex option
			sexChoice = new ChoiceField(45, 18);
			sexChoice.setName("sp_sex");
			sexChoice.setPosition(58, avBgY + 108);
			// Option values -1, 0 and 1 sit at indices 0, 1 and 2. That lets setSelectedIndex(sx +
			// 1) later map sx = -1 to 0 and sx = 1 to 2.
			sexChoice.removeAll();
			sexChoice.addOption(-1, "");
			sexChoice.addOption(0, "Nam");
			sexChoice.addOption(1, "Nữ");
			sexChoice.setSelectedIndex(0);
			infoForm.add(sexChoice);

			// Init and add icon
			likeIcon = new ImageItem(24, 16, App.likeImage);
			likeIcon.setPosition(8, avBgY + 133);
			likeIcon.setName("like");
			infoForm.add(likeIcon);

			// Init like counter
			likeCountLabel = new Label("", App.font, true);
			likeCountLabel.setPosition(36, avBgY + 133);
			infoForm.add(likeCountLabel);

			// Init and add icon
			dislikeIcon = new ImageItem(24, 16, App.dislikeImage);
			dislikeIcon.setPosition(8, avBgY + 158);
			dislikeIcon.setName("dlik");
			infoForm.add(dislikeIcon);

			// Init dislike counter
			dislikeCountLabel = new Label("", App.font, true);
			dislikeCountLabel.setPosition(36, avBgY + 158);
			infoForm.add(dislikeCountLabel);

			// Init and add item
			phoneLabel = new Label("Điện thoại:", App.font);
			phoneLabel.setPosition(8, avBgY + 183);
			infoForm.add(phoneLabel);

			// Init and add item
			phoneInput = new InputField(90, 18, App.inputFont);
			phoneInput.setMaxLength(15);
			// Constraint 3 equals MIDP's TextField.PHONENUMBER; the birth fields below use 2,
			// TextField.NUMERIC.
			phoneInput.setConstraints(3);
			phoneInput.setPosition(8, avBgY + 203);
			infoForm.add(phoneInput);

			// Init and add item
			rateLink = new LinkItem("", App.font);
			rateLink.setName("fl_rate");
			rateLink.setPosition(8, avBgY + 228);
			infoForm.add(rateLink);

			// Init and add item
			coinIcon = new ImageItem(24, 16, null);
			// The coin icon is left out of focus traversal, and its x is fixed later from
			// rateLink's width.
			coinIcon.setAnchor(-1, -1);
			coinIcon.setPosition(8, avBgY + 228);
			coinIcon.setFocusable(false);
			infoForm.add(coinIcon);
			bonusLabel = new Label("", App.font, true);
			bonusLabel.setPosition(8, avBgY + 228);
			infoForm.add(bonusLabel);

			// Init and add item
			moneyLink = new LinkItem("", App.font);
			moneyLink.setName("fl_bal");
			moneyLink.setPosition(8, avBgY + 253);
			infoForm.add(moneyLink);

			// Init and add but
			encashButton = new Button(90, 22);
			encashButton.setName("bt_encash");
			encashButton.setText("Nạp tiền");
			encashButton.setPosition(8, avBgY + 275);
			infoForm.add(encashButton);

			// Init and add item
			nameLabel = new Label("Họ tên:", App.font);
			nameLabel.setPosition(8, avBgY + 303);
			infoForm.add(nameLabel);

			// Init and add item
			nameInput = new InputField(90, 18, App.inputFont);
			nameInput.setMaxLength(50);
			nameInput.setPosition(8, avBgY + 323);
			infoForm.add(nameInput);

			// Init and add item
			birthLabel = new Label("Ngày sinh (dd/mm/yy):", App.font);
			birthLabel.setPosition(8, avBgY + 348);
			infoForm.add(birthLabel);

			// Init and add item
			birthDayInput = new InputField(25, 18, App.inputFont);
			birthDayInput.setMaxLength(2);
			birthDayInput.setConstraints(2);
			birthDayInput.setPosition(8, avBgY + 368);
			infoForm.add(birthDayInput);

			// Init and add item
			birthMonthInput = new InputField(26, 18, App.inputFont);
			birthMonthInput.setMaxLength(2);
			birthMonthInput.setConstraints(2);
			birthMonthInput.setPosition(44, avBgY + 368);
			infoForm.add(birthMonthInput);

			// Init and add item
			birthYearInput = new InputField(26, 18, App.inputFont);
			// The year holds two digits, matching the two-digit year read back in saveProfile.
			birthYearInput.setMaxLength(2);
			birthYearInput.setConstraints(2);
			birthYearInput.setPosition(80, avBgY + 368);
			infoForm.add(birthYearInput);

			// Init and add item
			emailLabel = new Label("Email:", App.font);
			emailLabel.setPosition(8, avBgY + 393);
			infoForm.add(emailLabel);

			// Init and add item
			emailInput = new InputField(90, 18, App.inputFont);
			emailInput.setMaxLength(100);
			emailInput.setPosition(8, avBgY + 413);
			infoForm.add(emailInput);

			// Init and add item
			addressLabel = new Label("Địa chỉ:", App.font);
			addressLabel.setPosition(8, avBgY + 438);
			infoForm.add(addressLabel);

			// Init and add item
			addressInput = new TextBox(maxFieldWidth, 32, App.inputFont);
			addressInput.setMaxLength(100);
			addressInput.setPosition(8, avBgY + 458);
			infoForm.add(addressInput);

			// Init and add item
			introLabel = new Label("Giới thiệu bản thân:", App.font);
			introLabel.setPosition(8, avBgY + 497);
			infoForm.add(introLabel);

			// Init and add item
			introInput = new TextBox(maxFieldWidth, 32, App.inputFont);
			introInput.setMaxLength(100);
			introInput.setPosition(8, avBgY + 517);
			infoForm.add(introInput);

			// Init and add item
			passwordLabel = new Label("M.khẩu:", App.font);
			passwordLabel.setPosition(8, avBgY + 555);
			infoForm.add(passwordLabel);

			// Init and add item
			passwordInput = new InputField(90, 18, App.inputFont);
			passwordInput.setConstraints(TextField.PASSWORD);
			passwordInput.setMaxLength(50);
			passwordInput.setPosition(8, avBgY + 575);
			infoForm.add(passwordInput);

			// Init and add item
			passwordConfirmLabel = new Label("Nhập lại mật khẩu:", App.font);
			passwordConfirmLabel.setPosition(8, avBgY + 600);
			infoForm.add(passwordConfirmLabel);

			// Init and add item
			passwordConfirmInput = new InputField(90, 18, App.inputFont);
			passwordConfirmInput.setConstraints(TextField.PASSWORD);
			passwordConfirmInput.setMaxLength(50);
			passwordConfirmInput.setPosition(8, avBgY + 620);
			infoForm.add(passwordConfirmInput);

			// Init and add but
			saveButton = new Button(90, 22);
			saveButton.setName("bt_save");
			saveButton.setText("Lưu");
			saveButton.setPosition(8, avBgY + 645);
			infoForm.add(saveButton);
			// 667 is the save button's y of 645 plus its height of 22, so the form scrolls exactly
			// to the button's bottom.
			infoForm.setContentHeight(667 + avBgY);

			// Invite tab
			inviteForm.removeAll();
			inviteForm.setPosition(0, 22);

			// The invite tab is built the same way for both owners and visitors.
			inviteText = new TextArea(screenWidth(), 80, 20, App.font);
			inviteText.setText("Mời bạn bè tham gia chơi BigOne để nhận tiền thưởng. Nhập số điện thoại của người muốn mời và nhấn Gửi.");
			inviteText.setPosition(2, 2);
			inviteForm.add(inviteText);

			invitePhoneInput = new InputField(90, 18, App.inputFont);
			invitePhoneInput.setMaxLength(15);
			invitePhoneInput.setConstraints(3);
			// The phone input sits 4 pixels below the wrapped text, and the button 25 below that.
			// The content height adds the button's 22-pixel height.
			invitePhoneInput.setPosition(4, 4 + inviteText.getContentHeight());
			invitePhoneInput.setText(App.user.phone);
			inviteForm.add(invitePhoneInput);

			inviteButton = new Button(90, 22);
			inviteButton.setName("bt_invite");
			inviteButton.setText("Gửi");
			inviteButton.setPosition(4, 4 + inviteText.getContentHeight() + 25);
			inviteForm.add(inviteButton);
			inviteForm.setContentHeight(4 + inviteText.getContentHeight() + 25 + 22);
			inviteForm.refresh();
			// Index 1 is the phone input, the second item added, so focus starts on it instead of
			// the text.
			inviteForm.setFocusIndex(1);
		} else {
			// Visitor layout: only y positions that don't depend on content are set here; the rest
			// follow curY further down.
			ownProfile = false;

			// Width for max
			int maxWidth;
			maxWidth = screenWidth();

			// Read-only items; positions are set below
			infoForm.removeAll();
			infoForm.setPosition(0, 23);

			// Init and add item
			avatarImage = new ImageItem(SocialMenus.sideMargin, SocialMenus.sideMargin, null);
			avatarImage.setName("ic_photo");
			avatarImage.setPosition(8, 4);
			infoForm.add(avatarImage);

			// Init and add item
			nickValue = new Label("", App.font);
			nickValue.setPosition(8 + SocialMenus.sideMargin + 3, 4);
			infoForm.add(nickValue);

			// Init and add item
			genderLabel = new Label("", App.font);
			infoForm.add(genderLabel);

			// Init and add icon
			likeIcon = new ImageItem(24, 16, App.likeImage);
			likeIcon.setName("like");
			infoForm.add(likeIcon);

			// Init like counter
			likeCountLabel = new Label("", App.font, true);
			infoForm.add(likeCountLabel);

			// Init and add icon
			dislikeIcon = new ImageItem(24, 16, App.dislikeImage);
			dislikeIcon.setName("dlik");
			infoForm.add(dislikeIcon);

			// Init dislike counter
			dislikeCountLabel = new Label("", App.font, true);
			infoForm.add(dislikeCountLabel);

			// Init and add item
			phoneLabel = new Label("Điện thoại:", App.font);
			// Optional fields start hidden and are shown only when their value is non-empty.
			phoneLabel.setVisible(false);
			infoForm.add(phoneLabel);

			// Init and add item
			phoneValue = new Label("", App.font);
			phoneValue.setVisible(false);
			infoForm.add(phoneValue);

			// Init and add item
			rateLink = new LinkItem("", App.font);
			rateLink.setName("fl_rate");
			infoForm.add(rateLink);

			// Init and add item
			coinIcon = new ImageItem(24, 16, null);
			coinIcon.setAnchor(-1, -1);
			coinIcon.setFocusable(false);
			infoForm.add(coinIcon);
			bonusLabel = new Label("", App.font, true);
			infoForm.add(bonusLabel);

			// Init and add item
			moneyLink = new LinkItem("", App.font);
			moneyLink.setName("fl_bal");
			infoForm.add(moneyLink);

			// Init and add item
			nameLabel = new Label("Họ tên:", App.font);
			nameLabel.setVisible(false);
			infoForm.add(nameLabel);

			// Init and add item
			nameValue = new Label("", App.font);
			nameValue.setVisible(false);
			infoForm.add(nameValue);

			// Init and add item
			birthLabel = new Label("", App.font);
			birthLabel.setVisible(false);
			infoForm.add(birthLabel);

			// Init and add item
			emailLabel = new Label("Email:", App.font);
			emailLabel.setVisible(false);
			infoForm.add(emailLabel);

			// Init and add item
			emailValue = new Label("", App.font);
			emailValue.setVisible(false);
			infoForm.add(emailValue);

			// Init and add item
			addressLabel = new Label("Địa chỉ:", App.font);
			addressLabel.setVisible(false);
			infoForm.add(addressLabel);

			// Init and add item
			introArea = new TextArea(maxWidth - 6, 20, 20, App.font);
			introArea.setVisible(false);
			infoForm.add(introArea);

			// Init and add item
			introLabel = new Label("Giới thiệu bản thân:", App.font);
			introLabel.setVisible(false);
			infoForm.add(introLabel);

			// Init and add item
			introValue = new TextArea(maxWidth - 6, 20, 20, App.font);
			introValue.setVisible(false);
			infoForm.add(introValue);
			
			// Invite tab
			inviteForm.removeAll();
			inviteForm.setPosition(0, 23);

			inviteText = new TextArea(screenWidth(), 80, 20, App.font);
			inviteText.setText("Mời bạn bè tham gia chơi BigOne để nhận tiền thưởng. Nhập số điện thoại của người muốn mời và nhấn Gửi.");
			inviteText.setPosition(2, 2);
			inviteForm.add(inviteText);
			
			invitePhoneInput = new InputField(90, 18, App.inputFont);
			invitePhoneInput.setMaxLength(15);
			invitePhoneInput.setConstraints(3);
			invitePhoneInput.setPosition(4, 4 + inviteText.getContentHeight());
			invitePhoneInput.setText(App.user.phone);
			inviteForm.add(invitePhoneInput);

			inviteButton = new Button(90, 22);
			inviteButton.setName("bt_invite");
			inviteButton.setText("Gửi");
			inviteButton.setPosition(4, 4 + inviteText.getContentHeight() + 25);
			inviteForm.add(inviteButton);
			inviteForm.setContentHeight(4 + inviteText.getContentHeight() + 25 + 22);
			inviteForm.refresh();
			inviteForm.setFocusIndex(1);
		}

		// Own profile shows the nick in the input when caps is 1
		if (ownProfile) {
			// caps 1 puts the nick into nickInput; any other value goes to the nickValue label.
			if (caps == 1) {
				nickInput.setText(nick);
			} else {
				nickValue.setText(nick);
			}
		} else {
			nickValue.setText(nick);
		}

		// Avatar ID
		photoId = phid;

		// Update field
		if (ownProfile) {
			statusInput.setText(status);
		}

		// Show sex
		String sexStr = "Giới tính: ";
		if (sx == -1) {
			sexStr += "Không nêu";
		} else if (sx == 0) {
			sexStr += "Nam";
		} else {
			sexStr += "Nữ";
		}

		// Vertical layout cursor
		int curY = 60 + (SocialMenus.sideMargin < 0 ? 0 : (SocialMenus.sideMargin - 48));

		// Show sex
		if (ownProfile) {
			sexChoice.setSelectedIndex(sx + 1);
		} else {
			genderLabel.setText(sexStr);
			genderLabel.setPosition(8, curY);
		}

		// Show like / dislike count
		likeCountLabel.setText(like + "");
		dislikeCountLabel.setText(dislk + "");
		if (!ownProfile) {
			likeIcon.setPosition(8, curY + 25);
			likeCountLabel.setPosition(36, curY + 25);
			dislikeIcon.setPosition(8, curY + 50);
			dislikeCountLabel.setPosition(36, curY + 50);
		}
		// Advances past the like and dislike rows. curY positions items only in the visitor
		// layout.
		curY += 50;

		// Profile info
		if (ownProfile) {
			phoneInput.setText(ph);
		} else {
			// Each shown field puts its label at curY + 25 and its value at curY + 45, indented to
			// x 11, then advances 45. For example, curY 110 gives 135 and 155 and leaves curY at
			// 155.
			if (ph.length() > 0) {
				phoneLabel.setVisible(true);
				phoneLabel.setPosition(8, curY + 25);
				phoneValue.setText(ph);
				phoneValue.setVisible(true);
				phoneValue.setPosition(11, curY + 45);
				phoneValue.updateSize();
				curY += 45;
			}
		}
		rateLink.setText(new StringBuffer().append("Điểm: ").append(pt).toString());
		// Cuts the 24x16 frame for this level from the icon strip at x 24 * (level - 1): level 1
		// gives 0, level 3 gives 48. A region outside the strip makes createImage throw
		// IllegalArgumentException.
		coinIcon.setImage(Image.createImage(App.levelIcons, 24 * (level - 1), 0, 24, 16, Sprite.TRANS_NONE));
		bonusLabel.setText("(+" + bns + "%" + ")");
		StringBuffer bal = new StringBuffer();
		bal.append("Tiền: ");
		bal.append(money + "$, " + gld + "G");
		// Keeps the signed-in user's cached money in step with the server value.
		if (ownProfile) App.user.money = money;
		moneyLink.setText(bal.toString());
		if (!ownProfile) {
			rateLink.setPosition(8, curY + 25);
			moneyLink.setPosition(8, curY + 50);
			curY += 50;
		}

		// The icon and bonus label go right after rateLink's text on its row, so they must be
		// placed after rateLink's text and position are final.
		coinIcon.setPosition(rateLink.getX() + rateLink.getWidth(), rateLink.getY());
		bonusLabel.setPosition(rateLink.getX() + rateLink.getWidth() + coinIcon.getWidth(), rateLink.getY());

		if (ownProfile) {
			nameInput.setText(fn);
		} else {
			if (fn.length() > 0) {
				nameLabel.setVisible(true);
				nameLabel.setPosition(8, curY + 25);
				nameValue.setText(fn);
				nameValue.setVisible(true);
				nameValue.setPosition(11, curY + 45);
				nameValue.updateSize();
				curY += 45;
			}
		}

		if (ownProfile) {
			String bds = "";
			// -1 marks an unset part and leaves that field empty.
			if (bd != -1) {
				bds = bd + "";
			}
			birthDayInput.setText(bds);
			bds = "";
			if (bm != -1) {
				bds = bm + "";
			}
			birthMonthInput.setText(bds);
			bds = "";
			if (by != -1) {
				bds = by + "";
			}
			birthYearInput.setText(bds);
		} else {
			if (bd != -1 && bm != -1 && by != -1) {
				// Shown only when all three parts are set, with "19" before the two-digit year: 5,
				// 7, 90 shows "5-7-1990".
				birthLabel.setText("Ngày sinh: " + bd + "-" + bm + "-19" + by);
				birthLabel.setVisible(true);
				birthLabel.setPosition(8, curY + 25);
				birthLabel.updateSize();
				curY += 25;
			}
		}

		if (ownProfile) {
			emailInput.setText(email);
		} else {
			if (email.length() > 0) {
				emailLabel.setVisible(true);
				emailLabel.setPosition(8, curY + 25);
				emailValue.setText(email);
				emailValue.setVisible(true);
				emailValue.setPosition(11, curY + 45);
				emailValue.updateSize();
				curY += 45;
			}
		}

		if (ownProfile) {
			addressInput.setText(address);
		} else {
			if (address.length() > 0) {
				addressLabel.setVisible(true);
				addressLabel.setPosition(8, curY + 25);
				introArea.setText(address);
				introArea.setVisible(true);
				introArea.setPosition(8, curY + 42);
				// The address area grows with its wrapped text, so the cursor advances by its
				// measured text height.
				curY += 42 + introArea.getTextHeight();
			}
		}

		if (ownProfile) {
			introInput.setText(intro);
		} else {
			if (intro.length() > 0) {
				introLabel.setVisible(true);
				introLabel.setPosition(8, curY + 12);
				introValue.setText(intro);
				introValue.setVisible(true);
				introValue.setPosition(8, curY + 29);
				curY += 29 + introValue.getTextHeight();
			}
		}
		// The owner's layout already has a fixed content height, so only the visitor layout uses
		// curY.
		if (!ownProfile) {
			infoForm.setContentHeight(curY);
		}
		infoForm.refresh();
		// Refresh runs before the first item is focused.
		infoForm.setFocusIndex(0);
	}

	/**
	 * Replaces friendList's contents with the array; an empty array gives an empty list. The same
	 * vector is then set on the achievement view.
	 */
	public final void setFriends(FriendItem[] list) {
		friendList.removeAllElements();
		int count = list.length;
		for (int i = 0; i < count; i++) {
			friendList.addElement(list[i]);
		}

		// Re-add
		achievementList.setItems(friendList);
		achievementList.setPosition(0, 22);
		achievementList.refresh();
	}

	/**
	 * Stores the server total separately from the page of items, replaces the list and selects the
	 * first row.
	 */
	public final void setGifts(int total, GiftItem[] list) {
		giftCount = total;
		giftList.removeAllElements();
		int count = list.length;
		for (int i = 0; i < count; i++) {
			giftList.addElement(list[i]);
		}

		// Re-add
		giftView.setItems(giftList);
		giftView.setPosition(0, 22);
		giftView.refresh();
		giftView.setSelectedIndex(0);
	}

	/**
	 * Same flow as setGifts: stores the total, replaces the list and selects the first row.
	 */
	public final void setAvatars(int total, AvatarItem[] list) {
		avatarCount = total;
		avatarList.removeAllElements();
		int count = list.length;
		for (int i = 0; i < count; i++) {
			avatarList.addElement(list[i]);
		}

		// Re-add
		avatarView.setItems(avatarList);
		avatarView.setPosition(0, 22);
		avatarView.refresh();
		avatarView.setSelectedIndex(0);
	}

	/**
	 * Any return from a child screen puts the tab bar back on the account tab.
	 */
	public final void onReturn(int id) {
		tabs.setSelectedIndex(0);
	}

	/**
	 * Uploads a new photo. Id 22 carries the captured bytes, and id 32 a file path. Both first set
	 * the upload size to maxTextLength + payload size + 5, then send request 59 with a byte 0 and
	 * the length, then the payload. Camera bytes are written straight to the connection and
	 * followed by signal 2.
	 */
	public final void onResult(int id, Object obj) {
		if (id == 22) {

			// Upload captured photo
			showProgress();

			// Get file body
			byte[] data = (byte[]) obj;

			// Send via network
			Network.getInstance().setUploadSize(SocialMenus.maxTextLength + data.length + 5);
			App.request(this, 59, false, new Object[] { new Byte((byte) 0),
					new Integer(data.length) });
			App.connection.write(data);
			App.signal(this, 2);
		}
		if (id == 32) {

			// Get file body
			String path = (String) obj;
			FileConnection c = null;
			InputStream is = null;
			try {
				c = (FileConnection) Connector.open(path, 1);

				// The long file size is narrowed to int for the request and the upload.
				int size = (int) c.fileSize();

				// Send via network
				Network.getInstance().setUploadSize(SocialMenus.maxTextLength + size + 5);
				App.request(this, 59, false, new Object[] { new Byte((byte) 0),
						new Integer(size) });
				is = c.openInputStream();
				Network.getInstance();
				Network.upload(is, size);
				// Both the success path and the IOException path close the stream and the file.
				is.close();
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed read or upload still closes the stream and the file.
				try {
					if (is != null) is.close();
					if (c != null) c.close();
				} catch (IOException ce) {
				}
			}
		}
	}

	/**
	 * Drops the avatar image and every gift and avatar thumbnail, then asks for garbage
	 * collection. While photoId is not -1, paint reloads the avatar from the cache.
	 */
	public final void releaseImages() {
		avatarImage.setImage((Image) null);
		int count = giftList.size();
		for (int i = 0; i < count; i++) {
			GiftItem item = (GiftItem) giftList.elementAt(i);
			item.releaseImage();
		}
		count = avatarList.size();
		for (int i = 0; i < count; i++) {
			AvatarItem item = (AvatarItem) avatarList.elementAt(i);
			item.releaseImage();
		}

		// Immediate GC
		System.gc();
	}

	public static void cinitclone() {
	}

	/**
	 * Same effect as resetInstance.
	 */
	public static void clears() {
		// Set to null
		instance = null;
	}

	/**
	 * Only the viewed user id is saved as state.
	 */
	public final Object[] getState() {
		// Get id
		return new Object[] { new Integer(userId) };
	}

	/**
	 * Re-enables SocialMenus, moves the shared instance back to the account tab, then sends
	 * request 18 with the picked data.
	 */
	public final void onAvatarPicked(Object[] o) {
		SocialMenus.enabled = true;
		ProfileScreen profile = getInstance();
		profile.onReturn(0);
		App.request(this, 18, true, o);
	}

	/**
	 * Increments the like or dislike label in place. Text that doesn't parse counts as 0, so "7"
	 * becomes "8" and "" becomes "1".
	 */
	public final void bumpCounter(boolean isDislike) {
		if (!isDislike) {
			String sval = likeCountLabel.getText();
			int ival;
			try {
				ival = Integer.parseInt(sval);
			} catch (Exception e) {
				ival = 0;
			}
			likeCountLabel.setText("" + (ival + 1));
		} else {
			String sval = dislikeCountLabel.getText();
			int ival;
			try {
				ival = Integer.parseInt(sval);
			} catch (Exception e) {
				ival = 0;
			}
			dislikeCountLabel.setText("" + (ival + 1));
		}
	}
}

/*
 * Shows one photo as a singleton screen, optionally paged through a PhotoList with left/right keys
 * or taps in the header, plus a command menu whose entries are enabled from the flags given to
 * open. open (or restoreState) calls init, which resets paging, menu and title. paint then lazily
 * fetches the photo from ImageCache whenever image is null. Paging clears image and replaces
 * source, so the next paint loads the new id. runCommand turns menu choices into Game.sendRequest
 * calls or the text-input path that ends in savePhoto; onSelect opens ZoomScreen.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.ChatScreen;
import vn.com.garvador.bigone2.Display;
import vn.com.garvador.bigone2.Game;

public final class ImageViewer extends Display {
	private static ImageViewer instance;

	/**
	 * Doubles as the loaded flag: null makes paint fetch the photo again, and changePage and
	 * onSelect do nothing until it is set.
	 */
	private Image image = null;
	/**
	 * Cache entry read by paint for the badges, by runCommand for the like count and by savePhoto
	 * for the raw bytes.
	 */
	public Draw photo = null;
	private int ownerId;
	private GameController source;
	private PhotoList pageInfo;
	/**
	 * pageIndex and pageCount stay -1 when no PhotoList is given, which hides both header arrows
	 * in paint.
	 */
	private int pageIndex;
	private int pageCount;

	private MenuList menu;
	private byte avatarFlag = 0;

	private byte commentFlag = 0;
	private byte likeFlag = 0;

	static {
		Static.regClass(30);
		initStatics();
	}

	public ImageViewer() {
		screenId = 28;
		inputField = new InputField(getWidth() - 6, 17, Game.editFont);
		inputField.setCanvas(Game.canvas);
		inputField.setMaxLength(100);
		menu = new MenuList(Game.font, 5, Game.canvas);
		menu.addItem(0, "", false);
		menu.addItem(1, "Th\u00edch", false);
		menu.addItem(2, "Ch\u1ecdn l\u00e0m avatar", false);
		menu.addItem(3, "", false);
		menu.addItem(4, "", false);
		menu.addItem(5, "", false);
		menu.layout();
	}

	private void init(int ownerId, GameController source, int itemId,
			PhotoList pageInfo, byte avatarFlag, byte commentFlag, byte likeFlag) {
		this.ownerId = ownerId;
		this.source = source;
		this.itemId = itemId;
		this.pageInfo = pageInfo;
		this.pageIndex = -1;
		this.pageCount = -1;
		this.avatarFlag = avatarFlag;
		this.commentFlag = commentFlag;
		this.likeFlag = likeFlag;
		menu.setItemEnabled(0, commentFlag == 1);
		menu.setItemEnabled(1, likeFlag == 1);
		menu.setItemEnabled(2, avatarFlag == 1);
		// Item 3 is enabled only for a photo owned by another user with a real owner id.
		menu.setItemEnabled(3, ownerId != Game.user.id & ownerId != Game.NO_ID);
		// Saving needs both a storage location (memory card or photos directory) and a page list
		// that belongs to an album.
		boolean hasPages = pageInfo != null && pageInfo.albumId != Game.NO_ID;
		menu.setItemEnabled(4, (app.battleship.Display.photosDir != null | app.battleship.Display.memoryCardPath != null)
				& hasPages);
		menu.layout();
		commands = menu;
		if (pageInfo != null) {
			pageIndex = pageInfo.index;
			pageCount = pageInfo.count;
			// The title is 1-based, e.g. index 0 of count 5 shows "1/5".
			setTitle(pageIndex + 1 + "/" + pageCount);
		} else {
			setTitle("");
		}
		// Clearing the image makes the next paint load the photo for the new itemId.
		image = null;
	}

	public static ImageViewer getInstance() {
		if (instance == null) {
			instance = new ImageViewer();
		}
		return instance;
	}

	public static void release() {
		instance = null;
	}

	public final void onShow() {
		super.onShow();
		setupSoftKeys();
		Game.refresh();
	}

	public final void handleKey(int action) {
		super.handleKey(action);
		// Paging runs only with a page list and while the screen is not busy; action 2 goes back
		// and action 3 goes forward.
		if (pageInfo != null && !isBusy()) {
			changePage(action);
		}
	}

	private void changePage(int direction) {
		if (image != null)
			switch (direction) {
			case 2:
				if (pageIndex > 0) {
					pageIndex--;
					// pageInfo.index moves with pageIndex, so the shared PhotoList, which
					// saveState stores, keeps the current position.
					pageInfo.index--;
					showPageInfo();
				}
				break;
			case 3:
				if (pageIndex < pageCount - 1) {
					pageIndex++;
					pageInfo.index++;
					showPageInfo();
				}
				break;
			default:
				break;
			}
	}

	private void showPageInfo() {
		setTitle(pageIndex + 1 + "/" + pageCount);
		// The new photo id comes from the list, e.g. pageIndex 2 reads ids[2].
		itemId = pageInfo.ids[pageIndex];
		image = null;
		// source is replaced so that the detail command (case 0, which uses source.getId()) refers
		// to the photo now shown.
		source = new ImageController(false, (byte) 5, itemId);
		// The old image reference was just dropped, so the VM is asked to reclaim it before paint
		// decodes the next photo.
		System.gc();
		Game.refresh();
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		drawBackground(g);
		paintHeader(g);
		if (pageIndex > 0) {
			g.drawImage(Game.arrowLeft, 5, 9, 6);
		}
		// The right arrow is hidden on the last page and when there is no page list (pageCount
		// -1).
		if (pageIndex != pageCount - 1 && pageCount != -1) {
			g.drawImage(Game.arrowRight, w - 5, 9, 10);
		}
		if (itemId != Game.NO_ID) {
			if (image == null) {
				photo = ImageCache.getInstance().getPhoto(itemId, (byte) 4);
				// If loadImage returns null, image stays null and every later paint tries again.
				image = ImageCache.getInstance().loadImage(photo);
			}
			// Centres the photo between the 20 px header and the bottom bars, e.g. h = 320 gives y
			// = 20 + 140 = 160.
			int y = 20 + (h - 40 >> 1);
			int x = w >> 1;
			if (image != null) {
				g.drawImage(image, x, y,
						Graphics.HCENTER | Graphics.VCENTER);
				// Badges stack downward 20 px apart: likes at 20, comments at 40, or at 20 when
				// there are no likes.
				int top = 0;
				if ((photo != null) && (photo.likeCount > 0)) {
					top += 20;
					Draw.drawFrame(g, 5, top, 20, app.battleship.Display.blogIcon16,
							app.battleship.Display.likeFrame, app.battleship.Display.blogIcon16Frames);
					Game.font
							.drawString(g, photo.likeCount + "", 25, top, 20);
				}
				if ((photo != null) && (photo.commentCount > 0)) {
					top += 20;
					Draw.drawFrame(g, 5, top, 20, app.battleship.Display.blogIcon16,
							app.battleship.Display.commentFrame, app.battleship.Display.blogIcon16Frames);
					Game.font
							.drawString(g, photo.commentCount + "", 25, top, 20);
				}
			} else {
				Game.font.drawString(g, "", x, y,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		paintInput(g);
		drawStatusBar(g);
		drawMenu(g);
		drawPopups(g);
	}

	protected final void onSelect() {
		// Zoom is offered only once the photo has been decoded.
		if (image != null) {
			ZoomScreen screen = ZoomScreen.getInstance();
			screen.setReturnScreen(this);
			screen.setImageId(itemId);
			Game.showScreen(screen, 0);
		}
	}

	protected final void onHide() {
	}

    public final void setupSoftKeys() {
		if (!isBusy()) {
			setSoftKeys(1, 1, 1, "Menu", "", "Zoom");
    		return;
		}
		super.setupSoftKeys();
    }

    protected final void runCommand(int code) {
    	switch (code) {
			case 0: {
				DetailScreen screen = DetailScreen.getInstance();
				DetailScreen.getInstance().setReturnScreen(this);
				screen.setSource(source,
						(Game.user.id == ownerId));
				Game.sendRequest(this,
						64, true,
						new Object[] { new Integer(source.getId()),
								new Integer(0) });
				break;
			}
			case 1: {
				if (photo != null) {
					// The count goes up locally before the request, so the badge changes on the
					// next paint.
					photo.likeCount++;
				}
				Game.sendRequest(this,
						67, true,
						new Object[] { new Integer(itemId),
								new Integer(Game.user.id),
								new Integer(ownerId),
								new Byte((byte) 1),
								new Integer(-1) });
				break;
			}
			case 2: {
				// Bit 1 of the user flags gates the avatar request; without it, message 28 is
				// shown instead.
				if ((Game.user.flags & 1) > 0) {
					Game.sendRequest(this,
							93, true, new Object[]{new Integer(itemId)});
					return;
				}
				Game.showMessage(
						28,
						"B\u1ea1n ch\u01b0a k\u00edch ho\u1ea1t ch\u1ee9c n\u0103ng n\u00e0y. B\u1ea1n c\u00f3 mu\u1ed1n k\u00edch ho\u1ea1t n\u00f3?",
						this);
				break;
			}
			case 3:
				Game.sendRequest(this, 99, true,
						new Object[] { new Integer(Game.user.id),
								new Integer(itemId) });
				break;
			case 4: {
				if (photo != null) {
					// The command menu is closed before the file-name input opens over the screen.
					commandsOpen = false;
					showInput(0, "Nh\u1eadp t\u00ean file:",
							DialogIds.fileNameInput);
				} else {
					Game.showMessage(-1, "",
							Game.activeScreen);
				}
				break;
			}
			case 5: {
				ChatScreen.getInstance().selectTab(2);
				break;
			}
		}
	}

    public static void open(int imgId, int ownerId,
			PhotoList pageList, byte avatarFlag, boolean restoring,
			GameController src, byte commentFlag, byte likeFlag) {
		ImageViewer screen = getInstance();
		// Without a controller, one is built for imgId; both branches then call init the same way.
		if (src == null) {
			src = new ImageController(false, (byte) 5, imgId);
            screen.init(ownerId, src, imgId, pageList,
					avatarFlag, commentFlag, likeFlag);
		} else {
            screen.init(ownerId, src, imgId, pageList,
					avatarFlag, commentFlag, likeFlag);
		}
		// Screen mode 2 is used when restoring saved state, 1 for a normal open.
		Game.showScreen(screen, (restoring) ? 2 : 1);
	}

    public final void releaseImages() {
		image = null;
	}

    public final Object[] saveState() {
		// The order must match the indexes 0 to 6 that restoreState reads.
		return new Object[]{new Integer(itemId),
                new Integer(ownerId),
				pageInfo, new Byte(avatarFlag),
                source, new Byte(commentFlag), new Byte(likeFlag)};
	}

    public final void restoreState(Object[] state) {
        open(((Integer) state[0]).intValue(), ((Integer) state[1]).intValue(),
                (PhotoList) state[2], ((Byte) state[3]).byteValue(),
                true, (GameController)state[4],
                ((Byte) state[5]).byteValue(), ((Byte) state[6]).byteValue());
	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		// Only the top 20 px counts: the right 15 px strip pages forward, the left strip pages
		// back.
		if (x > getWidth() - 15 && y < 20) {
			changePage(3);
		} else if (x < 15 && y < 20) {
			changePage(2);
		}
    }

	protected final void onTextInput(String text) {
		// Both the text-input and dialog-result paths end in savePhoto for the file-name dialog.
		if (dialogId == DialogIds.fileNameInput) {
			savePhoto(text);
		}
	}

    public final void onDialogResult(int id, Object data) {
		if (id == DialogIds.fileNameInput) {
			savePhoto((String) data);
		}
		inputField.reset();
		inputShown = false;
	}

	private void savePhoto(String filename) {
		// A name that is empty after trimming is rejected with a message and nothing is written.
		if (filename.trim() != null && filename.trim().equals("")) {
			Game.showMessage(-1, "Vui l\u00f2ng nh\u1eadp t\u00ean file",
					Game.activeScreen);
			return;
		}
		// The memory card path wins over photosDir, and ".jpg" is appended, e.g. path + "pic" +
		// ".jpg"; photo must be set, which case 4 checks before opening the input.
		String path = (app.battleship.Display.memoryCardPath != null) ? app.battleship.Display.memoryCardPath
				: app.battleship.Display.photosDir;
		app.battleship.Display.saveToFile(photo.data, 13, path + filename + ".jpg");
	}

	public static void initStatics() {
	}

	public static void clears() {
		instance = null;
	}
}

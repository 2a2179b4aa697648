/*
 * Shows one server-paged message list as a singleton screen, with header arrows, an optional text
 * filter, a page jump and a popup of description lines. Paging, filtering, jumping and clearing
 * the filter each send request 132 with the list id, zero-based page, mode byte 1 and the filter.
 * setup fills the list, title, menu state and popup from given items. restoreState either resends
 * a saved request or pops a PageState from pendingStack and replays it through setup. Selecting an
 * item opens a nested list or sends an action packed by sendAction.
 */
package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import vn.com.garvador.bigone2.ChatScreen;
import vn.com.garvador.bigone2.Display;
import vn.com.garvador.bigone2.Game;

public final class MessageListScreen extends Display {
	public RoomInfo list;
	/**
	 * Number of description lines in the popup; 0 makes onSelect send action -1 at once instead of
	 * opening the popup.
	 */
	private int textLineCount = 0;
	public String title = "";
	public String description = "";
	public int currentIndex;
	public int pageCount;
	/**
	 * Guards every getSelected call, since 0 means the page has no items.
	 */
	private short itemCount;
	/**
	 * An empty filter means none; it travels with every request 132.
	 */
	public String filter = "";
	private static MessageListScreen instance;
	/**
	 * PageState snapshots popped last-first by restoreState; it must be non-null there, as
	 * restoreState calls size() on it.
	 */
	public static Vector pendingStack;

	static {
		Static.regClass(31);
		initStatics();
	}

	public MessageListScreen() {
		this.screenId = 44;
		// The list fills the area below the 20 px header, 41 px shorter than the screen.
		this.list = new RoomInfo(getWidth(), getHeight() - 41,
				Game.canvas);
		list.setPosition(0, 20);
		this.commands = new MenuList(Game.font, 5,
				Game.canvas);

		// Item ids 0 to 4 match the runCommand cases but are added in the order 0, 1, 4, 3, 2.
		this.commands.addItem(0, "", false);

		this.commands.addItem(1, "", false);
		this.commands.addItem(4, "Chuy\u1ec3n trang", false);

		this.commands.addItem(3, "", false);

		this.commands.addItem(2, "", false);
		this.commands.layout();
		setContent(list);
		inputField = new InputField(getWidth() - 6, 17,
				Game.editFont);
		inputField.setCanvas(Game.canvas);
		inputField.setMaxLength(100);
	}

	public static MessageListScreen getInstance() {
		if (instance == null) {
			instance = new MessageListScreen();
		}
		return instance;
	}

	public static void release() {
		instance = null;
		pendingStack = null;
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		drawBackground(g);
		paintHeader(g);
		if (currentIndex > 0) {
			// The left arrow is the right arrow drawn rotated by 180 degrees.
			g.drawRegion(Game.arrowRight, 0, 0, Game.arrowRight.getWidth(),
					Game.arrowRight.getHeight(), Sprite.TRANS_ROT180, 5, 9,
					6);
		}
		// The right arrow is hidden on the last page and when pageCount is 0.
		if (currentIndex != pageCount - 1
				&& pageCount != 0) {
			g.drawImage(Game.arrowRight, w - 5, 9, 10);
		}
		list.paint(g);
		paintInput(g);
		drawStatusBar(g);
		drawMenu(g);
		drawPopups(g);
	}

	private void updateTitle() {
		if (pageCount > 0) {
			// E.g. title "T", index 1 of 3 gives "T 2/3"; an empty list gives "T (0)".
			setTitle(title + " " + (currentIndex + 1) + "/" + pageCount);
		} else {
			setTitle(title + " (0)");
		}
	}

	public final void handleKey(int action) {
		super.handleKey(action);
		if (!isBusy()) {
			changePage(action);
		}
	}

	private void changePage(int key) {
		switch (key) {
			case 2: {
				if (currentIndex > 0) {
					// The index changes before the request, so the title already shows the target
					// page.
					currentIndex--;
					updateTitle();
					Game.sendRequest(this,
							132, true,
							new Object[] { new Integer(itemId), new Integer(
									currentIndex), new Byte((byte) 1), filter });
				}
				break;
			}
			case 3: {
				if (currentIndex < pageCount - 1) {
					currentIndex++;
					updateTitle();
					Game.sendRequest(this,
							132, true, new Object[] {
									new Integer(itemId),
									new Integer(currentIndex),
									new Byte((byte) 1), filter });
				}
				break;
			}
		}
	}

	protected final void onSelect() {
		menuOpen = false;
		if (itemCount > 0) {
			MessageItem selected = (MessageItem) list.getSelected();
			// Kind 0 items are nested lists, opened at page 0 in mode 0 with no filter, and only
			// when openable is 1.
			if (selected.kind == 0) {
				if (selected.openable == 1) {
					Game.sendRequest(this,
							132, true,
							new Object[] {
									new Integer(selected.id),
									new Integer(0), new Byte((byte) 0), "" });
				}
			} else {
				if (textLineCount == 0) {
					sendAction((byte) -1, selected.id);
				} else {
					popupMenu.layout();
					menuOpen = true;
					Game.refresh();
				}
			}
		}
	}

    public final void setupSoftKeys() {
    	if (!isBusy()) {
			setSoftKeys(1, 1, "Menu", "");
    		return;
    	}
    	super.setupSoftKeys();
    }

	public final void setup(int listId, Vector items, int pageCount,
			int page, byte mode, String detail, String title,
			int selectedId) {
		ChatScreen.getInstance().needsReload = true;
		this.itemId = listId;
		itemCount = (short) items.size();
		this.pageCount = pageCount;
		currentIndex = page;
		this.title = title;
		// Mode 0 clears the filter; mode 1 (page changes and restores) keeps it.
		if (mode == 0) {
			filter = "";
		}
		updateTitle();
		if (!detail.equals("")) {
			this.description = detail;
			// The popup is rebuilt only in mode 0, so mode 1 keeps the previous popupMenu and
			// textLineCount.
			if (mode == 0) {
				popupMenu = new ScrollMenu("", Game.font,
						131, 5, Game.canvas);
				popupMenu.setMenuType(1);
				String[] descriptions = Draw.split(detail, "");
				textLineCount = descriptions.length;
				if (textLineCount > 0) {
					popupMenu.clearItems();
					for (int i = 0; i < descriptions.length; i++) {
						popupMenu.addItem(i, descriptions[i],
								Game.defaultIcon, false);
					}
					popupMenu.layout();
				}
			}
		} else {
			// With no detail the popup is dropped, so onSelect sends the action directly.
			popupMenu = null;
			this.description = "";
			textLineCount = 0;
		}
		// The clear-filter command is enabled only while a filter is set.
		commands.setItemEnabled(1, !filter.equals(""));
		commands.layout();
		this.list.setItems(items);
		this.list.refresh();
		this.list.select(selectedId);
	}

	public final void releaseImages() {
		// Dropping each cached image frees memory; the items keep their place in the list.
		int size = list.getItems().size();
		for (int i = 0; i < size; i++) {
			MessageItem item = (MessageItem) list.getItems().elementAt(i);
			item.cachedImage = null;
		}
	}

	protected final void runCommand(int code) {
		switch (code) {
			case 0: {
				commandsOpen = false;
				showInput(0, "", DialogIds.filterInput);
				break;
			}
			case 1: {
				filter = "";
				Game.sendRequest(this,
						132, true,
						new Object[] { new Integer(itemId),
								new Integer(currentIndex), new Byte((byte) 1),
								filter });
				break;
			}
			case 2: {
				Game.setScreen(ChatScreen.getInstance(), 2, true);
				// After returning to ChatScreen the back history is emptied.
				Display.history.removeAllElements();
				setupSoftKeys();
				Game.refresh();
				break;
			}
			case 3: {
				showInput(0, "",
						DialogIds.queryInput);
				break;
			}
			case 4: {
				showInput(0, "Chuy\u1ec3n \u0111\u1ebfn trang::",
						DialogIds.pageInput);
				break;
			}
		}
	}

	public final Object[] saveState() {
		// The array has the same shape as the request 132 payload, so restoreState can send it
		// unchanged.
		return new Object[] { new Integer(itemId),
                new Integer(currentIndex),
                new Byte((byte) 1),
				filter };
	}

    public final void onDialogResult(int id, Object data) {
		String text = (String) data;
		// Blank input only shows a message; the input field is not reset on this path.
		if (text.trim().equals("")) {
			Game.showMessage(-1, "",
					Game.activeScreen);
			return;
		}
		if (id == DialogIds.filterInput) {
			filter = (String) data;
			Game.sendRequest(this,
					132, true, new Object[] {
							new Integer(itemId),
							new Integer(currentIndex), new Byte((byte) 1),
							filter });
		}
		if (id == DialogIds.queryInput) {
			Game.sendRequest(this, 25, true,
					new Object[] { "" + data });
		}
		if (id == DialogIds.pageInput) {
			jumpToPage((String) data);
		}
		inputField.reset();
		inputShown = false;
	}

	protected final void onTextInput(String text) {
		if (text.trim().equals("")) {
			Game.showMessage(-1, "",
					Game.activeScreen);
			return;
		}
		if (dialogId == DialogIds.filterInput) {
			filter = text;
			Game.sendRequest(this,
					132, true, new Object[] {
							new Integer(itemId),
							new Integer(currentIndex), new Byte((byte) 1),
							filter });
		}
		if (dialogId == DialogIds.queryInput) {
			Game.sendRequest(this, 25, true,
					new Object[] { "" + text });
		}
		if (dialogId == DialogIds.pageInput) {
			jumpToPage(text);
		}
	}

    public final void restoreState(Object[] state) {
        int size = pendingStack.size();
		// The flag makes showScreen use mode 2 and is cleared after; when the request is sent
		// instead, it stays set.
		app.battleship.Display.restoring = true;
		if (size == 0) {
			Game.sendRequest(this,
					132, true, state);
		} else {
			// The newest snapshot is replayed and then removed, so repeated restores walk back
			// through the stack.
			PageState stateInfo = (PageState) pendingStack
					.elementAt(size - 1);
			instance.setup(stateInfo.listId, stateInfo.items,
					stateInfo.pageCount, stateInfo.page,
					stateInfo.mode, stateInfo.detail,
					stateInfo.title, stateInfo.selectedId);
			Game.showScreen(instance,
                    app.battleship.Display.restoring ? 2 : 1);
			app.battleship.Display.restoring = false;
			pendingStack.removeElementAt(size - 1);
		}
	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		if (x > getWidth() - 15 && y < 20) {
			changePage(3);
		} else if (x < 15 && y < 20) {
			changePage(2);
		}
	}

	public final void onMenuCommand(int action) {
		super.onMenuCommand(action);
		// Menu type 1 is the description popup built in setup; its item index is used as the
		// action byte.
		int type = popupMenu.getMenuType();
		if (type == 1) {
			MessageItem selected = (MessageItem) list.getSelected();
			// Only items of kind greater than 3 accept popup actions.
			if (itemCount > 0 && selected.kind > 3) {
				sendAction((byte) action, selected.id);
				menuOpen = false;
				setupSoftKeys();
				Game.refresh();
			}
		}
	}

	private void sendAction(byte action, int messageId) {
		// E.g. if intToBytes gives 4 bytes, msg is 5 bytes long with the action at index 4, and
		// its length is sent with request 122.
		byte[] actionBytes = new byte[(1)];
		actionBytes[0] = action;
		byte[] idBytes = Draw.intToBytes(messageId);
		// payload: message id bytes followed by the action byte
		byte[] msg = new byte[idBytes.length + actionBytes.length];
		for (int i = 0; i < idBytes.length; i++) {
			msg[i] = idBytes[i];
		}
		for (int i = 0; i < actionBytes.length; i++) {
			msg[i + idBytes.length] = actionBytes[i];
		}
		Game.sendRequest(
				this,
                122, true, new Object[] {
						new Short((short) 6),
						new Integer(msg.length), msg });
	}

	private void jumpToPage(String input) {
		int page = -1;
		try {
			// Text that is not a number falls through to -1 and gets the error message.
			page = Integer.parseInt(input);
		} catch (Exception e) {
			page = -1;
		}
		// Accepts 1-based page numbers, e.g. "3" with pageCount 5 sets currentIndex to 2.
		if (page > 0 && page <= pageCount) {
			currentIndex = page - 1;
			updateTitle();
			Game.sendRequest(this,
					132, true, new Object[] {
							new Integer(itemId),
							new Integer(currentIndex), new Byte((byte) 1),
							this.filter });
		} else {
			Game.showMessage(-1, "S\u1ed1 trang b\u1ea1n nh\u1eadp kh\u00f4ng \u0111\u00fang", this);
		}
	}

	public static void initStatics() {
		MessageListScreen.pendingStack = null;
	}

	public static void clears() {
		MessageListScreen.instance = null;
		MessageListScreen.pendingStack = null;
	}
}

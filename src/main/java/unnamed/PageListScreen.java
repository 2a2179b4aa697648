/*
 * A single shared screen that shows one page of a paged list and moves between pages. setup loads
 * the items, page count, zero-based index and title, and can build a popup from lines split out of
 * a content string. Keys, header taps and a page-number input change currentIndex, redraw the
 * "title n/m" header and send request 132 with the target id, index, flag byte 1 and replyText.
 * Selecting an item either requests that item's own listing, sends a byte payload through
 * sendPage, or opens the popup, which onKeyReleased later finishes. restoreState either resends
 * the saved four-value array or pops the newest PageState from the static history and passes it to
 * setup.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.ActionTask;
import vn.com.garvador.bigone.App;
import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.HomeScreen;

/**
 * Shared through getInstance; the static instance and history are cleared together by
 * resetInstance and clears.
 */
public final class PageListScreen extends BaseScreen {
    private static PageListScreen instance;
    /**
     * Holds PageItem entries; onSelect, onKeyReleased and releaseImages cast its elements to
     * PageItem.
     */
    public RoomInfo itemList;
    /**
     * Number of items from the last setup, stored as a short; selection handlers do nothing when
     * it is zero or less.
     */
    private short itemCount;
    /**
     * Zero-based page index, shown one-based in the title and sent as the second request value.
     */
    public int currentIndex;
    /**
     * Total pages; 0 makes the title read " (0)" and hides the right arrow.
     */
    public int pageCount;
    /**
     * Count of popup lines from the last setup; 0 makes a selection send its payload at once
     * instead of opening the popup.
     */
    private int lineCount = 0;
    public String title = "";
    /**
     * Stack of PageState entries whose last element is the newest; restoreState reads and removes
     * from the end.
     */
    public static Vector history;
    public String contentText = "";
    /**
     * Sent as the fourth value of every page request; when it is non-empty, command 1 (which
     * clears it) is enabled.
     */
    public String replyText = "";

    public PageListScreen() {
        this.screenId = 44;

        // The list spans the full width and sits at y 20, below the 20-pixel header strip that
        // onPointerPressed treats as the arrow zone.
        this.itemList = new RoomInfo(getScreenWidth(), getScreenHeight() - 41, App.defaultStyle);
        this.itemList.setPosition(0, 20);

        // Five command slots addressed by index, so the order of the setItem calls does not
        // matter; layoutItems runs once all are set.
        this.commandMenu = new OptionMenu(App.font, 5, App.defaultStyle);
        this.commandMenu.setItem(0, "", false);
        this.commandMenu.setItem(1, "", false);
        this.commandMenu.setItem(4, "Chuyển trang", false);
        this.commandMenu.setItem(3, "", false);
        this.commandMenu.setItem(2, "", false);
        this.commandMenu.layoutItems();

        this.addComponent(itemList);

        this.inputField = new InputField(getScreenWidth() - 6, 17, App.inputStyle);
        this.inputField.setStyle(App.defaultStyle);
        this.inputField.setMaxLength(100);
    }

    public static PageListScreen getInstance() {
        if (instance == null) {
            instance = new PageListScreen();
        }

        return instance;
    }

    public static void resetInstance() {
        instance = null;
        history = null;
    }

    public final void paint(Graphics g) {
        int screenWidth = this.getScreenWidth();

        this.paintBackground(g);
        this.paintHeader(g);

        // The left arrow shows from the second page on; the right arrow shows unless this is the
        // last page or there are no pages (pageCount 3 with index 2 shows only the left one).
        if (this.currentIndex > 0) {
            // Left arrow: the right arrow rotated by 180 degrees
            g.drawRegion(App.rightArrow, 0, 0, App.rightArrow.getWidth(), App.rightArrow.getHeight(), 3, 5, 9, 6);
        }

        if ((this.currentIndex != (this.pageCount - 1)) && (this.pageCount != 0)) {
            // Anchor 10 is RIGHT|VCENTER, so the arrow ends 5 pixels from the right edge at y 9,
            // matching the left arrow's LEFT|VCENTER anchor 6.
            g.drawImage(App.rightArrow, screenWidth - 5, 9, 10);
        }

        this.itemList.paint(g);
        this.paintInputField(g);
        this.paintSoftkeys(g);
        this.paintMenus(g);
        this.paintDialogs(g);
    }

    /**
     * Builds the header from title and counters, for example title "News" with index 1 of 4 gives
     * "News 2/4", and 0 pages gives "News (0)".
     */
    private void updateTitle() {
        if (pageCount > 0) {
            setTitle(new StringBuffer().append(title).append(" ").append(currentIndex + 1).append("/").append(pageCount).toString());
        } else {
            setTitle(new StringBuffer().append(title).append(" (0)").toString());
        }
    }

    public final void onKeyPressed(int keyCode) {
        super.onKeyPressed(keyCode);

        // The base class handles the key first; while a menu is showing, the key does not also
        // turn the page.
        if (this.isMenuShowing()) {
            return;
        }

        moveSelection(keyCode);
    }

    /**
     * Direction 2 goes back a page and 3 goes forward, within 0..pageCount-1; the index and title
     * change before the request, so the request asks for the new page and the header updates
     * before any reply arrives.
     */
    private void moveSelection(int direction) {
        switch (direction) {
            case 2:
                if (this.currentIndex > 0) {
                    this.currentIndex -= 1;
                    this.updateTitle();
                    App.sendRequest(this, 132, true,
                            new Object[]{
                        new Integer(targetId),
                        new Integer(currentIndex),
                        new Byte((byte) 1), this.replyText
                    });
                }
                break;
            case 3:
                if (this.currentIndex < (this.pageCount - 1)) {
                    this.currentIndex += 1;
                    this.updateTitle();
                    App.sendRequest(this, 132, true,
                            new Object[]{
                        new Integer(targetId),
                        new Integer(currentIndex),
                        new Byte((byte) 1), this.replyText
                    });
                }
                break;
        }
    }

    /**
     * Clears the popup flag first, so the popup stays closed whenever an early return happens.
     */
    protected final void onSelect() {
        popupOpen = false;

        if (this.itemCount <= 0) {
            return;
        }

        PageItem selectedItem = (PageItem) this.itemList.getSelectedItem();

        // Type 0 items open only when openable is 1, requesting that item's own listing from page
        // 0 with flag 0 and an empty reply filter.
        if (selectedItem.type == 0) {
            if (selectedItem.openable == 1) {
                App.sendRequest(this, 132, true,
                        new Object[]{
                    new Integer(selectedItem.id),
                    new Integer(0), new Byte((byte) 0), ""
                });
            }
        } else if (this.lineCount == 0) {
            // Without popup lines, the item is sent straight away with flag byte -1.
            sendPage((byte) -1, selectedItem.id);
        } else {
            // With popup lines, the popup opens and onKeyReleased sends the chosen key as the
            // flag.
            this.popupMenu.refresh();
            this.popupOpen = true;
            App.repaint();
        }
    }

    /**
     * With no menu showing, only the soft key labels are set; otherwise the base class shows the
     * menu.
     */
    public final void showMenu() {
        if (!isMenuShowing()) {
            setSoftkeyLabels(1, 1, "Menu", "");
        } else {
            super.showMenu();
        }
    }

    /**
     * Order matters: title is stored before updateTitle, and replyText is settled before command 1
     * is enabled from it.
     */
    public final void setup(int pageType, Vector items, int pageCount, int currentIndex, byte dateMode,
            String itemsDate, String title, int selected) {
        Dispatcher.getInstance().pagingActive = true;
        this.targetId = pageType;
        this.itemCount = (short) items.size();
        this.pageCount = pageCount;
        this.currentIndex = currentIndex;
        this.title = title;

        // Mode 0 resets the reply filter; other modes keep the previous replyText.
        if (dateMode == 0) {
            this.replyText = "";
        }

        updateTitle();

        if (!itemsDate.equals("")) {
            this.contentText = itemsDate;

            // Only mode 0 rebuilds the popup; in other modes the earlier popupMenu and lineCount
            // stay as they were while contentText is replaced.
            if (dateMode == 0) {
                this.popupMenu = new ActionMenu("", App.font, 131, 5, App.defaultStyle);
                this.popupMenu.setMode(1);

                // Each split piece becomes one popup entry with the item icon, and its count
                // decides how onSelect behaves.
                String[] lines = GeometryUtil.split(itemsDate, "");
                this.lineCount = lines.length;

                if (this.lineCount > 0) {
                    this.popupMenu.clear();
                    for (int i = 0; i < lines.length; i++) {
                        this.popupMenu.setItem(i, lines[i], App.itemIcon, false);
                    }
                    this.popupMenu.refresh();
                }
            }
        } else {
            // With no content string, the popup is dropped, so onKeyReleased returns at its null
            // check and onSelect sends directly.
            this.popupMenu = null;
            this.contentText = "";
            this.lineCount = 0;
        }

        this.commandMenu.setItemEnabled(1, (!this.replyText.equals("")));

        // Items are set and laid out before the selection index is applied.
        this.itemList.setItems(items);
        this.itemList.refresh();
        this.itemList.setSelectedIndex(selected);
    }

    /**
     * Drops each PageItem's image and keeps the items themselves; the vector is fetched again on
     * every pass.
     */
    public final void releaseImages() {
        int count = this.itemList.getItems().size();
        for (int i = 0; i < count; i++) {
            PageItem item = (PageItem) this.itemList.getItems().elementAt(i);
            item.image = null;
        }
    }

    /**
     * 0 asks for reply text, 1 clears the reply filter and reloads the current page, 2 returns
     * home, 3 asks for a message, and 4 asks for a page number.
     */
    protected final void onCommand(int commandId) {
        switch (commandId) {
            case 0:
                this.menuOpen = false;
                this.openInput(0, "", ActionTask.replyInput);
                break;
            case 1:
                this.replyText = "";
                App.sendRequest(this, 132, true,
                        new Object[]{
                    new Integer(targetId),
                    new Integer(currentIndex),
                    new Byte((byte) 1), this.replyText
                });
                break;
            case 2:
                // The home screen is opened before the screen stack is emptied, so back navigation
                // cannot return here.
                App.openScreen(HomeScreen.getInstance(), 2, true);
                BaseScreen.screenStack.removeAllElements();
                this.showMenu();
                App.repaint();
                break;
            case 3:
                this.openInput(0, "", ActionTask.messageInput);
                break;
            case 4:
                this.openInput(0, "Chuyển đến trang::", ActionTask.pageInput);
                break;
        }
    }

    /**
     * Returns the same four values that page requests send, which restoreState passes back
     * unchanged when history is empty.
     */
    public final Object[] saveState() {
        return new Object[]{
            new Integer(targetId),
            new Integer(currentIndex),
            new Byte((byte) 1), this.replyText
        };
    }

    /**
     * Input that is empty or only whitespace shows a message and returns early, leaving the input
     * field open and unreset.
     */
    public final void onDialogResult(int dialogId, Object result) {
        String value = (String) result;

        if (value.trim().equals("")) {
            App.showMessage(-1, "", App.defaultHandler);
            return;
        }

        if (dialogId == ActionTask.replyInput) {
            this.replyText = value;
            App.sendRequest(this, 132, true,
                    new Object[]{
                new Integer(targetId),
                new Integer(currentIndex),
                new Byte((byte) 1), this.replyText
            });
        }

        if (dialogId == ActionTask.messageInput) {
            App.sendRequest(this, 25, true,
                    new Object[]{
                new StringBuffer().append("").append(value).toString()
            });
        }

        if (dialogId == ActionTask.pageInput) {
            jumpToPage(value);
        }

        // The field is reset and closed only after a non-blank value has been handled.
        this.inputField.reset();
        this.inputOpen = false;
    }

    /**
     * The inline-input counterpart of onDialogResult: it dispatches on inputTaskId and does not
     * reset the field.
     */
    protected final void onTextEntered(String text) {
        if (text.trim().equals("")) {
            App.showMessage(-1, "", App.defaultHandler);
            return;
        }

        if (this.inputTaskId == ActionTask.replyInput) {
            this.replyText = text;
            App.sendRequest(this, 132, true,
                    new Object[]{
                new Integer(targetId),
                new Integer(currentIndex),
                new Byte((byte) 1), this.replyText
            });
        }

        if (this.inputTaskId == ActionTask.messageInput) {
            App.sendRequest(this, 25, true,
                    new Object[]{
                new StringBuffer().append("").append(text).toString()
            });
        }

        if (this.inputTaskId == ActionTask.pageInput) {
            jumpToPage(text);
        }
    }

    public final void restoreState(Object[] state) {
        int historySize = history.size();
        // Because the flag is set true just before, showScreen receives transition 2 here, and the
        // flag is cleared right after.
        SocialMenus.enabled = true;

        // With no history, the saved array is resent as a request for the page.
        if (historySize == 0) {
            App.sendRequest(this, 132, true, state);
        } else {
            PageState savedState = (PageState) history.elementAt(historySize - 1);

            instance.setup(savedState.targetId, savedState.items, savedState.pageCount,
                    savedState.pageIndex, savedState.mode, savedState.content,
                    savedState.title, savedState.selected);
            App.showScreen(instance, SocialMenus.enabled ? 2 : 1);
            SocialMenus.enabled = false;
            // The entry is removed only after setup and showScreen have used it.
            history.removeElementAt(historySize - 1);
        }
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);

        int screenWidth = this.getScreenWidth();

        // Taps in the 20-pixel header within 15 pixels of an edge turn the page; on a 240-pixel
        // screen x above 225 goes forward and x below 15 goes back.
        if ((x > (screenWidth - 15)) && (y < 20)) {
            moveSelection(3);
            return;
        }
        if ((x < 15) && (y < 20)) {
            moveSelection(2);
        }
    }

    public final void onKeyReleased(int keyCode) {
        super.onKeyReleased(keyCode);

        // Acts only while the popup is in state 1.
        if (this.popupMenu == null || this.popupMenu.getState() != 1) {
            return;
        }

        PageItem selectedItem = (PageItem) this.itemList.getSelectedItem();

        // Only items of type above 3 send from here; the key code, cut to a byte, becomes the
        // flag.
        if ((this.itemCount <= 0) || (selectedItem.type <= 3)) {
            return;
        }

        sendPage((byte) keyCode, selectedItem.id);
        this.popupOpen = false;
        this.showMenu();
        App.repaint();
    }

    /**
     * Builds the payload from the item id bytes followed by the flag byte and sends it with its
     * length and the short 6; if intToBytes gives four bytes, the array is five long with the flag
     * at index 4.
     */
    private void sendPage(byte pageType, int itemId) {
        byte[] suffix = {pageType};
        byte[] itemIdBytes = GeometryUtil.intToBytes(itemId);
        // Payload: the item id bytes followed by the single flag byte
        byte[] combined = new byte[itemIdBytes.length + suffix.length];

        for (int i = 0; i < itemIdBytes.length; i++) {
            combined[i] = itemIdBytes[i];
        }
        
        for (int j = 0; j < suffix.length; j++) {
            combined[(j + itemIdBytes.length)] = suffix[j];
        }

        App.sendRequest(this, 122, true,
                new Object[]{
            new Short((short) 6), new Integer(combined.length), combined
        });
    }

    /**
     * Takes a one-based page number; text that fails to parse becomes -1 and is rejected.
     */
    private void jumpToPage(String pageNumberStr) {
        int targetPage;

        try {
            targetPage = Integer.parseInt(pageNumberStr);
        } catch (Exception ex) {
            targetPage = -1;
        }

        // With pageCount 5, "3" sets currentIndex 2, while "0", "6" or "abc" show the error
        // message.
        if ((targetPage > 0) && (targetPage <= this.pageCount)) {
            this.currentIndex = targetPage - 1;
            this.updateTitle();
            App.sendRequest(this, 132, true,
                    new Object[]{
                new Integer(targetId),
                new Integer(currentIndex),
                new Byte((byte) 1), this.replyText
            });
        } else {
            App.showMessage(-1, "Số trang bạn nhập không đúng", this);
        }
    }

    /**
     * Clears history only and leaves instance as it is.
     */
    public static void cinitclone() {
        history = null;
    }

    public static void clears() {
        instance = null;
        history = null;
    }

    static {
        // Registers the class with id 31 when it is loaded, then starts with no history.
        Static.regClass(31);
        cinitclone();
    }
}

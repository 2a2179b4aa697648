/*
 * Builds a four-page help screen. The first page is a comment form that sends the typed text to
 * the server, and the other three are read-only text pages: common questions, betting rules and
 * points per game. The constructor lays out each page in its own ItemContainer and adds it to one
 * shared TabPanel, which becomes the screen content. Tab switches and keys 0 and 1 rebuild the
 * soft key labels from the item focused on the current tab, and onSelect acts only on the first
 * tab. One instance is cached in a static field until releaseInstance or clears drops it.
 */
package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.TextBox;
import app.battleship.BaseScreen;
import app.battleship.Button;
import app.battleship.TextArea;
import app.battleship.InputField;
import app.battleship.SelectableItem;
import app.battleship.TabPanel;
import app.battleship.TabListener;
import app.battleship.ItemContainer;
import app.battleship.ScrollView;

import javax.microedition.lcdui.Graphics;

/**
 * Implements TabListener so the TabPanel can call onTabChanged whenever the user switches pages.
 */
public final class FeedbackScreen extends Display implements TabListener {
    /**
     * Lazily built shared screen: null until getInstance first runs, and set back to null by
     * releaseInstance or clears, so the next getInstance builds a fresh screen with an empty
     * comment.
     */
    private static FeedbackScreen instance;

    static {
        // Runs once when the class loads: it registers the class under 68 with Static, then calls
        // initStatics, whose body is empty here.
        Static.regClass(68);
        initStatics();
    }

    /** Returns an instance of this class. */
    public static FeedbackScreen getInstance() {
        if (instance == null) {
            instance = new FeedbackScreen();
        }
        return instance;
    }

    /** Creates a new instance of this class. */
    public FeedbackScreen() {
        screenId = 12;

        final int width = getWidth();
        final int height = getHeight();
        final int buttonWidth = (width < 140) ? 80 : 90;
        // Caps the comment field at 200 pixels and otherwise leaves 10 pixels per side. A width of
        // 176 gives 156, while widths of 220 and 240 both give 200.
        final int fieldWidth = (width > 200 + 20) ? 200 : width - 20;
        // Each page's TextBox is created with this height of 0, and every later position reads the
        // box's getHeight instead of this value.
        final int labelHeight = 0;

        // Create tabbed pane
        tabs = new TabPanel(width, height - 20, Game.canvas);
        // Registering this screen as the listener routes page switches to onTabChanged.
        tabs.setListener(this);

        // Create comment form
        final ItemContainer commentForm = new ItemContainer(width, height - 42, Game.canvas);
        // Each page is placed 22 pixels down and is 42 pixels shorter than the screen, while the
        // TabPanel is 20 shorter. The other three pages repeat this geometry.
        commentForm.setPosition(0, 22);

        // Add comment description
        final TextBox commentText = new TextBox(
            width, labelHeight, 20, Game.font
        );
        commentText.setText(
            "Vui lòng viết góp ý. Chúng tôi sẽ đọc và nâng cấp chương" +
            " trình tốt hơn. Cảm ơn!"
        );
        commentText.setPosition(2, 2);
        commentForm.add(commentText);
        this.commentText = commentText;

        // Add a comment input
        final TextArea commentField = new TextArea(
            fieldWidth, 40, Game.editFont
        );
        // Limits a comment to 255 characters.
        commentField.setMaxLength(255);
        // Places the field 4 pixels below the description, so its top follows the description's
        // height.
        commentField.setPosition(4, commentText.getHeight() + 4);
        commentForm.add(commentField);
        this.commentField = commentField;

        // Add a submit button
        final Button commentButton = new Button(buttonWidth, 22);
        // onSelect compares against this name to decide that the focused item is the submit
        // button.
        commentButton.setName("bt_comment");
        commentButton.setText("Gửi");
        // With the description height h, the field covers h+4 to h+44, so the button at h+45
        // leaves a 1-pixel gap.
        commentButton.setPosition(4, commentText.getHeight() + 45);
        commentForm.add(commentButton);

        // The content ends at the button's bottom edge: h+45 plus its 22-pixel height gives h+67.
        commentForm.setContentHeight(commentText.getHeight() + 67);
        // layout runs only after all three items are added and the content height is set.
        commentForm.layout();
        // This page is added first, so it is tab 0, which is the only index onSelect reacts to.
        tabs.addTab("Góp ý", commentForm);
        // Kept so onSelect can ask which item on the comment page has focus.
        this.commentForm = commentForm;

        // Create FAQ form
        final ItemContainer faqForm = new ItemContainer(width, height - 42, Game.canvas);
        faqForm.setPosition(0, 22);

        // Add FAQ description
        final TextBox faqText = new TextBox(width, labelHeight, 20, Game.font);
        final String FAQ_TEXT =
            "Câu hỏi thường gặp:\n" +
            "1. Làm thế nào để nạp tiền?\n" +
            "Trong mục Tài khoản nhấn nút Nạp tiền. Hoặc bạn có thể vào mục Cửa hàng từ màn hình chính. Có thể nạp tiền bằng tin nhắn hoặc qua các loại thẻ mà hệ thống hỗ trợ.\n" +
            "2. Giới thiệu cho bạn bè tham gia chơi cùng BigOne như thế nào?\n" +
            "Trong mục Tài khoản, phần Mời chơi, nhập số điện thoại người muốn mời và nhấn Gửi.Bạn sẽ nhận được phần thưởng tùy theo chế độ khuyến mãi hiện tại của BigOne.\n" +
            "3. Làm thế nào để đổi Avatar?\n" +
            "Trong mục Tài khoản nhấn nút Chọn Ảnh.\n" +
            "4. Có những cách kiếm tiền gì khi chơi BigOne?\n" +
            "- Đặt cược tiền khi chơi và giành chiến thắng.\n" +
            "- Giới thiệu cho bạn bè tham gia vào trò chơi.\n" +
            "5. Làm thế nào để thay đổi mật khẩu?\n" +
            "Vào mục thông tin cá nhân, nhập mật khẩu mới. Bạn nên đặt mật khẩu khó để bảo vệ tài khoản của mình.";
        faqText.setText(FAQ_TEXT);
        faqText.setPosition(2, 2);
        faqForm.add(faqText);
        // This page holds only the text box, so its content height equals the text height. The
        // next two pages work the same way.
        faqForm.setContentHeight(faqText.getHeight());
        faqForm.layout();
        tabs.addTab("FAQ", faqForm);

        // Create bet form
        final ItemContainer betForm = new ItemContainer(width, height - 42, Game.canvas);
        betForm.setPosition(0, 22);

        // Add bet description
        final TextBox betText = new TextBox(width, labelHeight, 20, Game.font);
        final String BET_TEXT =
            "Bạn có thể đặt cược cho ván chơi tại màn hình cấu hình bàn chơi khi người chơi tạo bàn chơi mới.\n" +
            "Hệ thống sẽ chỉ thu phí theo ván chơi, số tiền bạn thắng do đối phương cháy 2, tứ quý, đôi thông sẽ không bị tính phí.";
        betText.setText(BET_TEXT);
        betText.setPosition(2, 2);
        betForm.add(betText);
        betForm.setContentHeight(betText.getHeight());
        betForm.layout();
        tabs.addTab("Đặt cược", betForm);

        // Create achievement form
        final ItemContainer achForm = new ItemContainer(width, height - 42, Game.canvas);
        achForm.setPosition(0, 22);

        // Add achievement description
        final TextBox achText = new TextBox(width, labelHeight, 20, Game.font);
        final String ACH_TEXT =
            "Chơi với máy không tính điểm.\n" +
            "Khi chơi với đối thủ bạn sẽ được cộng điểm sau mỗi ván chơi theo nguyên tắc sau:\n" +
            "- Caro: Thắng 3, Hòa 1, Thua 0.\n" +
            "- Cờ Tướng: Thắng 10, Hòa 4, Thua 0.\n" +
            "- Cờ Vua: Thắng 10, Hòa 4, Thua 0.\n" +
            "- TLMB: Thắng 5, Thua 0.\n" +
            "- TLMN: Thắng 5, Thua 0.\n" +
            "- Phỏm: Thắng 5, Thua 0.\n" +
            "- 3 Cây: Thắng 1, Thua 0.\n" +
            "- Xì dách: Thắng 1, Thua 0.\n" +
            "- Liêng: Thắng 1, Thua 0.\n" +
            "- Xì tố: Thắng 2, Thua 0.\n" +
            "- Binh: Thắng 2, Hòa 1, Thua 0.\n" +
            "- Chắn: Thắng 5, Hòa 2, Thua 0.\n" +
            "- Tấn: Thắng 5, Thua 0.\n" +
            "- Cờ cá ngựa: Thắng 5, Thua 0.\n" +
            "- Tàu chiến: Thắng 3, Thua 0";
        achText.setText(ACH_TEXT);
        achText.setPosition(2, 2);
        achForm.add(achText);
        achForm.setContentHeight(achText.getHeight());
        achForm.layout();
        tabs.addTab("Thành tích", achForm);

        // Makes the TabPanel the screen content, so its pages receive the screen's focus and
        // scrolling.
        setContent(tabs);
    }

    /** Releases the instance of this class. */
    public static void releaseInstance() {
        // Only clears the cached reference, which matches what clears does.
        instance = null;
    }

    public static void initStatics() {
    }

    public static void clears() {
        instance = null;
    }

    /** Draws the screen on a Graphics context. */
    public final void paint(Graphics g) {
        // Drawing order sets the layers: background, then pages, status bar, popups, and finally
        // the overlay on top.
        drawBackground(g);
        tabs.paint(g);
        drawStatusBar(g);
        drawPopups(g);
        drawOverlay(g);
    }

    public final void handleKey(int code) {
        // The base class handles the key first, and nothing more happens while the screen is busy.
        super.handleKey(code);
        if (isBusy()) return;

        switch (code) {
        // After codes 0 and 1, the soft keys are rebuilt from the newly focused item and the
        // screen is redrawn. Other codes need no extra work here.
        case 0:
        case 1:
            setupSoftKeys();
            Game.refresh();
            break;
        default:
            break;
        }
    }

    public final void onLeftKey() {
        // The left key and select behave the same on this screen.
        onSelect();
    }

    /** Goes back to the chat screen. */
    public final void onRightKey() {
        // The right key always returns to the shared ChatScreen instance.
        Game.showScreen(ChatScreen.getInstance(), 2);
    }

    /** Opens the editor for a text field, or submits the comment if it is filled. */
    public final void onSelect() {
        // Only the comment page, tab 0, responds to select. The text pages have nothing to act on.
        int tabIndex = tabs.getSelectedTab();
        if (tabIndex == 0) {
            // An input field or text area opens a ConfirmDialog bound to that item, passing -1.
            if ((commentForm.getSelectedItem() instanceof InputField) ||
                (commentForm.getSelectedItem() instanceof TextArea)) {
                ConfirmDialog dialog = new ConfirmDialog(this, (SelectableItem)commentForm.getSelectedItem(), -1);
                Game.showDialog(dialog);
            }
            // After that check, the focused item's name is still read. Only the name bt_comment
            // leads to a send.
            BaseScreen item = commentForm.getSelectedItem();
            String tag = item.getName();
            if (tag.equals("bt_comment")) {
                // Trims the input so text made only of spaces counts as empty: "   " has length 0
                // and shows the prompt message instead.
                String input = commentField.getText().trim();
                if (input.length() == 0) {
                    Game.showMessage(-1, "Vui lòng nhập nội dung góp ý", this);
                    return;
                }

                // Sends request 25 with the trimmed text as its single element. The field is not
                // emptied here; clearComment does that separately.
                Game.sendRequest(
                    this, 25,
                    true, new Object[] {input}
                );
            }
        }
    }

    /** Updates the soft key labels for the current tab. */
    public final void setupSoftKeys() {
        // While busy, the base class chooses the labels.
        if (!isBusy()) {
            ScrollView tab = tabs.getCurrentTab();
            // A page that is not an ItemContainer gets only the right key.
            if (tab instanceof ItemContainer) {
                final BaseScreen item = ((ItemContainer)tabs.getCurrentTab()).getSelectedItem();
                if (
                    (item instanceof InputField) ||
                    (item instanceof TextArea)
                ) {
                    // Editable items keep the left key enabled, which onLeftKey routes to
                    // onSelect.
                    setSoftKeys(
                        1, 1,
                        "games.example", "Trở về"
                    );
                } else if (!(item instanceof Button)) {
                    // Other non-button items get -1 with an empty left label, since select does
                    // nothing for them.
                    setSoftKeys(
                        -1, 1,
                        "", "Trở về"
                    );
                } else {
                    setSoftKeys(
                        1, 1,
                        "Chọn", "Trở về"
                    );
                }
            } else {
                setSoftKeys(-1, 1, "", "Trở về");
            }
        } else {
            super.setupSoftKeys();
        }
    }

    /** Clears the comment TextArea. */
    public final void clearComment() {
        // Empties the typed comment. The cached screen itself is kept.
        commentField.setText("");
    }

    /** Informs the tab changed. */
    public final void onTabChanged(int index) {
        // The index is ignored, because setupSoftKeys reads the current tab from the TabPanel
        // itself.
        setupSoftKeys();
        Game.refresh();
    }

    /** Tabbed pane. */
    private TabPanel tabs;

    /** Form to submit a comment. */
    private ItemContainer commentForm;
    private TextBox commentText;
    private TextArea commentField;
}

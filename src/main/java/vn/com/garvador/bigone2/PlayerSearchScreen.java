/*
 * Builds a scrolling form that collects player search criteria: nick, sex, age range, minimum
 * stake, minimum level and online status. The constructor places labels, input fields, two choice
 * boxes, a check box and a search button at fixed positions in one ItemContainer. Select and the
 * left key both open an editor dialog for text fields and submit on the search button, but only
 * the left key cycles choice boxes and toggles the check box. submitSearch validates the ages,
 * sets this screen as SearchQuery's return screen, and sends all seven values as a single request.
 * One instance is cached until releaseInstance or clears drops it.
 */
package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.BaseScreen;
import app.battleship.Button;
import app.battleship.TextArea;
import app.battleship.Label;
import app.battleship.ItemContainer;
import app.battleship.InputField;
import app.battleship.ChoiceBox;
import app.battleship.CheckBox;
import app.battleship.SelectableItem;
import app.battleship.Draw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class PlayerSearchScreen extends Display {
    /**
     * Lazily built shared screen. Because it is reset to null by releaseInstance or clears, the
     * next getInstance starts with an empty form.
     */
    private static PlayerSearchScreen instance;

    static {
        Static.regClass(66);
        initStatics();
    }

    /** Returns an instance of this class. */
    public static PlayerSearchScreen getInstance() {
        if (instance == null) {
            instance = new PlayerSearchScreen();
        }
        return instance;
    }

    /** Creates a new instance of this class. */
    public PlayerSearchScreen() {
        screenId = 16;

        /* Search form */
        Label label;
        ChoiceBox choice;
        // Both the nick field and the search button use this width: 80 on screens narrower than
        // 140 pixels, 90 otherwise.
        int buttonWidth = (getWidth() < 140) ? 80 : 90;

        /* Container */
        container = new ItemContainer(getWidth(), getHeight() - 44, Game.canvas);
        container.setPosition(0, 23);

        /* Nick name */
        label = new Label("Nick:", Game.font);
        label.setPosition(8, 4);
        container.add(label);
        nickLabel = label;

        /* Nick text field */
        InputField field = new InputField(buttonWidth, 18, Game.editFont);
        // Nicks are limited to 20 characters.
        field.setMaxLength(20);
        field.setPosition(40, 4);
        container.add(field);
        nickField = field;

        /* Sex */
        label = new Label("Giới tính:", Game.font);
        label.setPosition(8, 29);
        container.add(label);
        sexLabel = label;

        /* Sex choice */
        choice = new ChoiceBox(45, 18);
        choice.setName("sp_sex");
        choice.setPosition(60, 29);
        // Options are added in order, so index 0 is the blank option with value -1, and 0 and 1
        // follow.
        choice.addOption(-1, "");
        choice.addOption(0, "Nam");
        choice.addOption(1, "Nữ");
        // Starting at index 0 selects the blank option added with value -1.
        choice.setSelectedIndex(0);
        container.add(choice);
        sexChoice = choice;

        /* Age from */
        label = new Label("Tuổi từ:", Game.font);
        label.setPosition(8, 54);
        container.add(label);
        ageFromLabel = label;

        /* Age from field */
        field = new InputField(25, 18, Game.editFont);
        // Two numeric digits limit each age to the range 0 to 99.
        field.setMaxLength(2);
        field.setConstraints(TextField.NUMERIC);
        field.setPosition(60, 54);
        container.add(field);
        ageFromField = field;

        /* Age to */
        label = new Label("đến:", Game.font);
        // The word "to" is indented so the second age field lines up under the first one at x 60.
        label.setPosition(28, 79);
        container.add(label);
        ageToLabel = label;

        /* Age to field */
        field = new InputField(25, 18, Game.editFont);
        field.setMaxLength(2);
        field.setConstraints(TextField.NUMERIC);
        field.setPosition(60, 79);
        container.add(field);
        ageToField = field;

        /* Min stake */
        label = new Label("Tiền nhỏ nhất:", Game.font);
        label.setPosition(8, 104);
        container.add(label);
        minBetLabel = label;

        /* Min stake field */
        field = new InputField(40, 18, Game.editFont);
        // A ten-digit entry above 2147483647 makes Integer.valueOf throw in submitSearch, so that
        // value is sent as -1.
        field.setMaxLength(10);
        field.setConstraints(TextField.NUMERIC);
        field.setPosition(93, 104);
        container.add(field);
        minBetField = field;

        /* Min level */
        label = new Label("Hạng nhỏ nhất:", Game.font);
        label.setPosition(8, 129);
        container.add(label);
        minLevelLabel = label;

        /* Min level choice */
        choice = new ChoiceBox(35, 18);
        choice.setName("sp_lev");
        choice.setPosition(98, 129);
        // Adds levels 1 to 9, so index 0 holds level 1 and becomes the default minimum.
        for (int i = 1; i < 10; i++) {
            choice.addOption(i, String.valueOf(i));
        }
        choice.setSelectedIndex(0);
        container.add(choice);
        levelChoice = choice;

        /* Online only */
        CheckBox checkBox = new CheckBox("Chỉ hiển thị online", false);
        // The check box starts unchecked, so by default players are not limited to those online.
        checkBox.setPosition(8, 154);
        container.add(checkBox);
        onlineCheck = checkBox;

        /* Search button */
        Button button = new Button(buttonWidth, 22);
        button.setName("bt_search");
        button.setText("Tìm kiếm");
        // Rows are spaced 25 pixels apart, from y 4 down to the button at y 179.
        button.setPosition(8, 179);
        container.add(button);
        searchButton = button;

        /* Content height */
        container.setContentHeight(179 + 22);
        // Lays out after the content height is set to 201, which is the button's top at 179 plus
        // its 22-pixel height.
        container.layout();

        this.setTitle("Tìm kiếm");
        setContent(container);
    }

    /** Releases the instance of this class. */
    public static void releaseInstance() {
        instance = null;
    }

    public static void initStatics() {
    }

    public static void clears() {
        instance = null;
    }

    /** Draws the screen on a Graphics context. */
    public final void paint(Graphics g) {
        // Unlike the feedback screen, this one draws a header carrying the title set in the
        // constructor.
        drawBackground(g);
        paintHeader(g);
        container.paint(g);
        drawStatusBar(g);
        drawPopups(g);
        drawOverlay(g);
    }

    /**
     * Fields open the editor dialog, and the search button submits. Choice boxes and the check box
     * change only through onLeftKey.
     */
    public final void onSelect() {
        if ((container.getSelectedItem() instanceof InputField) ||
            (container.getSelectedItem() instanceof TextArea)) {
            // Open the editor for the focused field
            ConfirmDialog dialog = new ConfirmDialog(this, (SelectableItem)container.getSelectedItem(), -1);
            Game.showDialog(dialog);
        } else {
            // Non-editable items are matched by name, so only the button named bt_search triggers
            // a submit here.
            BaseScreen item = container.getSelectedItem();
            String tag = item.getName();
            if (tag.equals("bt_search")) {
                // Send a search request
                submitSearch();
            }
        }
    }

    public final void onLeftKey() {
        // Editable items behave exactly as in onSelect, so the left key and select both open the
        // editor.
        if ((container.getSelectedItem() instanceof InputField) ||
            (container.getSelectedItem() instanceof TextArea)) {
            // Open the editor for the focused field
            ConfirmDialog dialog = new ConfirmDialog(this, (SelectableItem)container.getSelectedItem(), -1);
            Game.showDialog(dialog);
        } else {
            BaseScreen item = container.getSelectedItem();
            String tag = item.getName();
            if (tag.equals("bt_search")) {
                // Send search request if selected
                submitSearch();
            } else if (item instanceof ChoiceBox) {
                ((ChoiceBox)item).selectNext();
                // Redrawing at once shows the newly chosen option or the new check state.
                Game.refresh();
            } else if (item instanceof CheckBox) {
                ((CheckBox)item).toggle();
                Game.refresh();
            }
        }
    }

    public final void handleKey(int code) {
        super.handleKey(code);
        // The base class handles the key first, and nothing more happens while the screen is busy.
        if (isBusy()) return;

        switch (code) {
        case 0:
        // After codes 0 and 1, the soft keys are rebuilt for the newly focused item.
        case 1:
            setupSoftKeys();
            Game.refresh();
            break;
        default:
            break;
        }
    }

    /** Submits a search request. */
    private void submitSearch() {
        // A blank nick is allowed and is sent as an empty string.
        String nick = nickField.getText().trim();
        // Both age texts must pass Draw.isNumeric before any parsing happens, or the invalid-age
        // message is shown.
        if (!Draw.isNumeric(ageFromField.getText()) ||
            !Draw.isNumeric(ageToField.getText())) {
            Game.showMessage(-1, "Tuổi không hợp lệ", this);
            return;
        }

        // Defaults to -1, and the caught exception leaves that value in place if parsing fails.
        Integer ageFrom = new Integer(-1);
        try {
            ageFrom = Integer.valueOf(ageFromField.getText());
        } catch (Exception e) { }

        Integer ageTo = new Integer(-1);
        try {
            ageTo = Integer.valueOf(ageToField.getText());
        } catch (Exception e) { }

        // Rejects a reversed range: from 30 to 20 shows the message, while equal ages, such as 20
        // to 20, pass.
        if (ageFrom.intValue() > ageTo.intValue()) {
            Game.showMessage(-1, "Tuổi không hợp lệ", this);
            return;
        }

        // Sends the value of the chosen option (-1, 0 or 1), not its index.
        int sex = sexChoice.getSelectedValue();
        Integer minBet = new Integer(-1);
        try {
            minBet = Integer.valueOf(minBetField.getText());
        } catch (Exception e) { }

        // The level value is 1 to 9, matching the options added in the constructor.
        int level = levelChoice.getSelectedValue();

        // The request carries the criteria in this order: nick, sex, age from, age to, minimum
        // stake, level, online only.
        final Object[] data = {
            nick,
            new Integer(sex),
            ageFrom,
            ageTo,
            minBet,
            new Integer(level),
            new Boolean(onlineCheck.isChecked())
        };
        // SearchQuery is told to return to this screen before request 28 goes out.
        SearchQuery.getInstance().setReturnScreen(this);
        Game.sendRequest(this, 28, true, data);
    }

    /** Updates the soft key labels for the focused item. */
    public final void setupSoftKeys() {
        // Items handled by onLeftKey keep the left key enabled. Other non-button items get -1 with an
        // empty label, and buttons get a select label.
        if (!isBusy()) {
            // Choice boxes and the check box count as editable here because onLeftKey changes
            // them.
            BaseScreen item = container.getSelectedItem();
            if ((item instanceof InputField) ||
                (item instanceof TextArea) ||
                (item instanceof ChoiceBox) ||
                (item instanceof CheckBox)) {
                setSoftKeys(
                    1, 1,
                    "games.example", "Trở về"
                );
            } else if (!(item instanceof Button)) {
                // Other non-button items get -1 with an empty left label, since neither key
                // handler acts on them.
                setSoftKeys(
                    -1, 1,
                    "", "Trở về"
                );
            } else {
                // The search button gets the select label, matching the submit in onSelect and
                // onLeftKey.
                setSoftKeys(
                    1, 1,
                    "Chọn", "Trở về"
                );
            }
        } else {
            super.setupSoftKeys();
        }
    }

    /** Container of all items. */
    private ItemContainer container;

    /** Nick name and its field. */
    private Label nickLabel;
    private InputField nickField;

    /** Sex and its choice. */
    private Label sexLabel;
    private ChoiceBox sexChoice;

    /** Age from label. */
    private Label ageFromLabel;

    /** Age to label and the age fields. */
    private Label ageToLabel;
    private InputField ageFromField;
    private InputField ageToField;

    /** Min stake and its field. */
    private Label minBetLabel;
    private InputField minBetField;

    /** Min level and its choice. */
    private Label minLevelLabel;
    private ChoiceBox levelChoice;

    /** Online only indicator. */
    private CheckBox onlineCheck;

    /** Search button. */
    private Button searchButton;
}

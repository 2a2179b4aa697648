/*
 * Base of every screen: it holds a body component, a title, three soft keys, an optional command
 * list, a popup menu and the back history, and it turns raw canvas keys and taps into screen
 * callbacks. Game's canvas calls paint, tick, keyPressed and the pointer methods on the current
 * screen. keyPressed sends each key first to an open message, then to the command list, then to
 * the popup menu, and otherwise to the subclass hooks onSelect, onLeftKey, onRightKey and
 * runCommand. The message box is static, so one message at a time is shared across screens, and
 * its answer goes to its owner through onDialogResult. setupSoftKeys recomputes the key labels
 * after state changes that alter them.
 */
package vn.com.garvador.bigone2;

import app.battleship.BaseScreen;
import app.battleship.ImageCache;
import app.battleship.InputField;
import app.battleship.MenuList;
import app.battleship.ScrollMenu;
import app.battleship.TextBox;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen base: body component, title, soft keys, command menu, popup menu, message box and the
 * back history.
 */
public abstract class Display
{
    /**
     * Stack of NavRequest entries. Game.showScreen pushes them in mode 1 and exitScreen pops them,
     * last in first out.
     */
    public static Vector history = new Vector();
    /**
     * Text of the single message box shown over whichever screen is current. Null means no box;
     * while it is set, keyPressed handles only the keys that close it.
     */
    static String message;
    /**
     * -1 makes a plain notice with one OK key. Any other id makes a two-choice box, and its answer
     * is passed to onDialogResult with this id.
     */
    static int messageId;
    /**
     * Screen that receives the answer; it can differ from the screen that shows the box.
     */
    static Display messageOwner;
    private static TextBox messageBox;
    /**
     * String last laid out into messageBox. drawPopups compares it by reference and rebuilds the
     * box only when a different string arrives.
     */
    private static String boxText;

    public int screenId;
    public int subtype;
    public int userId;
    public int itemId;
    public int dialogId;
    public InputField inputField;
    public boolean inputShown;
    public MenuList commands;
    public boolean commandsOpen;
    public ScrollMenu popupMenu;
    public boolean menuOpen;
    public ConfirmDialog popupDialog;
    public GameLoader loader = new GameLoader();
    public boolean loading;

    private BaseScreen content;
    private String title = "";
    /**
     * One-shot back target that exitScreen uses ahead of the history and clears when taken.
     */
    Display returnScreen;
    /**
     * A state of -1 hides that soft key's label and makes keyPressed ignore the key; any other
     * value shows and enables it.
     */
    private int leftState = -1, rightState = -1, centerState = -1;
    private String leftText = "", rightText = "", centerText = "";

    public Display()
    {
        ImageCache.getInstance();
    }

    public static int getWidth()
    {
        return Game.canvas.getWidth();
    }

    public static int getHeight()
    {
        return Game.canvas.getHeight();
    }

    public void setContent(BaseScreen body)
    {
        content = body;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setReturnScreen(Display screen)
    {
        returnScreen = screen;
    }

    /**
     * Draws every layer in order, the body between the header and the soft-key bar.
     */
    public void paint(Graphics g)
    {
        drawBackground(g);
        paintHeader(g);
        if (content != null)
        {
            content.paint(g);
        }
        drawStatusBar(g);
        drawMenu(g);
        drawPopups(g);
        drawOverlay(g);
    }

    public void onShow()
    {
        setupSoftKeys();
    }

    public void onReply()
    {
        setupSoftKeys();
        Game.refresh();
    }

    protected void onHide()
    {
    }

    public void releaseImages()
    {
    }

    public Object[] saveState()
    {
        return null;
    }

    public void restoreState(Object[] state)
    {
    }

    /**
     * Loading of the current game moved on to progress percent.
     */
    public void onLoadProgress(int progress)
    {
        loading = true;
        loader.state = progress;
    }

    public void prepareUpload()
    {
        Game.waitDialog.setText("\u0110ang g\u1eedi...");
    }

    /**
     * Called by the game loop with the milliseconds since the last frame, so scrolling of the body
     * and of open lists advances by elapsed time.
     */
    public void tick(long dt)
    {
        if (content != null)
        {
            content.updateScroll(dt);
        }
        if (commandsOpen)
        {
            commands.updateScroll(dt);
        }
        if (menuOpen)
        {
            popupMenu.updateScroll(dt);
        }
    }

    /**
     * Goes back to the return screen if one is set, else to the top of the history.
     */
    public void exitScreen()
    {
        if (returnScreen != null)
        {
            Display target = returnScreen;
            // Cleared before switching, so the next exit from this screen falls back to the
            // history.
            returnScreen = null;
            // Mode 2 is not mode 1, so showScreen pushes nothing and going back does not grow the
            // history.
            Game.showScreen(target, 2);
            return;
        }
        int size = history.size();
        if (size == 0)
        {
            return;
        }
        // The entry carries what saveState returned when this screen was left. restoreState runs
        // after showScreen, so it comes after the target's onShow and the restored values are the
        // ones kept.
        NavRequest last = (NavRequest) history.elementAt(size - 1);
        history.removeElementAt(size - 1);
        Object[] args = NavRequest.getArgs(last);
        Game.showScreen(last.target, 2);
        if (args != null)
        {
            last.target.restoreState(args);
        }
    }

    public void setSoftKeys(int left, int right, String leftText, String rightText)
    {
        setSoftKeys(left, right, -1, leftText, rightText, "");
    }

    public void setSoftKeys(int left, int right, int center, String leftText, String rightText, String centerText)
    {
        leftState = left;
        rightState = right;
        centerState = center;
        this.leftText = leftText;
        this.rightText = rightText;
        this.centerText = centerText;
    }

    public void setupSoftKeys()
    {
        if (message != null)
        {
            // A plain notice has only the right key, labelled OK; a two-choice box labels both
            // keys.
            if (messageId == -1)
            {
                setSoftKeys(-1, 1, "", "OK");
            }
            else
            {
                setSoftKeys(1, 1, "C\u00f3", "Kh\u00f4ng");
            }
        }
        else if (commandsOpen || menuOpen)
        {
            setSoftKeys(1, 1, "Ch\u1ecdn", "\u0110\u00f3ng");
        }
        else if (commands != null)
        {
            setSoftKeys(1, 1, "Menu", "Tr\u1edf v\u1ec1");
        }
        else
        {
            setSoftKeys(-1, 1, "", "Tr\u1edf v\u1ec1");
        }
    }

    /**
     * Busy means a list or a message covers the body. Drags are then not passed to it, and
     * subclasses use this check to pick their own soft keys.
     */
    public boolean isBusy()
    {
        return commandsOpen || menuOpen || message != null;
    }

    public void handleKey(int action)
    {
        if (content != null)
        {
            content.handleKey(action);
        }
    }

    public void onPointerPressed(int x, int y)
    {
        // The bottom 20 pixels are the soft-key bar, split in thirds. On a 240-wide screen, x
        // below 80 acts as the left key, x above 160 as the right key, and the rest as the centre
        // key.
        int h = getHeight();
        if (y >= h - 20)
        {
            if (x < getWidth() / 3)
            {
                keyPressed(-6, 0);
            }
            else if (x > getWidth() * 2 / 3)
            {
                keyPressed(-7, 0);
            }
            else
            {
                keyPressed(-5, Canvas.FIRE);
            }
            return;
        }
        if (commandsOpen)
        {
            // A tap on a row selects it and fires it. A tap elsewhere while a list is open is
            // swallowed and does not reach the body.
            int index = commands.hitTest(x, y);
            if (index >= 0)
            {
                commands.setSelectedIndex(index);
                keyPressed(-5, Canvas.FIRE);
            }
            return;
        }
        if (menuOpen)
        {
            int index = popupMenu.hitTest(x, y);
            if (index >= 0)
            {
                popupMenu.selectedIndex = index;
                keyPressed(-5, Canvas.FIRE);
            }
            return;
        }
        // Repaints only when the body reports a hit at the tapped point.
        if (content != null && content.hitTest(x, y) >= 0)
        {
            Game.refresh();
        }
    }

    public void onPointerDragged(int x, int y)
    {
        if (content != null && !isBusy())
        {
            content.onPointerDragged(x, y);
        }
    }

    protected void onSelect()
    {
    }

    protected void onLeftKey()
    {
    }

    protected void onRightKey()
    {
        exitScreen();
    }

    protected void runCommand(int id)
    {
    }

    /**
     * By default this only closes the popup menu.
     */
    public void onMenuCommand(int id)
    {
        menuOpen = false;
    }

    /**
     * Input is edited in a separate ConfirmDialog made the current displayable; dialogId remembers
     * which request it answers.
     */
    public void showInput(int mode, String prompt, int id)
    {
        dialogId = id;
        inputShown = true;
        ConfirmDialog dialog = new ConfirmDialog(this, inputField, id);
        dialog.setTitle(prompt);
        Game.showDialog(dialog);
    }

    public void onDialogResult(int id, Object data)
    {
        // Answering no to dialog 5 leaves the screen.
        if (id == 5 && Boolean.FALSE.equals(data))
        {
            exitScreen();
        }
    }

    /**
     * Soft keys are -6 (left) and -7 (right); -5 or FIRE is the centre; directions become actions
     * 0 to 3.
     */
    public void keyPressed(int keyCode, int gameAction)
    {
        if (message != null)
        {
            // Any soft key or fire closes the box; direction keys are ignored while it is open.
            if (keyCode == -6 || keyCode == -7 || keyCode == -5 || gameAction == Canvas.FIRE)
            {
                Display owner = messageOwner;
                int id = messageId;
                // In a two-choice box the left key means yes, and the right and centre keys mean
                // no. For a notice the answer goes nowhere, because no callback is made for id -1.
                boolean yes = keyCode == -6 || (keyCode != -7 && id == -1);
                // State is cleared before the callback, so the owner can open a new message from
                // onDialogResult without it being wiped.
                message = null;
                messageOwner = null;
                setupSoftKeys();
                if (id != -1 && owner != null)
                {
                    owner.onDialogResult(id, yes ? Boolean.TRUE : Boolean.FALSE);
                }
                // A yes to dialog 28 sets up the store screen to return to the owner, then sends
                // request 5 for it.
                if (id == 28 && yes)
                {
                    StoreScreen store = StoreScreen.getInstance();
                    store.setTarget(-1);
                    store.setReturnScreen(owner);
                    store.setType(0);
                    Game.sendRequest(owner, 5, true, null);
                }
                Game.refresh();
            }
            return;
        }
        // Fire and all other game actions leave action at -1.
        int action = -1;
        switch (gameAction)
        {
            case Canvas.UP:
                action = 0;
                break;
            case Canvas.DOWN:
                action = 1;
                break;
            case Canvas.LEFT:
                action = 2;
                break;
            case Canvas.RIGHT:
                action = 3;
                break;
        }
        if (keyCode == -6)
        {
            if (leftState == -1)
            {
                return;
            }
            // The left key runs the selected command when the list is open, fires the popup's
            // choice, opens the list, or else falls through to the screen's own left action.
            if (commandsOpen)
            {
                commandsOpen = false;
                runCommand(commands.getSelectedId());
            }
            else if (menuOpen)
            {
                onMenuCommand(popupMenu.getSelectedId());
            }
            else if (commands != null)
            {
                commandsOpen = true;
                // Places the list right above the 20-pixel soft-key bar: on a 320-high screen, a
                // 100-high list starts at y 200.
                commands.setPosition(0, getHeight() - 20 - commands.getHeight());
            }
            else
            {
                onLeftKey();
            }
        }
        else if (keyCode == -7)
        {
            // The right key closes whatever list is open before it can reach onRightKey.
            if (rightState == -1)
            {
                return;
            }
            if (commandsOpen)
            {
                commandsOpen = false;
            }
            else if (menuOpen)
            {
                menuOpen = false;
            }
            else
            {
                onRightKey();
            }
        }
        else if (keyCode == -5 || gameAction == Canvas.FIRE)
        {
            if (commandsOpen)
            {
                commandsOpen = false;
                runCommand(commands.getSelectedId());
            }
            else if (menuOpen)
            {
                onMenuCommand(popupMenu.getSelectedId());
            }
            else
            {
                onSelect();
            }
        }
        else if (action != -1)
        {
            if (commandsOpen)
            {
                commands.handleKey(action);
            }
            else if (menuOpen)
            {
                popupMenu.navigate(action);
            }
            else
            {
                handleKey(action);
            }
        }
        else
        {
            // Keys with no meaning here skip the soft-key update and the repaint.
            return;
        }
        // a request sent by this key keeps the wait dialog's soft keys
        if (!Game.waitingForReply)
        {
            setupSoftKeys();
        }
        Game.refresh();
    }

    public void drawBackground(Graphics g)
    {
        g.setColor(0x1d5e84);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void paintHeader(Graphics g)
    {
        g.setColor(0x0b3a58);
        g.fillRect(0, 0, getWidth(), 20);
        // The title is centred across the width at mid-height of the 20-pixel header.
        Game.font.drawString(g, title, getWidth() >> 1, 10, 3);
    }

    public void paintInput(Graphics g)
    {
        if (inputShown && inputField != null)
        {
            // The field sits 42 pixels above the bottom, just over the soft-key bar.
            inputField.setPosition(3, getHeight() - 42);
            inputField.paint(g);
        }
    }

    public void drawStatusBar(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0x0b3a58);
        g.fillRect(0, h - 20, w, 20);
        if (leftState != -1)
        {
            // The left label starts at x 3, the right label ends 3 pixels from the right edge, and
            // the centre label is centred; all sit at mid-height of the bar.
            Game.font.drawString(g, leftText, 3, h - 10, 6);
        }
        if (rightState != -1)
        {
            Game.font.drawString(g, rightText, w - 3, h - 10, 10);
        }
        if (centerState != -1)
        {
            Game.font.drawString(g, centerText, w >> 1, h - 10, 3);
        }
    }

    public void drawMenu(Graphics g)
    {
        if (commandsOpen)
        {
            commands.paint(g);
        }
        if (menuOpen)
        {
            popupMenu.drawItems(g);
        }
    }

    public void drawPopups(Graphics g)
    {
        if (message == null)
        {
            return;
        }
        // Reference comparison: wrapping the text again only for a new string keeps paint from
        // laying it out every frame.
        if (message != boxText)
        {
            boxText = message;
            messageBox = new TextBox(getWidth() - 30, 0, 17, Game.font);
            messageBox.setText(message);
        }
        // The panel is 20 pixels narrower than the screen, leaves 8 pixels above and below the
        // text, and is centred vertically. A 60-high box on a 320-high screen gives a 76-high
        // panel at y 122.
        int w = getWidth() - 20;
        int h = messageBox.getHeight() + 16;
        int x = 10;
        int y = (getHeight() - h) >> 1;
        g.setColor(0x0b3a58);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
        messageBox.paint(g, getWidth() >> 1, y + 8, 17);
    }

    public void drawOverlay(Graphics g)
    {
        // The wait dialog draws over everything while a reply is awaited.
        if (Game.waitingForReply)
        {
            Game.waitDialog.paint(g);
        }
    }
}

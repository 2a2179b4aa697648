/*
 * MIDlet that builds the single full-screen canvas, loads fonts, images and saved settings, and
 * runs a 50 ms loop that ticks and repaints the current screen. Static fields hold the state all
 * screens share: the connection flags, the wait state, the account, the current screen and the
 * timers. Screens switch through showScreen, which in mode 1 pushes the old screen onto
 * Display.history. Requests go out through sendRequest and the wait dialog, and while
 * waitingForReply is set the canvas passes on only the cancel key. Losing the connection clears
 * that state and returns to the login screen with a message.
 */
package vn.com.garvador.bigone2;

import app.battleship.Config;
import app.battleship.PacketReader;
import app.battleship.Request;
import app.battleship.SpriteInfo;
import app.battleship.TextRenderer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: one full-screen canvas, the main loop, and the state shared by all screens.
 */
public final class Game extends MIDlet
{
    private static Game instance;
    public static javax.microedition.lcdui.Display lcd;
    public static Canvas canvas;

    public static TextRenderer font;
    public static TextRenderer boldText;
    public static TextRenderer editFont;
    public static TextRenderer fontDrawer;
    public static TextRenderer digitFont;

    public static Image actionIcons;
    public static Image defaultIcon;
    public static Image photoIcons;
    public static Image menuIcons;
    public static Image arrowLeft;
    public static Image arrowRight;
    public static Image arrowImage;
    public static Image gaugeImage;
    public static Image likeImage;
    public static Image dislikeImage;
    public static Image rankSheet;
    public static Image logoImage;
    public static Image itemIcon;
    public static Image markerImage;

    public static GameConnection connection;
    public static boolean isConnecting;
    public static boolean isLoggedIn;
    public static boolean waitingForReply;
    public static boolean autoReconnect = true;
    public static int lastSequence = -1;
    public static Object sendLock = new Object();
    public static Object lock = new Object();
    public static Vector sentRequests = new Vector();
    public static Vector pendingCloses = new Vector();
    public static Request pendingRequest = new Request(0, -2, -1, 0);
    public static SpriteInfo[] sprites = new SpriteInfo[0];
    /**
     * Timers in milliseconds, counted down by tick. Each acts once when it crosses zero, then
     * stays idle at zero or below until set again.
     */
    public static int keepAliveTimeout;
    public static int sessionTimeout;
    public static int responseTimeout;
    public static int awaitedSequence;
    public static String serverHost;
    public static String serverPort;
    public static String clientVersion;
    public static String partnerId;
    public static int gameId = 1;

    public static Display currentScreen;
    public static Display activeScreen;
    public static WaitDialog waitDialog;
    public static Account settings = new Account();
    public static UserInfo user = new UserInfo();
    public static int currentGame = -1;
    public static int roomMask;
    public static int previousGame = -1;
    public static boolean soundEnabled;
    public static boolean qwertyEnabled;
    private static Player music;
    public static int ownRowIndex = -1;
    public static int dragOriginY;
    public static final int NO_ID = -1;
    public static boolean running;
    public static boolean paused;

    public Game()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp also runs on resume after pauseApp. An existing canvas means setup is done, so
        // only the pause flag is cleared.
        if (canvas != null)
        {
            paused = false;
            return;
        }
        serverHost = getAppProperty("Server-Host");
        serverPort = getAppProperty("Server-Port");
        clientVersion = getAppProperty("MIDlet-Version");
        partnerId = getAppProperty("Partner-Id");
        // A missing Partner-Id becomes an empty string.
        if (partnerId == null)
        {
            partnerId = "";
        }
        lcd = javax.microedition.lcdui.Display.getDisplay(this);
        MainCanvas mainCanvas = new MainCanvas();
        canvas = mainCanvas;
        canvas.setFullScreenMode(true);
        font = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff);
        boldText = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xffffff);
        editFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000);
        fontDrawer = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff);
        digitFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0x202020);
        actionIcons = loadImage("action");
        defaultIcon = loadImage("bullet");
        photoIcons = loadImage("photo");
        menuIcons = loadImage("menu");
        arrowLeft = loadImage("left");
        arrowRight = loadImage("right");
        arrowImage = loadImage("arrow");
        gaugeImage = loadImage("gauge");
        likeImage = loadImage("like");
        dislikeImage = loadImage("dislike");
        rankSheet = loadImage("rank");
        logoImage = loadImage("logo");
        itemIcon = loadImage("player");
        markerImage = loadImage("marker");
        waitDialog = WaitDialog.getInstance();
        app.battleship.Display.getInstance();
        running = true;
        loadSettings();
        // Settings are loaded before this check because the sound choice comes from them.
        if (soundEnabled)
        {
            startMusic();
        }
        lcd.setCurrent(canvas);
        // The loop thread starts last, after the first screen is set, so its first frame draws the
        // login screen.
        showScreen(Factory.getInstance(), 0);
        new Thread(mainCanvas).start();
    }

    protected void pauseApp()
    {
        paused = true;
    }

    protected void destroyApp(boolean unconditional)
    {
        running = false;
        if (connection != null)
        {
            connection.disconnect();
        }
    }

    private static Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/images/" + name + ".png");
        }
        catch (IOException e)
        {
            // A missing file yields a blank 1x1 image rather than an error.
            return Image.createImage(1, 1);
        }
    }

    /**
     * The saved nick, the settings flags, the game mask and the sound and qwerty choices, kept in
     * the record store "settings".
     */
    public static void persistSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The field order here must match the reads in loadSettings.
            out.writeUTF(settings.userName);
            out.writeInt(settings.flags);
            out.writeInt(settings.gameMask);
            out.writeBoolean(soundEnabled);
            out.writeBoolean(qwertyEnabled);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // The store keeps one record: the first save adds it as record 1, and later saves
            // overwrite it.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads back what persistSettings kept, if anything.
     */
    static void loadSettings()
    {
        try
        {
            // Opening without create throws when nothing was saved, which leaves the defaults in
            // place.
            RecordStore store = RecordStore.openRecordStore("settings", false);
            PacketReader in = new PacketReader(store.getRecord(1));
            store.closeRecordStore();
            settings.userName = in.readUTF();
            settings.flags = in.readInt();
            settings.gameMask = in.readInt();
            soundEnabled = in.readBoolean();
            qwertyEnabled = in.readBoolean();
        }
        catch (Exception e)
        {
        }
    }

    public static void clearRecords()
    {
        try
        {
            RecordStore.deleteRecordStore("settings");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The phone's own choices and the saved nick back to their defaults.
     */
    public static void resetProfile()
    {
        settings.userName = "";
        soundEnabled = false;
        qwertyEnabled = false;
        stopMusic();
    }

    /**
     * Loops the tune; where the phone plays no MIDI the choice is only kept.
     */
    public static void startMusic()
    {
        try
        {
            if (music == null)
            {
                music = Manager.createPlayer(Game.class.getResourceAsStream("/sounds/music.mid"), "audio/midi");
                // A loop count of -1 repeats the tune without end.
                music.setLoopCount(-1);
            }
            music.start();
        }
        catch (Exception e)
        {
            // Dropping the player lets the next call try again.
            music = null;
        }
    }

    public static void stopMusic()
    {
        if (music != null)
        {
            // Closing releases the player, so startMusic builds a new one next time.
            music.close();
            music = null;
        }
    }

    public static String getDeviceName()
    {
        String name = System.getProperty("microedition.platform");
        return name == null ? "" : name;
    }

    public static String getDeviceId()
    {
        // Empty when the platform gives no such property.
        String id = System.getProperty("com.nokia.mid.imei");
        return id == null ? "" : id;
    }

    public static void refresh()
    {
        if (canvas != null)
        {
            canvas.repaint();
        }
    }

    /**
     * The entries of the sprite catalog in one group.
     */
    public static Vector findSprites(int group)
    {
        Vector list = new Vector();
        for (int i = 0; i < sprites.length; i++)
        {
            if (sprites[i].group == group)
            {
                list.addElement(sprites[i]);
            }
        }
        return list;
    }

    public static void showScreen(Display screen, int mode)
    {
        // Only mode 1 records the screen being left, with its saveState, so exitScreen can come
        // back to it. Showing the same screen again pushes nothing.
        if (mode == 1 && currentScreen != null && currentScreen != screen)
        {
            Display.history.addElement(new NavRequest(currentScreen, currentScreen.screenId, currentScreen.saveState(), currentScreen));
        }
        if (currentScreen != null && currentScreen != screen)
        {
            currentScreen.onHide();
        }
        currentScreen = screen;
        activeScreen = screen;
        screen.onShow();
        refresh();
    }

    public static void setScreen(Display screen, int mode, boolean release)
    {
        // When release is set, the old screen's images are freed before it is hidden.
        if (release && currentScreen != null && currentScreen != screen)
        {
            currentScreen.releaseImages();
        }
        showScreen(screen, mode);
    }

    public static void sendRequest(Display screen, int code, boolean cancellable, Object[] args)
    {
        // The reply acks the sequence of the packet about to be sent; the login packet always
        // restarts the client sequence, so its reply acks 1.
        awaitedSequence = code == 1 ? 1 : Config.clientSequence + 1;
        waitDialog.prepare(code, cancellable);
        waitDialog.setListener(screen);
        waitDialog.setArgs(args);
        waitDialog.execute();
        refresh();
    }

    public static void beginWait()
    {
        // Records the sequence the reply must carry and the last sequence seen.
        pendingRequest = new Request(0, awaitedSequence, lastSequence, 0);
        waitingForReply = true;
    }

    public static void endWait()
    {
        waitingForReply = false;
        if (currentScreen != null)
        {
            // keyPressed skips the soft-key update while waiting, so it is done here once the wait
            // ends.
            currentScreen.setupSoftKeys();
        }
        refresh();
    }

    public static void showMessage(int dialogId, String text, Display owner)
    {
        Display.message = text;
        Display.messageId = dialogId;
        Display.messageOwner = owner;
        if (currentScreen != null)
        {
            // Only the current screen relabels its keys; the owner is told when the box closes.
            currentScreen.setupSoftKeys();
        }
        refresh();
    }

    /**
     * The connection is lost: back to the login screen with the error.
     */
    public static void showMessage(String text)
    {
        // Drops the connection and all wait state before showing the login screen, so no request
        // list or reply wait carries over.
        connection = null;
        sentRequests.removeAllElements();
        isLoggedIn = false;
        isConnecting = false;
        waitingForReply = false;
        Factory login = Factory.getInstance();
        showScreen(login, 0);
        showMessage(-1, text, login);
    }

    public static void showDialog(ConfirmDialog dialog)
    {
        // The dialog takes over the display from the canvas until the canvas is made current
        // again.
        lcd.setCurrent(dialog);
    }

    public static void exitGame()
    {
        // Clearing running ends the loop thread at its next pass.
        running = false;
        if (connection != null)
        {
            connection.disconnect();
        }
        instance.notifyDestroyed();
    }

    private static void tick(int dt)
    {
        if (currentScreen != null)
        {
            currentScreen.tick(dt);
        }
        if (waitingForReply)
        {
            waitDialog.tick(dt);
        }
        // Each check decrements only while its timer is positive. 120 ms with 50 ms frames goes
        // 70, 20, -30, fires on the third tick, then stays idle.
        if (keepAliveTimeout > 0 && (keepAliveTimeout -= dt) <= 0 && isLoggedIn && connection != null)
        {
            connection.sendKeepAlive();
        }
        if (sessionTimeout > 0 && (sessionTimeout -= dt) <= 0 && isLoggedIn)
        {
            showMessage("L\u1ed7i k\u1ebft n\u1ed1i. Vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.");
        }
        // A late reply is reported only when the link is gone; with a live connection the wait
        // goes on.
        if (responseTimeout > 0 && (responseTimeout -= dt) <= 0 && waitingForReply && (connection == null || !connection.connected))
        {
            showMessage("L\u1ed7i k\u1ebft n\u1ed1i. Vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.");
        }
    }

    private static final class MainCanvas extends Canvas implements Runnable
    {
        protected void paint(Graphics g)
        {
            if (currentScreen != null)
            {
                currentScreen.paint(g);
            }
        }

        protected void keyPressed(int keyCode)
        {
            if (currentScreen == null)
            {
                return;
            }
            if (waitingForReply)
            {
                // While waiting, only the right soft key acts, and it ends the wait only when the
                // dialog's finish returns true.
                if (keyCode == -7 && waitDialog.finish())
                {
                    endWait();
                }
                return;
            }
            int action = 0;
            try
            {
                // getGameAction throws for codes that are not valid keys. Those become action 0,
                // which keyPressed treats as no direction.
                action = getGameAction(keyCode);
            }
            catch (IllegalArgumentException e)
            {
            }
            currentScreen.keyPressed(keyCode, action);
        }

        protected void pointerPressed(int x, int y)
        {
            // Recorded before dispatch here but after dispatch on drag, so during a drag
            // dragOriginY holds the previous pointer y.
            dragOriginY = y;
            if (currentScreen != null && !waitingForReply)
            {
                currentScreen.onPointerPressed(x, y);
            }
        }

        protected void pointerDragged(int x, int y)
        {
            if (currentScreen != null && !waitingForReply)
            {
                currentScreen.onPointerDragged(x, y);
            }
            dragOriginY = y;
        }

        public void run()
        {
            long last = System.currentTimeMillis();
            while (running)
            {
                long now = System.currentTimeMillis();
                if (!paused)
                {
                    // dt is the real time since the last pass, so timers stay in milliseconds even
                    // when frames run late.
                    tick((int) (now - last));
                    repaint();
                }
                // last moves on even while paused, so resuming does not feed one large dt to tick.
                last = now;
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }
}

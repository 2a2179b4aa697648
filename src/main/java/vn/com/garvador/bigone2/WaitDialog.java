/*
 * Shows a modal wait screen while one network request is outstanding, and also sends that request.
 * A caller takes the shared instance from getInstance, calls prepare with a command code, sets the
 * listener and args, then calls execute, which builds and sends the packet that matches the code
 * through Game.connection. After that, tick is driven repeatedly: it advances a timeout, watches
 * for server silence to start a reconnect, and steps an animation whose repaints paint serves.
 * paint draws one of three layouts: a row of arrows, a framed message box with a gauge, or a
 * single text line. finish runs when the wait is cancelled and cleans up requests, the connection
 * and navigation history, depending on the command.
 */
package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.TextBox;
import app.battleship.BaseScreen;
import app.battleship.Request;
import app.battleship.Protocol;
import app.battleship.Draw;
import app.battleship.Session;
import app.battleship.Cache;

import javax.microedition.lcdui.Graphics;

/**
 * Only one live instance is used, held in instance, so all of its fields carry over between
 * requests until prepare resets them.
 */
public final class WaitDialog extends BaseScreen {

    /**
     * When not empty, paint draws only this string and skips both animated layouts. prepare clears
     * it for every command except 0x3e, 0x4e and 0x3b.
     */
    private String text;
    /**
     * Created lazily by getInstance and dropped by clears. The next getInstance after clears
     * builds a new object with the constructor's defaults.
     */
    private static WaitDialog instance;
    /**
     * Selects the branch in execute, gates all of tick through GameConnection.shouldQueue, and
     * picks the cancel path in finish, where 0x07 and 0x01 are handled specially.
     */
    private int command;
    /**
     * Read only by finish. When false, cancelling is refused until timedOut is set, and then the
     * game exits.
     */
    private boolean cancellable;
    /**
     * Positional boxed values for the current command. Each case in execute casts fixed slots to
     * fixed types, so a short array or a wrongly boxed value throws ArrayIndexOutOfBoundsException
     * or ClassCastException at send time.
     */
    private Object[] args;
    /**
     * A null value selects the arrow animation. Only case 7 of execute sets it, and prepare clears
     * it.
     */
    private String message;
    /**
     * Counts tick calls and wraps back to 0 after passing 15. frameIndex is derived from it.
     */
    private int frameTick;
    /**
     * Must be set after prepare, which nulls it, and before execute, which calls setSoftKeys on it
     * without a null check.
     */
    private Display listener;
    /**
     * Last frame drawn. tick compares against it so that it repaints only when the frame really
     * changes.
     */
    private int frameIndex;
    /**
     * Built only in case 7 of execute. paint reads it only when message is not null, which in this
     * code is set at the same time.
     */
    private TextBox msgBox;
    /**
     * Time accumulated from dt toward WAIT_TIMEOUT. It is reset by prepare and execute.
     */
    private int elapsed;
    /**
     * Time since the last reconnect attempt or the last resetIdle call. It is compared to the 5000
     * and 30000 thresholds in tick.
     */
    private int idle;
    private static final int WAIT_TIMEOUT = 60000;
    /**
     * Set once by tick after elapsed reaches WAIT_TIMEOUT. finish reads it only for
     * non-cancellable waits.
     */
    private boolean timedOut;

    static {
        // Runs once, when the class is first loaded, before any instance exists.
        Static.regClass(55);
        initStatics();
    }

    /**
     * width leaves a 5-pixel margin on each side once paint centres the box. On a 240-wide canvas,
     * width is 230 and the box starts at 120 - 115 = 5.
     */
    public WaitDialog() {
        text = "";
        message = null;
        elapsed = 0;
        idle = 0;
        timedOut = false;
        args = null;
        width = Game.canvas.getWidth() - 10;
        reconnecting = false;
    }

    /**
     * Must be called before every execute, because execute reads command and args and does not
     * clear the request state set for the previous request.
     */
    public final void prepare(int command, boolean cancellable) {
        this.command = command;
        this.cancellable = cancellable;
        this.message = null;
        elapsed = 0;
        idle = 0;
        timedOut = false;
        this.frameTick = 0;
        this.msgBox = null;
        this.frameIndex = 0;
        this.args = null;
        this.listener = null;
        this.reconnecting = false;
        // these commands keep the text that was set before
        switch (command) {
            case 0x3e:
            case 0x4e:
            case 0x3b:
                break;
            default:
                text = "";
        }
    }

    /**
     * Returns the same object on every call until clears runs. The first call creates it.
     */
    public static WaitDialog getInstance() {
        if (instance == null) {
            instance = new WaitDialog();
        }
        return instance;
    }

    public final void setListener(Display listener) {
        this.listener = listener;
    }

    /**
     * The array is stored as given, so the caller must fill every slot that the chosen command
     * reads before calling execute.
     */
    public final void setArgs(Object[] args) {
        this.args = args;
    }

    /**
     * Restarts the timeout and the animation, begins the wait, then sends exactly the packets of
     * the matching case. An unknown code reaches default and sends nothing, but the wait has still
     * begun.
     */
    public final void execute() {
        this.frameTick = 0;
        this.frameIndex = 0;
        elapsed = 0;
        timedOut = false;
        // A NullPointerException is thrown here if setListener was not called after prepare.
        this.listener.setSoftKeys(-1, 4, "", "Hủy");
        Game.beginWait();
        switch (command) {
            case 1:
                // With no connection yet, a new GameConnection is created and started on its own
                // thread, and no login packet is sent from here. An existing connection gets
                // sendLogin directly.
                if (Game.connection == null) {
                    Game.connection = new GameConnection();
                    new Thread(Game.connection).start();
                } else {
                    Game.connection.sendLogin();
                }
                break;
            case 2:
                // The Integer is narrowed to a byte, so only its low 8 bits travel. For example,
                // 300 is sent as 44.
                Game.connection.sendPacket(Protocol.command2((byte) ((Integer) args[0]).intValue()));
                break;
            case 3:
                Game.connection.sendRequestCode(((Integer) args[0]).intValue());
                break;
            case 4:
                Game.connection.sendPacket(Protocol.command4(((Integer) args[0]).intValue()));
                break;
            case 5:
                Game.connection.sendPacket(Protocol.command5());
                break;
            case 7:
                // Setting message and msgBox before the send switches tick and paint to the boxed
                // layout. height becomes 32 plus the wrapped text height, so 30 pixels of text
                // gives a 62-pixel box.
                message = "Vui l\u00f2ng \u0111\u1ee3i ng\u01b0\u1eddi ch\u01a1i \u0111\u1ed3ng \u00fd";
                msgBox = new TextBox(Game.canvas.getWidth() - 10, 0, 3, Game.font);
                msgBox.setText(message);
                height = 32 + msgBox.getTextHeight();
                // Four Integer slots, args[0] to args[3], are required. finish later sends args[0]
                // again if this wait is cancelled.
                Game.connection.sendInvite(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue());
                break;
            case 9:
                Game.connection.sendWithFlag(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Boolean) args[2]).booleanValue());
                break;
            case 10: {
                int gameId = ((Integer) args[0]).intValue();
                int tableId = ((Integer) args[1]).intValue();
                // Codec is prepared with the game id before the packet goes out. The table id is
                // narrowed to a short.
                Codec.prepare(gameId);
                Game.connection.sendPacket(Protocol.command10((byte) gameId, (short) tableId));
                break;
            }
            case 11:
                Game.connection.sendPacket(Protocol.command11());
                break;
            case 12: {
                int value = ((Integer) args[0]).intValue();
                String name = (String) args[1];
                byte mode = ((Byte) args[2]).byteValue();
                // The Byte in args[2] is used both to prepare Codec and as the packet's mode.
                Codec.prepare(mode);
                Game.connection.sendPacket(Protocol.command12(value, name, mode));
                break;
            }
            case 13:
                Game.connection.sendRequest();
                break;
            case 16: {
                int avatarId = ((Integer) args[0]).intValue();
                String avatarName = (String) args[1];
                int avatarTick = ((Integer) args[2]).intValue();
                // Codec is prepared with Game.currentGame here, not with a value from args.
                // args[2] is narrowed to a byte.
                Codec.prepare(Game.currentGame);
                Game.connection.sendPacket(Protocol.command16(avatarId, avatarName, (byte) avatarTick));
                break;
            }
            case 18:
                Game.connection.sendPacket(Protocol.command18(((Integer) args[0]).intValue()));
                break;
            case 19:
                // The args slots are passed in the order 0, 11, 2, 4, 5, 6, 7, 8, 3, 9, 10, 1, so
                // this case needs twelve entries, with Integers at 2, 5, 6 and 7 and Strings
                // elsewhere.
                Game.connection.sendPacket(Protocol.command19((String) args[0], (String) args[11], (byte) ((Integer) args[2]).intValue(), (String) args[4], (byte) ((Integer) args[5]).intValue(), (byte) ((Integer) args[6]).intValue(), (byte) ((Integer) args[7]).intValue(), (String) args[8], (String) args[3], (String) args[9], (String) args[10], (String) args[1]));
                break;
            case 20:
                Game.connection.sendPacket(Protocol.command20(((Integer) args[0]).intValue()));
                break;
            case 21:
                // The Boolean in args[1] is encoded as byte 1 for true and 0 for false. The same
                // encoding is used in the other cases that send flags.
                Game.connection.sendPacket(Protocol.command21(((Integer) args[0]).intValue(), (byte) (((Boolean) args[1]).booleanValue() ? 1 : 0), ((Short) args[2]).shortValue()));
                break;
            case 22:
                Game.connection.sendPacket(Protocol.command22(((Integer) args[0]).intValue(), (byte) (((Boolean) args[1]).booleanValue() ? 1 : 0)));
                break;
            case 23:
                Game.connection.sendPacket(Protocol.command23(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), (String) args[2]));
                break;
            case 24: {
                // Sends command24 first and, only when args[2] is true, follows it with command20
                // for the same index, on the same connection.
                GameConnection conn = Game.connection;
                int voteIdx = ((Integer) args[0]).intValue();
                int voteCount = ((Integer) args[1]).intValue();
                boolean voteForce = ((Boolean) args[2]).booleanValue();
                conn.sendPacket(Protocol.command24(voteIdx, voteCount));
                if (voteForce) {
                    conn.sendPacket(Protocol.command20(voteIdx));
                }
                break;
            }
            case 25:
                Game.connection.sendPacket(Protocol.command25((String) args[0]));
                break;
            case 27:
                Game.connection.sendPacket(Protocol.command27(((Integer) args[0]).intValue()));
                break;
            case 28:
                Game.connection.sendPacket(Protocol.command28((String) args[0], (byte) ((Integer) args[1]).intValue(), (byte) ((Integer) args[2]).intValue(), (byte) ((Integer) args[3]).intValue(), ((Integer) args[4]).intValue(), (byte) ((Integer) args[5]).intValue(), (byte) (((Boolean) args[6]).booleanValue() ? 1 : 0)));
                break;
            case 30:
                Game.connection.sendInt(((Integer) args[0]).intValue());
                break;
            case 31:
                Game.connection.sendPacket(Protocol.command31(((Integer) args[0]).intValue()));
                break;
            case 32:
                Game.connection.sendPacket(Protocol.command32((byte) (((Boolean) args[0]).booleanValue() ? 1 : 0), ((Integer) args[1]).intValue(), (byte) (((Boolean) args[2]).booleanValue() ? 1 : 0), (byte) (((Boolean) args[3]).booleanValue() ? 1 : 0)));
                break;
            case 36: {
                int gameId = ((Integer) args[0]).intValue();
                // Codec is reset before the send, unlike cases 10, 12, 16 and 41, which prepare it
                // with a value.
                Codec.reset();
                Game.connection.sendPacket(Protocol.command36((byte) gameId));
                break;
            }
            case 38:
                Game.connection.sendValue(((Integer) args[0]).intValue());
                break;
            case 40:
                Game.connection.sendPacket(Protocol.command40((String) args[0]));
                break;
            case 41: {
                int value = ((Integer) args[0]).intValue();
                byte mode = ((Byte) args[1]).byteValue();
                Codec.prepare(mode);
                Game.connection.sendPacket(Protocol.command41(value, mode));
                break;
            }
            case 42:
                Game.connection.sendPacket(Protocol.command42((byte) ((Integer) args[0]).intValue()));
                break;
            case 45:
                Game.connection.sendPacket(Protocol.command45(((Integer) args[0]).intValue(), (byte) (((Boolean) args[1]).booleanValue() ? 1 : 0), (byte) ((Integer) args[2]).intValue()));
                break;
            case 46:
                Game.connection.sendPacket(Protocol.command46((byte) ((Integer) args[0]).intValue()));
                break;
            case 47:
                Game.connection.sendPacket(Protocol.command47((byte) ((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 49:
                Game.connection.sendPacket(Protocol.command49(((Integer) args[0]).intValue()));
                break;
            case 50:
                Game.connection.sendPacket(Protocol.command50());
                break;
            case 51:
                Game.connection.sendPacket(Protocol.command51(((Integer) args[0]).intValue()));
                break;
            case 52:
                // Uses the fixed value 30 and reads no args.
                Game.connection.sendPacket(Protocol.command52((byte) 30));
                break;
            case 54:
                Game.connection.sendPacket(Protocol.command54());
                break;
            case 55:
                Game.connection.sendPacket(Protocol.command55());
                break;
            case 56:
                Game.connection.sendPacket(Protocol.command56());
                break;
            case 58:
                Game.connection.sendPacket(Protocol.command58(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 59:
                Game.connection.sendPacket(Protocol.command59(((Byte) args[0]).byteValue(), ((Integer) args[1]).intValue()));
                break;
            case 61:
                Game.connection.sendPacket(Protocol.command61(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Byte) args[2]).byteValue(), ((Integer) args[3]).intValue()));
                break;
            case 62:
                Game.connection.sendPacket(Protocol.command62(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Byte) args[2]).byteValue(), (String) args[3], ((Integer) args[4]).intValue()));
                break;
            case 64:
                Game.connection.sendPacket(Protocol.command64(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 65:
                Game.connection.sendPacket(Protocol.command65(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), (String) args[2]));
                break;
            case 67:
                Game.connection.sendPacket(Protocol.command67(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), ((Byte) args[3]).byteValue(), ((Integer) args[4]).intValue()));
                break;
            case 68:
                Game.connection.sendPacket(Protocol.command68(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 69:
                Game.connection.sendPacket(Protocol.command69(((Integer) args[0]).intValue()));
                break;
            case 70:
                Game.connection.sendByteValue(((Integer) args[0]).intValue());
                break;
            case 71:
                Game.connection.sendPacket(Protocol.command71(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 72:
                Game.connection.sendPair(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue());
                break;
            case 73:
                Game.connection.sendPacket(Protocol.command73(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 74:
                Game.connection.sendPacket(Protocol.command74(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 75:
                Game.connection.sendPacket(Protocol.command75(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 76:
                Game.connection.sendPacket(Protocol.command76(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 77:
                Game.connection.sendPacket(Protocol.command77(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Byte) args[2]).byteValue(), (String) args[3]));
                break;
            case 78:
                Game.connection.sendPacket(Protocol.command78(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 79:
                Game.connection.sendPacket(Protocol.command79(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), (String) args[2]));
                break;
            case 80:
                Game.connection.sendPacket(Protocol.command80((String) args[0]));
                break;
            case 81:
                Game.connection.sendPacket(Protocol.command81(((Integer) args[0]).intValue(), (String) args[1]));
                break;
            case 82:
                Game.connection.sendPacket(Protocol.command82(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 83:
                Game.connection.sendPacket(Protocol.command83(((Integer) args[0]).intValue(), ((Byte) args[1]).byteValue()));
                break;
            case 84:
                Game.connection.sendPacket(Protocol.command84(((Integer) args[0]).intValue(), (String) args[1], (String) args[2]));
                break;
            case 91:
                Game.connection.sendPacket(Protocol.command91(((Integer) args[0]).intValue()));
                break;
            case 92:
                Game.connection.sendPacket(Protocol.command92((byte) ((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 93:
                Game.connection.sendPacket(Protocol.command93(((Integer) args[0]).intValue()));
                break;
            case 94:
                Game.connection.sendPacket(Protocol.command94(((Integer) args[0]).intValue()));
                break;
            case 95:
                Game.connection.sendPacket(Protocol.command95(((Integer) args[0]).intValue(), (short) ((Integer) args[1]).intValue()));
                break;
            case 96:
                Game.connection.sendPacket(Protocol.command96(((Integer) args[0]).intValue(), (short) ((Integer) args[1]).intValue()));
                break;
            case 97:
                Game.connection.sendPacket(Protocol.command97(((Integer) args[0]).intValue()));
                break;
            case 98:
                Game.connection.sendPacket(Protocol.command98(((Integer) args[0]).intValue()));
                break;
            case 99:
                Game.connection.sendPacket(Protocol.command99(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 100:
                Game.connection.sendPacket(Protocol.command100(((Integer) args[0]).intValue(), (String) args[1]));
                break;
            case 101:
                Game.connection.sendPacket(Protocol.command101(((Integer) args[0]).intValue(), ((Byte) args[1]).byteValue(), ((Byte) args[2]).byteValue()));
                break;
            case 103:
                Game.connection.sendPacket(Protocol.command103(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue()));
                break;
            case 104:
                Game.connection.sendBytePair(((Integer) args[0]).intValue(), ((Byte) args[1]).byteValue(), ((Byte) args[2]).byteValue());
                break;
            case 106:
                Game.connection.sendPacket(Protocol.command106(((Byte) args[0]).byteValue(), ((Short) args[1]).shortValue()));
                break;
            case 113:
                Game.connection.sendPacket(Protocol.command113(((Integer) args[0]).intValue(), (String) args[1], (String) args[2], ((Byte) args[3]).byteValue(), ((Integer) args[4]).intValue()));
                break;
            case 114:
                Game.connection.sendPacket(Protocol.command114(((Integer) args[0]).intValue()));
                break;
            case 115:
                Game.connection.sendPacket(Protocol.command115(((Integer) args[0]).intValue(), ((Byte) args[1]).byteValue(), ((Byte) args[2]).byteValue(), ((Byte) args[3]).byteValue(), (String) args[4], ((Integer) args[5]).intValue()));
                break;
            case 117:
                Game.connection.sendPacket(Protocol.command117(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Byte) args[2]).byteValue()));
                break;
            case 118:
                Game.connection.sendPacket(Protocol.command118(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue()));
                break;
            case 119:
                Game.connection.sendPacket(Protocol.command119(((Integer) args[0]).intValue(), (String) args[1]));
                break;
            case 120:
                Game.connection.sendPacket(Protocol.command120(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Byte) args[2]).byteValue(), (String) args[3]));
                break;
            case 121:
                Game.connection.sendPacket(Protocol.command121(((Integer) args[0]).intValue(), (String) args[1], (String) args[2]));
                break;
            case 122:
                Game.connection.sendPacket(Protocol.command122(((Short) args[0]).shortValue(), ((Integer) args[1]).intValue(), (byte[]) args[2]));
                break;
            case 123:
                Game.connection.sendPacket(Protocol.command123(((Integer) args[0]).intValue()));
                break;
            case 124:
                // As in case 1, a missing connection is only created and started, and this
                // command's packet is not sent from here.
                if (Game.connection == null) {
                    Game.connection = new GameConnection();
                    new Thread(Game.connection).start();
                } else {
                    // The sequence counters are reset to 0 and -1 before command124 is sent, and
                    // only on an existing connection.
                    Session.sequenceNo = 0;
                    Game.lastSequence = -1;
                    Game.connection.sendPacket(Protocol.command124());
                }
                break;
            case 125:
                if (Game.connection == null) {
                    Game.connection = new GameConnection();
                    new Thread(Game.connection).start();
                } else {
                    // args[0] is read only when a connection already exists. A fresh connection
                    // ignores it here.
                    Game.connection.sendPacket(Protocol.command125((String) args[0]));
                }
                break;
            case 126:
                Game.connection.sendPacket(Protocol.command126(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Byte) args[2]).byteValue()));
                break;
            case 127:
                Game.connection.sendPacket(Protocol.command127());
                break;
            case 130: {
                // The cache is cleared before the request, so cached data is gone even if the
                // reply never comes.
                Cache.clear();
                Game.connection.sendPacket(Protocol.command130());
                break;
            }
            case 132:
                Game.connection.sendPacket(Protocol.command132(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Byte) args[2]).byteValue(), (String) args[3]));
                break;
            case 135:
                Game.connection.sendPacket(Protocol.command135());
                break;
            case 137:
                Game.connection.sendPacket(Protocol.command137(((Integer) args[0]).intValue(), ((Byte) args[1]).byteValue()));
                break;
            // Codes with no case send nothing.
            default:
        }
    }

    /**
     * Runs only for commands that GameConnection.shouldQueue accepts. For any other command, the
     * timeout, the reconnect check and the animation all stay frozen.
     */
    public final void tick(long dt) {
        if (!GameConnection.shouldQueue(command)) {
            return;
        }
        // elapsed stops growing at WAIT_TIMEOUT, so the int stays near 60000. With 50 per tick,
        // the limit is reached after 1200 ticks, and the next tick sets timedOut. finish acts on
        // the flag only while cancellable is false.
        if (elapsed < WAIT_TIMEOUT) {
            elapsed += dt;
        } else if (!timedOut) {
            timedOut = true;
        }

        // reconnect when the server stays silent for too long
        if (!Game.paused && command != 0x07) {
            boolean needReconnect = false;
            // Two triggers apply. Silence of 30000 or more always reconnects. Silence of 5000 or
            // more reconnects only if no reconnect is under way and the request at index 0 of
            // sentRequests has been pending over 35000 ms. For example, with idle at 6000 and that
            // request sent 40000 ms ago, a reconnect starts.
            if (idle >= 30000) {
                needReconnect = true;
            } else if (idle >= 5000 && !reconnecting && Game.sentRequests.size() > 0) {
                Request oldest = (Request) Game.sentRequests.elementAt(0);
                // Element 0 is treated as the oldest outstanding request, and its age is measured
                // against the wall clock.
                long pendingMs = System.currentTimeMillis() - oldest.getTime();
                if (pendingMs > 35000) {
                    needReconnect = true;
                }
            }
            if (needReconnect) {
                // Setting reconnecting stops the pending-age check from firing again until prepare
                // or the constructor clears it. Zeroing idle restarts the 30000 window, so a
                // failed reconnect is retried only after another full interval.
                reconnecting = true;
                Game.responseTimeout = 20000;
                idle = 0;
                if (Game.autoReconnect) {
                    // retryCount is only read here. After three counted retries, a message is
                    // shown instead and no reconnect is attempted.
                    if (GameConnection.retryCount < 3) {
                        GameConnection.reconnect(false);
                    } else {
                        Game.showMessage("Lỗi kết nối. Vui lòng đăng nhập lại.");
                    }
                } else {
                    // Without autoReconnect, the old connection is closed and a new one starts at
                    // once on its own thread.
                    Game.connection.closeOrEnqueue(-1);
                    Game.connection = new GameConnection();
                    new Thread(Game.connection).start();
                }
            } else {
                // idle does not grow on the tick that triggers a reconnect, so the 30000 window
                // starts from zero.
                idle += dt;
            }
        }

        frameTick++;
        int centerX = Game.canvas.getWidth() >> 1;
        int centerY = Game.canvas.getHeight() >> 1;
        if (this.message == null) {
            // frameTick cycles from 0 to 15, so frameTick / 4 gives frames 0 to 3. The 100 by 26
            // region around the centre is repainted about every fourth tick, which covers the
            // arrow row.
            if (this.frameTick > 15) {
                this.frameTick = 0;
            }
            int newFrame = this.frameTick / 4;
            if (this.frameIndex != newFrame) {
                this.frameIndex = newFrame;
                Game.canvas.repaint(centerX - 50, centerY - 13, 100, 26);
            }

            return;
        }
        if (this.frameTick > 15) {
            this.frameTick = 0;
        }
        // frameTick / 2 gives frames 0 to 7, matching the 8 frames passed to drawFrame for
        // gaugeImage in paint. The whole dialog rectangle is repainted.
        int newFrame = this.frameTick / 2;
        if (this.frameIndex != newFrame) {
            this.frameIndex = newFrame;
            Game.canvas.repaint(centerX - (width >> 1), centerY - (height >> 1), width, height);
        }

    }

    /**
     * A non-empty text takes priority over message. The arrow row is drawn only when both text is
     * empty and message is null.
     */
    public final void paint(Graphics g) {
        if (text.equals("")) {

            int cx = Game.canvas.getWidth() >> 1;
            int cy = Game.canvas.getHeight() >> 1;
            if (message == null) {
                // Draws all four arrows at offsets -50, -25, 0 and 25 with frame 1. Then frame 0
                // is drawn over the one chosen by frameIndex: 0 picks -50, and 3 picks +25.
                for (int i = -2; i < 2; i++) {
                    Draw.drawFrame(g, cx + i * 25, cy, 6, Game.arrowImage, 1, 2);
                }

                Draw.drawFrame(g, cx + 25 * (frameIndex - 2), cy, 6, Game.arrowImage, 0, 2);
                return;
            }
            // The box is centred on the canvas. The light top and left edges and the dark bottom
            // and right edges give it a raised look.
            int x = cx - (width >> 1);
            int y = cy - (height >> 1);
            g.setColor(0xcfe1e5);
            g.fillRect(x, y, width, height);
            g.setColor(0xf0f0f0);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + height - 1);
            g.setColor(0x303030);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            // The caller's clip is saved so that it can be restored after the text and gauge are
            // drawn inside the box's inset interior. Without the restore, later painting would be
            // cut to the box.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(x + 1, y + 2, width - 2, height - 4);
            // The anchor 17 is Graphics.TOP | Graphics.HCENTER, so the text hangs from the box's
            // top edge, centred on cx.
            msgBox.paint(g, cx, y, 17);
            // The gauge sits half the text box height below the screen centre, under the message.
            int ay = cy + (msgBox.getHeight() >> 1);
            Draw.drawFrame(g, cx, ay, 3, Game.gaugeImage, frameIndex, 8);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
        // Centres the string vertically in the area that excludes 20 pixels at the top and bottom.
        // Shift binds looser than minus, so a height of 320 gives 20 + (280 >> 1) = 160.
        int cy = 20 + (Display.getHeight() - 40 >> 1);
        int cx = Display.getWidth() >> 1;
        Game.font.drawString(g, this.text, cx, cy, 3);

    }

    /**
     * Returns true when the wait may end and false when it must stay open. The whole body holds
     * Game.lock, so it does not interleave with other code that locks on it.
     */
    public final boolean finish() {
        synchronized (Game.lock) {
            // Once the game has stopped, the wait ends with no further action.
            if (!Game.running) {
                return true;
            } else if (!cancellable) {
                // A dialog that cannot be cancelled stays open until the timeout, then exits the
                // whole game.
                if (timedOut) {
                    Game.exitGame();
                }
                return false;
            } else {
                if (command == 0x07) {
                    // For command 0x07, the first Integer originally passed to execute is sent
                    // back with command7. This needs args to still hold that array.
                    Game.connection.sendPacket(Protocol.command7(((Integer) args[0]).intValue()));
                } else if (command != 0x01) {
                    // Every other command except 0x01 keeps the connection and only flags the
                    // awaited request. If none matches Game.awaitedSequence, nothing is marked.
                    int size = Game.sentRequests.size();
                    for (int i = 0; i < size; i++) {
                        Request req = (Request) Game.sentRequests.elementAt(i);
                        // Only the first sent request with the awaited sequence is marked, and
                        // Game.pendingRequest is marked along with it.
                        if (req.id == Game.awaitedSequence) {
                            req.state = 1;
                            Game.pendingRequest.state = 1;
                            break;
                        }
                    }
                } else {
                    // Command 1 drops the connection and all pending requests. If the home screen
                    // is showing, it is replaced with a freshly created login screen.
                    if (Game.connection != null) {
                        Game.connection.closeOrEnqueue(-1);
                        Game.connection = null;
                    }
                    GameConnection.clearPending();
                    if (Game.currentScreen instanceof ChatScreen) {
                        Game.setScreen(Factory.create(), 0, true);
                    }
                }
                // If the top history entry has the same screen id and subtype as the current
                // screen, it is removed, so going back does not land on the screen already shown.
                int size = Display.history.size();
                // The history check runs for every cancellable command before returning true.
                if (size > 0) {
                    NavRequest last = (NavRequest) Display.history.elementAt(size - 1);
                    if (last.target.screenId == Game.currentScreen.screenId
                            && last.target.subtype == Game.currentScreen.subtype) {
                        Display.history.removeElementAt(size - 1);
                    }
                }

                return true;
            }
        }
    }

    /**
     * Zeroes only idle, which restarts both reconnect windows in tick. elapsed and timedOut are
     * left unchanged.
     */
    public final void resetIdle(int timeout) {
        idle = 0;
    }

    /**
     * prepare clears text for most commands, so for those this must be called after prepare for
     * the text to show.
     */
    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Set by tick when a reconnect starts, and cleared by prepare and the constructor. While it is
     * true, the pending-request trigger in tick is skipped, but the 30000 silence trigger still
     * applies.
     */
    private boolean reconnecting;

    /**
     * Called from the static initializer, after the class registers with Static.
     */
    public static void initStatics() {}

    /**
     * Drops the shared instance. Anyone still holding the old reference keeps using the old
     * object.
     */
    public static void clears() {
        instance = null;
    }
}

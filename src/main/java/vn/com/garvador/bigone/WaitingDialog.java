/*
 * Shows one shared waiting indicator while a server request is in flight. It also sends that
 * request, chosen by an action code, and reacts when the user cancels. Callers get the instance
 * from getInstance, call init with the action, then setParentScreen and setArguments, and finally
 * sendRequest. update must run every frame with the elapsed milliseconds: it advances the
 * animation, counts toward a 60-second timeout and reconnects when replies stall. paint draws a
 * title, a boxed message with a spinner, or a row of dots. tryClose runs under App.lock and undoes
 * the pending request in a way that depends on the action.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Focusable;
import unnamed.GeometryUtil;
import unnamed.LoginState;
import unnamed.Packets;
import unnamed.PendingRequest;
import unnamed.Session;
import unnamed.Static;
import unnamed.TextArea;

public final class WaitingDialog extends Focusable {
    /**
     * Milliseconds summed by update for the current request. It stops growing once it reaches
     * 60000, and at that point timedOut is set.
     */
    private int elapsed;
    /**
     * Milliseconds since the last reset or stall recovery. update reconnects at 30000, and from
     * 5000 up it also checks how old the oldest pending request is. init and resetIdleTime set it
     * back to zero, but sendRequest does not.
     */
    private int idleTime;
    /**
     * Latched to true once elapsed reaches 60000, and cleared by init and sendRequest. tryClose
     * uses it only for non-blocking dialogs, where it triggers App.closeSession.
     */
    private boolean timedOut;
    /**
     * Non-null only after action 7 in sendRequest. While it is set, update and paint switch to the
     * boxed-message layout and the faster 8-frame spinner.
     */
    private String message;
    /**
     * Created together with message. paint dereferences it whenever message is non-null, so the
     * two must always be set as a pair.
     */
    private TextArea messageBox;
    /**
     * Frame counter that update increments each call. It wraps back to 0 after passing 15, so it
     * stays within 0..15.
     */
    private int tick;
    /**
     * The last animation frame that was drawn. A repaint is requested only when tick maps to a
     * different frame than this.
     */
    private int animFrame;
    /**
     * Must be set before sendRequest, which calls setButtons on it right away. init sets it back
     * to null.
     */
    private BaseScreen parentScreen;
    /**
     * Boxed values read by sendRequest and by tryClose for action 7. The position and wrapper type
     * of each element must match the casts for that action, or unboxing throws.
     */
    private Object[] arguments;
    private int actionCode;
    /**
     * When false, tryClose cancels nothing and returns false. When true, it performs the
     * action-specific cancel and trims the screen history.
     */
    private boolean blocking;

    /**
     * The single shared dialog. getInstance creates it on demand, and clears() drops it.
     */
    private static WaitingDialog instance;

    /**
     * A non-empty value makes paint draw only this centered text in place of the box or dots.
     */
    private String title = "";

    /**
     * Set by update after a stall is detected, and cleared only by init. While it is true, the
     * 5–35 second check on pending requests is skipped, but the 30-second idle limit still
     * applies.
     */
    private boolean reconnecting;

    static {
        // Runs once at class load, before any instance or getInstance call exists.
        Static.regClass(55);
        cinitclone();
    }

    /**
     * The width leaves 10 pixels of the canvas unused, and paint centers the box, so there is a
     * 5-pixel margin on each side. For example, a 240-pixel canvas gives a width of 230 and a left
     * edge at 120 - 115 = 5.
     */
    public WaitingDialog() {
        this.message = null;
        this.elapsed = 0;
        this.idleTime = 0;
        this.timedOut = false;
        this.arguments = null;
        this.width = App.canvas.getWidth() - 10;
        this.title = "";
        this.reconnecting = false;
    }

    /**
     * Prepares the shared instance for a new request. It clears every per-request field, including
     * parentScreen and arguments, so those must be set again after this call. The title survives
     * only for actions 62, 59 and 78. For those actions, a title from an earlier setTitle carries
     * over unless it is replaced.
     */
    public final void init(final int action, final boolean blocking) {
        this.actionCode = action;
        this.blocking = blocking;
        this.message = null;
        this.elapsed = 0;
        this.idleTime = 0;
        this.timedOut = false;
        this.tick = 0;
        this.messageBox = null;
        this.animFrame = 0;
        this.arguments = null;
        this.parentScreen = null;
        this.reconnecting = false;
        boolean showsTitle;
        switch (action) {
            case 62:
            case 59:
            case 78:
                showsTitle = true;
                break;
            default:
                showsTitle = false;
                break;
        }
        if (!showsTitle) {
            this.title = "";
        }
    }

    /**
     * The instance is built lazily on the first call. After clears(), the next call builds a fresh
     * instance with constructor defaults.
     */
    public static WaitingDialog getInstance() {
        if (instance == null) {
            instance = new WaitingDialog();
        }
        return instance;
    }

    public final void setParentScreen(final BaseScreen screen) {
        this.parentScreen = screen;
    }

    public final void setArguments(final Object[] args) {
        this.arguments = args;
    }

    /**
     * Starts the request for actionCode. It first resets the timing and animation counters, puts a
     * single cancel button on the parent screen and calls App.prepareWaiting. Each case then turns
     * the arguments into one ServerConnection call. An action code with no case falls through to
     * default and sends nothing, while the waiting state is still set up.
     */
    public final void sendRequest() {
        this.tick = 0;
        this.animFrame = 0;
        this.elapsed = 0;
        this.timedOut = false;
        this.parentScreen.setButtons(-1, 4, "", "Hủy");
        App.prepareWaiting();
        switch (this.actionCode) {
            case 1: {
                // With no connection yet, a new one is created and run on its own thread. If a
                // connection already exists, it is closed instead.
                if (App.connection == null) {
                    App.connection = new ServerConnection();
                    new Thread(App.connection).start();
                    return;
                }
                App.connection.close();
                return;
            }
            case 2: {
                // (byte)(int) keeps only the low 8 bits of the Integer, so a value of 300 would
                // become 44. The same truncation applies at every (byte) cast below.
                App.connection.send(Packets.selectGame((byte)(int)(Integer)this.arguments[0]));
                return;
            }
            case 3: {
                App.connection.setStatus((int)(Integer)this.arguments[0]);
                return;
            }
            case 4: {
                App.connection.send(Packets.openZone((int)(Integer)this.arguments[0]));
                return;
            }
            case 5: {
                App.connection.send(Packets.requestRoomList());
                return;
            }
            case 7: {
                // Action 7 is the only case here that builds a boxed message. The box height is
                // the text's content height plus 32; for example, content 40 pixels tall gives a
                // box of 72.
                final String text = "Vui lòng đợi người chơi đồng ý";
                this.message = text;
                this.messageBox = new TextArea(App.canvas.getWidth() - 10, 0, 3, App.font);
                this.messageBox.setText(text);
                this.height = this.messageBox.getContentHeight() + 32;
                App.connection.send((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (int)(Integer)this.arguments[2], (int)(Integer)this.arguments[3]);
                return;
            }
            case 9: {
                App.connection.send((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (boolean)(Boolean)this.arguments[2]);
                return;
            }
            case 10: {
                final ServerConnection connection = App.connection;
                final int game = (int)(Integer)this.arguments[0];
                final int value = (int)(Integer)this.arguments[1];
                // The game context is set before the join packet is built and sent. Actions 12 and
                // 41 follow the same order.
                GameContext.setCurrent(game);
                connection.send(Packets.joinGame((byte)game, (short)value));
                return;
            }
            case 11: {
                App.connection.send(Packets.requestLobby());
                return;
            }
            case 12: {
                final ServerConnection connection = App.connection;
                final int id = (int)(Integer)this.arguments[0];
                final String text = (String)this.arguments[1];
                final byte game = (Byte)this.arguments[2];
                GameContext.setCurrent(game);
                connection.send(Packets.createTable(id, text, game));
                return;
            }
            case 13: {
                App.connection.pause();
                return;
            }
            case 16: {
                final ServerConnection connection = App.connection;
                final int id = (int)(Integer)this.arguments[0];
                final String text = (String)this.arguments[1];
                final int value = (int)(Integer)this.arguments[2];
                // Unlike the other join cases, the context here is set from App.playerId rather
                // than from an argument.
                GameContext.setCurrent(App.playerId);
                connection.send(Packets.joinTable(id, text, (byte)value));
                return;
            }
            case 18: {
                App.connection.send(Packets.viewProfile((int)(Integer)this.arguments[0]));
                return;
            }
            case 19: {
                // The arguments are not read in array order. Element 11 is passed second, element
                // 1 last, and element 3 ninth, so the array layout must follow this mapping.
                App.connection.send(Packets.register((String)this.arguments[0], (String)this.arguments[11], (byte)(int)(Integer)this.arguments[2], (String)this.arguments[4], (byte)(int)(Integer)this.arguments[5], (byte)(int)(Integer)this.arguments[6], (byte)(int)(Integer)this.arguments[7], (String)this.arguments[8], (String)this.arguments[3], (String)this.arguments[9], (String)this.arguments[10], (String)this.arguments[1]));
                return;
            }
            case 20: {
                App.connection.send(Packets.requestPlayerInfo((int)(Integer)this.arguments[0]));
                return;
            }
            case 21: {
                App.connection.send(Packets.setReady((int)(Integer)this.arguments[0], (byte)((Boolean)this.arguments[1] ? 1 : 0), (Short)this.arguments[2]));
                return;
            }
            case 22: {
                App.connection.send(Packets.setTableOption((int)(Integer)this.arguments[0], (byte)((Boolean)this.arguments[1] ? 1 : 0)));
                return;
            }
            case 23: {
                App.connection.send(Packets.sendTableMessage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (String)this.arguments[2]));
                return;
            }
            case 24: {
                final ServerConnection connection = App.connection;
                final int id = (int)(Integer)this.arguments[0];
                final int value = (int)(Integer)this.arguments[1];
                final boolean withInfo = (Boolean)this.arguments[2];
                // The kick is always sent. When the third argument is true, an info request for
                // the same id follows on the same connection.
                connection.send(Packets.kickPlayer(id, value));
                if (withInfo) {
                    connection.send(Packets.requestPlayerInfo(id));
                }
                return;
            }
            case 25: {
                App.connection.send(Packets.findPlayer((String)this.arguments[0]));
                return;
            }
            case 27: {
                App.connection.send(Packets.requestRanking((int)(Integer)this.arguments[0]));
                return;
            }
            case 28: {
                App.connection.send(Packets.updateProfile((String)this.arguments[0], (byte)(int)(Integer)this.arguments[1], (byte)(int)(Integer)this.arguments[2], (byte)(int)(Integer)this.arguments[3], (int)(Integer)this.arguments[4], (byte)(int)(Integer)this.arguments[5], (byte)((Boolean)this.arguments[6] ? 1 : 0)));
                return;
            }
            case 30: {
                App.connection.setLevel((int)(Integer)this.arguments[0]);
                return;
            }
            case 31: {
                App.connection.send(Packets.requestNews((int)(Integer)this.arguments[0]));
                return;
            }
            case 32: {
                App.connection.send(Packets.updateSettings((byte)((Boolean)this.arguments[0] ? 1 : 0), (int)(Integer)this.arguments[1], (byte)((Boolean)this.arguments[2] ? 1 : 0), (byte)((Boolean)this.arguments[3] ? 1 : 0)));
                return;
            }
            case 36: {
                final ServerConnection connection = App.connection;
                final int game = (int)(Integer)this.arguments[0];
                // The game context is cleared before the leave packet goes out, which is the
                // reverse of the join cases.
                GameContext.clear();
                connection.send(Packets.leaveGame((byte)game));
                return;
            }
            case 38: {
                App.connection.setSpeed((int)(Integer)this.arguments[0]);
                return;
            }
            case 40: {
                App.connection.send(Packets.sendChat((String)this.arguments[0]));
                return;
            }
            case 41: {
                final ServerConnection connection = App.connection;
                final int id = (int)(Integer)this.arguments[0];
                final byte game = (Byte)this.arguments[1];
                GameContext.setCurrent(game);
                connection.send(Packets.joinRoom(id, game));
                return;
            }
            case 42: {
                App.connection.send(Packets.requestGameRules((byte)(int)(Integer)this.arguments[0]));
                return;
            }
            case 45: {
                App.connection.send(Packets.answerInvite((int)(Integer)this.arguments[0], (byte)((Boolean)this.arguments[1] ? 1 : 0), (byte)(int)(Integer)this.arguments[2]));
                return;
            }
            case 46: {
                App.connection.send(Packets.requestGameRanking((byte)(int)(Integer)this.arguments[0]));
                return;
            }
            case 47: {
                App.connection.send(Packets.requestGamePage((byte)(int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 49: {
                App.connection.send(Packets.addFriend((int)(Integer)this.arguments[0]));
                return;
            }
            case 50: {
                App.connection.send(Packets.requestFriendList());
                return;
            }
            case 51: {
                App.connection.send(Packets.removeFriend((int)(Integer)this.arguments[0]));
                return;
            }
            case 52: {
                // The request count is fixed at 30 rather than taken from the arguments.
                App.connection.send(Packets.requestTopPlayers((byte)30));
                return;
            }
            case 54: {
                App.connection.send(Packets.requestShop());
                return;
            }
            case 55: {
                App.connection.send(Packets.requestInbox());
                return;
            }
            case 56: {
                App.connection.send(Packets.requestEvents());
                return;
            }
            case 58: {
                App.connection.send(Packets.transferMoney((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 59: {
                App.connection.send(Packets.requestItems((Byte)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 61: {
                App.connection.send(Packets.buyItem((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (Byte)this.arguments[2], (int)(Integer)this.arguments[3]));
                return;
            }
            case 62: {
                App.connection.send(Packets.giftItem((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (Byte)this.arguments[2], (String)this.arguments[3], (int)(Integer)this.arguments[4]));
                return;
            }
            case 64: {
                App.connection.send(Packets.useItem((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 65: {
                App.connection.send(Packets.sendMail((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (String)this.arguments[2]));
                return;
            }
            case 67: {
                App.connection.send(Packets.placeBet((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (int)(Integer)this.arguments[2], (Byte)this.arguments[3], (int)(Integer)this.arguments[4]));
                return;
            }
            case 68: {
                App.connection.send(Packets.sellItem((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 69: {
                App.connection.send(Packets.readMail((int)(Integer)this.arguments[0]));
                return;
            }
            case 70: {
                App.connection.setMode((int)(Integer)this.arguments[0]);
                return;
            }
            case 71: {
                App.connection.send(Packets.deleteMail((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 72: {
                App.connection.send((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]);
                return;
            }
            case 73: {
                App.connection.send(Packets.requestRoomPage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 74: {
                App.connection.send(Packets.requestTablePage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 75: {
                App.connection.send(Packets.requestRankingPage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 76: {
                App.connection.send(Packets.requestFriendPage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 77: {
                App.connection.send(Packets.sendGiftMessage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (Byte)this.arguments[2], (String)this.arguments[3]));
                return;
            }
            case 78: {
                App.connection.send(Packets.requestItemPage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 79: {
                App.connection.send(Packets.replyMail((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (String)this.arguments[2]));
                return;
            }
            case 80: {
                App.connection.send(Packets.redeemCode((String)this.arguments[0]));
                return;
            }
            case 81: {
                App.connection.send(Packets.sendPrivateMessage((int)(Integer)this.arguments[0], (String)this.arguments[1]));
                return;
            }
            case 82: {
                App.connection.send(Packets.requestMailPage((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 83: {
                App.connection.send(Packets.setPlayerRole((int)(Integer)this.arguments[0], (Byte)this.arguments[1]));
                return;
            }
            case 84: {
                App.connection.send(Packets.changePassword((int)(Integer)this.arguments[0], (String)this.arguments[1], (String)this.arguments[2]));
                return;
            }
            case 91: {
                App.connection.send(Packets.requestUserDetail((int)(Integer)this.arguments[0]));
                return;
            }
            case 92: {
                App.connection.send(Packets.requestGameTopPage((byte)(int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 93: {
                App.connection.send(Packets.requestGiftList((int)(Integer)this.arguments[0]));
                return;
            }
            case 94: {
                App.connection.send(Packets.requestAchievements((int)(Integer)this.arguments[0]));
                return;
            }
            case 95: {
                // (short)(int) keeps the low 16 bits of the second argument. The same applies to
                // action 96.
                App.connection.send(Packets.placeChip((int)(Integer)this.arguments[0], (short)(int)(Integer)this.arguments[1]));
                return;
            }
            case 96: {
                App.connection.send(Packets.removeChip((int)(Integer)this.arguments[0], (short)(int)(Integer)this.arguments[1]));
                return;
            }
            case 97: {
                App.connection.send(Packets.requestQuest((int)(Integer)this.arguments[0]));
                return;
            }
            case 98: {
                App.connection.send(Packets.claimQuest((int)(Integer)this.arguments[0]));
                return;
            }
            case 99: {
                App.connection.send(Packets.acceptFriend((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 100: {
                App.connection.send(Packets.reportPlayer((int)(Integer)this.arguments[0], (String)this.arguments[1]));
                return;
            }
            case 101: {
                App.connection.send(Packets.setPlayerStatus((int)(Integer)this.arguments[0], (Byte)this.arguments[1], (Byte)this.arguments[2]));
                return;
            }
            case 103: {
                App.connection.send(Packets.declineFriend((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1]));
                return;
            }
            case 104: {
                App.connection.send((int)(Integer)this.arguments[0], (byte)(Byte)this.arguments[1], (byte)(Byte)this.arguments[2]);
                return;
            }
            case 106: {
                App.connection.send(Packets.selectSeat((Byte)this.arguments[0], (Short)this.arguments[1]));
                return;
            }
            case 113: {
                App.connection.send(Packets.createClan((int)(Integer)this.arguments[0], (String)this.arguments[1], (String)this.arguments[2], (Byte)this.arguments[3], (int)(Integer)this.arguments[4]));
                return;
            }
            case 114: {
                App.connection.send(Packets.requestClan((int)(Integer)this.arguments[0]));
                return;
            }
            case 115: {
                App.connection.send(Packets.createTournament((int)(Integer)this.arguments[0], (Byte)this.arguments[1], (Byte)this.arguments[2], (Byte)this.arguments[3], (String)this.arguments[4], (int)(Integer)this.arguments[5]));
                return;
            }
            case 117: {
                App.connection.send(Packets.rateItem((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (Byte)this.arguments[2]));
                return;
            }
            case 118: {
                App.connection.send(Packets.exchangeItem((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (int)(Integer)this.arguments[2]));
                return;
            }
            case 119: {
                App.connection.send(Packets.renameClan((int)(Integer)this.arguments[0], (String)this.arguments[1]));
                return;
            }
            case 120: {
                App.connection.send(Packets.postComment((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (Byte)this.arguments[2], (String)this.arguments[3]));
                return;
            }
            case 121: {
                App.connection.send(Packets.updateClan((int)(Integer)this.arguments[0], (String)this.arguments[1], (String)this.arguments[2]));
                return;
            }
            case 122: {
                App.connection.send(Packets.uploadData((Short)this.arguments[0], (int)(Integer)this.arguments[1], (byte[])this.arguments[2]));
                return;
            }
            case 123: {
                App.connection.send(Packets.requestHistory((int)(Integer)this.arguments[0]));
                return;
            }
            case 124: {
                // If there is no connection, this only starts one and returns without sending a
                // login packet. Otherwise it resets LoginState.step to 0 and App.sessionId to -1
                // before sending the login.
                if (App.connection == null) {
                    App.connection = new ServerConnection();
                    new Thread(App.connection).start();
                    return;
                }
                final ServerConnection connection = App.connection;
                LoginState.step = 0;
                App.sessionId = -1;
                connection.send(Packets.login());
                return;
            }
            case 125: {
                // Same as action 124: the token login is sent only when a connection already
                // exists.
                if (App.connection == null) {
                    App.connection = new ServerConnection();
                    new Thread(App.connection).start();
                    return;
                }
                App.connection.send(Packets.loginWithToken((String)this.arguments[0]));
                return;
            }
            case 126: {
                App.connection.send(Packets.sendEmote((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (Byte)this.arguments[2]));
                return;
            }
            case 127: {
                App.connection.send(Packets.requestServerList());
                return;
            }
            case 130: {
                final ServerConnection connection = App.connection;
                // The session is reset before the logout packet is built and sent.
                Session.reset();
                connection.send(Packets.logout());
                return;
            }
            case 132: {
                App.connection.send(Packets.sendFeedback((int)(Integer)this.arguments[0], (int)(Integer)this.arguments[1], (Byte)this.arguments[2], (String)this.arguments[3]));
                return;
            }
            case 135: {
                App.connection.send(Packets.requestBonus());
                return;
            }
            case 137: {
                App.connection.send(Packets.voteKick((int)(Integer)this.arguments[0], (Byte)this.arguments[1]));
                return;
            }
            default:
                break;
        }
    }

    /**
     * Called every frame with the milliseconds since the last call. It does nothing at all, not
     * even animation, for actions where ServerConnection.isReplyExpected is false. For the rest,
     * it handles the timeout, stall recovery and spinner frames.
     */
    public final void update(final long delta) {
        if (!ServerConnection.isReplyExpected(this.actionCode)) {
            return;
        }
        int frame = 0;
        // For example, with 50 ms per call, elapsed reaches 60000 after 1200 calls, and on the
        // next call timedOut becomes true.
        if (this.elapsed < 60000) {
            this.elapsed += (int)delta;
        }
        else if (!this.timedOut) {
            this.timedOut = true;
        }
        // Stall detection is skipped while the app is paused, and for action 7, which waits on
        // another player rather than the server.
        if (!App.paused && this.actionCode != 7) {
            int stale = 0;
            // There are two ways a stall is detected. One is 30 seconds of idle time. The other
            // applies when idle time is between 5 and 30 seconds, no reconnect has been made, and
            // the oldest pending request was queued more than 35 seconds ago by the wall clock.
            if (this.idleTime >= 30000) {
                stale = 1;
            }
            else {
                if (this.idleTime < 5000 || this.reconnecting) {
                    stale = 0;
                }
                else if (App.requests.size() > 0) {
                    final PendingRequest oldest = (PendingRequest)App.requests.elementAt(0);
                    if (System.currentTimeMillis() - oldest.getTimestamp() > 35000L) {
                        stale = 1;
                    }
                    else {
                        stale = 0;
                    }
                }
                else {
                    stale = 0;
                }
            }
            if (stale != 0) {
                // Recovery also resets idleTime to zero, so the next stall check starts again from
                // zero.
                this.reconnecting = true;
                App.connectTimeout = 20000;
                this.idleTime = 0;
                if (App.autoReconnect) {
                    // At most three automatic reconnects are tried, counted by
                    // ServerConnection.reconnectCount. After that, the user is asked to log in
                    // again.
                    if (ServerConnection.reconnectCount < 3) {
                        ServerConnection.reconnect(false);
                    }
                    else {
                        App.showError("Lỗi kết nối. Vui lòng đăng nhập lại.");
                    }
                }
                else {
                    // Without auto-reconnect, -1 is sent on the old connection, and a new
                    // connection replaces it on a fresh thread.
                    App.connection.send(-1);
                    App.connection = new ServerConnection();
                    new Thread(App.connection).start();
                }
            }
            else {
                // Idle time grows only on calls where no stall was found.
                this.idleTime += (int)delta;
            }
        }
        ++this.tick;
        final int centerX = App.canvas.getWidth() >> 1;
        final int centerY = App.canvas.getHeight() >> 1;
        // Without a message, frame = tick / 4 gives four frames, 0..3, and a 100×26 area at the
        // center is repainted. With a message, tick / 2 gives eight frames, and the whole dialog
        // rectangle is repainted. For example, tick 15 gives frame 3; the next call wraps tick to
        // 0 and gives frame 0.
        if (this.message == null) {
            if (this.tick > 15) {
                this.tick = 0;
            }
            frame = this.tick / 4;
            if (this.animFrame != frame) {
                this.animFrame = frame;
                App.canvas.repaint(centerX - 50, centerY - 13, 100, 26);
                return;
            }
        }
        else {
            if (this.tick > 15) {
                this.tick = 0;
            }
            frame = this.tick / 2;
            if (this.animFrame != frame) {
                this.animFrame = frame;
                App.canvas.repaint(centerX - (this.width >> 1), centerY - (this.height >> 1), this.width, this.height);
            }
        }
    }

    /**
     * Draws one of three layouts. A non-empty title draws only the title text. Otherwise, a set
     * message draws a framed box with the text and a spinner, and when there is no message a row
     * of four dots is drawn with one highlighted.
     */
    public final void paint(final Graphics g) {
        if (this.title.equals("")) {
            final int centerX = App.canvas.getWidth() >> 1;
            final int centerY = App.canvas.getHeight() >> 1;
            if (this.message != null) {
                final int left = centerX - (this.width >> 1);
                final int top = centerY - (this.height >> 1);
                // The fill uses one color, the top and left edges a second, and the bottom and
                // right edges a third, all one pixel wide.
                g.setColor(13623781);
                g.fillRect(left, top, this.width, this.height);
                g.setColor(15790320);
                g.drawLine(left, top, left + this.width - 1, top);
                g.drawLine(left, top, left, top + this.height - 1);
                g.setColor(3158064);
                g.drawLine(left, top + this.height - 1, left + this.width - 1, top + this.height - 1);
                g.drawLine(left + this.width - 1, top, left + this.width - 1, top + this.height - 1);
                // The current clip is saved so that the text and spinner can be confined to the
                // box interior. The interior is inset 1 pixel horizontally and 2 pixels
                // vertically. The saved clip is restored afterwards so later painting is
                // unaffected.
                final int clipX = g.getClipX();
                final int clipY = g.getClipY();
                final int clipWidth = g.getClipWidth();
                final int clipHeight = g.getClipHeight();
                g.setClip(left + 1, top + 2, this.width - 2, this.height - 4);
                // Anchor 17 is HCENTER|TOP in MIDP Graphics, so the text is centered horizontally
                // at the box's top edge.
                this.messageBox.draw(g, centerX, top, 17);
                // The spinner sits below the canvas center by half the text area's inner height,
                // and uses animFrame from the 8-frame cycle.
                GeometryUtil.drawFrame(g, centerX, centerY + (this.messageBox.getInnerHeight() >> 1), 3, App.spinnerImage, this.animFrame, 8);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else {
                // Four dots are drawn at offsets -50, -25, 0 and +25 from the center, using image
                // frame 1.
                for (int i = -2; i < 2; ++i) {
                    GeometryUtil.drawFrame(g, centerX + i * 25, centerY, 6, App.dotsImage, 1, 2);
                }
                // The highlighted dot, image frame 0, is drawn over one of them. animFrame 0
                // through 3 maps to offsets -50 through +25, so the highlight steps across the
                // row.
                GeometryUtil.drawFrame(g, centerX + 25 * (this.animFrame - 2), centerY, 6, App.dotsImage, 0, 2);
            }
        }
        else {
            Graphics g2 = g;
            final WaitingDialog this1 = this;
            if (!this1.title.equals("")) {
                // The shift binds after the subtraction, so y = 20 + (h - 40) / 2, which equals h
                // / 2. For example, a 320-pixel screen gives y = 160. Anchor 3 is HCENTER|VCENTER.
                final int y = 20 + (BaseScreen.getScreenHeight() - 40 >> 1);
                final int x = BaseScreen.getScreenWidth() >> 1;
                App.font.drawString(g2, this1.title, x, y, 3);
            }
        }
    }

    /**
     * Handles a cancel request while holding App.lock. It returns false only when the app is
     * running and the dialog is non-blocking; in that case the session is closed if the timeout
     * has already passed. In every other case it returns true.
     */
    public final boolean tryClose() {
        synchronized (App.lock) {
            if (App.running) {
                if (!this.blocking) {
                    if (this.timedOut) {
                        App.closeSession();
                    }
                    return false;
                }
                // For action 7, an invite cancel is sent for the id in arguments[0].
                if (this.actionCode == 7) {
                    final ServerConnection connection = App.connection;
                    final int id = (int)(Integer)this.arguments[0];
                    connection.send(Packets.cancelInvite(id));
                }
                else if (this.actionCode != 1) {
                    final int count = App.requests.size();
                    for (int i = 0; i < count; ++i) {
                        final PendingRequest request = (PendingRequest)App.requests.elementAt(i);
                        if (request.id == App.currentRequestId) {
                            request.state = 1;
                            App.playState.state = 1;
                            break;
                        }
                    }
                }
                else {
                    // For action 1, -1 is sent if a connection exists and the session is cleared.
                    // If the current screen is an ActionScreen, a screen from ScreenFactory
                    // replaces it.
                    if (App.connection != null) {
                        App.connection.send(-1);
                    }
                    ServerConnection.clearSession();
                    if (App.currentScreen instanceof ActionScreen) {
                        App.openScreen(ScreenFactory.create(), 0, true);
                    }
                }
                // The top history entry is removed if it has the same screenType and screenId as
                // the current screen. This keeps a duplicate of the screen being returned to off
                // the history stack.
                final int historySize = BaseScreen.history.size();
                if (historySize > 0) {
                    final ScreenHistoryEntry last = (ScreenHistoryEntry)BaseScreen.history.elementAt(historySize - 1);
                    if (((BaseScreen)last.screen).screenType == ((BaseScreen)App.currentScreen).screenType && last.screen.screenId == App.currentScreen.screenId) {
                        BaseScreen.history.removeElementAt(historySize - 1);
                    }
                }
                return true;
            }
            return true;
        }
    }

    /**
     * Sets only the idle counter back to zero, which restarts both stall checks in update. The
     * reason argument does not change the result.
     */
    public final void resetIdleTime(final int reason) {
        this.idleTime = 0;
    }

    /**
     * A non-empty title makes paint draw only this text. init clears the title for most actions,
     * so call this after init unless the action is 62, 59 or 78.
     */
    public final void setTitle(final String title) {
        this.title = title;
    }

    public static void cinitclone() {
    }

    /**
     * Drops the shared instance so that the next getInstance call creates a new one. References
     * already held elsewhere still point to the old dialog.
     */
    public static void clears() {
        instance = null;
    }
}

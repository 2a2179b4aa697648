package app.battleship;

import java.io.IOException;
import java.util.Vector;

import vn.com.garvador.bigone2.Achievement;
import vn.com.garvador.bigone2.ChatScreen;
import vn.com.garvador.bigone2.Codec;
import vn.com.garvador.bigone2.CountedTextItem;
import vn.com.garvador.bigone2.FeedbackScreen;
import vn.com.garvador.bigone2.Game;
import vn.com.garvador.bigone2.GameConnection;
import vn.com.garvador.bigone2.NavRequest;
import vn.com.garvador.bigone2.Gift;
import vn.com.garvador.bigone2.Guide;
import vn.com.garvador.bigone2.Photo;
import vn.com.garvador.bigone2.PlayerInfo;
import vn.com.garvador.bigone2.ProfileScreen;
import vn.com.garvador.bigone2.RoomInfo;
import vn.com.garvador.bigone2.RoomListScreen;
import vn.com.garvador.bigone2.SearchQuery;
import vn.com.garvador.bigone2.StoreScreen;

/**
 * Server commands. Bodies are big-endian, strings UTF, "n x {...}" is a short count then the
 * records.
 */
public final class PacketHandler {

    // 4154 hello, sent on accept with ack 0: empty body
    public static void handle4154(GameConnection conn, PacketReader reader) throws IOException {
        if (!Game.isLoggedIn) {
            conn.sendLogin();
        }
    }

    // 4156 resume accepted (reply to 6): empty body. The requests sent and not yet answered go
    // out again on the new connection, with their own sequences.
    public static void handle4156(GameConnection conn, PacketReader reader) throws IOException {
        synchronized (Game.sendLock) {
            for (int i = 0; i < Game.sentRequests.size(); i++) {
                Request request = (Request) Game.sentRequests.elementAt(i);
                if (request.state == 0) {
                    conn.writeRaw(request.toBytes());
                }
            }
            conn.flushOutput();
        }
    }

    // 4097 login ok (reply to 1): int userId, UTF nickname, boolean registered, int userFlags,
    // int balance, UTF phone, int settingsFlags, int gameMask, int roomMask
    public static void handle4097(PacketReader reader) throws IOException {
        int userId = reader.readInt();
        Game.user.id = userId;
        Game.user.nickname = reader.readUTF();
        Game.user.registered = reader.readBoolean();
        Game.user.flags = reader.readInt();
        Game.user.balance = reader.readInt();
        Game.user.phone = reader.readUTF();
        Game.settings.userId = userId;
        Game.settings.flags = reader.readInt();
        Game.settings.gameMask = reader.readInt();
        Game.roomMask = reader.readInt();
        Game.isLoggedIn = true;
        Game.persistSettings();
        Game.showScreen(ChatScreen.getInstance(), 2);
    }

    // 4098 message (final reply or push): int dialogId, UTF text. The answer to 25 (feedback)
    // also clears the feedback text.
    public static void handle4098(PacketReader reader) throws IOException {
        int dialogId = reader.readInt();
        Game.showMessage(dialogId, reader.readUTF(), Game.currentScreen);
        if (Game.waitingForReply && Game.currentScreen instanceof FeedbackScreen) {
            ((FeedbackScreen) Game.currentScreen).clearComment();
        }
    }

    // 4143 image (reply to 63): int id, byte type, [type 4: int likeCount, int commentCount],
    // then the image bytes up to the end of the body
    public static void handle4143(PacketReader reader, byte[] body) throws IOException {
        int id = reader.readInt();
        byte type = reader.readByte();
        int likeCount = 0;
        int commentCount = 0;
        int offset = 5;
        if (type == 4) {
            likeCount = reader.readInt();
            commentCount = reader.readInt();
            offset = 13;
        }
        byte[] data = new byte[body.length - offset];
        System.arraycopy(body, offset, data, 0, data.length);
        ImageCache.getInstance().store(id, type, data, likeCount, commentCount);
        Game.refresh();
    }

    // 4101 profile (part of the reply to 18): int userId, UTF nick, UTF status, byte gender
    // (-1/0/1), int avatarId, byte rank, int rate, int ratePc, int balance, int gold, UTF name,
    // byte day, byte month, byte year (-1 unset), UTF phone, UTF email, UTF address, UTF intro,
    // byte canEditNick, int likes, int dislikes
    public static void handle4101(PacketReader reader) throws IOException {
        int userId = reader.readInt();
        String nick = reader.readUTF();
        String status = reader.readUTF();
        int gender = reader.readByte();
        int avatarId = reader.readInt();
        int rank = reader.readByte();
        int rate = reader.readInt();
        int ratePc = reader.readInt();
        int balance = reader.readInt();
        int gold = reader.readInt();
        String name = reader.readUTF();
        int day = reader.readByte();
        int month = reader.readByte();
        int year = reader.readByte();
        String phone = reader.readUTF();
        String email = reader.readUTF();
        String address = reader.readUTF();
        String intro = reader.readUTF();
        int canEditNick = reader.readByte();
        int likes = reader.readInt();
        int dislikes = reader.readInt();
        ProfileScreen.getInstance().showProfile(userId, nick, status, gender, avatarId, rank, rate, ratePc, balance, gold, name, day, month, year, phone, email, address, intro, canEditNick, likes, dislikes);
    }

    // 4102 achievements (part of the reply to 18): n x {int id, UTF text}
    public static void handle4102(PacketReader reader) throws IOException {
        Achievement[] achievements = new Achievement[reader.readShort()];
        for (int i = 0; i < achievements.length; i++) {
            int id = reader.readInt();
            achievements[i] = new Achievement(id, reader.readUTF());
        }
        ProfileScreen.getInstance().setAchievements(achievements);
    }

    // 4104 gifts (part of the reply to 18, 97, reply to 95): int page (from 0), n x {int id,
    // UTF sender, UTF message}
    public static void handle4104(PacketReader reader) throws IOException {
        int page = reader.readInt();
        Gift[] gifts = new Gift[reader.readShort()];
        for (int i = 0; i < gifts.length; i++) {
            int id = reader.readInt();
            String sender = reader.readUTF();
            gifts[i] = new Gift(id, sender, reader.readUTF());
        }
        ProfileScreen.getInstance().setGifts(page, gifts);
    }

    // 4105 photos (part of the reply to 18, 59, 98, reply to 96): int page (from 0), n x {int id,
    // UTF caption}
    public static void handle4105(PacketReader reader) throws IOException {
        int page = reader.readInt();
        Photo[] photos = new Photo[reader.readShort()];
        for (int i = 0; i < photos.length; i++) {
            int id = reader.readInt();
            photos[i] = new Photo(id, reader.readUTF());
        }
        ProfileScreen.getInstance().setPhotos(page, photos);
    }

    // 4106 vote counted (reply to 137): byte kind (0 like, 1 dislike)
    public static void handle4106(PacketReader reader) throws IOException {
        ProfileScreen.getInstance().incrementCount(reader.readByte() == 1);
    }

    // 4099 sprite catalog (part of the reply to 1): n x {byte group, int imageId, short n, n bytes
    // data}; data is {cellSize, boardInset, widthHi, widthLo} in group 20, {widthHi, widthLo} in
    // the others
    public static void handle4099(PacketReader reader) throws IOException {
        SpriteInfo[] sprites = new SpriteInfo[reader.readShort()];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new SpriteInfo();
            sprites[i].group = reader.readByte();
            sprites[i].imageId = reader.readInt();
            sprites[i].data = reader.readBytes();
        }
        Game.sprites = sprites;
    }

    // 4100 room list (reply to 2): byte gameId, n x {int id, int minBet, int maxBet, int tables,
    // byte group (3 VIP), int number}, sorted by group
    public static void handle4100(PacketReader reader) throws IOException {
        Game.currentGame = reader.readByte();
        RoomInfo[] rooms = new RoomInfo[reader.readShort()];
        for (int i = 0; i < rooms.length; i++) {
            int id = reader.readInt();
            int minBet = reader.readInt();
            int maxBet = reader.readInt();
            int tables = reader.readInt();
            int group = reader.readByte();
            rooms[i] = new RoomInfo(id, minBet, maxBet, tables, group, reader.readInt());
        }
        RoomListScreen screen = RoomListScreen.getInstance();
        screen.setRooms(rooms);
        Game.showScreen(screen, 2);
    }

    public static void handle4107(PacketReader reader) throws IOException {
    }

    // 4108 paged list (reply to 132, 122): int listId, int pageCount, int page, byte mode (0 a list
    // opened, 1 paged or filtered), UTF detail (the popup lines), UTF title, int selectedId,
    // n x {int id, byte kind (0 folder), byte openable, int imageId (-1 none), UTF text}
    public static void handle4108(PacketReader reader) throws IOException {
        int listId = reader.readInt();
        int pageCount = reader.readInt();
        int page = reader.readInt();
        byte mode = reader.readByte();
        String detail = reader.readUTF();
        String title = reader.readUTF();
        int selectedId = reader.readInt();
        Vector items = new Vector();
        int count = reader.readShort();
        for (int i = 0; i < count; i++) {
            int id = reader.readInt();
            byte kind = reader.readByte();
            byte openable = reader.readByte();
            int imageId = reader.readInt();
            items.addElement(new MessageItem(id, kind, openable, imageId, reader.readUTF()));
        }
        MessageListScreen screen = MessageListScreen.getInstance();
        if (MessageListScreen.pendingStack == null || Game.currentScreen != screen) {
            MessageListScreen.pendingStack = new Vector();
        } else if (mode == 0) {
            // a list opened from the list: the page shown is kept for back
            MessageItem selected = (MessageItem) screen.list.getSelected();
            MessageListScreen.pendingStack.addElement(new PageState(screen.itemId, screen.list.getItems(),
                    screen.pageCount, screen.currentIndex, (byte) 0, screen.description, screen.title,
                    selected == null ? -1 : selected.id));
            vn.com.garvador.bigone2.Display.history.addElement(new NavRequest(screen, 132, screen.saveState(), screen));
        }
        screen.setup(listId, items, pageCount, page, mode, detail, title, selectedId);
        Game.showScreen(screen, Display.restoring ? 2 : 1);
        Display.restoring = false;
    }

    // 4109 player list (reply to 45 top players, 28 search, 55 players to invite): UTF title,
    // boolean invite (55: a row invites that player), n x {int userId, UTF nick, int count}. The
    // row of the user is drawn bold.
    public static void handle4109(PacketReader reader) throws IOException {
        String title = reader.readUTF();
        boolean invite = reader.readBoolean();
        int[] userIds = new int[reader.readShort()];
        Vector rows = new Vector();
        Game.ownRowIndex = -1;
        for (int i = 0; i < userIds.length; i++) {
            userIds[i] = reader.readInt();
            if (userIds[i] == Game.user.id) {
                Game.ownRowIndex = i;
            }
            String nick = reader.readUTF();
            rows.addElement(new CountedTextItem(i, nick, reader.readInt()));
        }
        SearchQuery list = SearchQuery.getInstance();
        if (invite) {
            list.setReturnScreen(Game.currentScreen);
        }
        list.setPlayers(title, invite, userIds, rows);
        Game.showScreen(list, 2);
    }

    // 4110 game guide (reply to 46): UTF text
    public static void handle4110(PacketReader reader) throws IOException {
        Guide guide = Guide.getInstance();
        guide.setText(reader.readUTF());
        Game.showScreen(guide, 2);
    }

    // 4111 store items (reply to 5): n x {byte type (0 top-up, 1 gift, 2 avatar), int id, UTF name,
    // int price}; the store keeps those of its own type
    public static void handle4111(PacketReader reader) throws IOException {
        StoreScreen store = StoreScreen.getInstance();
        store.clearItems();
        for (int n = reader.readShort(); n > 0; n--) {
            int type = reader.readByte();
            int id = reader.readInt();
            String name = reader.readUTF();
            store.addItem(type, id, name, reader.readInt());
        }
        Game.showScreen(store, 2);
    }

    // 4112 photo comments (reply to 64, 120): n x {int id, int avatarId, UTF nick, UTF text}
    public static void handle4112(PacketReader reader) throws IOException {
        Vector comments = new Vector();
        int count = reader.readShort();
        for (int i = 0; i < count; i++) {
            int id = reader.readInt();
            int avatarId = reader.readInt();
            String nick = reader.readUTF();
            comments.addElement(new MessageItem(id, (byte) 1, (byte) 0, avatarId, nick + ": " + reader.readUTF()));
        }
        DetailScreen screen = DetailScreen.getInstance();
        screen.setComments(comments);
        Game.showScreen(screen, 0);
    }

    // 4113 table joined (reply to 3, 10, 36, and to 7 when accepted): byte gameId, int pointValue,
    // byte role (1 first seat, 2 second, 0 watching), int seq, n x {int id, UTF name, byte seat,
    // int money}
    public static void handle4113(PacketReader reader) throws IOException {
        Game.currentGame = reader.readByte();
        Codec screen = Codec.getInstance();
        screen.resetGame();
        screen.pointValue = reader.readInt();
        screen.role = reader.readByte();
        screen.seated = screen.role != 0;
        screen.seq = reader.readInt();
        for (int n = reader.readShort(); n > 0; n--) {
            screen.players.addElement(readPlayer(reader, reader.readInt()));
        }
        screen.loadImages();
        Game.showScreen(screen, 0);
    }

    private static PlayerInfo readPlayer(PacketReader reader, int id) throws IOException {
        PlayerInfo player = new PlayerInfo();
        player.id = id;
        player.name = reader.readUTF();
        player.side = reader.readByte();
        player.money = reader.readInt();
        return player;
    }

    // 4114 table event (push): int playerId, byte type (1 sat down, 2 left), [type 1: UTF name,
    // byte seat, int money], short n, n bytes of the game's data (Bầu cua: int dealer id)
    public static void handle4114(PacketReader reader) throws IOException {
        Codec screen = Codec.getInstance();
        int id = reader.readInt();
        int type = reader.readByte();
        if (type == 1) {
            screen.players.addElement(readPlayer(reader, id));
        }
        screen.onTableEvent(id, type, reader.readBytes());
    }

    // 4116 round start (push): int seq
    public static void handle4116(PacketReader reader) throws IOException {
        Codec screen = Codec.getInstance();
        screen.seq = reader.readInt();
        screen.startBattle();
    }

    // 4118 move of a player (push, the own moves too): int senderId, byte action, short n, n bytes
    // data, int seq. Battleship: action 1 placement done {the own fleet, 5 x {x, y, horizontal,
    // length}}, 2 a shot {x, y, hit, sunk ship x, y, horizontal, length or -1}, 8 a pass {}.
    // Bầu cua: action 1 a bet {symbol 0..5}, 2 the dice {three faces 0..5}
    public static void handle4118(PacketReader reader) throws IOException {
        int sender = reader.readInt();
        int action = reader.readByte();
        byte[] data = reader.readBytes();
        Codec.getInstance().onMessage(sender, action, data, reader.readInt());
    }

    // 4120 round end (push): short n, n bytes of the game's result (Bầu cua: int dealer id), n x
    // {int id, int money won or lost, int money}
    public static void handle4120(PacketReader reader) throws IOException {
        Codec screen = Codec.getInstance();
        screen.sessionData = reader.readBytes();
        for (int n = reader.readShort(); n > 0; n--) {
            int id = reader.readInt();
            int score = reader.readInt();
            int money = reader.readInt();
            PlayerInfo player = screen.findPlayer(id);
            if (player != null) {
                player.score = score;
                player.money = money;
            }
            if (id == Game.user.id) {
                Game.user.balance = money;
            }
        }
        screen.endRound();
    }

    // 4121 table state on rejoin (push after 4156): byte state (1 round running), byte mode (1 the
    // own fleet follows), byte turn, int seq, int time left (ms), short n, n bytes settings ([0]
    // phase), short n, n bytes own fleet, n x {int id, byte flags, short n, n bytes cells}
    public static void handle4121(PacketReader reader) throws IOException {
        Codec screen = Codec.getInstance();
        screen.state = reader.readByte();
        screen.mode = reader.readByte();
        screen.turn = reader.readByte();
        screen.seq = reader.readInt();
        screen.timer = reader.readInt();
        screen.tableState = reader.readBytes();
        screen.shipData = reader.readBytes();
        for (int n = reader.readShort(); n > 0; n--) {
            PlayerInfo player = screen.findPlayer(reader.readInt());
            int flags = reader.readByte();
            byte[] cells = reader.readBytes();
            if (player != null) {
                player.flags = flags;
                player.board = cells;
            }
        }
        screen.restoreState();
        screen.loadState();
    }

    // 4122 player data (push): int playerId, byte flags (2 plays the round), short n, n bytes board
    // (Bầu cua: [0] 1 for the dealer, [1..6] the bets on each symbol), short n, n bytes of the
    // game's data (Bầu cua: int dealer id)
    public static void handle4122(PacketReader reader) throws IOException {
        Codec screen = Codec.getInstance();
        PlayerInfo player = screen.findPlayer(reader.readInt());
        int flags = reader.readByte();
        byte[] board = reader.readBytes();
        byte[] data = reader.readBytes();
        if (player != null) {
            player.flags = flags;
            player.board = board;
            screen.onPlayerUpdate(player, data);
        }
    }

    public static void handle4125(PacketReader reader) throws IOException {
    }

    public static void handle4126(PacketReader reader) throws IOException {
    }

    public static void handle4127(PacketReader reader) throws IOException {
    }

    public static void handle4128(PacketReader reader) throws IOException {
    }

    public static void handle4129(PacketReader reader) throws IOException {
    }

    public static void handle4130(PacketReader reader) throws IOException {
    }

    public static void handle4131(PacketReader reader) throws IOException {
    }

    public static void handle4132(PacketReader reader) throws IOException {
    }

    public static void handle4133(PacketReader reader) throws IOException {
    }

    public static void handle4135(PacketReader reader) throws IOException {
    }

    public static void handle4136(PacketReader reader) throws IOException {
    }

    public static void handle4137(PacketReader reader) throws IOException {
    }

    public static void handle4138(PacketReader reader) throws IOException {
    }

    public static void handle4139(PacketReader reader) throws IOException {
    }

    public static void handle4142(PacketReader reader) throws IOException {
    }

    public static void handle4144(PacketReader reader) throws IOException {
    }

    public static void handle4146(PacketReader reader) throws IOException {
    }

    public static void handle4147(PacketReader reader) throws IOException {
    }

    public static void handle4148(PacketReader reader) throws IOException {
    }

    public static void handle4149(PacketReader reader) throws IOException {
    }

    public static void handle4150(PacketReader reader) throws IOException {
    }

    public static void handle4151(PacketReader reader) throws IOException {
    }

    public static void handle4152(PacketReader reader) throws IOException {
    }

    public static void handle4153(PacketReader reader) throws IOException {
    }

    public static void handle4157(PacketReader reader) throws IOException {
    }

    public static void handle4158(PacketReader reader) throws IOException {
    }

    public static void handle4159(PacketReader reader) throws IOException {
    }

    public static void handle4160(PacketReader reader) throws IOException {
    }

    public static void handle4161(PacketReader reader) throws IOException {
    }

    public static void handle4162(PacketReader reader) throws IOException {
    }

    public static void handle4163(PacketReader reader) throws IOException {
    }

    public static void handle4164(PacketReader reader) throws IOException {
    }

    public static void handle4165(PacketReader reader) throws IOException {
    }

    public static void handle4166(PacketReader reader) throws IOException {
    }

    public static void handle4168(PacketReader reader) throws IOException {
    }

    public static void handle4169(PacketReader reader) throws IOException {
    }

    public static void handle4170(PacketReader reader) throws IOException {
    }

    public static void handle4171(PacketReader reader) throws IOException {
    }

    public static void handle4172(PacketReader reader) throws IOException {
    }

    public static void handle4173(PacketReader reader) throws IOException {
    }

    public static void handle4174(PacketReader reader) throws IOException {
    }

    public static void handle4175(PacketReader reader) throws IOException {
    }

    public static void handle4176(PacketReader reader) throws IOException {
    }

    public static void handle4177(PacketReader reader) throws IOException {
    }

    public static void handle4180(PacketReader reader) throws IOException {
    }

    public static void handle4181(PacketReader reader) throws IOException {
    }
}

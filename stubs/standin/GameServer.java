/*
 * Serves a client over loopback on a socket that start binds; getPort only works after start. One
 * accept thread gives every connection it keeps, up to MAX_CLIENTS, its own daemon Client thread,
 * which reads 17-byte headers, dispatches on the command in handle and answers with 15-byte-header
 * packets whose ack is the request's sequence. Flag-1 parts come before a flag-0 reply, and text
 * results go out as 4098 messages. Accounts, photos, comments, lists and uploads sit in maps
 * guarded by the shared lock, which Tables also gets; send numbers packets under that lock so
 * timer packets and replies stay in sequence order (4154 and 4156 carry 0, and resume restarts the
 * count above the user's last sequence or the client's ack). stop shuts the tables and every
 * socket, then waits up to 2 s per thread.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the real game server, which can't be had. It listens on 127.0.0.1 only and speaks
 * the client's framing: client packets have a 17-byte header (length, command = request id, flag,
 * ack, sequence, short 0), server packets a 15-byte header (length, command, flag, ack, sequence).
 * Body layouts are the ones written in app.battleship.PacketHandler and Protocol.
 * Usage: java standin.GameServer [port] (default 7777).
 */
public final class GameServer {

    public static final int DEFAULT_PORT = 7777;
    public static final String TEST_NICK = "tester";
    public static final String TEST_PASSWORD = "123456";
    /** A second account (same password) with feature flag 1 off. */
    public static final String GUEST_NICK = "khach";
    /** Another account, without flag 1 (camera and phone-file uploads not activated). */
    public static final String OTHER_NICK = "player2";

    static final int BATTLESHIP = 15;
    static final int DICE = 16;
    static final int ROOM_MASK = (1 << (BATTLESHIP - 1)) | (1 << (DICE - 1));
    static final int PAGE_SIZE = 5;
    /** The rooms of every game, sorted by group (3 is VIP): group, min bet, max bet, tables. */
    static final int[][] ROOMS = {{0, 100, 1000, 20}, {0, 500, 5000, 20}, {1, 2000, 20000, 10},
            {1, 5000, 50000, 10}, {3, 20000, 200000, 5}};
    static final int MAX_PACKET = 8 * 1024 * 1024;
    static final int MAX_CLIENTS = 64;
    static final String WRONG_LOGIN = "Sai tên đăng nhập hoặc mật khẩu";

    private final Object lock = new Object();
    private final Map<String, User> usersByNick = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();
    private final Map<Integer, int[]> photoStats = new HashMap<>();
    private final Map<Integer, List<Item>> comments = new HashMap<>();
    private final Map<Integer, PagedList> pagedLists = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<Integer, byte[]> uploads = new HashMap<>();
    private int nextUploadId = 20001;
    private final List<Client> clients = new ArrayList<>();
    public final Tables tables = new Tables(lock);
    private int nextUserId = 1001;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;

    public GameServer() {
        User tester = addUser(TEST_NICK, TEST_PASSWORD);
        tester.flags = 1;
        tester.status = "Xin chào!";
        tester.gender = 0;
        tester.rank = 3;
        tester.rate = 1200;
        tester.ratePc = 15;
        tester.gold = 20;
        tester.name = "Người thử nghiệm";
        tester.day = 1;
        tester.month = 1;
        tester.year = 90;
        tester.phone = "0901234567";
        tester.email = "tester@example.com";
        tester.address = "Hà Nội";
        tester.intro = "Tài khoản thử nghiệm";
        tester.likes = 3;
        tester.dislikes = 1;
        tester.achievements.add(new Item(1, "Thắng 10 ván Tàu chiến", ""));
        tester.achievements.add(new Item(2, "Thắng 5 ván Bầu cua", ""));
        tester.gifts.add(new Item(7001, "admin", "Chúc mừng bạn!"));
        tester.gifts.add(new Item(7002, "admin", ""));
        tester.photos.add(new Item(tester.avatarId, "Ảnh đại diện", ""));
        tester.photos.add(new Item(tester.avatarId + 1, "Ảnh 2", ""));
        photoStats.put(tester.avatarId, new int[] {2, 1});
        User guest = addUser(GUEST_NICK, TEST_PASSWORD);
        guest.name = "Khách";
        guest.avatarId = 8000 + guest.id; // apart from the tester's photo ids
        guest.photos.add(new Item(guest.avatarId, "Ảnh đại diện", ""));
        comments.put(tester.avatarId, new ArrayList<Item>());
        comments.get(tester.avatarId).add(new Item(guest.id, "Ảnh đẹp!", ""));
        PagedList root = addPagedList(0, "Tin nhắn", "");
        root.entries.add(new Entry(1, 0, -1, "Hộp thư đến"));
        root.entries.add(new Entry(101, 1, -1, "Chào mừng bạn đến với cổng game!"));
        root.entries.add(new Entry(102, 2, -1, "Nạp thẻ hôm nay được tặng 20%, mã abc"));
        root.entries.add(new Entry(103, 3, -1, "Máy chủ bảo trì lúc 2 giờ sáng"));
        PagedList inbox = addPagedList(1, "Hộp thư đến", "Đánh dấu đã đọc");
        String[] texts = {"Chơi Tàu chiến không?", "Quà tặng abc đã về", "Tối nay 8 giờ nhé",
                "Bạn được cộng 1000 điểm", "Mật mã phòng là abc", "Sự kiện cuối tuần", "Cảm ơn bạn!",
                "Chúc mừng sinh nhật"};
        for (int i = 0; i < texts.length; i++) {
            User from = i % 2 == 0 ? guest : tester;
            inbox.entries.add(new Entry(201 + i, 4, from.avatarId, from.nick + ": " + texts[i]));
        }
        tester.age = 28;
        tester.scores.put(BATTLESHIP, 120);
        tester.scores.put(DICE, 80);
        addPlayer("hoa_mai", 1, 22, 2, 12000, true, 150, 40);
        addPlayer("tuan_anh", 0, 25, 5, 300000, false, 90, 200);
        addPlayer("linh_chi", 1, 31, 4, 80000, true, 60, 130);
        addPlayer("quang_huy", 0, 19, 1, 2000, true, 30, 0);
        addPlayer("bao_ngoc", 1, 27, 6, 150000, false, 0, 95);
        addUser(OTHER_NICK, TEST_PASSWORD);
    }

    /** A player of the lists and the search; a score of 0 leaves that game's list. */
    private void addPlayer(String nick, int gender, int age, int rank, int balance, boolean online,
            int battleshipScore, int diceScore) {
        User u = addUser(nick, TEST_PASSWORD);
        u.gender = gender;
        u.age = age;
        u.rank = rank;
        u.balance = balance;
        u.online = online;
        if (battleshipScore > 0) {
            u.scores.put(BATTLESHIP, battleshipScore);
        }
        if (diceScore > 0) {
            u.scores.put(DICE, diceScore);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServer server = new GameServer();
        server.start(port);
        System.out.println("Stand-in game server on 127.0.0.1:" + server.getPort()
                + " (account " + TEST_NICK + " / " + TEST_PASSWORD + ")");
        server.acceptThread.join();
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see getPort) and starts accepting. */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        acceptThread = new Thread(this::acceptLoop, "standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every connection, and waits briefly for the threads. */
    public void stop() {
        running = false;
        tables.stop();
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        List<Client> open;
        synchronized (clients) {
            open = new ArrayList<>(clients);
            clients.clear();
        }
        for (Client c : open) {
            c.close();
        }
        try {
            acceptThread.join(2000);
            for (Client c : open) {
                c.thread.join(2000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (running) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            Client client = new Client(socket);
            synchronized (clients) {
                if (!running || clients.size() >= MAX_CLIENTS) {
                    client.close();
                    continue;
                }
                clients.add(client);
            }
            client.thread.start();
        }
    }

    private User addUser(String nick, String password) {
        User user = new User(nextUserId++, nick, password);
        user.avatarId = 5000 + user.id;
        usersByNick.put(nick.toLowerCase(), user);
        usersById.put(user.id, user);
        return user;
    }

    private PagedList addPagedList(int id, String title, String detail) {
        PagedList list = new PagedList(title, detail);
        pagedLists.put(id, list);
        return list;
    }

    /** A list request 132 pages through: its title, the popup line its entries share. */
    static final class PagedList {
        final String title;
        final String detail;
        final List<Entry> entries = new ArrayList<>();

        PagedList(String title, String detail) {
            this.title = title;
            this.detail = detail;
        }
    }

    /** A row of a paged list; kind 0 is a folder, opening the list of the same id. */
    static final class Entry {
        final int id;
        final int kind;
        final int imageId;
        final String text;

        Entry(int id, int kind, int imageId, String text) {
            this.id = id;
            this.kind = kind;
            this.imageId = imageId;
            this.text = text;
        }
    }

    static final class Item {
        final int id;
        final String text;
        final String extra;

        Item(int id, String text, String extra) {
            this.id = id;
            this.text = text;
            this.extra = extra;
        }
    }

    /** The store: type 0 top-up (paid with real money, which the stand-in never takes), 1 gift, 2 avatar. */
    static final Object[][] STORE = {
        {0, 101, "Kích hoạt chức năng", 15000},
        {0, 102, "Gói nạp 10.000đ", 10000},
        {0, 103, "Gói nạp 50.000đ", 50000},
        {1, 8001, "Hoa hồng", 500},
        {1, 8002, "Bánh sinh nhật", 1000},
        {1, 8003, "Gấu bông", 2000},
        {2, 9001, "Chàng trai", 1500},
        {2, 9002, "Cô gái", 1500},
        {2, 9003, "Chú mèo", 3000},
    };

    static final class User {
        final int id;
        String nick;
        String password;
        boolean registered = true;
        int flags;
        int balance = 50000;
        int settingsFlags;
        int gameMask = -1;
        String status = "";
        int gender = -1;
        int avatarId;
        int rank = 1;
        int rate;
        int ratePc;
        int gold;
        String name = "";
        int day = -1;
        int month = -1;
        int year = -1;
        String phone = "";
        String email = "";
        String address = "";
        String intro = "";
        int likes;
        int dislikes;
        int age = -1;
        boolean online;
        final Map<Integer, Integer> scores = new HashMap<>();
        int lastSequence = -1;
        final List<Item> achievements = new ArrayList<>();
        final List<Item> gifts = new ArrayList<>();
        final List<Item> photos = new ArrayList<>();

        User(int id, String nick, String password) {
            this.id = id;
            this.nick = nick;
            this.password = password;
        }
    }

    /** Builds a server packet body. */
    static final class Body {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Body b(int v) throws IOException {
            out.writeByte(v);
            return this;
        }

        Body bool(boolean v) throws IOException {
            out.writeBoolean(v);
            return this;
        }

        Body s(int v) throws IOException {
            out.writeShort(v);
            return this;
        }

        Body i(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Body utf(String v) throws IOException {
            out.writeUTF(v == null ? "" : v);
            return this;
        }

        Body raw(byte[] v) throws IOException {
            out.write(v);
            return this;
        }

        byte[] toBytes() {
            return bytes.toByteArray();
        }
    }

    final class Client implements Runnable {
        final Socket socket;
        final Thread thread;
        private OutputStream out;
        private int nextSequence;
        /** The ack of the packet being handled: the last server sequence the client took. */
        private int clientAck;
        User user;
        private int gameId = -1;

        Client(Socket socket) {
            this.socket = socket;
            this.thread = new Thread(this, "standin-client-" + socket.getPort());
            this.thread.setDaemon(true);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream data = new DataInputStream(socket.getInputStream());
                send(4154, 0, 0, new byte[0]);
                while (running && !socket.isClosed()) {
                    byte[] header = new byte[17];
                    data.readFully(header);
                    DataInputStream h = new DataInputStream(new ByteArrayInputStream(header));
                    int length = h.readInt();
                    int command = h.readUnsignedShort();
                    h.readByte();
                    clientAck = h.readInt();
                    int sequence = h.readInt();
                    if (length < 17 || length > MAX_PACKET) {
                        return;
                    }
                    byte[] body = new byte[length - 17];
                    data.readFully(body);
                    handle(command, sequence, new DataInputStream(new ByteArrayInputStream(body)));
                }
            } catch (EOFException | SocketException e) {
                // client closed the connection, or stop() did
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close();
                try {
                    tables.leave(this);
                } catch (IOException e) {
                }
                synchronized (clients) {
                    clients.remove(this);
                }
            }
        }

        /** Numbers and writes a packet under the one lock, so that packets of the table timer and of
         *  the client's requests reach the client in the order of their sequence. */
        void send(int command, int flag, int ack, byte[] body) throws IOException {
            synchronized (lock) {
                write(command, flag, ack, body);
            }
        }

        private void write(int command, int flag, int ack, byte[] body) throws IOException {
            int sequence;
            synchronized (lock) {
                if (command == 4154 || command == 4156) {
                    sequence = 0;
                } else {
                    sequence = nextSequence++;
                    if (user != null) {
                        user.lastSequence = sequence;
                    }
                }
            }
            ByteArrayOutputStream packet = new ByteArrayOutputStream(15 + body.length);
            DataOutputStream p = new DataOutputStream(packet);
            p.writeInt(15 + body.length);
            p.writeShort(command);
            p.writeByte(flag);
            p.writeInt(ack);
            p.writeInt(sequence);
            p.write(body);
            synchronized (this) {
                out.write(packet.toByteArray());
                out.flush();
            }
        }

        void reply(int command, int ack, byte[] body) throws IOException {
            send(command, 0, ack, body);
        }

        void part(int command, int ack, byte[] body) throws IOException {
            send(command, 1, ack, body);
        }

        void message(int ack, String text) throws IOException {
            reply(4098, ack, new Body().i(-1).utf(text).toBytes());
        }

        void handle(int command, int seq, DataInputStream in) throws IOException {
            switch (command) {
                case 1:
                    login(seq, in);
                    break;
                case 2:
                    gameId = in.readByte();
                    rooms(seq, gameId);
                    break;
                case 3:
                    in.readInt();
                    tables.join(this, seq, gameId);
                    break;
                case 4:
                    gameId = in.readInt();
                    tables.leave(this);
                    reply(4123, seq, new byte[0]);
                    break;
                case 5:
                    store(seq);
                    break;
                case 6:
                    resume(seq, in);
                    break;
                case 7:
                    if (in.available() > 4) {
                        int userId = in.readInt();
                        in.readInt();
                        tables.invite(this, seq, userId, in.readByte());
                    } else {
                        tables.cancelInvite(this);
                        reply(4103, seq, new byte[0]);
                    }
                    break;
                case 10:
                    tables.join(this, seq, in.readByte());
                    break;
                case 14: {
                    int action = in.readByte();
                    byte[] data = new byte[in.readShort()];
                    in.readFully(data);
                    tables.move(this, action, data, in.readInt());
                    reply(4103, seq, new byte[0]);
                    break;
                }
                case 18:
                    profile(seq, in.readInt());
                    break;
                case 19:
                    saveProfile(seq, in);
                    break;
                case 20:
                    setAvatar(seq, in.readInt());
                    break;
                case 25:
                    synchronized (lock) {
                        feedback.add(in.readUTF());
                    }
                    message(seq, "Cảm ơn bạn đã góp ý!");
                    break;
                case 28:
                    search(seq, in);
                    break;
                case 32:
                    saveSettings(seq, in);
                    break;
                case 36:
                    tables.playComputer(this, seq, in.readByte());
                    break;
                case 40:
                    invite(seq, in.readUTF());
                    break;
                case 45:
                    topPlayers(seq, in.readInt(), in.readByte() == 1, in.readByte());
                    break;
                case 46:
                    reply(4110, seq, new Body().utf(guide(in.readByte())).toBytes());
                    break;
                case 55:
                    tables.invitable(this, seq);
                    break;
                case 59:
                    upload(seq, in);
                    break;
                case 61:
                    buy(seq, in.readInt(), in.readInt(), in.readByte());
                    break;
                case 63:
                    image(seq, in.readInt(), in.readByte());
                    break;
                case 64:
                    photoComments(seq, in.readInt());
                    break;
                case 67:
                    like(seq, in.readInt());
                    break;
                case 92:
                    standing(seq, in.readByte(), in.readInt());
                    break;
                case 93:
                    setAvatar(seq, in.readInt());
                    break;
                case 95:
                    giftPage(seq, in.readInt(), in.readShort(), false);
                    break;
                case 96:
                    photoPage(seq, in.readInt(), in.readShort(), false);
                    break;
                case 97:
                    delete(seq, in.readInt(), true);
                    break;
                case 98:
                    delete(seq, in.readInt(), false);
                    break;
                case 99:
                    in.readInt();
                    photoRequest(seq, in.readInt());
                    break;
                case 120:
                    addComment(seq, in.readInt(), in);
                    break;
                case 122:
                    in.readShort();
                    in.readInt();
                    entryAction(seq, in.readInt(), in.readByte());
                    break;
                case 126:
                    transfer(seq, in.readInt(), in.readInt());
                    break;
                case 130:
                    synchronized (lock) {
                        user = null;
                    }
                    reply(4124, seq, new byte[0]);
                    break;
                case 132:
                    pagedList(seq, in.readInt(), in.readInt(), in.readByte(), in.readUTF());
                    break;
                case 137:
                    vote(seq, in.readInt(), in.readByte());
                    break;
                default:
                    reply(4103, seq, new byte[0]);
            }
        }

        private void login(int seq, DataInputStream in) throws IOException {
            int loginType = in.readByte();
            in.readByte();
            in.readShort();
            in.readUTF();
            String nick = in.readUTF().trim();
            String password = in.readUTF();
            User found;
            String error = null;
            synchronized (lock) {
                found = usersByNick.get(nick.toLowerCase());
                if (found == null) {
                    if (loginType == 2 && nick.length() > 0 && password.length() > 0) {
                        found = addUser(nick, password);
                    } else {
                        error = WRONG_LOGIN;
                    }
                } else if (loginType == 2 || !found.password.equals(password)) {
                    error = loginType == 2 ? "Nick này đã có người sử dụng" : WRONG_LOGIN;
                }
                if (error == null) {
                    user = found;
                }
            }
            if (error != null) {
                message(seq, error);
                return;
            }
            Body body = new Body();
            synchronized (lock) {
                body.i(found.id).utf(found.nick).bool(found.registered).i(found.flags).i(found.balance)
                        .utf(found.phone).i(found.settingsFlags).i(found.gameMask).i(ROOM_MASK);
            }
            part(4099, seq, Tables.catalog());
            reply(4097, seq, body.toBytes());
        }

        /** 4100: the rooms of a game, {group, min bet, max bet, tables} each, numbered from 1. */
        private void rooms(int seq, int game) throws IOException {
            Body body = new Body().b(game).s(ROOMS.length);
            for (int i = 0; i < ROOMS.length; i++) {
                int[] room = ROOMS[i];
                body.i(game * 100 + i + 1).i(room[1]).i(room[2]).i(room[3]).b(room[0]).i(i + 1);
            }
            reply(4100, seq, body.toBytes());
        }

        /** 32: byte chat on, int game mask, byte chat banned, byte invites refused. */
        private void saveSettings(int seq, DataInputStream in) throws IOException {
            boolean chat = in.readByte() == 1;
            int gameMask = in.readInt();
            boolean chatBan = in.readByte() == 1;
            boolean refuseInvites = in.readByte() == 1;
            synchronized (lock) {
                user.settingsFlags = (chat ? 0 : 1) | (chatBan ? 8 : 0) | (refuseInvites ? 0x10 : 0);
                user.gameMask = gameMask;
            }
            message(seq, "Đã lưu cấu hình");
        }

        private void resume(int seq, DataInputStream in) throws IOException {
            int userId = in.readInt();
            String password = in.readUTF();
            boolean ok;
            synchronized (lock) {
                User found = usersById.get(userId);
                ok = found != null && found.password.equals(password);
                if (ok) {
                    user = found;
                    // a restarted server knows no session: number above what the client already took
                    nextSequence = Math.max(found.lastSequence, clientAck) + 1;
                }
            }
            reply(ok ? 4156 : 4124, seq, new byte[0]);
        }

        private void profile(int seq, int userId) throws IOException {
            Body profile = null;
            Body achievements = new Body();
            synchronized (lock) {
                User u = usersById.get(userId);
                if (u != null) {
                    profile = profileBody(u);
                    achievements.s(u.achievements.size());
                    for (Item a : u.achievements) {
                        achievements.i(a.id).utf(a.text);
                    }
                }
            }
            if (profile == null) {
                message(seq, "Không tìm thấy người chơi");
                return;
            }
            part(4101, seq, profile.toBytes());
            part(4102, seq, achievements.toBytes());
            giftPage(seq, userId, 0, true);
            photoPage(seq, userId, 0, true);
            reply(4119, seq, new byte[0]);
        }

        private Body profileBody(User u) throws IOException {
            int canEdit = user != null && user.id == u.id && u.registered ? 1 : 0;
            return new Body().i(u.id).utf(u.nick).utf(u.status).b(u.gender).i(u.avatarId).b(u.rank)
                    .i(u.rate).i(u.ratePc).i(u.balance).i(u.gold).utf(u.name).b(u.day).b(u.month)
                    .b(u.year).utf(u.phone).utf(u.email).utf(u.address).utf(u.intro).b(canEdit)
                    .i(u.likes).i(u.dislikes);
        }

        /** Page number page (from 0) of the list, or null past its end. */
        private Body page(List<Item> items, int page, boolean gifts) throws IOException {
            int from = Math.max(0, page) * PAGE_SIZE;
            int to = Math.min(items.size(), from + PAGE_SIZE);
            if (page > 0 && from >= to) {
                return null;
            }
            Body body = new Body().i(page).s(Math.max(0, to - from));
            for (int i = from; i < to; i++) {
                Item item = items.get(i);
                body.i(item.id).utf(item.text);
                if (gifts) {
                    body.utf(item.extra);
                }
            }
            return body;
        }

        private void giftPage(int seq, int userId, int page, boolean partOfReply) throws IOException {
            Body body;
            synchronized (lock) {
                User u = usersById.get(userId);
                body = page(u == null ? new ArrayList<Item>() : u.gifts, page, true);
            }
            if (body == null) {
                message(seq, "Không còn quà tặng nào khác");
                return;
            }
            send(4104, partOfReply ? 1 : 0, seq, body.toBytes());
        }

        private void photoPage(int seq, int userId, int page, boolean partOfReply) throws IOException {
            Body body;
            synchronized (lock) {
                User u = usersById.get(userId);
                body = page(u == null ? new ArrayList<Item>() : u.photos, page, false);
            }
            if (body == null) {
                message(seq, "Không còn ảnh nào khác");
                return;
            }
            send(4105, partOfReply ? 1 : 0, seq, body.toBytes());
        }

        private void saveProfile(int seq, DataInputStream in) throws IOException {
            String nick = in.readUTF().trim();
            String password = in.readUTF();
            int sex = in.readByte();
            String name = in.readUTF();
            int day = in.readByte();
            int month = in.readByte();
            int year = in.readByte();
            String email = in.readUTF();
            String phone = in.readUTF();
            String address = in.readUTF();
            String intro = in.readUTF();
            String status = in.readUTF();
            String result;
            synchronized (lock) {
                User u = user;
                if (u == null) {
                    result = "Vui lòng đăng nhập lại";
                } else if (u.registered && nick.length() > 0 && !nick.equalsIgnoreCase(u.nick)
                        && usersByNick.containsKey(nick.toLowerCase())) {
                    result = "Nick này đã có người sử dụng";
                } else {
                    if (u.registered && nick.length() > 0 && !nick.equals(u.nick)) {
                        usersByNick.remove(u.nick.toLowerCase());
                        u.nick = nick;
                        usersByNick.put(nick.toLowerCase(), u);
                    }
                    if (password.length() > 0) {
                        u.password = password;
                    }
                    // the client sends the choice index: 0 unset, 1 male, 2 female
                    u.gender = Math.max(-1, Math.min(1, sex - 1));
                    u.name = name;
                    u.day = day;
                    u.month = month;
                    u.year = year;
                    u.email = email;
                    u.phone = phone;
                    u.address = address;
                    u.intro = intro;
                    u.status = status;
                    result = "Cập nhật thông tin thành công";
                }
            }
            message(seq, result);
        }

        private void vote(int seq, int userId, int kind) throws IOException {
            boolean found;
            synchronized (lock) {
                User u = usersById.get(userId);
                found = u != null;
                if (found) {
                    if (kind == 1) {
                        u.dislikes++;
                    } else {
                        u.likes++;
                    }
                }
            }
            if (found) {
                reply(4106, seq, new Body().b(kind).toBytes());
            } else {
                message(seq, "Không tìm thấy người chơi");
            }
        }

        private void photoComments(int seq, int photoId) throws IOException {
            Body body = new Body();
            synchronized (lock) {
                List<Item> list = comments.getOrDefault(photoId, new ArrayList<Item>());
                body.s(list.size());
                for (int i = 0; i < list.size(); i++) {
                    User author = usersById.get(list.get(i).id);
                    body.i(i).i(author.avatarId).utf(author.nick).utf(list.get(i).text);
                }
            }
            reply(4112, seq, body.toBytes());
        }

        /** 120: int photoId, int userId, byte type, UTF text. */
        private void addComment(int seq, int photoId, DataInputStream in) throws IOException {
            in.readInt();
            in.readByte();
            String text = in.readUTF().trim();
            if (text.isEmpty()) {
                message(seq, "Vui lòng nhập nội dung bình luận");
                return;
            }
            synchronized (lock) {
                comments.computeIfAbsent(photoId, k -> new ArrayList<>()).add(new Item(user.id, text, ""));
                photoStats.computeIfAbsent(photoId, k -> new int[2])[1]++;
            }
            photoComments(seq, photoId);
        }

        /** 67 is answered with an empty ack once the like is counted. */
        private void like(int seq, int photoId) throws IOException {
            synchronized (lock) {
                photoStats.computeIfAbsent(photoId, k -> new int[2])[0]++;
            }
            reply(4103, seq, new byte[0]);
        }

        private User photoOwner(int photoId) {
            for (User u : usersById.values()) {
                for (Item photo : u.photos) {
                    if (photo.id == photoId) {
                        return u;
                    }
                }
            }
            return null;
        }

        private void photoRequest(int seq, int photoId) throws IOException {
            User owner;
            synchronized (lock) {
                owner = photoOwner(photoId);
            }
            message(seq, owner == null ? "Không tìm thấy ảnh" : "Đã gửi yêu cầu tới " + owner.nick);
        }

        private void transfer(int seq, int receiverId, int amount) throws IOException {
            String result;
            synchronized (lock) {
                User receiver = usersById.get(receiverId);
                if (receiver == null || receiver == user) {
                    result = "Không tìm thấy người nhận";
                } else if (user.balance < amount) {
                    result = "Bạn không đủ tiền để chuyển";
                } else {
                    user.balance -= amount;
                    receiver.balance += amount;
                    result = "Đã chuyển " + amount + " cho " + receiver.nick + ". Số dư: " + user.balance;
                }
            }
            message(seq, result);
        }

        /** 132: the page of a list, its entries filtered by the text sent (case aside). */
        private void pagedList(int seq, int listId, int page, int mode, String filter) throws IOException {
            PagedList list = pagedLists.get(listId);
            if (list == null) {
                message(seq, "Không tìm thấy danh sách");
                return;
            }
            List<Entry> shown = new ArrayList<>();
            for (Entry e : list.entries) {
                if (e.text.toLowerCase().contains(filter.toLowerCase())) {
                    shown.add(e);
                }
            }
            int pageCount = (shown.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            page = Math.max(0, Math.min(page, pageCount - 1));
            int from = page * PAGE_SIZE;
            int to = Math.min(shown.size(), from + PAGE_SIZE);
            Body body = new Body().i(listId).i(pageCount).i(page).b(mode).utf(list.detail).utf(list.title).i(-1)
                    .s(to - from);
            for (Entry e : shown.subList(from, to)) {
                body.i(e.id).b(e.kind).b(e.kind == 0 && pagedLists.containsKey(e.id) ? 1 : 0).i(e.imageId).utf(e.text);
            }
            reply(4108, seq, body.toBytes());
        }

        /** 122: action -1 opens an entry, a popup line number runs that line on it. */
        private void entryAction(int seq, int id, int action) throws IOException {
            for (PagedList list : pagedLists.values()) {
                for (Entry e : list.entries) {
                    if (e.id == id) {
                        message(seq, action < 0 ? e.text : "Đã thực hiện \"" + list.detail + "\": " + e.text);
                        return;
                    }
                }
            }
            message(seq, "Không tìm thấy tin nhắn");
        }

        /** Filters by nick part, sex, age range, money, rank and online; -1 leaves a filter out. */
        private void search(int seq, DataInputStream in) throws IOException {
            String nick = in.readUTF().trim().toLowerCase();
            int sex = in.readByte();
            int ageFrom = in.readByte();
            int ageTo = in.readByte();
            int minMoney = in.readInt();
            int minRank = in.readByte();
            boolean onlineOnly = in.readByte() == 1;
            List<User> found = new ArrayList<>();
            synchronized (lock) {
                for (User u : usersById.values()) {
                    if (u.nick.toLowerCase().contains(nick) && (sex == -1 || u.gender == sex)
                            && (ageFrom == -1 || u.age >= ageFrom) && (ageTo == -1 || u.age != -1 && u.age <= ageTo)
                            && (minMoney == -1 || u.balance >= minMoney) && u.rank >= minRank
                            && (!onlineOnly || isOnline(u))) {
                        found.add(u);
                    }
                }
                found.sort((a, b) -> a.id - b.id);
            }
            if (found.isEmpty()) {
                message(seq, "Không tìm thấy người chơi nào");
                return;
            }
            playerList(seq, "Kết quả tìm kiếm", found, -1);
        }

        /** Ranks the players of a game by score, a page from offset on. */
        private void topPlayers(int seq, int offset, boolean onlineOnly, int game) throws IOException {
            List<User> ranked = new ArrayList<>();
            synchronized (lock) {
                for (User u : usersById.values()) {
                    if (u.scores.containsKey(game) && (!onlineOnly || isOnline(u))) {
                        ranked.add(u);
                    }
                }
                ranked.sort((a, b) -> b.scores.get(game) - a.scores.get(game));
            }
            int from = Math.min(Math.max(0, offset), ranked.size());
            int to = Math.min(ranked.size(), from + 2 * PAGE_SIZE);
            playerList(seq, "D.sách cao thủ", ranked.subList(from, to), game);
        }

        /** 4109: the count of a row is the score for game, or the money when game is -1. */
        private void playerList(int seq, String title, List<User> users, int game) throws IOException {
            Body body = new Body().utf(title).bool(false).s(users.size());
            synchronized (lock) {
                for (User u : users) {
                    body.i(u.id).utf(u.nick).i(game == -1 ? u.balance : u.scores.get(game));
                }
            }
            reply(4109, seq, body.toBytes());
        }

        private void image(int seq, int id, int type) throws IOException {
            Body body = new Body().i(id).b(type);
            if (type == 4) {
                int[] stats;
                synchronized (lock) {
                    stats = photoStats.get(id);
                }
                body.i(stats == null ? 0 : stats[0]).i(stats == null ? 0 : stats[1]);
            }
            int w = type == 1 ? 48 : type == 4 ? 120 : 24;
            int h = type == 4 ? 90 : w;
            byte[] uploaded;
            synchronized (lock) {
                uploaded = uploads.get(id);
            }
            byte[] sprite = type == 9 ? Tables.spritePng(id) : null;
            body.raw(sprite != null ? sprite : uploaded == null ? placeholderPng(id, w, h)
                    : type == 4 ? uploaded : thumbnail(uploaded, id, w, h));
            reply(4143, seq, body.toBytes());
        }

        private void store(int seq) throws IOException {
            Body body = new Body().s(STORE.length);
            for (Object[] item : STORE) {
                body.b((Integer) item[0]).i((Integer) item[1]).utf((String) item[2]).i((Integer) item[3]);
            }
            reply(4111, seq, body.toBytes());
        }

        /** 61: the receiver is -1 for the buyer; an avatar with a receiver becomes the receiver's avatar. */
        private void buy(int seq, int itemId, int receiverId, int type) throws IOException {
            // the listed price that follows is not taken: the catalog's price is
            Object[] item = null;
            for (Object[] i : STORE) {
                if ((Integer) i[0] == type && (Integer) i[1] == itemId) {
                    item = i;
                }
            }
            String result;
            synchronized (lock) {
                User u = user;
                User receiver = receiverId == -1 ? u : usersById.get(receiverId);
                if (u == null || item == null || receiver == null) {
                    result = "Không mua được mặt hàng này";
                } else if (type == 0) {
                    result = "Giao dịch chưa được thanh toán: không có gì được nạp hay kích hoạt.";
                } else if (u.balance < (Integer) item[3]) {
                    result = "Bạn không đủ tiền để mua " + item[2];
                } else {
                    u.balance -= (Integer) item[3];
                    if (type == 1) {
                        receiver.gifts.add(0, new Item(itemId, u.nick, ""));
                        result = receiver == u ? "Bạn đã mua " + item[2] : "Bạn đã tặng " + item[2] + " cho " + receiver.nick;
                    } else {
                        receiver.photos.add(0, new Item(itemId, (String) item[2], ""));
                        if (receiverId != -1) {
                            receiver.avatarId = itemId;
                        }
                        result = (receiverId != -1 ? "Bạn đã đổi ảnh đại diện thành " : "Bạn đã mua ảnh ") + item[2];
                    }
                    result += ". Số tiền còn lại: " + u.balance + "$";
                }
            }
            message(seq, result);
        }

        private void setAvatar(int seq, int photoId) throws IOException {
            Body profile = null;
            synchronized (lock) {
                if (user != null && find(user.photos, photoId) != null) {
                    user.avatarId = photoId;
                    profile = profileBody(user);
                }
            }
            if (profile == null) {
                message(seq, "Không tìm thấy ảnh này");
                return;
            }
            part(4101, seq, profile.toBytes());
            message(seq, "Đã đổi ảnh đại diện");
        }

        private void invite(int seq, String phone) throws IOException {
            message(seq, phone.matches("(0|84)[1-9][0-9]{8,9}") ? "Đã gửi lời mời tới số " + phone
                    : "Số " + phone + " không phải số di động");
        }

        /** 59: byte type, int size, then the size raw bytes the header's length also counts. */
        private void upload(int seq, DataInputStream in) throws IOException {
            in.readByte();
            int size = in.readInt();
            int owner = -1;
            if (size >= 0 && size == in.available()) {
                byte[] picture = new byte[size];
                in.readFully(picture);
                synchronized (lock) {
                    if (user != null) {
                        int id = nextUploadId++;
                        uploads.put(id, picture);
                        user.photos.add(0, new Item(id, "Ảnh tải lên", ""));
                        owner = user.id;
                    }
                }
            }
            if (owner == -1) {
                message(seq, "Tải ảnh lên không thành công");
                return;
            }
            photoPage(seq, owner, 0, true);
            message(seq, "Đã tải ảnh lên");
        }

        /** 92: an achievement's text, or the place by score (-1) or money (-2), of a user. */
        private void standing(int seq, int id, int userId) throws IOException {
            String text;
            synchronized (lock) {
                User u = usersById.get(userId);
                Item achievement = u == null ? null : find(u.achievements, id);
                if (u != null && id < 0) {
                    int value = id == -1 ? u.rate : u.balance;
                    int place = 1;
                    for (User o : usersById.values()) {
                        place += (id == -1 ? o.rate : o.balance) > value ? 1 : 0;
                    }
                    text = u.nick + " xếp thứ " + place + "/" + usersById.size()
                            + (id == -1 ? " về điểm (" + value + " điểm)" : " về tiền (" + value + "$)");
                } else if (achievement != null) {
                    int count = 0;
                    for (User o : usersById.values()) {
                        count += find(o.achievements, id) != null ? 1 : 0;
                    }
                    text = achievement.text + ": " + count + " người chơi đạt thành tích này";
                } else {
                    text = "Không tìm thấy thông tin này";
                }
            }
            message(seq, text);
        }

        /** 97 and 98: a gift or a photo of the own account; the first page of the list follows. */
        private void delete(int seq, int id, boolean gift) throws IOException {
            int owner = -1;
            synchronized (lock) {
                Item item = user == null ? null : find(gift ? user.gifts : user.photos, id);
                if (item != null) {
                    (gift ? user.gifts : user.photos).remove(item);
                    owner = user.id;
                }
            }
            if (owner == -1) {
                message(seq, gift ? "Không tìm thấy quà tặng này" : "Không tìm thấy ảnh này");
                return;
            }
            if (gift) {
                giftPage(seq, owner, 0, true);
            } else {
                photoPage(seq, owner, 0, true);
            }
            message(seq, gift ? "Đã xóa quà tặng" : "Đã xóa ảnh");
        }
    }

    static Item find(List<Item> items, int id) {
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** An uploaded picture scaled to width x height, or a placeholder if ImageIO can't read it. */
    static byte[] thumbnail(byte[] picture, int id, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(picture));
        if (source == null) {
            return placeholderPng(id, width, height);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return png(image);
    }

    /** Online: marked so, or logged in on a connection now. Called holding lock. */
    private boolean isOnline(User u) {
        if (u.online) {
            return true;
        }
        synchronized (clients) {
            for (Client c : clients) {
                if (c.user == u) {
                    return true;
                }
            }
        }
        return false;
    }

    static String guide(int game) {
        switch (game) {
            case BATTLESHIP:
                return "Tàu chiến\n"
                        + "Mỗi người có một bàn 10x10 ô và 5 tàu. Khi ván bắt đầu, bạn có 40 giây để xếp tàu "
                        + "lên bàn của mình, nằm ngang hoặc dọc.\n"
                        + "Sau đó hai bên lần lượt bắn vào bàn của đối thủ, mỗi lượt 20 giây. Bắn trúng thì "
                        + "được bắn tiếp, bắn trượt thì mất lượt. Hết giờ mà chưa bắn thì mất lượt.\n"
                        + "Tàu chìm khi mọi ô của nó bị bắn trúng. Ai đánh chìm hết 5 tàu của đối thủ trước "
                        + "là người thắng.\n"
                        + "Điểm: Thắng 3, Thua 0. Chơi với máy không tính điểm.";
            case DICE:
                return "Bầu cua\n"
                        + "Bàn có 6 ô: bầu, cua, tôm, cá, gà, nai. Một người làm cái, những người khác đặt "
                        + "cược.\n"
                        + "Trong thời gian đặt cược, chọn ô để đặt tiền. Mỗi ván được đặt tối đa 5 lần, "
                        + "có thể đặt nhiều lần vào cùng một ô.\n"
                        + "Hết giờ, nhà cái lắc 3 xúc xắc. Mỗi mặt trùng với ô bạn đặt, bạn được trả bằng "
                        + "số tiền đã đặt vào ô đó; ô không trùng mặt nào thì mất tiền đặt.\n"
                        + "Tiền thắng thua được cộng trừ ngay sau mỗi ván.";
            default:
                return "Chưa có hướng dẫn cho trò chơi này.";
        }
    }

    static byte[] placeholderPng(int id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x406080 ^ (id * 0x2F1B3) & 0x7F7F7F));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, width - 1, height - 1);
        g.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}

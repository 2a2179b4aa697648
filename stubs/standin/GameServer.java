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
import java.io.InputStream;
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

    static final int BATTLESHIP = 15;
    static final int DICE = 16;
    static final int ROOM_MASK = (1 << (BATTLESHIP - 1)) | (1 << (DICE - 1));
    static final int PAGE_SIZE = 5;
    static final int MAX_PACKET = 8 * 1024 * 1024;
    static final int MAX_CLIENTS = 64;
    static final String WRONG_LOGIN = "Sai tên đăng nhập hoặc mật khẩu";

    private final Object lock = new Object();
    private final Map<String, User> usersByNick = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();
    private final Map<Integer, int[]> photoStats = new HashMap<>();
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
        addUser("player2", TEST_PASSWORD);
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
                InputStream in = socket.getInputStream();
                out = socket.getOutputStream();
                DataInputStream data = new DataInputStream(in);
                send(4154, 0, 0, new byte[0]);
                while (running && !socket.isClosed()) {
                    byte[] header = new byte[17];
                    data.readFully(header);
                    DataInputStream h = new DataInputStream(new ByteArrayInputStream(header));
                    int length = h.readInt();
                    int command = h.readUnsignedShort();
                    h.readByte();
                    h.readInt();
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
                case 3:
                    in.readInt();
                    tables.join(this, seq, gameId);
                    break;
                case 4:
                    gameId = in.readInt();
                    tables.leave(this);
                    reply(4123, seq, new byte[0]);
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
                case 36:
                    tables.playComputer(this, seq, in.readByte());
                    break;
                case 55:
                    tables.invitable(this, seq);
                    break;
                case 63:
                    image(seq, in.readInt(), in.readByte());
                    break;
                case 95:
                    giftPage(seq, in.readInt(), in.readShort(), false);
                    break;
                case 96:
                    photoPage(seq, in.readInt(), in.readShort(), false);
                    break;
                case 130:
                    synchronized (lock) {
                        user = null;
                    }
                    reply(4124, seq, new byte[0]);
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
                } else if (!found.password.equals(password)) {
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

        private void resume(int seq, DataInputStream in) throws IOException {
            int userId = in.readInt();
            String password = in.readUTF();
            boolean ok;
            synchronized (lock) {
                User found = usersById.get(userId);
                ok = found != null && found.password.equals(password);
                if (ok) {
                    user = found;
                    nextSequence = found.lastSequence + 1;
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
                    int canEdit = user != null && user.id == u.id && u.registered ? 1 : 0;
                    profile = new Body().i(u.id).utf(u.nick).utf(u.status).b(u.gender).i(u.avatarId).b(u.rank)
                            .i(u.rate).i(u.ratePc).i(u.balance).i(u.gold).utf(u.name).b(u.day).b(u.month)
                            .b(u.year).utf(u.phone).utf(u.email).utf(u.address).utf(u.intro).b(canEdit)
                            .i(u.likes).i(u.dislikes);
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
            giftPage(seq, userId, 1, true);
            photoPage(seq, userId, 1, true);
            reply(4119, seq, new byte[0]);
        }

        private Body page(List<Item> items, int start, boolean gifts) throws IOException {
            int from = Math.max(0, start - 1);
            int to = Math.min(items.size(), from + PAGE_SIZE);
            Body body = new Body().i(items.size()).s(Math.max(0, to - from));
            for (int i = from; i < to; i++) {
                Item item = items.get(i);
                body.i(item.id).utf(item.text);
                if (gifts) {
                    body.utf(item.extra);
                }
            }
            return body;
        }

        private void giftPage(int seq, int userId, int start, boolean partOfProfile) throws IOException {
            Body body;
            synchronized (lock) {
                User u = usersById.get(userId);
                body = page(u == null ? new ArrayList<Item>() : u.gifts, start, true);
            }
            send(4104, partOfProfile ? 1 : 0, seq, body.toBytes());
        }

        private void photoPage(int seq, int userId, int start, boolean partOfProfile) throws IOException {
            Body body;
            synchronized (lock) {
                User u = usersById.get(userId);
                body = page(u == null ? new ArrayList<Item>() : u.photos, start, false);
            }
            send(4105, partOfProfile ? 1 : 0, seq, body.toBytes());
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
            byte[] sprite = type == 9 ? Tables.spritePng(id) : null;
            body.raw(sprite != null ? sprite : placeholderPng(id, w, h));
            reply(4143, seq, body.toBytes());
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
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}

package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game server's tables, which can't be had: a table of two seats per game,
 * Tàu chiến's rules, and the computer player, which takes a seat nobody else takes, accepts
 * invites, places a random fleet and shoots cells it has not tried. The stake goes from the loser
 * to the winner. Bầu cua: the computer deals when it sits at the table, else the first seated; a
 * round takes bets for 20 s, rolls three dice and settles. While both seats are taken, the next
 * round follows a round's end after a pause. Also the sprite catalog of both games
 * and its plain-colour placeholder images.
 * Body layouts are the ones written in app.battleship.PacketHandler.
 */
public final class Tables {

    static final int COMPUTER_ID = 1000;
    static final int STAKE = 1000;
    /** Length codes of the fleet; a ship covers its code + 2 cells, along y when horizontal. */
    static final byte[] FLEET = {3, 2, 1, 1, 0};
    static final int FLEET_CELLS = 17;

    /** Sprites: id, group, width, height, then one ARGB colour per frame. */
    private static final int[][] SPRITES = {
        {9020, 20, 224, 224, 0xFF1D5E9E},
        {9021, 21, 80, 20, 0xFF800000, 0xFFFF3000, 0xFFFFFFFF, 0xFFFFE000},
        {9022, 22, 110, 88, 0xA0909090},
        {9023, 23, 140, 28, 0xFFFF9000, 0xFFFF9000, 0xFFFF9000, 0xFFFF9000, 0xFFFF9000},
        {9024, 24, 110, 22, 0xFFB0E0FF, 0xFFB0E0FF, 0xFFB0E0FF, 0xFFB0E0FF, 0xFFB0E0FF},
        // Bầu cua's six symbols, one colour each, as board cells, seat marks and dice faces
        {9025, 25, 420, 70, 0xFF2E7D32, 0xFFC62828, 0xFFFF8F00, 0xFF8E24AA, 0xFFF9E825, 0xFF6D4C41},
        {9026, 26, 60, 10, 0xFF2E7D32, 0xFFC62828, 0xFFFF8F00, 0xFF8E24AA, 0xFFF9E825, 0xFF6D4C41},
        {9027, 27, 240, 40, 0xFF2E7D32, 0xFFC62828, 0xFFFF8F00, 0xFF8E24AA, 0xFFF9E825, 0xFF6D4C41},
    };

    /** Milliseconds the computer waits before it sits down, accepts an invite, or shoots. */
    public int joinWaitMs = 10000;
    public int inviteWaitMs = 2000;
    public int moveDelayMs = 1500;
    /** Bầu cua's betting time, and the time from a round's end to the next round. */
    public int betMs = 20000;
    public int nextRoundMs = 10000;

    private final Object lock;
    private final GameServer.User computer = new GameServer.User(COMPUTER_ID, "Máy", "");
    private final List<Table> tables = new ArrayList<>();
    private final Map<GameServer.Client, ScheduledFuture<?>> invites = new HashMap<>();
    private final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-tables");
        t.setDaemon(true);
        return t;
    });

    Tables(Object lock) {
        this.lock = lock;
    }

    void stop() {
        timer.shutdownNow();
    }

    final class Seat {
        final Table table;
        final GameServer.User user;
        final GameServer.Client client;
        final int role;
        byte[] fleet;
        int[][] ships;
        boolean[][] shot;
        int hits;
        int[] bets = new int[6];

        Seat(Table table, GameServer.User user, GameServer.Client client, int role) {
            this.table = table;
            this.user = user;
            this.client = client;
            this.role = role;
            table.seats.add(this);
        }
    }

    final class Table {
        final int game;
        final List<Seat> seats = new ArrayList<>();
        /** 0 waiting for players, 1 placing, 2 shooting, 3 over. */
        int phase;
        int seq;
        Seat turn;
        ScheduledFuture<?> next;

        Table(int game) {
            this.game = game;
            tables.add(this);
        }
    }

    /** 36: a table with the computer. */
    void playComputer(GameServer.Client client, int ack, int game) throws IOException {
        synchronized (lock) {
            if (!hasTables(client, ack, game)) {
                return;
            }
            leave(client);
            Table table = new Table(game);
            Seat seat = new Seat(table, client.user, client, 1);
            new Seat(table, computer, null, 2);
            sendTable(seat, ack);
            start(table);
        }
    }

    /** 10 and 3: the free seat of a waiting table, else a new table the computer joins later. */
    void join(GameServer.Client client, int ack, int game) throws IOException {
        synchronized (lock) {
            if (!hasTables(client, ack, game)) {
                return;
            }
            leave(client);
            for (Table table : tables) {
                if (table.game == game && table.phase == 0 && table.seats.size() == 1) {
                    Seat seat = new Seat(table, client.user, client, freeRole(table));
                    sendTable(seat, ack);
                    sitDown(seat);
                    return;
                }
            }
            Table table = new Table(game);
            sendTable(new Seat(table, client.user, client, 1), ack);
            waitForPlayer(table);
        }
    }

    /** The computer takes the free seat unless someone takes it first. */
    private void waitForPlayer(Table table) {
        schedule(table, () -> {
            if (tables.contains(table) && table.seats.size() == 1) {
                sitDown(new Seat(table, computer, null, freeRole(table)));
            }
        }, joinWaitMs);
    }

    /** The role of the free seat of a table with one seat taken. */
    private static int freeRole(Table table) {
        return 3 - table.seats.get(0).role;
    }

    /** 7: an invite to the computer or a random player, which the computer accepts. */
    void invite(GameServer.Client client, int ack, int userId, int game) throws IOException {
        if (userId != -1 && userId != COMPUTER_ID) {
            client.message(ack, "Không tìm thấy người chơi");
            return;
        }
        cancelInvite(client);
        synchronized (lock) {
            invites.put(client, later(() -> {
                invites.remove(client);
                playComputer(client, ack, game);
            }, inviteWaitMs));
        }
    }

    /** 7 with the user id alone: the invite is dropped. */
    void cancelInvite(GameServer.Client client) {
        synchronized (lock) {
            ScheduledFuture<?> invite = invites.remove(client);
            if (invite != null) {
                invite.cancel(false);
            }
        }
    }

    /** 55: the players an invite can go to, as a player list: UTF title, true, n x {int id, UTF nick, int money}. */
    void invitable(GameServer.Client client, int ack) throws IOException {
        GameServer.Body body = new GameServer.Body().utf("Mời người chơi").bool(true).s(1);
        synchronized (lock) {
            body.i(computer.id).utf(computer.nick).i(computer.balance);
        }
        client.reply(4109, ack, body.toBytes());
    }

    /**
     * 4 or a closed connection: the round that runs ends first (Tàu chiến: lost; Bầu cua: the dice
     * are rolled at once), then the seat is freed and the table waits for a player again.
     */
    void leave(GameServer.Client client) throws IOException {
        cancelInvite(client);
        synchronized (lock) {
            Seat seat = seatOf(client);
            if (seat == null) {
                return;
            }
            Table table = seat.table;
            if (table.game == GameServer.DICE) {
                roll(table);
            } else if ((table.phase == 1 || table.phase == 2) && table.seats.size() == 2) {
                endRound(table, other(seat), seat);
            }
            table.seats.remove(seat);
            table.phase = 0;
            for (Seat other : table.seats) {
                push(other, 4114, gameData(table, body().i(seat.user.id).b(2)));
            }
            if (table.seats.stream().noneMatch(s -> s.client != null)) {
                tables.remove(table);
            } else {
                waitForPlayer(table);
            }
        }
    }

    /** 14: a move {action, data} of the seat whose move it is, at the table's sequence. */
    void move(GameServer.Client client, int action, byte[] data, int moveSeq) throws IOException {
        synchronized (lock) {
            Seat seat = seatOf(client);
            if (seat == null || moveSeq != seat.table.seq) {
                return;
            }
            Table table = seat.table;
            if (table.game == GameServer.DICE) {
                if (action == 1 && table.phase == 1 && seat != dealer(table) && data.length == 1
                        && data[0] >= 0 && data[0] < 6) {
                    seat.bets[data[0]]++;
                    broadcast(table, seat, 1, data);
                }
            } else if (action == 1 && table.phase == 1 && seat.fleet == null) {
                place(seat, grid(data) != null ? data : randomFleet());
            } else if (action == 2 && table.phase == 2 && table.turn == seat && data.length == 2
                    && data[0] >= 0 && data[0] < 10 && data[1] >= 0 && data[1] < 10) {
                shoot(table, seat, data[0], data[1]);
            } else if (action == 8 && table.phase == 2 && table.turn == seat) {
                table.seq++;
                broadcast(table, seat, 8, new byte[0]);
                table.turn = other(seat);
                computerTurn(table);
            }
        }
    }

    private boolean hasTables(GameServer.Client client, int ack, int game) throws IOException {
        if (client.user == null || game != GameServer.BATTLESHIP && game != GameServer.DICE) {
            client.message(ack, "Không tìm thấy bàn chơi");
            return false;
        }
        return true;
    }

    private Seat seatOf(GameServer.Client client) {
        for (Table table : tables) {
            for (Seat seat : table.seats) {
                if (seat.client == client) {
                    return seat;
                }
            }
        }
        return null;
    }

    private Seat other(Seat seat) {
        List<Seat> seats = seat.table.seats;
        return seats.get(seats.get(0) == seat ? 1 : 0);
    }

    private void sendTable(Seat seat, int ack) throws IOException {
        Table table = seat.table;
        GameServer.Body body = body().b(table.game).i(STAKE).b(seat.role).i(table.seq).s(table.seats.size());
        for (Seat s : table.seats) {
            body.i(s.user.id).utf(s.user.nick).b(s.role).i(s.user.balance);
        }
        seat.client.reply(4113, ack, body.toBytes());
        if (table.game == GameServer.DICE) {
            for (Seat s : table.seats) {
                playerData(s, seat);
            }
        }
    }

    private void sitDown(Seat seat) throws IOException {
        Seat other = other(seat);
        push(other, 4114, gameData(seat.table, body().i(seat.user.id).b(1).utf(seat.user.nick).b(seat.role).i(seat.user.balance)));
        if (seat.table.game == GameServer.DICE) {
            playerData(seat, other);
        }
        start(seat.table);
    }

    /** The computer deals when it sits at the table, else the first seated. */
    private Seat dealer(Table table) {
        for (Seat seat : table.seats) {
            if (seat.client == null) {
                return seat;
            }
        }
        return table.seats.get(0);
    }

    /** A table event's game data: Bầu cua's dealer id, nothing for Tàu chiến. */
    private GameServer.Body gameData(Table table, GameServer.Body body) throws IOException {
        return table.game == GameServer.DICE && !table.seats.isEmpty() ? body.s(4).i(dealer(table).user.id) : body.s(0);
    }

    /** 4122 of a Bầu cua seat to another seat: it plays, its dealer flag, no bets yet. */
    private void playerData(Seat seat, Seat to) throws IOException {
        Seat dealer = dealer(seat.table);
        push(to, 4122, body().i(seat.user.id).b(2).s(7).b(seat == dealer ? 1 : 0).raw(new byte[6]).s(4).i(dealer.user.id));
    }

    private void start(Table table) throws IOException {
        table.phase = 1;
        table.seq++;
        if (table.game == GameServer.DICE) {
            for (Seat seat : table.seats) {
                seat.bets = new int[6];
                push(seat, 4116, body().i(table.seq));
            }
            schedule(table, () -> roll(table), betMs);
            return;
        }
        for (Seat seat : table.seats) {
            seat.fleet = null;
            seat.shot = new boolean[10][10];
            seat.hits = 0;
            push(seat, 4116, body().i(table.seq));
        }
        for (Seat seat : new ArrayList<>(table.seats)) {
            if (seat.client == null) {
                place(seat, randomFleet());
            }
        }
    }

    private void place(Seat seat, byte[] fleet) throws IOException {
        seat.fleet = fleet;
        seat.ships = grid(fleet);
        Table table = seat.table;
        if (table.seats.stream().anyMatch(s -> s.fleet == null)) {
            return;
        }
        table.phase = 2;
        table.seq++;
        for (Seat s : table.seats) {
            push(s, 4118, body().i(s.user.id).b(1).s(20).raw(s.fleet).i(table.seq));
        }
        table.turn = table.seats.get(0).role == 1 ? table.seats.get(0) : table.seats.get(1);
        computerTurn(table);
    }

    private void shoot(Table table, Seat shooter, int x, int y) throws IOException {
        Seat target = other(shooter);
        if (target.shot[x][y]) {
            return;
        }
        target.shot[x][y] = true;
        int ship = target.ships[x][y];
        byte[] result = {(byte) x, (byte) y, 0, 0, 0, 0, -1};
        if (ship == 0) {
            table.turn = target;
        } else {
            target.hits++;
            result[2] = 1;
            byte[] f = target.fleet;
            int at = (ship - 1) * 4;
            boolean sunk = true;
            for (int i = 0; i < f[at + 3] + 2; i++) {
                sunk &= f[at + 2] == 1 ? target.shot[f[at]][f[at + 1] + i] : target.shot[f[at] + i][f[at + 1]];
            }
            if (sunk) {
                System.arraycopy(f, at, result, 3, 4);
            }
        }
        table.seq++;
        broadcast(table, shooter, 2, result);
        if (target.hits == FLEET_CELLS) {
            endRound(table, shooter, target);
        } else {
            computerTurn(table);
        }
    }

    private void computerTurn(Table table) throws IOException {
        Seat seat = table.turn;
        if (table.phase != 2 || seat.client != null) {
            return;
        }
        schedule(table, () -> {
            if (table.phase == 2 && table.turn == seat && table.seats.contains(seat)) {
                boolean[][] shot = other(seat).shot;
                int x, y;
                do {
                    x = random.nextInt(10);
                    y = random.nextInt(10);
                } while (shot[x][y]);
                shoot(table, seat, x, y);
            }
        }, moveDelayMs);
    }

    /** Pays the stake from the loser to the winner and tells both; the next round follows. */
    private void endRound(Table table, Seat winner, Seat loser) throws IOException {
        table.phase = 3;
        winner.user.balance += STAKE;
        loser.user.balance -= STAKE;
        GameServer.Body body = body().s(0).s(2).i(winner.user.id).i(STAKE).i(winner.user.balance)
                .i(loser.user.id).i(-STAKE).i(loser.user.balance);
        push(winner, 4120, body);
        push(loser, 4120, body);
        nextRound(table);
    }

    /**
     * Bầu cua: three dice, then each bet wins its stake once per die showing its symbol and is lost
     * when none does; the dealer takes the rest. The next round follows.
     */
    private void roll(Table table) throws IOException {
        if (!tables.contains(table) || table.phase != 1) {
            return;
        }
        table.phase = 2;
        table.seq++;
        byte[] dice = new byte[3];
        for (int i = 0; i < 3; i++) {
            dice[i] = (byte) random.nextInt(6);
        }
        Seat dealer = dealer(table);
        broadcast(table, dealer, 2, dice);
        GameServer.Body body = body().s(4).i(dealer.user.id).s(table.seats.size());
        int dealerWins = 0;
        for (Seat seat : table.seats) {
            int won = 0;
            for (int symbol = 0; seat != dealer && symbol < 6; symbol++) {
                int shows = 0;
                for (byte face : dice) {
                    shows += face == symbol ? 1 : 0;
                }
                won += seat.bets[symbol] * STAKE * (shows > 0 ? shows : -1);
            }
            seat.user.balance += won;
            dealerWins -= won;
            if (seat != dealer) {
                body.i(seat.user.id).i(won).i(seat.user.balance);
            }
        }
        dealer.user.balance += dealerWins;
        body.i(dealer.user.id).i(dealerWins).i(dealer.user.balance);
        for (Seat seat : table.seats) {
            push(seat, 4120, body);
        }
        nextRound(table);
    }

    /** The next round after a pause, while both seats are taken. */
    private void nextRound(Table table) {
        schedule(table, () -> {
            if (tables.contains(table) && table.seats.size() == 2) {
                start(table);
            }
        }, nextRoundMs);
    }

    private void broadcast(Table table, Seat sender, int action, byte[] data) throws IOException {
        for (Seat seat : table.seats) {
            push(seat, 4118, body().i(sender.user.id).b(action).s(data.length).raw(data).i(table.seq));
        }
    }

    private void push(Seat seat, int command, GameServer.Body body) {
        if (seat.client != null) {
            try {
                seat.client.send(command, 0, -1, body.toBytes());
            } catch (IOException e) {
                // the client is gone; its thread takes it off the table
            }
        }
    }

    private static GameServer.Body body() {
        return new GameServer.Body();
    }

    /** The table's next step, in place of the one still waiting. */
    private void schedule(Table table, Step step, int ms) {
        if (table.next != null) {
            table.next.cancel(false);
        }
        table.next = later(step, ms);
    }

    private ScheduledFuture<?> later(Step step, int ms) {
        return timer.schedule(() -> {
            synchronized (lock) {
                try {
                    step.run();
                } catch (IOException e) {
                    // the client is gone
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    interface Step {
        void run() throws IOException;
    }

    /** Ship number + 1 per cell, 0 for water; null unless the fleet has the five lengths, inside the board, apart. */
    static int[][] grid(byte[] fleet) {
        if (fleet.length != 20) {
            return null;
        }
        int[][] cells = new int[10][10];
        int[] lengths = new int[4];
        for (int ship = 0; ship < 5; ship++) {
            int x = fleet[ship * 4], y = fleet[ship * 4 + 1], length = fleet[ship * 4 + 3];
            boolean horizontal = fleet[ship * 4 + 2] == 1;
            if (length < 0 || length > 3 || x < 0 || y < 0) {
                return null;
            }
            lengths[length]++;
            for (int i = 0; i < length + 2; i++) {
                int cx = horizontal ? x : x + i, cy = horizontal ? y + i : y;
                if (cx > 9 || cy > 9 || cells[cx][cy] != 0) {
                    return null;
                }
                cells[cx][cy] = ship + 1;
            }
        }
        return lengths[0] == 1 && lengths[1] == 2 && lengths[2] == 1 && lengths[3] == 1 ? cells : null;
    }

    private byte[] randomFleet() {
        byte[] fleet;
        do {
            fleet = new byte[20];
            for (int ship = 0; ship < 5; ship++) {
                boolean horizontal = random.nextBoolean();
                int span = 10 - FLEET[ship] - 1;
                fleet[ship * 4] = (byte) random.nextInt(horizontal ? 10 : span);
                fleet[ship * 4 + 1] = (byte) random.nextInt(horizontal ? span : 10);
                fleet[ship * 4 + 2] = (byte) (horizontal ? 1 : 0);
                fleet[ship * 4 + 3] = FLEET[ship];
            }
        } while (grid(fleet) == null);
        return fleet;
    }

    /** 4099: n x {byte group, int imageId, short n, data}. */
    static byte[] catalog() throws IOException {
        GameServer.Body body = body().s(SPRITES.length);
        for (int[] sprite : SPRITES) {
            body.b(sprite[1]).i(sprite[0]);
            if (sprite[1] == 20) {
                body.s(4).b(22).b(2);
            } else {
                body.s(2);
            }
            // Bầu cua's groups give the width of one frame
            body.s(sprite[1] >= 25 ? sprite[2] / (sprite.length - 4) : sprite[2]);
        }
        return body.toBytes();
    }

    /** A sprite's strip, each frame one plain colour, or null for an id outside the catalog. */
    static byte[] spritePng(int id) throws IOException {
        for (int[] sprite : SPRITES) {
            if (sprite[0] == id) {
                int frames = sprite.length - 4;
                int w = sprite[2] / frames;
                BufferedImage image = new BufferedImage(sprite[2], sprite[3], BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                for (int i = 0; i < frames; i++) {
                    g.setColor(new Color(sprite[4 + i], true));
                    g.fillRect(i * w, 0, w, sprite[3]);
                }
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            }
        }
        return null;
    }
}

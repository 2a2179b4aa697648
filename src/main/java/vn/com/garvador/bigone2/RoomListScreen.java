package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.ListView;
import app.battleship.MenuList;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Class that draws the list of rooms. */
public final class RoomListScreen extends Display {
    private static RoomListScreen instance;

    static {
        Static.regClass(67);
        initStatics();
    }

    /** Returns an instance of this class. */
    public static RoomListScreen getInstance() {
        if (instance == null) {
            instance = new RoomListScreen();
        }
        return instance;
    }

    /** Creates a new instance of this class. */
    public RoomListScreen() {
        screenId = 2;
        roomList = new Vector();

        // The list spans from y 21 to 20 pixels above the bottom (21 + height - 41), below the
        // title bar with its room arrows.
        roomListView = new ListView(getWidth(), getHeight() - 41, 20, Game.canvas);
        roomListView.setPosition(0, 21);

        /* Menu */
        commands = new MenuList(Game.font, 5, Game.canvas);
        commands.addItem(2, "Chọn bàn ngẫu nhiên", false);
        commands.addItem(3, "Mời người chơi", false);
        commands.addItem(4, "Bảng xếp hạng", false);
        commands.addItem(5, "Hướng dẫn", false);
        commands.addItem(6, "Cấu hình", false);
        commands.layout();
        setContent(roomListView);

        this.setTitle("Phòng " + Codec.getGameName(Game.currentGame));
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

    /** Restores the room and the title when this screen is shown. */
    public final void onShow() {
        // currentGame of -1 falls back to the last remembered room. Any other value is remembered
        // as previousGame for that fallback.
        if (Game.currentGame == -1) {
            Game.currentGame = Game.previousGame;
        } else {
            Game.previousGame = Game.currentGame;
        }
        this.setTitle("Phòng " + Codec.getGameName(Game.currentGame));
        super.onShow();
    }

    public final void paint(Graphics g) {
        drawBackground(g);
        paintHeader(g);

        // Arrows at the title bar ends mark the 15-pixel tap zones handled in onPointerPressed.
        g.drawImage(Game.arrowLeft, 5, 9, Graphics.LEFT|Graphics.VCENTER);
        g.drawImage(Game.arrowRight, getWidth() - 5, 9, Graphics.RIGHT|Graphics.VCENTER);
        roomListView.paint(g);

        drawStatusBar(g);
        drawMenu(g);
        drawPopups(g);
        drawOverlay(g);
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        // A tap above y 20 within 15 pixels of the right or left edge switches rooms, after the
        // base handler has run.
        if ((x > getWidth() - 15) && (y < 20)) {
            goNextRoom();
        } else if ((x < 15) && (y < 20)) {
            goPrevRoom();
        }
    }

    /** Key 2 goes to the previous room, key 3 to the next one. */
    public final void handleKey(int code) {
        super.handleKey(code);
        if (isBusy()) return;

        switch (code) {
        case 2:
            goPrevRoom();
            break;
        case 3:
            goNextRoom();
            break;
        default:
            break;
        }
    }

    /** Goes to next room. */
    private void goNextRoom() {
        // Rooms are 1 to 16, and bit (room - 1) of roomMask marks a room available. From room 3
        // with mask 0x11 (rooms 1 and 5), 4 is skipped and 5 is chosen. After 16 misses, next ends
        // back at the starting room.
        int next = Game.currentGame;
        for (int i = 0; i < 16; i++) {
            next++;
            if (next > 16) next = 1;
            if ((Game.roomMask & (1 << (next - 1))) > 0) break;
        }
        // Saved before the request so onShow can fall back to it if currentGame is -1.
        Game.previousGame = Game.currentGame;
        Game.sendRequest(
            this, 2,
            true, new Object[] {new Integer(next)}
        );
    }

    /** Goes to previous room. */
    private void goPrevRoom() {
        // Counts down and wraps 0 to 16. From room 1 with mask 0x8001 (rooms 1 and 16), room 16 is
        // chosen.
        int prev = Game.currentGame;
        for (int i = 0; i < 16; i++) {
            prev--;
            if (prev <= 0) prev = 16;
            if ((Game.roomMask & (1 << (prev - 1))) > 0) break;
        }
        Game.previousGame = Game.currentGame;
        Game.sendRequest(
            this, 2,
            true, new Object[] {new Integer(prev)}
        );
    }

    /** Sets list of rooms. */
    public final void setRooms(RoomInfo[] rooms) {
        // Rooms must arrive sorted by group to get one header each. A header with id -1 is
        // inserted whenever the group changes.
        roomList.removeAllElements();
        int oldGroup = -1;
        for (int i = 0, length = rooms.length; i < length; i++) {
            if (oldGroup != rooms[i].group) {
                // Group header entry
                final RoomInfo group = new RoomInfo(-1, 0, 0, 0, rooms[i].group, -1);
                roomList.addElement(group);
            }
            roomList.addElement(rooms[i]);
            oldGroup = rooms[i].group;
        }
        roomListView.setItems(roomList);
        roomListView.layout();
        // Index 1 skips the header of the first group, so the first real room starts selected.
        roomListView.selectIndex(1);
    }

    /** Joins a selected room. */
    public final void onSelect() {
        final RoomInfo room = (RoomInfo)roomList.elementAt(roomListView.getSelectedIndex());
        // Group headers carry id -1 and do nothing when selected.
        if (room.id != -1) {
            // Without bit 0x20 in the player flags, a group 3 room shows an activation prompt
            // instead of joining.
            if ((room.group == 3) && ((Game.user.flags & 0x20) == 0)) {
                final String message = "Bạn phải kích hoạt mới có thể vào" +
                    " phòng VIP. Bạn có muốn kích hoạt nó?";
                Game.showMessage(28, message, this);
                return;
            }
            // Room id and group are stored, and the game screen is reset, before the join request
            // goes out.
            Game.user.roomId = room.id;
            Game.user.roomGroup = room.group;

            Codec.reset();

            // Send join room request
            Game.sendRequest(
                this, 3, true,
                new Object[] {new Integer(room.id)}
            );
        }
    }

    /** Goes back to the main menu. */
    public final void onRightKey() {
        Game.showScreen(MainMenuScreen.getInstance(), 2);
    }

    public final void onLoadProgress(int progress) {
        super.onLoadProgress(progress);
        if (loader.getState() == 100) {
            GameLoader.load(progress);
            loading = false;
            setupSoftKeys();
            Game.refresh();
        }
    }

    public final void runCommand(int id) {
        switch (id) {
        case 2:
            // Every menu action hides the menu first.
            commandsOpen = false;
            // Join a random table
            Game.sendRequest(
                this, 10,
                false, new Object[]{new Integer(Game.currentGame), new Integer(-1)}
            );
            break;
        case 3:
            commandsOpen = false;
            // Invite a player
            Game.sendRequest(this, 55, true, null);
            break;
        case 4:
            commandsOpen = false;
            // Requests for top player list.
            final SearchQuery screen = SearchQuery.getInstance();
            // The 0 and false sent below must match the offset and onlineOnly set here.
            screen.offset = 0;
            screen.onlineOnly = false;
            screen.setReturnScreen(this);
            Game.sendRequest(
                this, 45,
                true, new Object[] {
                    new Integer(0),
                    new Boolean(false), new Integer(Game.currentGame)
                }
            );
            break;
        case 5:
            commandsOpen = false;
            Guide.getInstance().setReturnScreen(this);
            Game.sendRequest(
                this, 46,
                true, new Object[] {new Integer(Game.currentGame)}
            );
            break;
        case 6:
            commandsOpen = false;
            final SettingsScreen options = SettingsScreen.getInstance();
            options.setReturnScreen(this);
            Game.showScreen(options, 1);
            break;
        default:
            break;
        }
    }

    public final void setupSoftKeys() {
        if (!isBusy()) {
            setSoftKeys(
                1,
                1,
                1,
                "Menu", "Trở về", "Chọn"
            );
        } else {
            super.setupSoftKeys();
        }
    }

    /** List of rooms. */
    private Vector roomList;

    /** Container of rooms. */
    private ListView roomListView;
}

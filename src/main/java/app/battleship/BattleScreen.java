/*
 * Runs one client's side of a two-board naval battle: a singleton screen that lays out and draws a
 * 10 by 10 board, lets a seated player place five ships at random, sends placement and shots
 * through Game.connection, and applies the server's replies. Play moves through phase values: 0
 * after resetGame, 1 placement (set by startBattle), 2 shooting (set by onMessage) and 3 a
 * restored view (set by restoreState). onMessage records a shot's outcome and starts a frame
 * animation; updateAnimation writes the mark into ownGrid or opponentGrid at frame 5, and
 * paintBoard, drawGrid and drawShips read that shared state. Painting reads bg and boardCellSize,
 * so loadImages has to have loaded them first.
 */
package app.battleship;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import vn.com.garvador.bigone2.Codec;
import vn.com.garvador.bigone2.Game;
import vn.com.garvador.bigone2.PlayerInfo;

public final class BattleScreen extends Codec {
    /**
     * Both grids are indexed [x][y]. A cell of 0 is untouched; a high nibble of 1 marks a resolved
     * shot, and its low nibble gives the result: 0 miss, 1 hit, 2 sunk. opponentGrid is the board
     * confirmAction aims at.
     */
    private byte[][] ownGrid, opponentGrid;
    /**
     * Each stays in 0..9; handleKey wraps it, and a tap sets it to the tapped cell.
     */
    private int cursorX, cursorY;
    /**
     * layout 0 keeps an 18-pixel bar at the top; layout 1 moves the board right of InfoPanel.
     * boardCellSize and boardCorrect come from bytes 0 and 1 of the chosen background sprite's
     * data.
     */
    private int layout, boardCellSize, boardCorrect;
    private int phase;
    /**
     * Milliseconds until the next frame step; counted down by updateAnimation.
     */
    private int animTimer;
    private boolean animating;
    private int animFrame;
    // shotKind: 0 trượt, 1 trúng, 2 chìm tàu
    private int shotX, shotY, shotKind, shotTarget;
    private Image bg, shotImg, shotCrossImg, shotShipImg, shipHImg, shipVImg;
    /**
     * Reused holder that carries a sunk ship's position from onMessage until updateAnimation
     * paints it at frame 5.
     */
    private Ship sunkShip = new Ship(this);
    private Ship[] ships = null;
    /**
     * Chooses the grid that drawGrid shows. While it is true, confirmAction will not fire.
     */
    private boolean ownBoardShown;

    public BattleScreen() {
        super();
        // 4 * 1000 * 10 = 40000 ms, the placement limit; startBattle turns it into 40 seconds.
        this.timeLimit = 4 * 1000 * 10;
        this.initialTime = 7 * 1000;
        this.started = false;
        ownGrid = new byte[10][10];
        opponentGrid = new byte[10][10];
    }

    public final void resetGame() {
        super.resetBase();
        phase = 0;
        cursorX = cursorY = 0;
        animTimer = 0;
        animating = false;
        animFrame = 0;
        clearBoards();
    }

    /** Clean boards with the own one shown, and the placement time. */
    private void clearBoards() {
        this.timeLimit = 4 * 1000 * 10;
        ownBoardShown = true;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                ownGrid[i][j] = opponentGrid[i][j] = 0;
            }
        }
    }

    /** Bắt đầu ván */
    public final void startBattle() {
        // Role 1 takes side 0; any other role takes side 1.
        if (this.role == 1) {
            side = 0;
        } else {
            side = 1;
        }
        // A round at the same table starts on clean boards, with the placement time.
        clearBoards();
        super.initBase();
        // Only a seated player gets a fleet here; without one, drawShips returns early.
        if (this.seated) {
            placeShipsRandomly();
        }
        phase = 1;
        // For example, 40000 ms gives 40 seconds on the countdown.
        this.secondsLeft = this.timeLimit / 1000;
        this.timer = this.timeLimit;
        this.statusText = "X\u1ebfp t\u00e0u";
        requestRedraw();
        Game.refresh();
    }

    /*------- Singleton-------*/
    private static BattleScreen instance = null;

    public static BattleScreen getInstance() {
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.bg = null;
            instance.shotCrossImg = null;
            instance.shotImg = null;
            instance.shotShipImg = null;
        }
        instance = null;
    }

    //--------------------------------------
    // Game scripts
    //--------------------------------------
    /** Load trạng thái */
    public final void restoreState() {
        // Mode 1 rebuilds the fleet from the inherited shipData. It uses four bytes per ship (x,
        // y, horizontal flag, length), the same layout confirmAction sends. The board shown
        // follows whose turn it is: on turn 0, the only turn on which confirmAction fires, the
        // opponent board is shown.
        if (this.mode == 1) {
            ships = new Ship[5];
            for (int i = 0; i < 5; i++) {
                ships[i] = new Ship(this, shipData[i * 4], shipData[i * 4 + 1], shipData[i * 4 + 2] == 1, shipData[i * 4 + 3]);
            }
            if (this.turn == 0) {
                this.ownBoardShown = false;
            } else {
                this.ownBoardShown = true;
            }
            phase = 3;
        }
        super.restoreBase();
    }

    //--------------------------------------
    // Screen render
    //--------------------------------------
    public final void paintBoard(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int bgWidth = bg.getWidth();
        int bgHeight = bg.getHeight();
        // The original clip is saved because the code below narrows it, and it is restored at the
        // end.
        int oldClipX = g.getClipX(), oldClipY = g.getClipY(),
                oldClipW = g.getClipWidth(), oldClipH = g.getClipHeight();
        int barHeight = (this.layout == 0 ? 18 : 0);
        int offsetX = this.layout == 0 ? 0 : InfoPanel.width + 4;
        // Centres the background in the space left by the bar or panel, then shifts by
        // boardCorrect. Example in layout 0 with a 240x320 screen, a 220x220 bg and boardCorrect
        // 5: bx = (20 >> 1) + 5 = 15, by = (118 >> 1) + 5 - 7 = 57.
        int bx = ((w + offsetX - bgWidth) >> 1) + this.boardCorrect;
        int by = ((h + barHeight - bgHeight) >> 1) + this.boardCorrect - 7;

        if (this.layout == 1) {
            fitBoardSide(g, bgWidth);
        }

        // Vẽ background
        g.clipRect(0, barHeight, w, h - barHeight);
        // The image is drawn boardCorrect pixels up and left of (bx, by), so the grid's first cell
        // begins boardCorrect pixels inside the picture.
        g.drawImage(bg, bx - this.boardCorrect, by - this.boardCorrect, Graphics.LEFT | Graphics.TOP);
        if (this.phase == 1) {
            if (this.seated) {
                drawShips(g);
            }
        } else if (this.phase == 2) {
            // Vẽ grid & hit
            drawGrid(g);
            if (this.seated) {
                if (this.ownBoardShown) {
                    // Vẽ tàu
                    drawShips(g);
                } else {
                    // marker đang chọn
                    Draw.drawFrame(g, bx + cursorX * boardCellSize + 1, by + cursorY * boardCellSize + 1, Graphics.LEFT | Graphics.TOP, shotImg, 3, 4);
                }

            }
            // Vẽ đạn
            if (this.animating && animFrame < 5) {
                // Recomputes the same board origin as at the top of the method.
                w = getWidth();
                h = getHeight();
                barHeight = (this.layout == 0 ? 18 : 0);
                offsetX = this.layout == 0 ? 0 : InfoPanel.width + 4;
                bx = ((w + offsetX - bg.getWidth()) >> 1) + this.boardCorrect;
                by = ((h + barHeight - bg.getHeight()) >> 1) + this.boardCorrect - 7;
                // A miss uses the cross strip at the cell corner; a hit or sink uses the ship-hit
                // strip shifted 3 pixels up and left. Only frames 0..4 are drawn here; from frame
                // 5 on, the mark stored in the grid shows instead.
                Image img = (shotKind == 0) ? this.shotCrossImg : this.shotShipImg;
                int offset = (shotKind == 0) ? 0 : 3;
                Draw.drawFrame(g, bx - offset + shotX * boardCellSize, by - offset + shotY * boardCellSize, Graphics.LEFT | Graphics.TOP, img, animFrame, 5);
            }
        } else if (this.phase == 3) {
            // Phase 3 draws grid and fleet whether or not this client is seated.
            drawGrid(g);
            drawShips(g);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /** Lưới */
    private void drawGrid(Graphics g) {
        // Draws the marks of the board being viewed: ownGrid while ownBoardShown, else
        // opponentGrid. Untouched cells draw nothing.
        int w = getWidth();
        int h = getHeight();
        int bgWidth = bg.getWidth();
        int bgHeight = bg.getHeight();
        int barHeight = (this.layout == 0 ? 18 : 0);
        int offsetX = this.layout == 0 ? 0 : InfoPanel.width + 4;
        int bx = ((w + offsetX - bgWidth) >> 1) + this.boardCorrect;
        int by = ((h + barHeight - bgHeight) >> 1) + this.boardCorrect - 7;
        byte[][] body = this.ownBoardShown ? ownGrid : opponentGrid;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                byte cell;
                // Requires the high nibble to be exactly 1. Frames 2, 1 and 0 of the 4-frame
                // shotImg stand for miss, hit and sunk; frame 3 is the cursor marker.
                if ((cell = body[i][j]) >> 4 == 1) {
                    if ((cell & 0x0f) == 0) {
                        Draw.drawFrame(g, bx + i * boardCellSize + 1, by + j * boardCellSize + 1, Graphics.LEFT | Graphics.TOP, shotImg, 2, 4);
                    } else if ((cell & 0x0f) == 1) {
                        Draw.drawFrame(g, bx + i * boardCellSize + 1, by + j * boardCellSize + 1, Graphics.LEFT | Graphics.TOP, shotImg, 1, 4);
                    } else if ((cell & 0x0f) == 2) {
                        Draw.drawFrame(g, bx + i * boardCellSize + 1, by + j * boardCellSize + 1, Graphics.LEFT | Graphics.TOP, shotImg, 0, 4);
                    }
                }
            }
        }
    }

    private void drawShips(Graphics g) {
        if (ships == null) return;
        if (ships.length == 0) return;
        int oldClipX = g.getClipX(), oldClipY = g.getClipY(),
                oldClipW = g.getClipWidth(), oldClipH = g.getClipHeight();
        int w = getWidth();
        int h = getHeight();
        int barHeight = (this.layout == 0 ? 18 : 0);
        int offsetX = this.layout == 0 ? 0 : InfoPanel.width + 4;
        int bx = ((w + offsetX - bg.getWidth()) >> 1) + this.boardCorrect;
        int by = ((h + barHeight - bg.getHeight()) >> 1) + this.boardCorrect - 7;
        for (int i = 0; i < ships.length; i++) {
            Ship ship = ships[i];
            // The clip window is one cell wide and length + 2 cells long: tall when horizontal is
            // true, matching shipCells, which grows those ships along y. Shifting the image back
            // by boardCellSize * length changes which slice of the ship strip shows through the
            // window, so each length shows a different slice.
            int px = bx + ship.x * this.boardCellSize;
            int py = by + ship.y * this.boardCellSize;
            int pw = this.boardCellSize;
            int ph = this.boardCellSize * (ship.length + 2);
            if (ship.horizontal) {
                g.setClip(px, py, pw, ph);
                g.drawImage(shipVImg, px - boardCellSize * ship.length, py, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(px, py, ph, pw);
                g.drawImage(shipHImg, px, py - boardCellSize * ship.length, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    // ====================================
    // User Event handler
    // ====================================
    public final void handleKey(int action) {
        super.handleKey(action);
        // Keys are ignored while busy or while selectedId is not -1.
        if (isBusy() || selectedId != -1) {
            return;
        }
        // Actions 0 to 3 move the cursor up, down, left and right, and only while enabled. The
        // cursor wraps at the edge: up from row 0 goes to row 9.
        switch (action) {
            case 0:
                if (enabled) {
                    if (--cursorY < 0) {
                        cursorY = 9;
                    }
                    Game.refresh();
                }
                break;
            case 1:
                if (enabled) {
                    if (++cursorY > 9) {
                        cursorY = 0;
                    }
                    Game.refresh();
                }
                break;
            case 2:
                if (enabled) {
                    if (--cursorX < 0) {
                        cursorX = 9;
                    }
                    Game.refresh();
                }
                break;
            case 3:
                if (enabled) {
                    if (++cursorX > 9) {
                        cursorX = 0;
                    }
                    Game.refresh();
                }
                break;
        }
    }

    public final void onPointerPressed(int px, int py) {
        if (!this.ready) return;
        if (!isBusy()) {
            int w = getWidth();
            int h = getHeight();
            int bgWidth = bg.getWidth();
            int bgHeight = bg.getHeight();
            int cell = this.boardCellSize;
            int barHeight = (this.layout == 0 ? 18 : 0);
            int offsetX = this.layout == 0 ? 0 : InfoPanel.width + 4;
            int bx = ((w + offsetX - bgWidth) >> 1) + this.boardCorrect;
            int by = ((h + barHeight - bgHeight) >> 1) + this.boardCorrect - 7;
            // Integer division truncates toward zero. With a cell size of 20, a tap 5 pixels left
            // of the board gives (−5) / 20 = 0, so the contains test is what rejects taps just
            // outside the top or left edge.
            int i = (px - bx) / this.boardCellSize;
            int j = (py - by) / this.boardCellSize;
            if (!(i < 0 || i >= 10 || j < 0 || j >= 10
                    || !Draw

                            .contains(
                            px,
                            py,
                            bx + i * this.boardCellSize,
                            by + j * this.boardCellSize,
                            cell, cell))) {
                cursorX = i;
                cursorY = j;
                // A valid tap moves the cursor and then confirms. In shooting, this fires at the
                // tapped cell.
                confirmAction();
            }
        }
        // The base handler still runs when the screen is busy; it is skipped only when ready is
        // false.
        super.onPointerPressed(px, py);
    }


    protected final void confirmAction() {
        super.confirmAction();
        // Acts only in state 1, when not waiting and when selectedId is -1.
        if (selectedId != -1 || this.waiting || state != 1) {
            return;
        }
        if (phase == 1) {
            // 20 bytes: for each of the five ships, x, y, a horizontal flag of 1 or 0, and the
            // stored length.
            byte[] data = new byte[5 * 4];

            for (int i = 0; i < 5; i++) {
                Ship ship = ships[i];
                data[i * 4] = (byte) ship.x;
                data[i * 4 + 1] = (byte) ship.y;
                data[i * 4 + 2] = (byte) (ship.horizontal ? 1 : 0);
                data[i * 4 + 3] = ship.length;
            }
            Game.connection.sendMove(1, data, seq);
            waiting = true;
            requestRedraw();
            Game.refresh();
        } else if (phase == 2) {
            // Firing needs turn 0 with the opponent board in view.
            if (turn != 0 || this.ownBoardShown) {
                return;
            }
            // Only untouched cells can be fired at; taps on already marked cells send nothing.
            if ((opponentGrid[cursorX][cursorY]) >> 4 == 0) {
                Game.connection.sendMove(2, new byte[]{(byte) cursorX, (byte) cursorY}, this.seq);
                // The countdown stops and waiting blocks further input until the server's reply
                // arrives.
                timing = false;
                waiting = true;
                requestRedraw();
            }
        }
    }

    protected final synchronized void onSelect() {
        super.onSelect();
        if (state != 1 || waiting) return;
        if (phase == 1) {
            // Each press rolls a whole new random fleet.
            if (selectedId == -1) {
                placeShipsRandomly();
                Game.refresh();
            }
        } else if (phase == 2) {
            // During shooting, the select key switches between the two boards.
            ownBoardShown = !ownBoardShown;
            requestRedraw();
            Game.refresh();
        }
    }

    public final void onMessage(int senderId, int action, byte[] data, int sequence) {
        // A null payload is dropped before the sequence is stored.
        if (data == null) {
            return;
        }
        // Kept so the next sendMove carries the latest sequence.
        this.seq = sequence;
        // Action bits are tested in the order 1, 2, 8, and only the first set bit is handled.
        if ((action & 1) > 0) {
            // The fleet is replaced only for a seated client and only from a 20-byte payload;
            // ownGrid is cleared first.
            if (this.seated && data.length == 4 * 5) {
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 10; j++) {
                        ownGrid[i][j] = 0;
                    }
                }
                ships = new Ship[5];
                for (int i = 0; i < 5; i++) {
                    ships[i] = new Ship(this, data[i * 4], data[i * 4 + 1],
                            data[i * 4 + 2] == 1, data[i * 4 + 3]);
                }

            }
            this.waiting = false;
            this.timing = true;
            this.statusText = "";
            phase = 2;
            // Each shooting turn gets 20000 ms, shown as 20 seconds.
            this.timeLimit = 20000;
            this.secondsLeft = this.timeLimit / 1000;
            this.timer = this.timeLimit;
            if (turn == 0) {
                this.ownBoardShown = false;
            }
        } else if ((action & 2) > 0) {
            // Shot reply. data must hold at least 7 bytes: x, y, result, then the sunk ship's x,
            // y, horizontal flag and length.
            if (turn == 0) {
                this.ownBoardShown = false;
            } else {
                this.ownBoardShown = true;
            }
            this.waiting = true;
            this.timing = true;
            this.hasShot = true;
            this.secondsLeft = this.timeLimit / 1000;
            this.timer = this.timeLimit;
            // Cập nhật animation
            shotX = data[0];
            shotY = data[1];

            // Decides whether updateAnimation marks opponentGrid or ownGrid.
            shotTarget = seatOf(senderId);

            byte result = data[2]; // kết quả
            byte shipX = data[3];
            byte shipY = data[4];
            byte horizontal = data[5];
            byte shipLength = data[6]; // kích thước
            if (result == 1) {
                // With result 1, a length of 0xff means a hit with no ship sunk. Any other length
                // describes the ship that was sunk.
                if (shipLength == (byte) 0xff) {
                    shotKind = 1;
                } else {
                    sunkShip.x = shipX;
                    sunkShip.y = shipY;
                    sunkShip.horizontal = horizontal == 1;
                    sunkShip.length = shipLength;
                    shotKind = 2;
                }
            } else {
                shotKind = 0;
                // Only a miss passes the turn; a hit leaves the same side to shoot again.
                toggleTurn();
            }
            animating = true;
            animFrame = 0;
            // The first frame step comes 100 ms after the reply.
            animTimer = 100;
            if ((action & 0x10) > 0) {
                this.waiting = true;
            }
        } else if ((action & 8) > 0) {
            // Bit 8: the side to move passes. The turn switches and the countdown restarts with
            // the current limit.
            if (turn == 0) {
                this.ownBoardShown = false;
            }
            this.waiting = false;
            this.timing = true;
            this.secondsLeft = this.timeLimit / 1000;
            this.timer = this.timeLimit;

            toggleTurn();
            this.showMessage(senderId, "B\u1ecf l\u01b0\u1ee3t");
        }
        requestRedraw();
        Game.refresh();
    }

    private void toggleTurn() {
        if (this.turn == 0) {
            // Flips 0 to 1; any value other than 0 becomes 0.
            this.turn = 1;
        } else {
            this.turn = 0;
        }
    }

    public final void buildMenu() {
        // Only a seated client with selectedId -1 gets play keys; while waiting, it gets just the
        // wait label.
        if (selectedId == -1 && this.seated) {
            if (this.waiting) {
                setSoftKeys(1, -1, 1, "Menu", "", "\u0110\u1ee3i ...");
            } else {
                switch (phase) {
                    case 0:
                        setSoftKeys(1, -1, "Menu", "");
                        break;
                    case 1:
                        setSoftKeys(1, 1, 1, "Menu", "Ng\u1eabu nhi\u00ean", "OK");
                        break;
                    case 2:
                        // The third key is active only on turn 0 with the opponent board in view;
                        // otherwise it is -1 with an empty label.
                        setSoftKeys(1, 1, ownBoardShown || turn != 0 ? -1 : 1, "Menu", this.ownBoardShown ? "B\u00ean \u0111\u1ecbch" : "B\u00ean ta",
                                ownBoardShown || turn != 0 ? "" : "B\u1eafn");
                        break;
                }
            }
        } else {
            if (this.phase == 2) {
                // Others get only the board switch during shooting.
                setSoftKeys(1, 1, "Menu", this.ownBoardShown ? "B\u00ean \u0111\u1ecbch" : "B\u00ean ta");
            } else {
                setSoftKeys(3, -1, "Menu", "");
            }
        }
    }

    public final void loadState() {
        super.loadBase();
        int size = players.size();
        for (int i = 0; i < size; i++) {
            PlayerInfo player = (PlayerInfo) players.elementAt(i);
            // Clears the high four bits of every player's flags.
            player.flags &= 0x0f;
        }
        if (this.state == 1) {
            // The phase comes from tableState[0]. Placement gets 40 s and shooting 20 s; any other
            // phase keeps the current limit.
            phase = this.tableState[0];
            if (phase == 1) {
                this.timeLimit = 40000;
            } else if (phase == 2) {
                this.timeLimit = 20000;
            }
            for (int i = 0; i < size; i++) {
                PlayerInfo player = (PlayerInfo) players.elementAt(i);
                // board holds 100 bytes in x-major order: cell j is x = j / 10, y = j % 10. The
                // player whose id equals selectedId fills ownGrid; every other player writes
                // opponentGrid, and the last one wins.
                if (selectedId == player.id) {
                    for (int j = 0; j < 100; j++) {
                        ownGrid[j / 10][j % 10] = player.board[j];
                    }
                } else {
                    for (int j = 0; j < 100; j++) {
                        opponentGrid[j / 10][j % 10] = player.board[j];
                    }
                }
            }
            requestRedraw();
            Game.refresh();
        }
    }

    public final void onTableEvent(int id, int action, byte[] data) {
        // Input and the command list are turned off before the base handler sees the event.
        this.enabled = false;
        this.commandsOpen = false;
        super.onTableEvent(id, action, data);
        Game.refresh();
    }

    public final void loadImages() {
        // Sprite 20 is the background, whose width pair starts at data offset 2; its data[0] and
        // data[1] give the cell size and correction. Each chooseLayout call sets layout again, so
        // the layout left after these calls comes from sprite 24, and portrait is taken from it.
        SpriteInfo bgInfo = chooseLayout(20, 2);
        int mapBgId = bgInfo.imageId;
        int mapShotId = chooseLayout(21, 0).imageId;
        int mapHShipId = chooseLayout(22, 0).imageId;
        int mapShotShipId = chooseLayout(23, 0).imageId;
        int mapShotCrossId = chooseLayout(24, 0).imageId;
        this.boardCellSize = bgInfo.data[0];

        this.boardCorrect = bgInfo.data[1];
        this.portrait = this.layout == 0;
        this.ready = false;
        if (this.bg == null) {
            // An image is fetched only while its field is null, so later calls keep the images
            // first loaded.
            this.bg = ImageCache.getInstance().getImage(mapBgId, (byte) 9);
        }
        if (shotImg == null) {
            shotImg = ImageCache.getInstance().getImage(mapShotId, (byte) 9);
        }

        if (shipHImg == null) {
            shipHImg = ImageCache.getInstance().getImage(mapHShipId, (byte) 9);
        }

        if (shotShipImg == null) {
            shotShipImg = ImageCache.getInstance().getImage(mapShotShipId, (byte) 9);
        }

        if (shotCrossImg == null) {
            shotCrossImg = ImageCache.getInstance().getImage(mapShotCrossId, (byte) 9);
        }

        // If any image is missing, ready stays false, so tapping does nothing and shipVImg is not
        // built.
        if (this.bg == null || shotImg == null || shipHImg == null
                || shotShipImg == null || shotCrossImg == null) {
            return;
        }
        // Sprite.TRANS_MIRROR_ROT270 swaps width and height and so turns the horizontal ship strip
        // into a vertical one.
        shipVImg = Image.createImage(shipHImg,
                0,
                0,
                shipHImg.getWidth(),
                shipHImg.getHeight(),
                Sprite.TRANS_MIRROR_ROT270);

        this.ready = true;
    }

    private static SpriteInfo findNearestSprite(Vector vec, int screenW, int screenH, int offset) {
        // Widths are compared against the smaller screen side.
        screenW = Math.min(screenW, screenH);
        int nearDiff = 0xFFFF;
        int fitDiff = 0xFFFF;
        int nearIndex = -1;
        int fitIndex = -1;
        SpriteInfo info = null;
        for (int i = 0; i < vec.size(); i++) {
            info = (SpriteInfo) vec.elementAt(i);
            // The width is a big-endian 16-bit value in data[offset] and data[offset + 1].
            int width = ((info.data[offset] << 8) | (info.data[offset + 1] & 0xff));
            // The widest sprite that fits is preferred, else the one nearest in width; with >=,
            // later entries win ties. Example with 240 and widths 200, 230, 260: 200 fits (diff
            // 40), 230 fits (diff 10) and replaces it, and 260 only sets the nearest (diff 20), so
            // 230 is returned.
            if (screenW >= width && fitDiff >= screenW - width) {
                fitDiff = (screenW - width);
                fitIndex = i;
            } else if (nearDiff >= Math.abs((screenW - width))) {
                nearDiff = Math.abs((screenW - width));
                nearIndex = i;
            }
        }
        // With an empty vector both indices stay -1, and elementAt(-1) throws
        // ArrayIndexOutOfBoundsException.
        return (SpriteInfo) vec.elementAt(fitIndex != -1 ? fitIndex : nearIndex);
    }

    private SpriteInfo chooseLayout(int spriteNo, int offset) {
        int screenW = getWidth();
        int screenH = getHeight();
        Vector vec = Game.findSprites(spriteNo);

        // Portrait leaves out the 18-pixel bar; landscape leaves out InfoPanel.width + 3 pixels on
        // the left.
        SpriteInfo portraitInfo = findNearestSprite(vec, screenW, screenH - 18, offset);
        int portraitWidth = ((portraitInfo.data[offset] << 8) | (portraitInfo.data[offset + 1] & 0xff));
        SpriteInfo landscapeInfo = findNearestSprite(vec, screenW - InfoPanel.width - 3, screenH, offset);
        int landscapeWidth = ((landscapeInfo.data[offset] << 8) | (landscapeInfo.data[offset + 1] & 0xff));

        boolean portraitFits = (portraitWidth <= screenW && portraitWidth <= screenH - 18);
        boolean landscapeFits = (landscapeWidth <= screenW - InfoPanel.width - 3 && landscapeWidth <= screenH);
        if (portraitFits) {
            if (landscapeFits) {
                // When both fit, the layout whose larger leftover side is bigger is chosen, and a
                // tie goes to layout 1. When neither fits, layout 0 is used.
                if (Math.max(screenW - portraitWidth, screenH - 18 - portraitWidth)
                        >= Math.max(screenW - InfoPanel.width - 3 - landscapeWidth, screenH - landscapeWidth)) {
                    this.layout = 1;
                } else {
                    this.layout = 0;
                }
            } else {
                this.layout = 0;
            }
        } else {
            if (landscapeFits) {
                this.layout = 1;
            } else {
                this.layout = 0;
            }
        }
        if (this.layout == 0) {
            return portraitInfo;
        }
        return landscapeInfo;
    }

    public final void updateAnimation(long deltaTime) {
        // Frames advance only while enabled and animating. One step per 100 ms: frame 5 at about
        // 500 ms writes the mark, frame 12 comes at about 1200 ms, and the next expiry ends the
        // animation.
        if (animTimer > 0) {
            animTimer -= deltaTime;
        } else if (this.enabled && this.animating) {
            if (animFrame < 12) {
                animFrame++;
                animTimer = 100;
                if (animFrame == 5) {
                    byte[][] grid = shotTarget == 0 ? opponentGrid : ownGrid;
                    // The cell is first set to a miss and then overwritten for a hit.
                    grid[shotX][shotY] = (byte) (0x10 | 0);
                    if (shotKind == 1) {
                        grid[shotX][shotY] = (byte) (0x10 | 1);
                    } else if (shotKind == 2) {
                        // A sink marks all length + 2 cells of the ship with 0x12, along y when
                        // horizontal is true, matching shipCells. This also overwrites the shot
                        // cell.
                        for (int i = 0; i < sunkShip.length + 2; i++) {
                            if (sunkShip.horizontal) {
                                grid[sunkShip.x][sunkShip.y + i] = (byte) (0x10 | 2);
                            } else {
                                grid[sunkShip.x + i][sunkShip.y] = (byte) (0x10 | 2);
                            }
                        }
                    }
                }
                // Frames 6 to 12 do not redraw; they only delay the end.
                if (animFrame <= 5) {
                    requestRedraw();
                    Game.refresh();
                }
            } else {
                // Ending the animation unblocks input. The side to move returns to the opponent
                // board.
                this.hasShot = false;
                this.animating = false;
                this.waiting = false;
                if (this.turn == 0) {
                    this.ownBoardShown = false;
                }
                requestRedraw();
                Game.refresh();
            }
        }
        super.updateAnimation(deltaTime);
    }

    // Đặt tàu ngẫu nhiên
    private void placeShipsRandomly() {
        ships = new Ship[5];
        Vector allShipPoints = new Vector();
        Vector newShipPoints = null;
        Ship newShip = null;
        // Lengths are stored 2 lower than the cells used, so the ships cover 5, 4, 3, 3 and 2
        // cells.
        byte[] length = new byte[]{3, 2, 1, 1, 0};
        for (int i = 0; i < 5; i++) {
            // Earlier ships are added again on every pass; the repeats only add comparisons.
            for (int j = 0; j < i; j++) {
                Vector shipPoints = shipCells(ships[j]);
                for (int k = 0; k < shipPoints.size(); k++) {
                    allShipPoints.addElement(shipPoints.elementAt(k));
                }
            }

            // overlaps treats null as an overlap, so the first ship is always drawn at least once.
            // For each later ship, newShipPoints still holds the previous ship's cells, which are
            // already in allShipPoints, so the loop always runs. Ships may touch; only shared
            // cells are rejected.
            while (overlaps(allShipPoints, newShipPoints)) {
                byte len = length[i];
                Random rand = new Random();
                // nextInt() % 2 is 0 for even values and -1 or 1 for odd ones, so about half the
                // ships are horizontal.
                boolean horizontal = (rand.nextInt() % 2 == 0) ? true : false;
                int x, y;
                if (horizontal) {
                    x = Math.abs(rand.nextInt() % 10);
                    // Java's % keeps the dividend's sign, so the absolute value lies in 0..n-1.
                    // With n = 10 - len - 1, the far end is at most cell 9: len 3 starts at 0..5
                    // and ends at 4..9.
                    y = Math.abs(rand.nextInt() % (10 - len - 1));
                } else {
                    x = Math.abs(rand.nextInt() % (10 - len - 1));
                    y = Math.abs(rand.nextInt() % 10);
                }
                newShip = new Ship(this, x, y, horizontal, len);
                newShipPoints = shipCells(newShip);
            }
            ships[i] = newShip;
        }
    }

    private static boolean overlaps(Vector pointsList1, Vector pointsList2) {
        // A null list counts as an overlap. Every cell pair is compared, so the cost is the
        // product of the two list sizes.
        if (pointsList1 == null || pointsList2 == null) {
            return true;
        }
        for (int i = 0; i < pointsList1.size(); i++) {
            Cell p = (Cell) pointsList1.elementAt(i);
            for (int j = 0; j < pointsList2.size(); j++) {
                Cell p2 = (Cell) pointsList2.elementAt(j);
                if (p.x == p2.x
                        && p.y == p2.y) {
                    return true;
                }
            }
        }
        return false;
    }

    // Lấy danh sách các ô mà tàu chiếm (length + 2 ô)
    private Vector shipCells(Ship ship) {
        int i;
        // A horizontal ship grows along y, the second grid index; otherwise it grows along x.
        int len = ship.length + 2;
        Vector points = new Vector();
        for (i = 0; i < len; i++) {
            if (ship.horizontal) {
                points.addElement(new Cell(this, ship.x, ship.y + i));
            } else {
                points.addElement(new Cell(this, ship.x + i, ship.y));
            }
        }
        return points;
    }

    public final void sendSetup() {
        // Same guards as confirmAction.
        if (selectedId == -1 && !this.waiting && state == 1) {
            if (phase == 1) {
                byte[] data = new byte[5 * 4];

                for (int i = 0; i < 5; i++) {
                    Ship ship = ships[i];
                    data[i * 4] = (byte) ship.x;
                    data[i * 4 + 1] = (byte) ship.y;
                    data[i * 4 + 2] = (byte) (ship.horizontal ? 1 : 0);
                    data[i * 4 + 3] = ship.length;
                }
                // Waiting is set and the countdown stopped before the same 20-byte fleet payload
                // that confirmAction builds is sent.
                this.waiting = true;
                this.timing = false;
                Game.connection.sendMove(1, data, this.seq);
                requestRedraw();
                Game.refresh();
            } else if (phase == 2) {
                if (turn != 0) {
                    return;
                }
                this.waiting = true;
                this.timing = false;
                // Move type 8 with an empty payload, allowed only on turn 0; onMessage's bit-8
                // branch switches the turn.
                Game.connection.sendMove(8, new byte[0], this.seq);
            }
        }
    }
    static {
        Static.regClass(8);
        initStatics();
    }
    public static void initStatics() {
    }
    public static void clears() {
        // Unlike releaseInstance, drops the singleton without clearing its images.
        instance = null;
    }
}

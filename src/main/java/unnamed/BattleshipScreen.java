/*
 * Runs one client's side of a two-player Battleship round on a 10x10 board. Ships are placed in
 * state 1, shots are traded in state 2, and a restored board is shown with ships and marks
 * together in state 3. Cursor keys and taps lead to sendMove or submitBoard, which send a ship
 * layout (command 1), a shot (command 2) or a pass (command 8) through App.network. Replies reach
 * onRemoteEvent, which switches state, flips turnFlag and queues a shot animation that update
 * steps and then writes into playerGrid or enemyGrid. Every drawing and touch method recomputes
 * the same board origin from the layout picked by loadImages, so loadImages must have loaded the
 * board image first.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.App;
import vn.com.garvador.bigone.PacketWriter;
import vn.com.garvador.bigone.Player;

public final class BattleshipScreen extends PacketWriter {
   /**
    * Shared instance, created lazily by getInstance and dropped by releaseResources or clears.
    */
   private static BattleshipScreen instance;
   /**
    * Own board, indexed [x][y]; each byte holds a shot mark in its high nibble and a marker choice
    * in its low nibble, in the form drawGrid reads.
    */
   private byte[][] playerGrid = new byte[10][10];
   /**
    * Opponent's board in the same encoding; drawGrid shows it and sendMove checks it when
    * showPlayer is false.
    */
   private byte[][] enemyGrid;
   /**
    * Cursor column and row, kept in 0..9 by the wrap-around in handleKey and by the hit test in
    * handlePress.
    */
   private int cursorX;
   private int cursorY;
   private Image boardImage;
   private Image markerImage;
   private Image shipImageV;
   private Image shipImageH;
   private Image targetImage;
   private Image targetImageAlt;
   /**
    * 0 leaves an 18-pixel strip above the board, 1 places the board beside the sidebar; set by
    * chooseLayout.
    */
   private int layoutMode;
   /**
    * Pixel size of one grid cell, then the inset of the grid inside boardImage; both come from
    * bytes 0 and 1 of the board layout record.
    */
   private int cellSize;
   private int originOffset;
   /**
    * 0 after reset, 1 placing ships, 2 firing, 3 showing a restored board; paintBoard, sendMove,
    * onSelect and showMenu branch on it.
    */
   private int gameState;
   /**
    * True shows own board and ships; false shows the enemy board with the cursor marker.
    */
   private boolean showPlayer;
   private Ship[] ships;
   /**
    * Milliseconds until the next animation frame, counted down by update.
    */
   private int animTimer;
   /**
    * While shotPending, animFrame runs from 0 to 12 and the cell at targetX, targetY is marked on
    * frame 5; shotKind is 0 for a miss, 1 for a hit and 2 for a sunk ship, and shotOnEnemy 0
    * selects enemyGrid.
    */
   private boolean shotPending;
   private int animFrame;
   private int targetX;
   private int targetY;
   private int shotKind;
   private int shotOnEnemy;
   /**
    * Reused holder for the sunk ship named in a shot reply, read by update when shotKind is 2.
    */
   private Ship pendingShip;

   /**
    * Timeouts are in milliseconds: 40 s for ship placement and 7 s for acknowledgements.
    */
   public BattleshipScreen() {
      this.enemyGrid = new byte[10][10];
      this.ships = null;
      this.pendingShip = new Ship(this);
      this.timeout = 40000;
      this.ackTimeout = 7000;
      this.visible = false;
   }

   /**
    * Clears both boards and any shot animation and returns to state 0 with own board in view; the
    * ships array is not touched here.
    */
   public final void reset() {
      super.resetRound();
      this.timeout = 40000;
      this.gameState = 0;
      this.cursorX = 0;
      this.cursorY = 0;
      this.animTimer = 0;
      this.shotPending = false;
      this.animFrame = 0;
      this.showPlayer = true;

      for(int col = 0; col < 10; ++col) {
         for(int row = 0; row < 10; ++row) {
            this.playerGrid[col][row] = 0;
            this.enemyGrid[col][row] = 0;
         }
      }

   }

   /**
    * Role 1 becomes turn owner 0. After super.start an active player gets a random layout, then
    * state 1 begins with the full 40 s, so timeoutSeconds is 40000 / 1000 = 40.
    */
   public final void startGame() {
      if (this.role == 1) {
         this.turnOwner = 0;
      } else {
         this.turnOwner = 1;
      }

      super.start();
      if (this.active) {
         this.placeShipsRandomly();
      }

      this.gameState = 1;
      this.timeoutSeconds = this.timeout / 1000;
      this.timeLeft = this.timeout;
      this.statusText = "Xếp tàu";
      this.redraw();
      App.repaint();
   }

   public static BattleshipScreen getInstance() {
      if (instance == null) {
         instance = new BattleshipScreen();
      }

      return instance;
   }

   /**
    * Drops the cached images together with the instance, so the next getInstance builds a new
    * screen whose loadImages loads them again.
    */
   public static void releaseResources() {
      if (instance != null) {
         instance.boardImage = null;
         instance.markerImage = null;
         instance.targetImage = null;
         instance.targetImageAlt = null;
      }

      instance = null;
   }

   /**
    * In stage 1 rebuilds the five ships from savedShips, four bytes each (x, y, horizontal flag,
    * length), shows the enemy board when turnFlag is 0 and enters state 3, before the base class
    * restores the rest.
    */
   public final void restoreState() {
      if (this.stage == 1) {
         this.ships = new Ship[5];

         for(int index = 0; index < 5; ++index) {
            Ship ship = new Ship(this, this.savedShips[index * 4], this.savedShips[index * 4 + 1], this.savedShips[index * 4 + 2] == 1, this.savedShips[index * 4 + 3]);
            this.ships[index] = ship;
         }

         if (this.turnFlag == 0) {
            this.showPlayer = false;
         } else {
            this.showPlayer = true;
         }

         this.gameState = 3;
      }

      super.restoreState();
   }

   /**
    * Draws the board image, then per state: own ships while placing; the viewed grid, own ships or
    * the cursor, and the incoming shot sprite while firing; or grid and ships together in state 3.
    * The clip is narrowed below the header strip and restored at the end.
    */
   public final void paintBoard(Graphics g) {
      int areaWidth = this.getAreaWidth();
      int areaHeight = this.getAreaHeight();
      int boardWidth = this.boardImage.getWidth();
      int boardHeight = this.boardImage.getHeight();
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      int top = this.layoutMode == 0 ? 18 : 0;
      // The shift applies to the whole sum. With areaWidth 240, layoutMode 0, a 200-pixel board
      // and originOffset 5, boardX is ((240 - 200) >> 1) + 5 = 25. With areaHeight 320 and a
      // 200-pixel board, boardY is ((320 + 18 - 200) >> 1) + 5 - 7 = 67.
      int boardX = (areaWidth + (this.layoutMode == 0 ? 0 : Sidebar.sideMargin + 4) - boardWidth >> 1) + this.originOffset;
      int boardY = (areaHeight + top - boardHeight >> 1) + this.originOffset - 7;
      if (this.layoutMode == 1) {
         this.drawSidePanel(g, boardWidth);
      }

      g.clipRect(0, top, areaWidth, areaHeight - top);
      // The image is drawn originOffset pixels before the grid origin, so cell 0,0 sits
      // originOffset pixels inside it; anchor 20 is TOP | LEFT.
      g.drawImage(this.boardImage, boardX - this.originOffset, boardY - this.originOffset, 20);
      if (this.gameState == 1) {
         if (this.active) {
            this.drawShips(g);
         }
      } else if (this.gameState == 2) {
         this.drawGrid(g);
         if (this.active) {
            if (this.showPlayer) {
               this.drawShips(g);
            } else {
               // The cursor uses frame 3 of the four-frame marker strip, one pixel inside the
               // cell.
               GeometryUtil.drawSprite(g, boardX + this.cursorX * this.cellSize + 1, boardY + this.cursorY * this.cellSize + 1, 20, this.markerImage, 3, 4);
            }
         }

         BattleshipScreen screen = this;
         // The target sprite shows only on frames 0 to 4, because on frame 5 update writes the
         // result into the grid.
         if (this.shotPending && screen.animFrame < 5) {
            int shotAreaWidth = screen.getAreaWidth();
            int shotAreaHeight = screen.getAreaHeight();
            int shotTop = screen.layoutMode == 0 ? 18 : 0;
            int shotBoardX = (shotAreaWidth + (screen.layoutMode == 0 ? 0 : Sidebar.sideMargin + 4) - screen.boardImage.getWidth() >> 1) + screen.originOffset;
            int shotBoardY = (shotAreaHeight + shotTop - screen.boardImage.getHeight() >> 1) + screen.originOffset - 7;
            Image shotImage = screen.shotKind == 0 ? screen.targetImage : screen.targetImageAlt;
            // The alternate image is drawn 3 pixels up and left of the cell corner; the plain one
            // is drawn on the corner itself.
            int shotInset = screen.shotKind == 0 ? 0 : 3;
            GeometryUtil.drawSprite(g, shotBoardX - shotInset + screen.targetX * screen.cellSize, shotBoardY - shotInset + screen.targetY * screen.cellSize, 20, shotImage, screen.animFrame, 5);
         }
      } else if (this.gameState == 3) {
         this.drawGrid(g);
         this.drawShips(g);
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Reads the board now in view. Only a high nibble of exactly 1 draws anything, and low nibbles
    * 0, 1 and 2 map to frames 2, 1 and 0. So bytes 16, 17 and 18, as update writes them, draw
    * frames 2, 1 and 0, and any other low nibble draws nothing.
    */
   private void drawGrid(Graphics g) {
      int areaWidth = this.getAreaWidth();
      int areaHeight = this.getAreaHeight();
      int boardWidth = this.boardImage.getWidth();
      int boardHeight = this.boardImage.getHeight();
      int top = this.layoutMode == 0 ? 18 : 0;
      int boardX = (areaWidth + (this.layoutMode == 0 ? 0 : Sidebar.sideMargin + 4) - boardWidth >> 1) + this.originOffset;
      int boardY = (areaHeight + top - boardHeight >> 1) + this.originOffset - 7;
      byte[][] grid = this.showPlayer ? this.playerGrid : this.enemyGrid;

      for(int col = 0; col < 10; ++col) {
         for(int row = 0; row < 10; ++row) {
            byte cell;
            // high nibble 1 marks a shot cell, low nibble picks the marker frame
            if ((cell = grid[col][row]) >> 4 == 1) {
               if ((cell & 15) == 0) {
                  GeometryUtil.drawSprite(g, boardX + col * this.cellSize + 1, boardY + row * this.cellSize + 1, 20, this.markerImage, 2, 4);
               } else if ((cell & 15) == 1) {
                  GeometryUtil.drawSprite(g, boardX + col * this.cellSize + 1, boardY + row * this.cellSize + 1, 20, this.markerImage, 1, 4);
               } else if ((cell & 15) == 2) {
                  GeometryUtil.drawSprite(g, boardX + col * this.cellSize + 1, boardY + row * this.cellSize + 1, 20, this.markerImage, 0, 4);
               }
            }
         }
      }

   }

   /**
    * Each ship covers length + 2 cells. The clip is set to that strip and the ship image is
    * shifted back by cell * length, so only the slice for that length falls inside the clip. With
    * cellSize 20 and length 3 the strip is 100 pixels and the shift is 60.
    */
   private void drawShips(Graphics g) {
      if (this.ships != null && this.ships.length != 0) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         int areaWidth = this.getAreaWidth();
         int areaHeight = this.getAreaHeight();
         int top = this.layoutMode == 0 ? 18 : 0;
         int boardX = (areaWidth + (this.layoutMode == 0 ? 0 : Sidebar.sideMargin + 4) - this.boardImage.getWidth() >> 1) + this.originOffset;
         int boardY = (areaHeight + top - this.boardImage.getHeight() >> 1) + this.originOffset - 7;

         for(int index = 0; index < this.ships.length; ++index) {
            Ship ship = this.ships[index];
            int shipX = boardX + ship.x * this.cellSize;
            int shipY = boardY + ship.y * this.cellSize;
            int cell = this.cellSize;
            int span = cell * (ship.length + 2);
            // Like shipCells, a horizontal ship's cells run along y, so its clip is one cell wide
            // and span tall; it uses the image that loadImages derives with transform 4.
            if (ship.horizontal) {
               g.setClip(shipX, shipY, cell, span);
               g.drawImage(this.shipImageH, shipX - cell * ship.length, shipY, 20);
            } else {
               g.setClip(shipX, shipY, span, cell);
               g.drawImage(this.shipImageV, shipX, shipY - cell * ship.length, 20);
            }
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   /**
    * Keys 0 to 3 move the cursor up, down, left and right with wrap-around, so up from row 0 lands
    * on row 9. The base class sees the key first, and the cursor moves only when not busy, when
    * ownerId is -1 and while input is enabled.
    */
   public final void handleKey(int key) {
      super.handleKey(key);
      if (!this.isBusy() && this.ownerId == -1) {
         switch(key) {
            case 0:
               if (this.inputEnabled) {
                  --this.cursorY;
                  if (this.cursorY < 0) {
                     this.cursorY = 9;
                  }

                  App.repaint();
               }
               break;
            case 1:
               if (this.inputEnabled) {
                  ++this.cursorY;
                  if (this.cursorY > 9) {
                     this.cursorY = 0;
                  }

                  App.repaint();
               }
               break;
            case 2:
               if (this.inputEnabled) {
                  --this.cursorX;
                  if (this.cursorX < 0) {
                     this.cursorX = 9;
                  }

                  App.repaint();
               }
               break;
            case 3:
               if (this.inputEnabled) {
                  ++this.cursorX;
                  if (this.cursorX > 9) {
                     this.cursorX = 0;
                  }

                  App.repaint();
               }
         }

      }
   }

   /**
    * Maps a tap to a grid cell, moves the cursor there and lets sendMove act on it; nothing
    * happens until the images are ready.
    */
   public final void handlePress(int px, int py) {
      if (!this.ready) {
         return;
      }
      
      if (!this.isBusy()) {
         int areaWidth = this.getAreaWidth();
         int areaHeight = this.getAreaHeight();
         int boardWidth = this.boardImage.getWidth();
         int boardHeight = this.boardImage.getHeight();
         int cell = this.cellSize;
         int top = this.layoutMode == 0 ? 18 : 0;
         int boardX = (areaWidth + (this.layoutMode == 0 ? 0 : Sidebar.sideMargin + 4) - boardWidth >> 1) + this.originOffset;
         int boardY = (areaHeight + top - boardHeight >> 1) + this.originOffset - 7;
         // Integer division truncates toward zero, so a tap 3 pixels left of the board gives (-3)
         // / 20 = 0; the contains check below rejects such taps.
         int col = (px - boardX) / this.cellSize;
         int row = (py - boardY) / this.cellSize;
         if (col >= 0 && col < 10 && row >= 0 && row < 10 && GeometryUtil.contains(px, py, boardX + col * this.cellSize, boardY + row * this.cellSize, cell, cell)) {
            this.cursorX = col;
            this.cursorY = row;
            this.sendMove();
         }
      }

      super.handlePress(px, py);
   }

   /**
    * Does nothing for a non-owner (ownerId not -1), while waiting, or when not online. State 1
    * sends the layout. State 2 fires only on own turn with the enemy board in view, and only at a
    * cell whose high nibble is 0, so a marked cell is never sent again.
    */
   protected final void sendMove() {
      super.sendMove();
      if (this.ownerId != -1) {
         return;
      }

      if (this.waiting || this.online != 1) {
         return;
      }

      if (this.gameState == 1) {
         // Four bytes per ship, in the order x, y, horizontal flag, length; onRemoteEvent and
         // restoreState decode the same layout.
         byte[] payload = new byte[20];

         for(int index = 0; index < 5; ++index) {
            Ship ship = this.ships[index];
            payload[index * 4] = (byte)ship.x;
            payload[index * 4 + 1] = (byte)ship.y;
            payload[index * 4 + 2] = (byte)(ship.horizontal ? 1 : 0);
            payload[index * 4 + 3] = ship.length;
         }

         App.network.send(1, payload, this.seq);
         // waiting blocks further sends and selections until a reply or the end of the shot
         // animation clears it.
         this.waiting = true;
         this.redraw();
         App.repaint();
      } else if (this.gameState == 2) {
         if (this.turnFlag != 0 || this.showPlayer) {
            return;
         }

         byte cell;
         if ((cell = this.enemyGrid[this.cursorX][this.cursorY]) >> 4 == 0) {
            App.network.send(2, new byte[]{(byte)this.cursorX, (byte)this.cursorY}, this.seq);
            this.awaitingReply = false;
            this.waiting = true;
            this.redraw();
         }
      }

   }

   /**
    * Acts only while online and not waiting. In state 1 the owner's ships are placed again at
    * random; in state 2 the view flips between the two boards.
    */
   protected final synchronized void onSelect() {
      super.onSelect();
      if (this.online == 1 && !this.waiting) {
         if (this.gameState == 1) {
            if (this.ownerId == -1) {
               this.placeShipsRandomly();
               App.repaint();
               return;
            }
         } else if (this.gameState == 2) {
            this.showPlayer = !this.showPlayer;
            this.redraw();
            App.repaint();
         }

      }
   }

   /**
    * Flag bits are tested in the order 1, 2, 8, so only the first one set is handled; the incoming
    * seq is kept for the next send.
    */
   public final void onRemoteEvent(int sender, int flags, byte[] data, int seq) {
      if (data == null) {
         return;
      }
      
      this.seq = seq;
      if ((flags & 1) > 0) {
         // A 20-byte payload replaces this player's ships with the layout sent back, clearing
         // playerGrid first; payloads of any other length keep the current ships.
         if (this.active && data.length == 20) {
            for(int col = 0; col < 10; ++col) {
               for(int row = 0; row < 10; ++row) {
                  this.playerGrid[col][row] = 0;
               }
            }

            this.ships = new Ship[5];

            for(int index = 0; index < 5; ++index) {
               Ship ship = new Ship(this, data[index * 4], data[index * 4 + 1], data[index * 4 + 2] == 1, data[index * 4 + 3]);
               this.ships[index] = ship;
            }
         }

         this.waiting = false;
         this.awaitingReply = true;
         this.statusText = "";
         // Firing starts with 20 s per turn, and the player whose turn it is sees the enemy board.
         this.gameState = 2;
         this.timeout = 20000;
         this.timeoutSeconds = this.timeout / 1000;
         this.timeLeft = this.timeout;
         if (this.turnFlag == 0) {
            this.showPlayer = false;
         }
      } else if ((flags & 2) > 0) {
         // Shot reply bytes are x, y, hit flag, then the sunk ship's x, y, direction and length;
         // shorter data is ignored.
         if (data.length < 7) {
            return;
         }

         if (this.turnFlag == 0) {
            this.showPlayer = false;
         } else {
            this.showPlayer = true;
         }

         this.waiting = true;
         this.awaitingReply = true;
         this.showingResult = true;
         this.timeoutSeconds = this.timeout / 1000;
         this.timeLeft = this.timeout;
         byte shotX = data[0];
         byte shotY = data[1];
         this.targetX = shotX;
         this.targetY = shotY;
         this.shotOnEnemy = this.sideFor(sender);
         byte hitFlag = data[2];
         byte sunkX = data[3];
         byte sunkY = data[4];
         byte sunkDirection = data[5];
         byte sunkLength = data[6];
         // A hit with length -1 is a plain hit, a hit with any other length sinks that ship and
         // stores it in pendingShip, and a miss passes the turn.
         if (hitFlag == 1) {
            if (sunkLength == -1) {
               this.shotKind = 1;
            } else {
               this.pendingShip.x = sunkX;
               this.pendingShip.y = sunkY;
               this.pendingShip.horizontal = sunkDirection == 1;
               this.pendingShip.length = sunkLength;
               this.shotKind = 2;
            }
         } else {
            this.shotKind = 0;
            this.toggleTurnOrder();
         }

         this.shotPending = true;
         this.animFrame = 0;
         // The first frame waits 100 ms; after that update steps the sprite.
         this.animTimer = 100;
         if ((flags & 16) > 0) {
            this.waiting = true;
         }
      } else if ((flags & 8) > 0) {
         if (this.turnFlag == 0) {
            this.showPlayer = false;
         }

         this.waiting = false;
         this.awaitingReply = true;
         this.timeoutSeconds = this.timeout / 1000;
         this.timeLeft = this.timeout;
         this.toggleTurnOrder();
         this.showMessage(sender, "Bỏ lượt");
      }

      this.redraw();
      App.repaint();
   }

   /**
    * Flips turnFlag between 0 and 1; sendMove, submitBoard and showMenu allow firing only at 0.
    */
   private void toggleTurnOrder() {
      if (this.turnFlag == 0) {
         this.turnFlag = 1;
      } else {
         this.turnFlag = 0;
      }

   }

   /**
    * Sets soft-key states and labels, where -1 hides a key. For the active owner, waiting shows a
    * wait label and state 1 shows three keys. In state 2 the middle key names the board not in
    * view, and the right key appears only on own turn with the enemy board shown. Others get the
    * menu key, plus the board toggle in state 2.
    */
   public final void showMenu() {
      BattleshipScreen target;
      int leftState;
      int middleState;
      int rightState;
      String leftText;
      String middleText;
      String rightText;
      if (this.ownerId == -1 && this.active) {
         if (this.waiting) {
            target = this;
            leftState = 1;
            middleState = -1;
            rightState = 1;
            leftText = "Menu";
            middleText = "";
            rightText = "Đợi ...";
         } else {
            switch(this.gameState) {
               case 0:
                  this.setMenu(1, -1, "Menu", "");
                  return;
               case 1:
                  target = this;
                  leftState = 1;
                  middleState = 1;
                  rightState = 1;
                  leftText = "Menu";
                  middleText = "Ngẫu nhiên";
                  rightText = "OK";
                  break;
               case 2:
                  target = this;
                  leftState = 1;
                  middleState = 1;
                  rightState = !this.showPlayer && this.turnFlag == 0 ? 1 : -1;
                  leftText = "Menu";
                  middleText = this.showPlayer ? "Bên địch" : "Bên ta";
                  rightText = !this.showPlayer && this.turnFlag == 0 ? "Bắn" : "";
                  break;
               default:
                  return;
            }
         }

         target.setMenu(leftState, middleState, rightState, leftText, middleText, rightText);
      } else {
         if (this.gameState == 2) {
            String sideText = this.showPlayer ? "Bên địch" : "Bên ta";
            this.setMenu(1, 1, "Menu", sideText);
         } else {
            this.setMenu(3, -1, "Menu", "");
         }
      }
   }

   /**
    * After the base class loads, keeps only the low four bits of each player's flags. When online,
    * restores the state and its timeout, 40 s for placing and 20 s for firing. Each player's flat
    * 100-byte grid is then copied with index i going to [i / 10][i % 10] (37 goes to [3][7]), into
    * playerGrid for the owner and enemyGrid for the others.
    */
   public final void loadSavedGame() {
      super.loadState();
      int playerCount = this.players.size();

      for(int index = 0; index < playerCount; ++index) {
         Player player = (Player)this.players.elementAt(index);
         player.flags &= 15;
      }

      if (this.online == 1) {
         this.gameState = this.savedState[0];
         if (this.gameState == 1) {
            this.timeout = 40000;
         } else if (this.gameState == 2) {
            this.timeout = 20000;
         }

         for(int index = 0; index < playerCount; ++index) {
            Player player = (Player)this.players.elementAt(index);
            int cell;
            if (this.ownerId == player.id) {
               for(cell = 0; cell < 100; ++cell) {
                  this.playerGrid[cell / 10][cell % 10] = player.grid[cell];
               }
            } else {
               for(cell = 0; cell < 100; ++cell) {
                  this.enemyGrid[cell / 10][cell % 10] = player.grid[cell];
               }
            }
         }

         this.redraw();
         App.repaint();
      }
   }

   /**
    * Input is disabled and busy cleared before the base class handles the packet.
    */
   public final void onPacket(int sender, int command, byte[] data) {
      this.inputEnabled = false;
      this.busy = false;
      super.onPacket(sender, command, data);
      App.repaint();
   }

   /**
    * Picks a record for each of groups 20 to 24, and only the board reads its size from bytes 2
    * and 3. Each chooseLayout call overwrites layoutMode, so the value kept is the one from the
    * last call. Images already loaded are kept, and ready is set only once all five exist; the
    * horizontal ship image is then derived from the vertical one with transform 4.
    */
   public final void loadImages() {
      LayoutRecord boardLayout = this.chooseLayout(20, 2);
      LayoutRecord markerLayout = this.chooseLayout(21, 0);
      LayoutRecord shipLayout = this.chooseLayout(22, 0);
      LayoutRecord targetAltLayout = this.chooseLayout(23, 0);
      LayoutRecord targetLayout = this.chooseLayout(24, 0);
      this.cellSize = boardLayout.position[0];
      this.originOffset = boardLayout.position[1];
      this.topLayout = this.layoutMode == 0;
      this.ready = false;
      if (this.boardImage == null) {
         this.boardImage = ImageCache.getInstance().loadImage(boardLayout.imageId, (byte)9);
      }

      if (this.markerImage == null) {
         this.markerImage = ImageCache.getInstance().loadImage(markerLayout.imageId, (byte)9);
      }

      if (this.shipImageV == null) {
         this.shipImageV = ImageCache.getInstance().loadImage(shipLayout.imageId, (byte)9);
      }

      if (this.targetImageAlt == null) {
         this.targetImageAlt = ImageCache.getInstance().loadImage(targetAltLayout.imageId, (byte)9);
      }

      if (this.targetImage == null) {
         this.targetImage = ImageCache.getInstance().loadImage(targetLayout.imageId, (byte)9);
      }

      if (this.boardImage != null && this.markerImage != null && this.shipImageV != null && this.targetImageAlt != null && this.targetImage != null) {
         this.shipImageH = Image.createImage(this.shipImageV, 0, 0, this.shipImageV.getWidth(), this.shipImageV.getHeight(), 4);
         this.ready = true;
      }

   }

   // picks the largest record that fits the smaller side, else the closest one
   private static LayoutRecord findNearest(Vector records, int width, int height, int offset) {
      int limit = Math.min(width, height);
      int closestIndex = -1;
      int fittingIndex = -1;
      int closestDiff = 65535;
      int fittingDiff = 65535;

      for(int index = 0; index < records.size(); ++index) {
         LayoutRecord record;
         // Sizes are 16-bit big-endian values from the two bytes at offset. With limit 200 and
         // sizes 176, 220 and 240 the result is 176; with only 220 and 240 it is 220. Because the
         // comparisons use >=, ties go to the later record.
         int size = (record = (LayoutRecord)records.elementAt(index)).position[offset] << 8 | record.position[offset + 1] & 255;
         if (limit >= size && fittingDiff >= limit - size) {
            fittingDiff = limit - size;
            fittingIndex = index;
         } else if (closestDiff >= Math.abs(limit - size)) {
            closestDiff = Math.abs(limit - size);
            closestIndex = index;
         }
      }

      return (LayoutRecord)records.elementAt(fittingIndex != -1 ? fittingIndex : closestIndex);
   }

   /**
    * Tries an 18-pixel header above the board against a side layout that is sideMargin + 3 pixels
    * narrower. If both fit, the side layout wins when its larger leftover is no bigger than the
    * top layout's. If only the side layout fits it wins; otherwise the top record is used, even if
    * it does not fit.
    */
   private LayoutRecord chooseLayout(int group, int offset) {
      int areaWidth = this.getAreaWidth();
      int areaHeight = this.getAreaHeight();
      Vector records = App.getLayoutItems(group);
      LayoutRecord topRecord = findNearest(records, areaWidth, areaHeight - 18, offset);
      int topSize = topRecord.position[offset] << 8 | topRecord.position[offset + 1] & 255;
      LayoutRecord sideRecord = findNearest(records, areaWidth - Sidebar.sideMargin - 3, areaHeight, offset);
      int sideSize = sideRecord.position[offset] << 8 | sideRecord.position[offset + 1] & 255;
      if (topSize <= areaWidth && topSize <= areaHeight - 18 && sideSize <= areaWidth - Sidebar.sideMargin - 3 && sideSize <= areaHeight) {
         if (Math.max(areaWidth - topSize, areaHeight - 18 - topSize) >= Math.max(areaWidth - Sidebar.sideMargin - 3 - sideSize, areaHeight - sideSize)) {
            topRecord = sideRecord;
            this.layoutMode = 1;
            return topRecord;
         }
      } else if (sideSize <= areaWidth - Sidebar.sideMargin - 3 && sideSize <= areaHeight) {
         topRecord = sideRecord;
         this.layoutMode = 1;
         return topRecord;
      }

      this.layoutMode = 0;
      return topRecord;
   }

   /**
    * Counts animTimer down by the elapsed milliseconds. Once it reaches zero with input enabled,
    * the animation advances one frame per 100 ms up to frame 12. The next step ends the shot,
    * clears waiting and shows the enemy board again if it is this side's turn, about 13 steps of
    * 100 ms in all.
    */
   public final void update(long elapsed) {
      if (this.animTimer > 0) {
         this.animTimer = (int)((long)this.animTimer - elapsed);
      } else if (this.inputEnabled && this.shotPending) {
         if (this.animFrame < 12) {
            ++this.animFrame;
            this.animTimer = 100;
            if (this.animFrame == 5) {
               // On frame 5 the target cell becomes 16 for a miss or 17 for a hit. For a sunk ship
               // all its length + 2 cells become 18, which includes the target cell.
               byte[][] grid = this.shotOnEnemy == 0 ? this.enemyGrid : this.playerGrid;
               if (inGrid(this.targetX, this.targetY)) {
                  grid[this.targetX][this.targetY] = 16;
                  if (this.shotKind == 1) {
                     grid[this.targetX][this.targetY] = 17;
                  }
               }

               if (this.shotKind == 2) {
                  for(int index = 0; index < this.pendingShip.length + 2; ++index) {
                     int cellX = this.pendingShip.horizontal ? this.pendingShip.x : this.pendingShip.x + index;
                     int cellY = this.pendingShip.horizontal ? this.pendingShip.y + index : this.pendingShip.y;
                     if (inGrid(cellX, cellY)) {
                        grid[cellX][cellY] = 18;
                     }
                  }
               }
            }

            // Redraws only up to frame 5; the later frames change nothing on screen and only wait
            // out the remaining time.
            if (this.animFrame <= 5) {
               this.redraw();
               App.repaint();
            }
         } else {
            this.showingResult = false;
            this.shotPending = false;
            this.waiting = false;
            if (this.turnFlag == 0) {
               this.showPlayer = false;
            }

            this.redraw();
            App.repaint();
         }
      }

      super.update(elapsed);
   }

   /**
    * Places five ships with length values 3, 2, 1, 1 and 0, so 5, 4, 3, 3 and 2 cells. Random
    * positions are retried until a candidate shares no cell with the ships already placed.
    * candidateCells is null for the first ship, which overlaps counts as overlapping; for later
    * ships it still holds the previous ship's cells, which are already in occupied. Either way the
    * loop draws at least once per ship.
    */
   private void placeShipsRandomly() {
      this.ships = new Ship[5];
      Vector cells = new Vector();
      Vector occupied = new Vector();
      Vector candidateCells = null;
      Ship candidate = null;
      byte[] sizes = new byte[]{3, 2, 1, 1, 0};

      for(int shipIndex = 0; shipIndex < 5; ++shipIndex) {
         for(int placed = 0; placed < shipIndex; ++placed) {
            cells = this.shipCells(this.ships[placed]);

            for(int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
               occupied.addElement(cells.elementAt(cellIndex));
            }
         }

         while(overlaps(occupied, candidateCells)) {
            byte size = sizes[shipIndex];
            Random random = new Random();
            int x;
            int y;
            boolean horizontal;
            if (horizontal = random.nextInt() % 2 == 0) {
               x = Math.abs(random.nextInt() % 10);
               // The coordinate along the ship stays in 0..(7 - size), so the last cell still
               // fits: size 3 gives 0..4, reaching index 8 at most.
               y = Math.abs(random.nextInt() % (10 - size - 2));
            } else {
               x = Math.abs(random.nextInt() % (10 - size - 2));
               y = Math.abs(random.nextInt() % 10);
            }

            candidate = new Ship(this, x, y, horizontal, size);
            candidateCells = this.shipCells(candidate);
         }

         this.ships[shipIndex] = candidate;
      }

   }

   private static boolean inGrid(int x, int y) {
      return x >= 0 && x < 10 && y >= 0 && y < 10;
   }

   /**
    * True when any cell appears in both lists, or when either list is null.
    */
   private static boolean overlaps(Vector first, Vector second) {
      if (first != null && second != null) {
         for(int i = 0; i < first.size(); ++i) {
            Cell cell = (Cell)first.elementAt(i);

            for(int j = 0; j < second.size(); ++j) {
               Cell other = (Cell)second.elementAt(j);
               if (cell.x == other.x && cell.y == other.y) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Returns length + 2 cells from the ship's origin, running along y for a horizontal ship and
    * along x otherwise.
    */
   private Vector shipCells(Ship ship) {
      int count = ship.length + 2;
      Vector cells = new Vector();

      for(int index = 0; index < count; ++index) {
         if (ship.horizontal) {
            cells.addElement(new Cell(this, ship.x, ship.y + index));
         } else {
            cells.addElement(new Cell(this, ship.x + index, ship.y));
         }
      }

      return cells;
   }

   /**
    * Owner-only confirm. In state 1 it sends the layout just as sendMove does; in state 2, on own
    * turn only, it sends command 8 with an empty payload.
    */
   public final void submitBoard() {
      if (this.ownerId != -1) {
         return;
      }

      if (!this.waiting && this.online == 1) {
         if (this.gameState == 1) {
            byte[] payload = new byte[20];

            for(int index = 0; index < 5; ++index) {
               Ship ship = this.ships[index];
               payload[index * 4] = (byte)ship.x;
               payload[index * 4 + 1] = (byte)ship.y;
               payload[index * 4 + 2] = (byte)(ship.horizontal ? 1 : 0);
               payload[index * 4 + 3] = ship.length;
            }

            this.waiting = true;
            this.awaitingReply = false;
            App.network.send(1, payload, this.seq);
            this.redraw();
            App.repaint();
         } else if (this.gameState == 2) {
            if (this.turnFlag != 0) {
               return;
            }

            this.waiting = true;
            this.awaitingReply = false;
            App.network.send(8, new byte[0], this.seq);
         }

      }
   }

   public static void cinitclone() {
   }

   public static void clears() {
      instance = null;
   }

   static {
      Static.regClass(8);
      cinitclone();
   }
}

/*
 * Runs the screen for a round played on a 2×3 grid of six tiles, which is drawn from a six-frame
 * tile sheet. Players pick tiles by key or tap, and each pick is sent as a one-byte index. Message
 * type 1 counts picks into the players' item arrays, and type 2 starts a three-face roll that
 * update reveals one face every 1500 ms. The reveal uses phase, stepCount, phaseTimer and
 * restartPending, which settleRound reads to apply results once the roll is done. paintGame draws
 * each seat's name and picks, then drawGrid adds the cursor, the highlights and the count badges.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.App;
import vn.com.garvador.bigone.GameScreen;
import vn.com.garvador.bigone.Player;

public final class BoardScreen extends GameScreen {
	/**
	 * Created lazily by getInstance and set back to null by releaseResources and clears, so the
	 * next getInstance builds a fresh screen.
	 */
	private static BoardScreen instance;
	// 0 = idle, 1 = choosing a tile, 2 = rolling, 3 = roll finished
	private int phase;
	/**
	 * Id of the player whose turn marker is drawn; it is compared with player ids when painting,
	 * and onAction sends picks only while it differs from the local player's id.
	 */
	private int currentPlayerId;

	/**
	 * Holds six frames side by side, so one tile is width / 6 pixels; drawGrid and onPointer both
	 * derive their layout from it.
	 */
	private Image tileSheet;
	private Image itemSheet;
	/**
	 * Its frames are chosen by the face values 0..5 in chosenFaces, and its height is used as the
	 * size of one face.
	 */
	private Image digitSheet;

	/**
	 * Cursor over 3 columns × 2 rows; row * 3 + col gives the tile index 0..5 that onAction sends.
	 */
	private int selectedCol;
	private int selectedRow;

	/**
	 * rolledValues keeps the three values from a type-2 message, and chosenFaces keeps what is on
	 * screen, which stays random until each face is revealed.
	 */
	private int rolledValues[];
	private int chosenFaces[];
	/**
	 * phaseTimer counts down the milliseconds to the next reveal, and tickTimer gates reshuffling
	 * to at most one per 100 ms.
	 */
	private int phaseTimer;
	private int tickTimer;
	private boolean finished;
	/**
	 * Number of timer expiries during a roll: 1..3 reveal a face and 4 ends the roll, so drawGrid
	 * caps it at 3.
	 */
	private int stepCount;
	/**
	 * Set by endRound while a roll is animating, so settleRound runs only after the last face is
	 * shown.
	 */
	private boolean restartPending;

	static {
		Static.regClass(1);
		cinitclone();
	}

	public BoardScreen() {
		rolledValues = new int[3];
		chosenFaces = new int[3];
		m_bShowMenu = false;
		m_iTmpTimer = 20000;
		m_iOfsY = 0;
	}

	/**
	 * Turns off clip overlays 5, 6 and 7 after the base reset.
	 */
	public final void resetAfterOverlays() {
		super.resetAfterOverlays();
		m_clipOverlays.setClipOverlay(5, false);
		m_clipOverlays.setClipOverlay(6, false);
		m_clipOverlays.setClipOverlay(7, false);
	}

	/**
	 * Drives the roll animation, which happens only in phase 2: starting from phaseTimer 1500,
	 * faces are shuffled for 1500 ms and then face 1 is revealed, and the same follows for faces 2
	 * and 3. A fourth 1500 ms wait then sets finished, about 6000 ms in all.
	 */
	public final void update(long elapsedMs) {
		if (phase == 2) {
			if (phaseTimer > 0) {
				phaseTimer = (int) (phaseTimer - elapsedMs);
				tickTimer = (int) (tickTimer + elapsedMs);

				// shuffle the faces that are not revealed yet
				if (tickTimer > 100 && stepCount < 3) {
					Random rnd = new Random();
					for (int i = stepCount; i < 3; i++) {
						// nextInt() % 6 can be negative (−5..5), so abs keeps the face index in
						// 0..5.
						chosenFaces[i] = Math.abs(rnd.nextInt() % 6);
					}
					tickTimer = 0;
					App.requestRepaint();
				}
			} else if (!finished && m_bAnimate) {
				stepCount++;
				if (stepCount <= 3) {
					chosenFaces[stepCount - 1] = rolledValues[stepCount - 1];
				}

				// The fourth expiry reveals nothing but keeps the final faces visible for one more
				// 1500 ms before the roll ends.
				if (stepCount < 4) {
					phaseTimer = 1500;
				} else {
					finished = true;

					// An endRound that arrived mid-roll is settled here; otherwise the screen
					// moves to phase 3.
					if (restartPending) {
						restartPending = false;
						settleRound();
					} else {
						phase = 3;
					}
				}
				App.requestRepaint();
			}
		}

		super.update(elapsedMs);
	}

	/**
	 * Seeds random faces so the roll area has valid frame indices before any roll, and resets the
	 * reveal counters that update relies on.
	 */
	public final void startNewGame() {
		super.resetTable();
		phase = 0;

		m_bInit = true;

		selectedCol = 0;
		selectedRow = 0;

		Random rnd = new Random();
		for (int i = 0; i < 3; i++) {
			chosenFaces[i] = Math.abs(rnd.nextInt() % 6);
		}

		restartPending = false;
		stepCount = 0;
		finished = false;
	}

	public static BoardScreen getInstance() {
		if (instance == null) {
			instance = new BoardScreen();
		}
		return instance;
	}

	/**
	 * Drops the sheet references so that loadImages on a new instance loads them again.
	 */
	public static void releaseResources() {
		if (instance != null) {
			instance.tileSheet = null;
			instance.itemSheet = null;
			instance.digitSheet = null;
		}
		instance = null;
	}

	/**
	 * Keys 0..3 move the cursor up, down, left and right with wrap-around, only while m_bAnimate
	 * is set; they are ignored while a popup or dialog is active.
	 */
	public final void onKey(int keyCode) {
		super.onKey(keyCode);
		if (isPopupShown() || m_activeDialog != -1) {
			return;
		}

		switch (keyCode) {
		case 0:
			if (m_bAnimate) {
				selectedRow--;
				if (selectedRow < 0) {
					selectedRow = 1;
				}
				App.requestRepaint();
			}
			break;
		case 1:
			if (m_bAnimate) {
				selectedRow++;
				if (selectedRow == 2) {
					selectedRow = 0;
				}
				App.requestRepaint();
			}
			break;
		case 2:
			if (m_bAnimate) {
				selectedCol--;
				if (selectedCol < 0) {
					selectedCol = 2;
				}
				App.requestRepaint();
			}
			break;
		case 3:
			if (m_bAnimate) {
				selectedCol++;
				if (selectedCol == 3) {
					selectedCol = 0;
				}
				App.requestRepaint();
			}
			break;
		}
	}

	/**
	 * Maps a tap to a grid cell using the same layout as drawGrid. Example: on a 240×320 screen
	 * with a 300 px sheet, tileSize is 50, startX is (240 − 158) / 2 = 41 and startY is 9 + (320 −
	 * 104) / 2 = 117, so x = 100 gives col (100 − 41) / 54 = 1.
	 */
	public final void onPointer(int x, int y) {
		if (!m_bResourcesLoaded) {
			return;
		}
		if (!isPopupShown()) {
			int screenWidth = getScreenWidth();
			int screenHeight = getScreenHeight();
			int tileSize = tileSheet.getWidth() / 6;
			int spacing = 4;
			int startX = (screenWidth - (tileSize * 3 + spacing * 2)) / 2;
			int startY = 9 + (screenHeight - (tileSize * 2 + spacing)) / 2;

			int col = (x - startX) / (tileSize + spacing);
			int row = (y - startY) / (tileSize + spacing);

			if (col >= 0 && col < 3 && row >= 0 && row < 2) {
				int localX = startX + col * (tileSize + spacing);
				int localY = startY + row * (tileSize + spacing);
				// Java division truncates toward zero, so taps up to 53 px left of or above the
				// grid also give col or row 0; this bounds check rejects them.
				if (unnamed.GeometryUtil.contains(x, y, localX, localY, tileSize + spacing, tileSize + spacing)) {
					selectedCol = col;
					selectedRow = row;
					onAction();
				}
			}
		}
		// The base handler runs on every tap, including when a popup is shown or the tap missed
		// the grid.
		super.onPointer(x, y);
	}

	/**
	 * Reads the current player id from the result data, then defers settling while a roll is still
	 * animating.
	 */
	public final void endRound() {
		if (m_resultData != null) {
			currentPlayerId = unnamed.GeometryUtil.readPlayerId(m_resultData);
		}

		// let the roll animation finish before settling
		if (phase == 2) {
			restartPending = true;
			return;
		}
		settleRound();
	}

	/**
	 * Applies the result to each player who has an item array and shows the money change with a
	 * sign, e.g. 15 becomes "+15$" and −10 becomes "-10$".
	 */
	private void settleRound() {
		int plrCnt = m_players.size();
		for (int i = 0; i < plrCnt; i++) {
			Player plr = (Player) m_players.elementAt(i);
			if (plr.items != null && plr.items.length > 0) {
				applyResult(plr);
				String message = plr.moneyChange >= 0 ? "+" + plr.moneyChange + "$" : plr.moneyChange + "$";
				showPlayerText(plr, message);
			}
		}

		m_bInit = true;
		super.endRound();
	}

	/**
	 * Draws the turn marker only at the current player's slot. Slot flag 0 uses anchor TOP|LEFT
	 * (20) shifted 2 px right; any other value uses TOP|RIGHT (24) shifted 2 px left.
	 */
	public final void drawPlayerMarkers(Graphics g) {
		int pl = m_players.size();
		for (int i = 0; i < pl; i++) {
			int arrayInfo[] = getPlayerSlot(i);

			Player plr = (Player) m_players.elementAt(i);

			int xx = arrayInfo[2] == 0 ? arrayInfo[0] + 2 : arrayInfo[0] - 2;
			int anchor = (arrayInfo[2] == 0) ? 20 : 24;
			int yy = arrayInfo[1] + 0;

			if (plr.id == currentPlayerId) {
				g.drawImage(App.turnMarker, xx, yy, anchor);
			}
		}
	}

	/**
	 * Seats 1–3 are laid out along the bottom edge (left, centre, right) and seats 4–6 along the
	 * top. The current player gets only the turn marker, while other players show their picked
	 * item icons and total price.
	 */
	public final void paintGame(Graphics g) {
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
		int width = BoardScreen.this.getScreenWidth();
		int height = BoardScreen.this.getScreenHeight();

		int plrCnt = m_players.size();
		int tileSize = itemSheet.getWidth() / 6;

		for (int i = 0; i < plrCnt; i++) {
			Player plr = (Player) m_players.elementAt(i);

			// Index 0 of items is a flag and indexes 1..6 hold per-tile counts, so at least seven
			// entries are needed.
			boolean bGoods = plr.items != null && plr.items.length >= 7;
			int nItems = 0;
			if (bGoods) {
				for (int j = 0; j < 6; j++) {
					nItems += plr.items[j + 1];
				}
			}

			// Total price is the unit price times all picks, e.g. counts 2 and 1 at price 10 give
			// 30$.
			int priceValue = BoardScreen.this.m_unitPrice * nItems;

			if (plr.seat == 1) {
				App.nameFont.drawTextInWidth(g, plr.name, 1, height - 16, (width - 10) / 3, 20);
				if (bGoods) {
					if (plr.id == currentPlayerId) {
						g.drawImage(App.turnMarker, 1, height - 28, 20);
					} else {
						int pos = 0;
						for (int j = 0; j < 6; j++) {
							if (plr.items[j + 1] > 0) {
								unnamed.GeometryUtil.drawFrame(g, 1 + pos * (tileSize + 1), height - 26, 20, itemSheet, j, 6);
								pos++;
							}
						}

						String priceText = priceValue + "$";
						App.nameFont.drawText(g, priceText, 1, height - 42, 20);
					}
				}
			} else if (plr.seat == 2) {
				App.nameFont.drawTextInWidth(g, plr.name, width >> 1, height - 16, (width - 10) / 3, 17);
				if (bGoods) {
					int pos = 0;
					for (int j = 0; j < 6; j++) {
						if (plr.items[j + 1] > 0) {
							pos++;
						}
					}
					// Centres the icon row, e.g. width 240, three icons and tileSize 16 give (240
					// − 51) / 2 = 94.
					int startX = (width - (pos * (tileSize + 1))) >> 1;
					pos = 0;
					if (plr.id == currentPlayerId) {
						g.drawImage(App.turnMarker, width >> 1, height - 28, 17);
					} else {
						for (int j = 0; j < 6; j++) {
							if (plr.items[j + 1] > 0) {
								unnamed.GeometryUtil.drawFrame(g, startX + 1 + pos * (tileSize + 1), height - 26, 20, itemSheet, j, 6);
								pos++;
							}
						}

						String priceText = priceValue + "$";
						App.nameFont.drawText(g, priceText, width >> 1, height - 42, 17);
					}
				}
			} else if (plr.seat == 3) {
				App.nameFont.drawTextInWidth(g, plr.name, width - 1, height - 16, (width - 10) / 3, 24);
				if (bGoods) {
					if (plr.id == currentPlayerId) {
						g.drawImage(App.turnMarker, width - 1, height - 28, 24);
					} else {
						int pos = 0;
						for (int j = 0; j < 6; j++) {
							if (plr.items[j + 1] > 0) {
								// Right-aligned seats place icons leftward from the edge, one icon
								// width plus 1 px per step.
								unnamed.GeometryUtil.drawFrame(g, width - (pos + 1) * (tileSize + 1), height - 26, 20, itemSheet, j, 6);
								pos++;
							}
						}

						String priceText = priceValue + "$";
						App.nameFont.drawText(g, priceText, width - 1, height - 42, 24);
					}
				}
			} else if (plr.seat == 4) {
				App.nameFont.drawTextInWidth(g, plr.name, 1, 18, (width - 10) / 3, 20);
				if (bGoods) {
					if (plr.id == currentPlayerId) {
						g.drawImage(App.turnMarker, 1, 34, 20);
					} else {
						int pos = 0;
						for (int j = 0; j < 6; j++) {
							if (plr.items[j + 1] > 0) {
								unnamed.GeometryUtil.drawFrame(g, 1 + pos * (tileSize + 1), 34, 20, itemSheet, j, 6);
								pos++;
							}
						}

						String priceText = priceValue + "$";
						App.nameFont.drawText(g, priceText, 1, 44, 20);
					}
				}
			} else if (plr.seat == 5) {
				App.nameFont.drawTextInWidth(g, plr.name, width >> 1, 18, (width - 10) / 3, 17);
				if (bGoods) {
					int pos = 0;
					for (int j = 0; j < 6; j++) {
						if (plr.items[j + 1] > 0) {
							pos++;
						}
					}
					int startX = (width - (pos * (tileSize + 1))) >> 1;
					pos = 0;
					if (plr.id == currentPlayerId) {
						g.drawImage(App.turnMarker, width >> 1, 34, 17);
					} else {
						for (int j = 0; j < 6; j++) {
							if (plr.items[j + 1] > 0) {
								unnamed.GeometryUtil.drawFrame(g, startX + 1 + pos * (tileSize + 1), 34, 20, itemSheet, j, 6);
								pos++;
							}
						}

						String priceText = priceValue + "$";
						App.nameFont.drawText(g, priceText, width >> 1, 44, 17);
					}
				}
			} else if (plr.seat == 6) {
				App.nameFont.drawTextInWidth(g, plr.name, width - 1, 18, (width - 10) / 3, 24);
				if (bGoods) {
					if (plr.id == currentPlayerId) {
						g.drawImage(App.turnMarker, width - 1, 34, 24);
					} else {
						int pos = 0;
						for (int j = 0; j < 6; j++) {
							if (plr.items[j + 1] > 0) {
								unnamed.GeometryUtil.drawFrame(g, width - (pos + 1) * (tileSize + 1), 34, 20, itemSheet, j, 6);
								pos++;
							}
						}

						String priceText = priceValue + "$";
						App.nameFont.drawText(g, priceText, width - 1, 44, 24);
					}
				}
			}
		}

		drawGrid(g);

		// During a roll, three face frames are centred horizontally above the grid.
		if (phase == 2) {
			int screenWidth = BoardScreen.this.getScreenWidth();
			int screenHeight = BoardScreen.this.getScreenHeight();
			tileSize = tileSheet.getWidth() / 6;
			int scaledSize = digitSheet.getHeight();
			int spacing = 4;
			int startX = (screenWidth - (scaledSize * 3 + spacing * 2)) / 2;
			int startY = (screenHeight - (tileSize * 2 + spacing)) / 2;
			// Centres the faces in the space above the grid, shifted down 9 px, and clamps the top
			// to 2 px so they stay on screen.
			int itemY = 9 + (startY - scaledSize) / 2;
			startY = itemY < 2 ? 2 : itemY;
			unnamed.GeometryUtil.drawFrame(g, startX, startY, 20, digitSheet, chosenFaces[0], 6);
			unnamed.GeometryUtil.drawFrame(g, startX + scaledSize + spacing, startY, 20, digitSheet, chosenFaces[1], 6);
			unnamed.GeometryUtil.drawFrame(g, startX + scaledSize * 2 + spacing * 2, startY, 20, digitSheet, chosenFaces[2], 6);
		}
	}

	private void drawGrid(Graphics g) {
		int screenWidth = BoardScreen.this.getScreenWidth();
		int screenHeight = BoardScreen.this.getScreenHeight();
		int tileSize = tileSheet.getWidth() / 6;
		int spacing = 4;
		int startX = (screenWidth - (tileSize * 3 + spacing * 2)) / 2;
		int startY = 9 + (screenHeight - (tileSize * 2 + spacing)) / 2;
		byte[] ourGoods = getLocalCounts();

		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 3; col++) {
				int localX = startX + col * (tileSize + spacing);
				int localY = startY + row * (tileSize + spacing);
				// The frame index equals the pick index sent by onAction and the face values
				// compared below.
				int frameIndex = row * 3 + col;
				unnamed.GeometryUtil.drawFrame(g, localX, localY, 20, tileSheet, frameIndex, 6);
			}
		}

		// Phase 1 draws a red double outline at the cursor cell.
		if (phase == 1) {
			g.setColor(0x00FF0000);
			g.drawRect(startX + selectedCol * (tileSize + spacing), startY + selectedRow * (tileSize + spacing), tileSize, tileSize);
			g.drawRect(startX + selectedCol * (tileSize + spacing) - 1, startY + selectedRow * (tileSize + spacing) - 1, tileSize + 2, tileSize + 2);
		} else if (phase >= 2) {
			// From phase 2 on, each tile whose index matches a revealed face is outlined; a face
			// repeated in the roll outlines the same tile again.
			int revealed = stepCount;
			if (revealed > 3) {
				revealed = 3;
			}

			g.setColor(0x00FF0000);
			for (int row = 0; row < 2; row++) {
				for (int col = 0; col < 3; col++) {
					for (int i = 0; i < revealed; i++) {
						if (row * 3 + col == chosenFaces[i]) {
							g.drawRect(startX + col * (tileSize + spacing), startY + row * (tileSize + spacing), tileSize, tileSize);
						}
					}
				}
			}
		}

		// Draws a count badge for each tile the first player in the list has picked: a 14 px
		// filled circle with the count centred in it (anchor 3 = HCENTER|VCENTER).
		if (m_bShowCounts && ourGoods != null && ourGoods.length >= 7) {
			for (int row = 0; row < 2; row++) {
				for (int col = 0; col < 3; col++) {
					int frameIndex = row * 3 + col;
					if (ourGoods[frameIndex + 1] > 0) {
						int localX = startX + col * (tileSize + spacing);
						int localY = startY + row * (tileSize * 2 + spacing);
						localX += tileSize >> 1;
						int badgeX = localX;
						int badgeY = localY;
						g.setColor(0x00F49FAF);
						g.fillArc(badgeX - 7, badgeY - 7, 14, 14, 0, 360);
						g.setColor(0x00202020);
						g.drawArc(badgeX - 7, badgeY - 7, 14, 14, 0, 360);

						String goodsText = ourGoods[frameIndex + 1] + "";
						App.badgeFont.drawText(g, goodsText, badgeX, badgeY + 1, 3);
					}
				}
			}
		}
	}

	/**
	 * Sends a pick only when no dialog is open, this client is not an observer, the room is 1, the
	 * first player's status is 2 and the phase is 1. It also needs the current player id to differ
	 * from the local one.
	 */
	protected final synchronized void onAction() {
		super.onAction();
		if (m_activeDialog != -1 || m_bObserver) {
			return;
		}

		if (m_nRoom != 1 || ((Player) m_players.elementAt(0)).status != 2) {
			return;
		}

		switch (phase) {
		case 1:
			if (currentPlayerId != App.localPlayer.id) {
				byte ourGoods[] = getLocalCounts();
				if (ourGoods == null || ourGoods.length < 7) {
					return;
				}

				// at most five picks per round
				int accumulated = 0;
				for (int i = 0; i < 6; i++) {
					accumulated += ourGoods[i + 1];
				}
				if (accumulated > 4) {
					return;
				}

				byte tmp[] = new byte[1];
				tmp[0] = (byte) (selectedRow * 3 + selectedCol);
				// Sends one byte holding the tile index 0..5 as message type 1, tagged with the
				// last sequence number received.
				App.network.send(1, tmp, m_seq);
				return;
			}
			break;
		}
	}

	// counts of the first player in the list
	private byte[] getLocalCounts() {
		int plCount = m_players.size();
		if (plCount > 0) {
			Player plr = (Player) m_players.elementAt(0);
			return plr.items;
		}
		return null;
	}

	/**
	 * Every message with a payload updates m_seq, which the next pick is sent with. Type 1 needs
	 * an index 0..5 and counts one pick for the sender and for the current player; type 2 needs
	 * three bytes and starts the roll.
	 */
	public final void handleMessage(int playerId, int messageType, byte payload[], int seq) {
		if (payload == null) {
			return;
		}

		m_seq = seq;
		if (messageType == 1) {
			if (payload.length <= 0) {
				return;
			}
			byte itemIdx = payload[0];

			Player plr = findPlayer(playerId);
			if (itemIdx < 0 || itemIdx > 5 || plr == null || plr.items == null || plr.items.length < 7) {
				return;
			}

			plr.items[itemIdx + 1] = (byte) (plr.items[itemIdx + 1] + 1);

			BoardScreen screen = this;
			int pl = screen.m_players.size();
			byte localGoods[] = null;
			for (int i = 0; i < pl; i++) {
				plr = (Player) screen.m_players.elementAt(i);
				if (plr.id == screen.currentPlayerId) {
					localGoods = plr.items;
					break;
				}
			}

			if (localGoods != null) {
				localGoods[itemIdx + 1] = (byte) (localGoods[itemIdx + 1] + 1);
			}

			App.requestRepaint();
			return;
		}

		if (messageType == 2) {
			if (payload.length < 3) {
				return;
			}

			phase = 2;
			m_OverlayImage = "";
			m_bInit = false;

			for (int i = 0; i < 3; i++) {
				// Bytes are copied as signed values; faces compared with grid indices 0..5.
				rolledValues[i] = payload[i];
			}

			phaseTimer = 1500;
			// tickTimer starts above 100 so the first update reshuffles the faces at once.
			tickTimer = 1500;
			stepCount = 0;
		}
	}

	/**
	 * Enters phase 1, where keys and taps can pick tiles, and clears the turn index.
	 */
	public final void onBettingStart() {
		super.beginTurn();

		m_cTurn = -1;
		phase = 1;
		m_OverlayImage = "";

		updatePlayers();
		App.requestRepaint();
	}

	public final void clearDialog() {
		showDialog(-1, -1, "", "");
	}

	/**
	 * Restores the phase from byte 4 of the table state. A player whose items[0] is 1 then
	 * overrides the current player id, and the last such player in the list wins.
	 */
	public final void onStateRestored() {
		super.restoreState();

		if (m_nRoom == 1) {
			phase = 0;
			m_cTurn = -1;
		}

		if (m_tableState != null) {
			currentPlayerId = unnamed.GeometryUtil.readPlayerId(m_tableState);

			phase = m_tableState[4];

			if (phase == 1) {
				m_OverlayImage = "";
			} else if (phase == 2) {
				m_OverlayImage = "";
			}
		}

		int pl = m_players.size();
		for (int i = 0; i < pl; i++) {
			Player plr = (Player) m_players.elementAt(i);
			if (plr.items != null && plr.items.length > 0 && plr.items[0] == 1) {
				currentPlayerId = plr.id;
			}
		}
	}

	/**
	 * In room 1, if the current player id is not among the listed players this client becomes an
	 * observer, which makes onAction return early.
	 */
	public final void onPlayerUpdate(int playerId, int messageType, byte data[]) {
		onPlayerEvent(playerId);

		super.onPlayerUpdate(playerId, messageType, data);
		currentPlayerId = unnamed.GeometryUtil.readPlayerId(data);

		if (m_nRoom == 1) {
			int pl = m_players.size(), i;
			boolean found = false;
			for (i = 0; i < pl; i++) {
				Player plr = (Player) m_players.elementAt(i);
				if (plr.id == currentPlayerId) {
					found = true;
					break;
				}
			}

			if (!found) {
				m_bObserver = true;
			}
		}

		updatePlayers();
		App.requestRepaint();
	}

	public final void onPlayerData(Player plr, byte data[]) {
		super.onPlayerData(plr, data);
		currentPlayerId = unnamed.GeometryUtil.readPlayerId(data);
	}

	public final void initLocalPlayer() {
		super.initLocalPlayer();
		currentPlayerId = App.localPlayer.id;
	}

	/**
	 * Fits sheets into the screen height minus 60 px; the item sheet is always the first type-26
	 * resource. Sheets already loaded are kept, and m_bResourcesLoaded becomes true only when all
	 * three exist, which onPointer requires.
	 */
	public final void loadImages() {
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
		int availW = screenWidth;
		int availH = screenHeight;
		availH -= 60;
		LayoutRecord bestTile = findBestFit(25, availW, availH);

		Vector items = App.getResources(26);
		LayoutRecord bestItem = findBestFit(27, availW, availH);

		int selectedItemIndex = -1;
		if (items != null && items.size() > 0) {
			selectedItemIndex = ((LayoutRecord) items.elementAt(0)).resourceId;
		}

		m_bResourcesLoaded = false;
		if (tileSheet == null) {
			tileSheet = ImageCache.getInstance().loadImage(bestTile.resourceId, (byte) 9);
		}
		if (itemSheet == null) {
			itemSheet = ImageCache.getInstance().loadImage(selectedItemIndex, (byte) 9);
		}

		if (digitSheet == null) {
			digitSheet = ImageCache.getInstance().loadImage(bestItem.resourceId, (byte) 9);
		}

		if (tileSheet != null && itemSheet != null && digitSheet != null) {
			m_bResourcesLoaded = true;
		}
	}

	// picks the largest variant that fits, else the one closest in size
	private static LayoutRecord findBestFit(int assetType, int availableWidth, int availableHeight) {
		Vector candidates = App.getResources(assetType);
		int target = Math.min(availableWidth, availableHeight);

		int bestLarger = -1;
		int smallerIndex = -1;
		int closestLarger = 65535;
		int farthestSmaller = 65535;
		for (int i = 0; i < candidates.size(); i++) {
			LayoutRecord candidate = (LayoutRecord) candidates.elementAt(i);
			int padding = 4;
			int itemCount = 3;
			int size = (candidate.params[0] << 8 | candidate.params[1] & 0xff);
			size = (size * itemCount) + (padding * 1);

			if (target >= size && (farthestSmaller >= (target - size))) {
				farthestSmaller = target - size;
				smallerIndex = i;
				continue;
			}

			if (closestLarger >= Math.abs(target - size)) {
				closestLarger = Math.abs(target - size);
				bestLarger = i;
			}
		}

		return (LayoutRecord) candidates.elementAt(smallerIndex != -1 ? smallerIndex : bestLarger);
	}

	/**
	 * Outside phase 0 and room 0, each player's chat bubble is drawn at their seat: bottom seats
	 * use BOTTOM|HCENTER (33) 40 px above the bottom edge, and top seats are drawn 30 px from the
	 * top.
	 */
	protected final void drawChat(Graphics g) {
		if (phase == 0 || m_nRoom == 0) {
			super.drawChat(g);
			return;
		}

		int width = getScreenWidth();
		int height = getScreenHeight();

		int plcnt = m_players.size();
		for (int i = 0; i < plcnt; i++) {
			Player plr = (Player) m_players.elementAt(i);

			if (plr.seat == 1) {
				plr.bubble.draw(g, 50, height - 40, 33);
			} else if (plr.seat == 2) {
				plr.bubble.draw(g, width >> 1, height - 40, 33);
			} else if (plr.seat == 3) {
				plr.bubble.draw(g, width - 50, height - 40, 33);
			} else if (plr.seat == 4) {
				plr.bubble.draw(g, 50, 30, 3);
			} else if (plr.seat == 5) {
				plr.bubble.draw(g, width >> 1, 30, 17);
			} else if (plr.seat == 6) {
				plr.bubble.draw(g, width - 50, 30, 17);
			}
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Drops only the instance reference; the sheets are left for the garbage collector along with
	 * the screen.
	 */
	public static void clears() {
		instance = null;
	}
}

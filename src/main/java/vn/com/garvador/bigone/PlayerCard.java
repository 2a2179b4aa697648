/*
 * Draws a player's table tile in a grid. For games with at most four seats it shows a small table
 * image, as many seat images as the count given (up to four), the level in the middle, a money
 * caption and an online marker. For games with more seats it shows a large table image and prints
 * the count as a number. The caption is fixed at construction as the balance followed by "$". The
 * clip is saved, narrowed to the cell and restored, so drawing never spills into neighbouring
 * cells.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Cell;

public final class PlayerCard implements Cell {
	public int id;
	private int level;
	private String caption;
	private int stars;
	public boolean online;
	
	public PlayerCard(int id, int level, int balance, int attendanceCount, boolean online, int winCount, int drawCount) {
		this.id = id;
		this.level = level;
		caption = balance + "$";
		// The attendance count is what decides how many seat images are drawn, or the number shown
		// on large tables.
		this.stars = attendanceCount;
		this.online = online;
	}
	
	public PlayerCard() {
		id = -1;
		level = 0;
		caption = "";
		stars = 0;
		online = false;
	}
	
	public void paint(Graphics g, int x, int y, int width, int height, boolean isFocused) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		if (isFocused) {
			g.setColor(3453631);
			g.fillRect(x, y, width, height);
		}
		int roomType = RoomNames.getSeatCount(GameApp.currentGameId);
		// The seat count of the current game picks the layout: 4 seats uses the small table and 6
		// uses the large one.
		if (roomType <= 4) {
			g.drawImage(GameApp.tableImage, x + (width >> 1), y + (height >> 1) - 3, Graphics.HCENTER | Graphics.VCENTER);
			// Seats build up one by one, so a count of 3 draws the left, right and top seats but
			// not the bottom one.
			if (stars > 0) {
				g.drawImage(GameApp.leftSeatImage, x + 2, y + 12, Graphics.LEFT | Graphics.TOP);
			}
			if (stars > 1) {
				g.drawImage(GameApp.rightSeatImage, x + 46, y + 12, Graphics.RIGHT | Graphics.TOP);
			}
			if (stars > 2) {
				g.drawImage(GameApp.topSeatImage, x + (width >> 1), y, Graphics.HCENTER | Graphics.TOP);
			}
			if (stars > 3) {
				g.drawImage(GameApp.bottomSeatImage, x + (width >> 1), y + 42, Graphics.HCENTER | Graphics.BOTTOM);
			}
			GameApp.levelFont.drawString(g, String.valueOf(level), x + (width >> 1), y + (height >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
			// The caption is anchored bottom-right at y + height + 3, so the clip set earlier
			// trims any part that falls below the cell.
			GameApp.smallFont.drawString(g, caption, x + width, y + height + 3, Graphics.BOTTOM | Graphics.RIGHT);
			if (online) {
				g.drawImage(GameApp.onlineIcon, x + 2, y + height - 2, Graphics.LEFT | Graphics.BOTTOM);
			}
		} else {
			g.drawImage(GameApp.largeTableImage, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
			GameApp.levelFont.drawString(g, String.valueOf(level), x + width - 1, y, Graphics.RIGHT | Graphics.TOP);
			GameApp.boldFont.drawString(g, String.valueOf(stars), x + (width >> 1), y + 20, Graphics.HCENTER | Graphics.TOP);
			GameApp.smallFont.drawString(g, caption, x + width, y + height + 3, Graphics.BOTTOM | Graphics.RIGHT);
			if (online) {
				g.drawImage(GameApp.onlineIcon, x + 2, y + height - 2, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}
}

/*
 * Draws a leaderboard row: a player icon, the name clipped to the space left of the score, and the
 * score aligned right. The row whose rank equals GameApp.ownRank is drawn in bold. The clip is
 * saved before drawing and restored afterwards.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.RowItem;
import unnamed.TextDrawer;

public final class PlayerRow implements RowItem {
	private int rank;
	private String name;
	private int score;
	
	/** Creates a new instance of PlayerRow */
	public PlayerRow() {
		rank = -1;
		name = "";
		score = 0;
	}
	
	public PlayerRow(int r, String name, int score) {
		this.rank = r;
		this.name = name;
		this.score = score;
	}
	
	public void paint(Graphics g, int x, int y, int width, int height, boolean isFocused) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(0, y, width, height);
		if (isFocused) {
			g.setColor(3453631);
			g.fillRect(0, y, width, height);
		}
		g.drawImage(GameApp.playerIcon, 3, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
		// The rank is compared with the player's own rank, so a default row with rank -1 is bold
		// only when ownRank is also -1.
		TextDrawer labelText = GameApp.ownRank == rank
		 ? GameApp.boldFont : GameApp.normalFont;
		// The name starts at 22 px and is clipped to width - 45 px, which leaves room for the
		// right-aligned score.
		labelText.drawClipped(g, name, 22, y + (height >> 1), width - 45, Graphics.LEFT |
		 Graphics.VCENTER);
		labelText.drawString(g, score + "", width - 2, y + (height >> 1), Graphics.RIGHT |
		 Graphics.VCENTER);
		g.setClip(cx, cy, cw, ch);
	}
	
	public boolean isFocusable() {
		return true;
	}
	
	public int getIndex() {
		return rank;
	}
	
	public void onTick(long ticks) {
	}
	
	public void onFocusLost() {
	}
	
}

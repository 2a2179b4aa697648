/*
 * Draws a menu row made of a left-aligned icon frame and a bold title clipped to the row, with a
 * full-width highlight when focused. The graphics clip is saved first and restored at the end, so
 * the narrowed clip does not cut off later rows or other parts of the screen.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.GeometryUtil;
import unnamed.RowItem;
import unnamed.TextDrawer;

public final class IconMenuItem implements RowItem {
	public short iconId;
	public String title;
	
	/** Creates a new instance of IconMenuItem */
	public IconMenuItem() {
		iconId = -1;
		title = "";
	}

	public IconMenuItem(short iconId, String title) {
		this.iconId = iconId;
		this.title = title;
	}
	
	public void paint(Graphics g, int x, int y, int width, int height, boolean isFocused) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// clipRect intersects with the current clip, so drawing stays inside both this row and the
		// caller's region; the row always starts at x = 0 and ignores the x argument.
		g.clipRect(0, y, width, height);
		if (isFocused) {
			g.setColor(3453631);
			g.fillRect(0, y, width, height);
		}
		GeometryUtil.drawFrame(g, 3, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER, GameApp.menuIcons, 4, 6);
		TextDrawer labelText = GameApp.boldFont;
		// The title starts at 32 px and may use width - 45 px, for example 131 px on a 176 px row.
		labelText.drawClipped(g, title, 32, y + (height >> 1), width - 45, Graphics.LEFT | Graphics.VCENTER);
		g.setClip(cx, cy, cw, ch);
	}
	
	public boolean isFocusable() {
		return true;
	}
	
	/**
	 * The icon id also serves as the index the list reports, so a row from the default constructor
	 * reports -1.
	 */
	public int getIndex() {
		return (int)iconId;
	}
	
	public void onTick(long ticks) {
	}
	
	public void onFocusLost() {
	}
	
}

/*
 * Draws one icon cell as a frame taken from the shared cell-icon strip and centred in the cell,
 * with a filled highlight one pixel larger on every side when the cell has focus.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Cell;
import unnamed.GeometryUtil;

public final class IconCell implements Cell {
	private int iconIndex;
	
	/** Creates a new instance of IconCell */
	public IconCell(int icon, String caption) {
		iconIndex = icon;
	}
	
	public IconCell() {
		// -1 marks a cell built without an icon, and it is passed to drawFrame as it stands.
		iconIndex = -1;
	}

	public void paint(Graphics g, int x, int y, int width, int height, boolean isFocused) {
		if (isFocused) {
			g.setColor(3453631);
			g.fillRect(x - 1, y - 1, width + 2, height + 2);
		}
		// The centre comes from halving width and height with a shift, so a 50x30 cell at (10,20)
		// centres at (35,35).
		GeometryUtil.drawFrame(g, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, GameApp.cellIcons, iconIndex, 25);
	}
}

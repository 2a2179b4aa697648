/*
 * A list entry that shows a bold label line with a wrapped text area 16 px below it. Its height is
 * the text area's height plus that 16 px line. It takes no events, has no focus of its own to move
 * and names no next focus target, so all navigation belongs to the list that holds it.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Focusable;
import unnamed.ListItem;
import unnamed.TextArea;

public final class OptionItem implements ListItem {
	public String label;
	private TextArea labelText;
	public String hint;
	public byte flags;
	public int index;
	
	/** Creates a new instance of OptionItem */
	public OptionItem(String label, int width) {
		// The text area gets the given width and word wrap, so its height, and with it getHeight,
		// grows with the length of the text.
		labelText = new TextArea(width, 0, 4, GameApp.normalFont);
		labelText.setWrap(true);
		labelText.setText(label);
		labelText.setWrap(true);
		index = -1;
		flags = 0;
	}

	public int getFocusIndex() {
		return -1;
	}

	public int getIndex() {
		return index;
	}

	public boolean isFocusable() {
		return true;
	}

	public int handleEvent(int eventType, int x, int y, int keyCode, int gameAction) {
		return -1;
	}

	public void onTick(long ticks) {
	}

	public void onFocusLost() {
	}

	public boolean moveFocus(boolean up, boolean force) {
		return false;
	}

	public int getHeight() {
		// For example, a text area 42 px high gives an item 42 + 16 = 58 px high.
		return labelText.getHeight() + 16;
	}

	public Focusable getNext() {
		return null;
	}

	public void paint(Graphics g, int x, int y, int width, int height, boolean isFocused) {
		if (isFocused) {
			g.setColor(3453631);
			g.fillRect(0, y, width, height);
		}
		GameApp.boldFont.drawString(g, label, 2, y, Graphics.LEFT | Graphics.TOP);
		labelText.paint(g, 0, y + 16);
	}
	
}

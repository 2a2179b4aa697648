package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Game;

/**
 * Row of a paged list (or of a photo's comments): an avatar when imageId is not -1, and a line of
 * text. kind 0 is a folder, which request 132 opens when openable is 1; kinds above 3 take the
 * actions of the page's popup lines.
 */
public final class MessageItem implements ListItem {
    public int id;
    public byte kind;
    public byte openable;
    public Image cachedImage;
    private int imageId;
    private String text;

    public MessageItem(int id, byte kind, byte openable, int imageId, String text) {
        this.id = id;
        this.kind = kind;
        this.openable = openable;
        this.imageId = imageId;
        this.text = text;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(0, y, w, h);
        if (sel) {
            g.setColor(3453631);
            g.fillRect(0, y, w, h);
        }
        int left = 5;
        if (imageId != Game.NO_ID) {
            if (cachedImage == null) {
                cachedImage = ImageCache.getInstance().getImage(imageId, (byte) 1);
            }
            if (cachedImage != null) {
                g.drawImage(cachedImage, 3, y + (h >> 1), Graphics.VCENTER | Graphics.LEFT);
            }
            left = h + 6;
        }
        (kind == 0 ? Game.boldText : Game.font).drawClipped(g, text, left, y + (h >> 1), w - left - 3,
                Graphics.VCENTER | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int getId() {
        return id;
    }

    public final void onTick(long t) {
    }

    public final void onHide() {
    }
}

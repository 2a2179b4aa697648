/*
 * Paints one list row: a selection fill, a thumbnail fetched lazily from the image cache by the
 * row's id, and the caption to its right. release drops the thumbnail, so the next paint asks the
 * cache again.
 */
package vn.com.garvador.bigone2;

import app.battleship.ImageCache;
import app.battleship.ListItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row of the profile photos tab: the thumbnail of one photo and its caption.
 */
public class Photo implements ListItem
{
    private int id;
    private String caption;
    private Image image;

    public Photo(int id, String caption)
    {
        this.id = id;
        this.caption = caption;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // Drawing is confined to this row's band, so a long caption or a large image cannot spill
        // into the neighbouring rows. The caller's clip, saved above, is restored at the end.
        g.clipRect(0, y, w, h);
        if (sel)
        {
            g.setColor(3453631);
            g.fillRect(0, y, w, h);
        }
        // the thumbnail is asked from the cache until it arrives
        if (image == null)
        {
            image = ImageCache.getInstance().getImage(id, (byte) 1);
        }
        if (image != null)
        {
            g.drawImage(image, 3, y + (h >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
        // The caption starts h + 6 pixels in, leaving about a row height for the thumbnail. For
        // example, with h = 20 and w = 240 it starts at x 26 and is clipped to 240 - 20 - 9 = 211
        // pixels.
        Game.font.drawClipped(g, caption, h + 6, y + (h >> 1), w - h - 9, Graphics.VCENTER | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final int getId()
    {
        return id;
    }

    public final void release()
    {
        image = null;
    }

    public final void onTick(long t)
    {
    }

    public final void onHide()
    {
    }
}

package vn.com.garvador.bigone2;

import app.battleship.ImageCache;
import app.battleship.ListItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row of the profile gifts tab: the gift picture and its sender. The message is shown on demand.
 */
public final class Gift implements ListItem
{
    public String message;
    private int id;
    private String sender;
    private Image image;

    public Gift(int id, String sender, String message)
    {
        this.id = id;
        this.sender = sender;
        this.message = message;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(0, y, w, h);
        if (sel)
        {
            g.setColor(3453631);
            g.fillRect(0, y, w, h);
        }
        if (image == null)
        {
            image = ImageCache.getInstance().getImage(id, (byte) 1);
        }
        if (image != null)
        {
            g.drawImage(image, 3, y + (h >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
        Game.font.drawClipped(g, "T\u1eeb: " + sender, h + 6, y + (h >> 1), w - h - 9, Graphics.VCENTER | Graphics.LEFT);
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

package vn.com.garvador.bigone2;

import app.battleship.ListItem;
import app.battleship.Draw;

import javax.microedition.lcdui.Graphics;

/**
 * List row with a fixed sprite (frame 4 of menuIcons) and a bold label. id is returned by
 * getId, and the default is -1.
 */
public final class IconLabelItem implements ListItem
{
    public short id;
    public String label;

    public IconLabelItem()
    {
        id = -1;
        label = "";
    }

    public IconLabelItem(short id, String label)
    {
        this.id = id;
        this.label = label;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        // store clip region
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // set clip region
        g.clipRect(0, y, w, h);
        // paint selection
        if (sel)
        {
            g.setColor(3453631);
            g.fillRect(0, y, w, h);
        }
        // draw item icon
        Draw.drawFrame(g, 3, y + (h >> 1), Graphics.VCENTER | Graphics.LEFT, Game.menuIcons, 4, 6);
        // draw label
        Game.boldText.drawClipped(g, label, 32, y + (h >> 1), w - 45, Graphics.VCENTER | Graphics.LEFT);
        // restore clip region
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

    public final void onTick(long t)
    {
    }

    public final void onHide()
    {
    }
}

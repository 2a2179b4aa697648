package vn.com.garvador.bigone2;

import app.battleship.ListItem;
import app.battleship.TextRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * List row with an icon, a title and a right-aligned count. It is drawn bold when index equals
 * Game.ownRowIndex.
 */
public final class CountedTextItem implements ListItem
{
    private int index;
    private String title;
    private int count;

    public CountedTextItem()
    {
        index = -1;
        title = "";
        count = 0;
    }

    public CountedTextItem(int index, String title, int count)
    {
        this.index = index;
        this.title = title;
        this.count = count;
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
        g.drawImage(Game.itemIcon, 3, y + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
        // draw label
        TextRenderer tr = (Game.ownRowIndex == index) ? Game.boldText : Game.font;
        // The title starts at x 22 and is limited to w-45, leaving room on the right for the
        // count.
        tr.drawClipped(g, title, 22, y + (h >> 1), w - 45, Graphics.LEFT | Graphics.VCENTER);
        // draw count
        tr.drawString(g, "" + count, w - 2, y + (h >> 1), Graphics.RIGHT | Graphics.VCENTER);
        // restore clip region
        g.setClip(cx, cy, cw, ch);
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final int getId()
    {
        return index;
    }

    public final void onTick(long t)
    {
    }

    public final void onHide()
    {
    }
}

/*
 * A selectable list row holding an id and one text. When selected, paintItem fills a highlight
 * across the row. It then draws the text 5 px from the left, centred on the row's middle and cut
 * with ".." to w - 10. The tick and hide hooks do nothing.
 */
package vn.com.garvador.bigone2;

import app.battleship.ListItem;

import javax.microedition.lcdui.Graphics;

/**
 * Row of the profile achievements tab: one line of text.
 */
public final class Achievement implements ListItem
{
    private int id;
    private String text;

    public Achievement(int id, String text)
    {
        this.id = id;
        this.text = text;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        if (sel)
        {
            g.setColor(3453631);
            g.fillRect(0, y, w, h);
        }
        // y + (h >> 1) with VCENTER centres the line; for a 30 px row it is drawn around y + 15.
        Game.font.drawClipped(g, text, 5, y + (h >> 1), w - 10, Graphics.VCENTER | Graphics.LEFT);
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

/*
 * Paints one sprite from Game.iconSheet centered in its cell, with an optional highlight behind
 * it. The only state is the sprite index, which defaults to -1.
 */
package vn.com.garvador.bigone2;

import app.battleship.ItemPainter;
import app.battleship.Draw;

import javax.microedition.lcdui.Graphics;

public final class IconItem implements ItemPainter
{
    private int iconIndex;

    public IconItem()
    {
        iconIndex = -1;
    }

    public IconItem(int index, String caption)
    {
        // caption is ignored. Only the sprite index is kept.
        iconIndex = index;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        // paint selection
        if (sel)
        {
            g.setColor(3453631);
            // The highlight reaches one pixel past each edge of the cell.
            g.fillRect(x - 1, y - 1, w + 2, h + 2);
        }
        // draw item icon
        Draw.drawSprite(g, x + (w >> 1), y + (h >> 1), Graphics.VCENTER | Graphics.HCENTER, Game.iconSheet, iconIndex, 25);
    }
}

/*
 * A selectable list entry that draws a bold hint line above a wrapped caption. It takes no input
 * and issues no command, and its id is index, which stays -1 until a caller assigns it.
 */
package vn.com.garvador.bigone2;

import app.battleship.GameController;
import app.battleship.TextBox;
import app.battleship.BaseScreen;

import javax.microedition.lcdui.Graphics;

public final class CheckItem implements GameController
{
    public int index;
    public String value;
    public byte flag;
    public String hint;
    private TextBox textItem;

    public CheckItem(String caption, int width)
    {
        // init UI items
        textItem = new TextBox(width, 0, 4, Game.normalText);
        textItem.setWrapped(true);
        textItem.setText(caption);
        textItem.setWrapped(true);

        index = -1;
        flag = 0;
    }

    public final int getHeight()
    {
        // The 16 pixels reserve the hint row that paintItem draws at y, with the caption at y +
        // 16, so a caption box 30 high gives a row 46 high.
        return textItem.getHeight() + 16;
    }

    public final boolean processInput(boolean soft1, boolean soft2)
    {
        return false;
    }

    public final int getCommandIndex()
    {
        return -1;
    }

    public final BaseScreen getSelected()
    {
        return null;
    }

    public final int navigate(int keyCode, int repeatCount, int direction, int scrollHeight, int clipHeight)
    {
        return -1;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        // paint selection
        if (sel)
        {
            g.setColor(3453631);
            // The highlight fills from x 0 across the full width w, and the hint is drawn 2 pixels
            // in from that edge.
            g.fillRect(0, y, w, h);
        }
        // paint hint
        Game.boldText.drawText(g, hint, 2, y, Graphics.TOP | Graphics.LEFT);
        textItem.paint(g, 0, y + 16);
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final int getId()
    {
        return index;
    }

    public final void onHide()
    {
    }

    public final void onTick(long t)
    {
    }
}

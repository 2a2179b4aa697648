/*
 * Holds one shared help screen, created on first getInstance call, whose content is a scrollable
 * container with a single text box. setText replaces that text and resizes the container so the
 * whole text can be scrolled.
 */
package vn.com.garvador.bigone2;

import app.battleship.ItemContainer;
import app.battleship.TextBox;

/**
 * Help text of a game, filled by the reply to request 46; up and down scroll it.
 */
public final class Guide extends Display
{
    private static Guide instance;
    private ItemContainer page;
    private TextBox text;

    public Guide()
    {
        super();
        screenId = 14;
        setTitle("H\u01B0\u1EDBng d\u1EABn");
        page = new ItemContainer(getWidth(), getHeight() - 40, Game.canvas);
        page.setPosition(0, 20);
        text = new TextBox(getWidth(), 0, 20, Game.font);
        text.setPosition(2, 2);
        page.add(text);
        setContent(page);
    }

    public static Guide getInstance()
    {
        if (instance == null)
        {
            instance = new Guide();
        }
        return instance;
    }

    public final void setText(String guide)
    {
        text.setText(guide);
        // The content height is the wrapped text height plus 4, which gives the text 2 pixels
        // above and below it inside the container, so its last line is not cut off when scrolled
        // to the end.
        page.setContentHeight(text.getHeight() + 4);
        page.layout();
    }
}

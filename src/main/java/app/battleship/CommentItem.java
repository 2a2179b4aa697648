/*
 * Builds the comment entry row: a multiline text area above a button, an optional avatar at the
 * left edge and a divider line along the bottom. The selected field (0 for the text area, 1 for
 * the button) is the state shared by the methods. paintItem reads it to decide which child draws
 * focused. processInput changes it on up and down moves, navigate sets it from a touch point, and
 * getCurrentItem uses it to pick the child that should receive input. Horizontal placement reads
 * Display.leftMargin, which stays 0 until a Display instance has been constructed.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Game;

public final class CommentItem implements GameController{
    private int selected;
    /**
     * Nothing assigns this field after initialization, so getId returns 0 for every instance.
     */
    private int kind = 0; 
    private int height;
    private TextArea inputBox;
    private Button sendButton;
    private Image avatar = null;
    private int avatarId;
    public CommentItem(int userId, int avatarId)
    {
        // The text box gets the screen width left after the left margin percentage, less 12 pixels
        // and the icon gap. For example, on a 240-pixel canvas with leftMarginPercent 20 and
        // iconGap 4: 80*240/100 = 192, then 192 - 12 - 4 = 176.
        int textBoxW = (100 - Display.leftMarginPercent)*Game.canvas.getWidth()/100 - 
            12 - Display.iconGap;
        inputBox = new TextArea ( 
        		textBoxW, 32, Game.editFont);
        inputBox.setMultiline(true);
        sendButton = new Button(70, 22);
        sendButton.setText("Bình luận");
        this.avatarId = avatarId;
        // The row height is fixed here as padding top and bottom, plus the text box, the button
        // and one row gap. paintItem and navigate both place the button upward from this bottom
        // edge.
        height = 2*Display.padding + inputBox.getHeight() + sendButton.getHeight()+
        Display.rowGap;
        selected = 0;
    }
    
    public final void paintItem(Graphics g, int clipX, int clipY, int clipW, int clipH, boolean focus)
    {
        int drawX = 0;
        int drawY = clipY;
        if (focus)
        {
            g.setColor(Display.highlightColor);
            g.fillRect(0, clipY, clipW, clipH);
        }
        if(avatarId != Game.NO_ID)
        {
            // The avatar is fetched lazily on the first paint and then kept. If the cache returns
            // null, the field stays null and the fetch is tried again on the next paint.
            if(avatar == null)
                avatar = ImageCache.getInstance().getImage(avatarId, (byte)1);
            if(avatar != null)
            {
                g.drawImage(avatar, drawX, clipY, Graphics.LEFT|Graphics.TOP);
            }
        }
        drawX += Display.leftMargin + Display.iconGap;
        inputBox.paint(g, 
                drawX, 
                clipY + Display.padding, 
                (selected == 0 && focus));
        // This offset makes the button's right edge line up with the text box's right edge.
        drawX += inputBox.getWidth() - sendButton.getWidth();
        sendButton.paint(g, drawX, drawY + height - sendButton.getHeight() - 
        		Display.rowGap, 
            Graphics.TOP|Graphics.LEFT, 
            (selected == 1 && focus));
        // Ve dong ke duoi
        g.setColor(Display.dividerColor);
        g.drawLine(0, 
            drawY + height - 1, 0 
            + Game.canvas.getWidth(), drawY + height - 1);

    }
    
    public final boolean isSelectable()
    {
        return true;
    }
    
    public final int getId()
    {
        return kind;
    }
    
    public final void onTick(long t){}
    
    public final void onHide(){}

    public final int getHeight()
    {
        return height;
    }
    /**
     * Moves the selection one step between the two children. It returns false when the move would
     * leave the row (down from the button, or up from the text box), so the caller can pass focus
     * on. With effect false, it only reports whether the move is possible and leaves selected
     * unchanged.
     */
    public final boolean processInput(boolean down, boolean effect)
    { 
        if(down)
        {
            if(selected == 1)
                return false;
        }else
        {
            if(selected == 0)
                return false;
        }
        if(effect)
        {
            if(down) selected++;
            else selected--;
            Game.refresh();
        }
        return true;
    }
    public final int getSelected()
    {
        return selected;
    }
    // Tra ve item dang active
    public final BaseScreen getCurrentItem()
    {
        BaseScreen item = null;
        if(selected == 0) item = inputBox;  
        else if(selected == 1) item = sendButton;
        return item;
    }
    public final TextArea getInputBox()
    {
        return inputBox;
    }
    // Tra ve chi so item bi cham, -1 neu khong cham item nao
    public final int navigate(int relativeX, int relativeY, int drawX, int drawY, int itemW)
    {
        int x, y, w, h;
        x = Display.leftMargin + Display.iconGap;
        y = drawY + Display.padding;
        w = inputBox.getWidth();
        h = inputBox.getHeight();
        if(Draw.contains(relativeX, relativeY, x, y, w, h))
        {
            selected = 0;
            return selected;
        }
        x = itemW - sendButton.getWidth() - 12;
        y = drawY + height - sendButton.getHeight() - Display.rowGap;
        w = sendButton.getWidth();
        h = sendButton.getHeight();
        if(Draw.contains(relativeX, relativeY, x, y, w, h))
        {
            selected = 1;
            return selected;
        }
        return -1;
    }
    /**
     * Gan gia tri cho image
     */
    public final void setAvatar(Image image)
    {
        avatar = image;
    }
}

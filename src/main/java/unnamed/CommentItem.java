/*
 * A focusable list row that paints an optional cached image, a multiline text box and a button
 * under the box, then a separator line along its bottom edge. The selected field is shared by
 * paint, moveSelection, getFocusedItem and hitTest, so the highlight, key focus and touch hits all
 * point at the same sub-control. Sizes are read from SocialMenus statics in the constructor, so
 * those values must be set before a row is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.App;

public final class CommentItem
    implements ListItem
{

    private int    itemIndex;

    private int    itemHeight;

    /**
     * -1 means the row has no image; any other value is the key passed to ImageCache.getImage.
     */
    private int         imageId;

    /**
     * Filled lazily on the first paint, or replaced through setImage.
     */
    private Image image = null;

    private TextBox    inputBox;

    private Button     button;

    /**
     * Which sub-control has focus: 0 is the text box, 1 is the button.
     */
    private int             selected;

    public CommentItem (int position, int imageId)
    {

        itemIndex = 0;
        // Example on a 240-pixel-wide canvas with sideMarginPercent 20 and iconGap 4: (80 * 240) /
        // 100 - 12 - 4 = 192 - 16 = 176 pixels.
        int boxWidth = ((100 - SocialMenus.sideMarginPercent) * App.canvas.getWidth()) / 100 - 12 - SocialMenus.iconGap;
        inputBox = new TextBox(boxWidth, 32, App.defaultFont);
        inputBox.setMultiline(true);
        button = new Button(70, 22);
        button.setLabel("Bình luận");
        this.imageId = imageId;
        // Padding above and below the box, plus the box, the button and the gap under the button;
        // with innerPadding 3 and verticalGap 5 that adds 11 pixels to the two control heights.
        itemHeight = 2 * SocialMenus.innerPadding + inputBox.getHeight() + button.getHeight() + SocialMenus.verticalGap;
        selected = 0;
    }

    public final void paint (Graphics graphics, int x, int y, int width, int height, boolean highlighted)
    {
        int left = 0;
        int top = y;
        if (highlighted)
        {
            graphics.setColor(SocialMenus.backgroundColor);
            graphics.fillRect(0, y, width, height);
        }
        if (imageId != -1)
        {
            // If the cache returns null, the field stays null and the lookup is retried on the
            // next paint.
            if (image == null)
            {
                Image loaded = ImageCache.getInstance().getImage(imageId, (byte)1);
                image = loaded;
            }
            if (image != null)
            {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner sits
                // at (0, top).
                graphics.drawImage(image, 0, top, 20);
            }
        }
        // Only the sub-control named by selected gets the row's highlight.
        inputBox.paint(graphics, left + SocialMenus.sideMargin + SocialMenus.iconGap, top + SocialMenus.innerPadding, selected == 0 ? highlighted : false);
        // The button's right edge lines up with the box's right edge, and its bottom sits
        // verticalGap above the separator.
        button.paint(graphics, left + SocialMenus.sideMargin + SocialMenus.iconGap + inputBox.getWidth() - button.getWidth(), y + itemHeight - button.getHeight() - SocialMenus.verticalGap, 20, selected == 1 ? highlighted : false);
        graphics.setColor(SocialMenus.separatorColor);
        graphics.drawLine(0, (y + itemHeight) - 1, 0 + App.canvas.getWidth(), (y + itemHeight) - 1);
    }

    public final boolean isFocusable ()
    {
        return true;
    }

    public final int getItemIndex ()
    {
        return itemIndex;
    }

    public final void onTick (long time)
    {
    }

    public final void onDeselect ()
    {
    }

    public final int getItemHeight ()
    {
        return itemHeight;
    }

    /**
     * Returns false at either end so the caller can pass focus to a neighbouring row; with apply
     * false it only reports whether a move is possible. Example: from 0, forward moves to 1 and
     * returns true; a second forward returns false.
     */
    public final boolean moveSelection (boolean forward, boolean apply)
    {
        if (forward)
        {
            if (selected == 1)
            {
                return false;
            }
        }
        else if (selected == 0)
        {
            return false;
        }
        if (apply)
        {
            if (forward)
            {
                selected++;
            }
            else
            {
                selected--;
            }
            App.requestRepaint();
        }
        return true;
    }

    public final int getSelected ()
    {
        return selected;
    }

    public final Focusable getFocusedItem ()
    {
        Focusable focused = null;
        if (selected == 0)
        {
            focused = inputBox;
        }
        else if (selected == 1)
        {
            focused = button;
        }
        return focused;
    }

    public final TextBox getInputBox ()
    {
        return inputBox;
    }

    /**
     * A hit also moves the selection to the control that was hit; a miss returns -1 and leaves
     * selected unchanged.
     */
    public final int hitTest (int px, int py, int x, int top, int width)
    {
        if (GeometryUtil.isInRect(px, py, 0 + SocialMenus.sideMargin + SocialMenus.iconGap, top + SocialMenus.innerPadding, inputBox.getWidth(), inputBox.getHeight()))
        {
            selected = 0;
            return 0;
        }
        if (GeometryUtil.isInRect(px, py, (width - button.getWidth()) - 12, (top + itemHeight) - button.getHeight() - SocialMenus.verticalGap, button.getWidth(), button.getHeight()))
        {
            selected = 1;
            return 1;
        }
        else
        {
            return -1;
        }
    }

    public final void setImage (Image newImage)
    {
        image = newImage;
    }

}

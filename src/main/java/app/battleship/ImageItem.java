/*
 * A focusable box that draws its image centred, or a grey outline while it has none. In auto-size
 * mode the box follows the image, refitted whenever setImage or setSize runs.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image centred in its box. After setSize(-1, -1) the box takes the size of the image.
 */
public final class ImageItem extends BaseScreen {

    private Image image;

    private boolean autoSize;

    public ImageItem(int w, int h, Image image) {
        this.width = w;
        this.height = h;
        this.image = image;
        this.focusable = true;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        fitImage();
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        // A negative width or height turns auto-size on, and any non-negative pair turns it off
        // again.
        this.autoSize = w < 0 || h < 0;
        fitImage();
    }

    private void fitImage() {
        if (autoSize) {
            // With no image an auto-sized box collapses to 0 by 0, so nothing is drawn and nothing
            // can be hit.
            width = image == null ? 0 : image.getWidth();
            height = image == null ? 0 : image.getHeight();
        }
    }

    public void paint(Graphics g) {
        if (image != null) {
            // Anchor 3 is HCENTER | VCENTER, so the image's centre lands on the box's centre.
            g.drawImage(image, x + (width >> 1), y + (height >> 1), 3);
        } else {
            g.setColor(8421504);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}

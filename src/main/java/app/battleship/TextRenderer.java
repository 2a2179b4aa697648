package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font with a colour.
 */
public final class TextRenderer {

    private Font font;

    private int color;

    public TextRenderer(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * lcdui text takes no VCENTER, so VCENTER becomes TOP half a line higher. A missing
     * horizontal or vertical part defaults to LEFT or TOP.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() >> 1;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Cuts the text and appends ".." when it is wider than maxWidth.
     */
    public void drawClipped(Graphics g, String s, int x, int y, int maxWidth, int anchor) {
        if (font.stringWidth(s) > maxWidth) {
            int len = s.length();
            int dots = font.stringWidth("..");
            while (len > 0 && font.substringWidth(s, 0, len) + dots > maxWidth) {
                len--;
            }
            s = s.substring(0, len) + "..";
        }
        drawString(g, s, x, y, anchor);
    }

    /**
     * Splits the text into lines no wider than width, at line breaks and spaces; a word wider
     * than width is cut.
     */
    public String[] wrap(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        int n = s.length();
        while (start <= n) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = n;
            }
            String para = s.substring(start, end);
            while (font.stringWidth(para) > width) {
                int cut = 1;
                while (cut < para.length() && font.substringWidth(para, 0, cut + 1) <= width) {
                    cut++;
                }
                int space = para.lastIndexOf(' ', cut);
                if (space > 0) {
                    lines.addElement(para.substring(0, space));
                    para = para.substring(space + 1);
                } else {
                    lines.addElement(para.substring(0, cut));
                    para = para.substring(cut);
                }
            }
            lines.addElement(para);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}

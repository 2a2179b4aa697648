package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing and check helpers. An instance is the info of a photo: counters and the raw jpg.
 */
public final class Draw {

    public int likeCount;

    public int commentCount;

    public byte[] data;

    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Draws frame number frame of a horizontal strip of frames equal frames.
     */
    public static void drawFrame(Graphics g, int x, int y, int anchor, Image strip, int frame, int frames) {
        int frameWidth = strip.getWidth() / frames;
        g.drawRegion(strip, frame * frameWidth, 0, frameWidth, strip.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
    }

    /**
     * The parts of s between the separators; an empty separator leaves s whole.
     */
    public static String[] split(String s, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while (separator.length() > 0 && (end = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Big-endian bytes of value.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Line breaks become spaces, so the text fits one line.
     */
    public static String encode(String s) {
        return s.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * 4 to 20 letters, digits or underscores.
     */
    public static boolean isValidNickname(String s) {
        int len = s.length();
        if (len < 4 || len > 20) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 9 to 13 digits, with an optional leading '+'.
     */
    public static boolean isPhone(String s) {
        if (s.startsWith("+")) {
            s = s.substring(1);
        }
        int len = s.length();
        if (len < 9 || len > 13) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Day, month and two-digit year (19yy); an empty part is not checked.
     */
    public static boolean isValidDate(String d, String m, String y) {
        int day = toNumber(d);
        int month = toNumber(m);
        int year = toNumber(y);
        if (day == -2 || month == -2 || year == -2) {
            return false;
        }
        if (month == 0 || month > 12 || year > 99 || day == 0 || day > 31) {
            return false;
        }
        if (day > 0 && month > 0) {
            int days = 31;
            if (month == 4 || month == 6 || month == 9 || month == 11) {
                days = 30;
            } else if (month == 2) {
                days = year == -1 || year != 0 && year % 4 == 0 ? 29 : 28;
            }
            return day <= days;
        }
        return true;
    }

    /**
     * Only digits; an empty text passes.
     */
    public static boolean isNumeric(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The player id in the first four bytes, big-endian.
     */
    public static int readId(byte[] b) {
        return (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | b[3] & 255;
    }

    /**
     * Eight bytes, big-endian.
     */
    public static long bytesToLong(byte[] b) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | b[i] & 255;
        }
        return value;
    }

    // -1 for an empty text, -2 for one that is not a number
    private static int toNumber(String s) {
        if (s.length() == 0) {
            return -1;
        }
        if (!isNumeric(s)) {
            return -2;
        }
        return Integer.parseInt(s);
    }
}

package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawing and text helpers of the online screens, plus the codecs for query values and for the
 * strings kept in the "imsigw" store.
 */
public final class Draw {

    /**
     * Percent-encodes the UTF-8 bytes of a query value; letters, digits and "-_.*" stay as they
     * are.
     */
    public static String encode(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 255;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) != -1) {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }

    /**
     * A string in the PacketWriter format; decodeString reads it back.
     */
    public static byte[] encodeString(String text) {
        PacketWriter writer = new PacketWriter();
        writer.writeString(text);
        return writer.toByteArray();
    }

    public static String decodeString(byte[] data) {
        return new ByteReader(data).readString();
    }

    /**
     * Breaks text at every separator and wherever the next character would pass width pixels of
     * font.
     */
    public static String[] wrapText(String text, Font font, char separator, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == separator) {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(ch);
            if (lineWidth + charWidth > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawBackground(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xB5E08C);
        g.fillRect(x, y, w, h);
    }

    /**
     * Rounded box with a green border; highlighted boxes are filled orange, others white.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, boolean highlight) {
        g.setColor(highlight ? 0xF1BC48 : 0xFFFFFF);
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(0x4F8A4A);
        g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        drawBox(g, x, y, w, h, false);
    }

    /**
     * A box with text centred in it (left-aligned when wider than the box).
     */
    public static void drawLabel(Graphics g, String text, int x, int y, int w, int h, boolean highlight) {
        drawBox(g, x, y, w, h, highlight);
        int textWidth = BitmapFont.textWidth(text);
        g.setColor(0);
        BitmapFont.getInstance().drawText(g, text, textWidth < w - 8 ? x + (w - textWidth >> 1) : x + 4, y + (h - 12 >> 1));
    }

    /**
     * Triangle pointing down: base from x - size to x + size at y, tip at y + size.
     */
    public static void drawDownArrow(Graphics g, int x, int size, int y) {
        g.setColor(0x4F8A4A);
        g.fillTriangle(x - size, y, x + size, y, x, y + size);
    }

    public static void drawUpArrow(Graphics g, int x, int size, int y) {
        g.setColor(0x4F8A4A);
        g.fillTriangle(x, y, x - size, y + size, x + size, y + size);
    }

    /**
     * Draws 20 px lines inside bounds {x, y, w, h}. With a ticker the text rises by ticker.step a
     * frame and comes back in from the bottom once ticker.max pixels have passed.
     */
    public static void drawTextLines(Graphics g, String[] lines, int[] bounds, Counter ticker) {
        int y = bounds[1];
        if (ticker != null) {
            y -= ticker.value;
            ticker.value += ticker.step;
            if (ticker.value > ticker.max) {
                ticker.value = ticker.start - bounds[3];
            }
        }
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        g.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], bounds[0] + 5, y, 0);
            y += 20;
        }
        g.setClip(0, 0, 240, 320);
    }
}

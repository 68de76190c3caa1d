/*
 * Draws text from a bitmap font read once from the font12.dat resource into a table keyed by
 * character. getInstance builds the shared instance on first use, and release drops it so the next
 * call reloads the file. drawText and drawWrappedText walk a string and hand each character to
 * drawGlyph. drawGlyph plots set bits pixel by pixel, or uses the device font when the table lacks
 * that character. textWidth measures with a wider per-character step than drawText advances by.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    private static BitmapFont instance = null;
    private Hashtable glyphs;

    private BitmapFont() {
        this.glyphs = new Hashtable();
        this.loadFont();
    }

    public static BitmapFont getInstance() {
        if (BitmapFont.instance == null) {
            BitmapFont.instance = new BitmapFont();
        }
        return BitmapFont.instance;
    }

    public static void release() {
        if (BitmapFont.instance != null) {
            BitmapFont.instance.glyphs = null;
            BitmapFont.instance = null;
        }
    }

    private void loadFont() {
        byte glyphSize;
        // The file holds a glyph count, then for each glyph a char followed by its bitmap bytes. A
        // read failure is printed and stops loading, keeping the glyphs read so far; characters
        // not loaded draw through the device-font fallback.
        InputStream stream = this.getClass().getResourceAsStream("/font12.dat");
        try {
            DataInputStream input = new DataInputStream(stream);
            int glyphCount = input.readInt();
            for (int i = 0; i < glyphCount; ++i) {
                char ch = input.readChar();
                // Characters up to 256 store 12 bytes, one per 8-pixel row; others store 24, two
                // per 12-pixel row, as glyphWidth draws them.
                glyphSize = (byte) (ch <= 256 ? 12 : 24);
                byte[] data = new byte[glyphSize];
                input.read(data);
                this.glyphs.put(new Character(ch), data);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try { stream.close(); } catch (Exception e) { }
        }
    }

    private static int glyphWidth(char ch) {
        if (ch <= 256) {
            return 8;
        }
        return 12;
    }

    public static int textWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            // Each character counts its glyph width plus one, so "AB" measures 2 * (8 + 1) = 18.
            width += BitmapFont.glyphWidth(text.charAt(i)) + 1;
        }
        return width;
    }

    private static int spacingWidth(char ch) {
        if (ch <= 256) {
            return 6;
        }
        return 12;
    }

    // Glyph bitmaps are stored row by row, most significant bit first;
    // every row starts on a fresh byte.
    private void drawGlyph(Graphics graphics, char ch, int x, int y) {
        byte[] bitmap = (byte[])this.glyphs.get(new Character(ch));
        if (bitmap == null) {
            // Anchor 20 is TOP | LEFT, matching the corner where bitmaps are plotted.
            graphics.drawChar(ch, x, y, 20);
            return;
        }
        int col = 0;
        int row = 0;
        int width = BitmapFont.glyphWidth(ch);
        int byteIndex = 0;
        int bitIndex = 0;
        byte b = bitmap[0];
        while (byteIndex < bitmap.length) {
            // Bit 7 is the leftmost pixel. For a 12-wide row, bits 8 to 11 use bitIndex % 8 =
            // 0..3, the top four bits of the row's second byte.
            if ((b & 1 << 7 - bitIndex % 8) != 0) {
                graphics.drawLine(x + col, y + row, x + col, y + row);
            }
            ++col;
            if (++bitIndex == width) {
                col = 0;
                ++row;
                bitIndex = 0;
                ++byteIndex;
                if (byteIndex < bitmap.length) {
                    b = bitmap[byteIndex];
                    continue;
                }
                break;
            }
            // An 8-wide row already ended at the width check above, so this only moves a 12-wide
            // row on to its second byte.
            if (bitIndex != 8) continue;
            ++byteIndex;
            if (byteIndex >= bitmap.length) break;
            b = bitmap[byteIndex];
        }
    }

    public final void drawText(Graphics graphics, String text, int x, int y) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            this.drawGlyph(graphics, ch, x, y);
            // Advances by spacingWidth + 1, so Latin letters start 7 pixels apart, though
            // textWidth counts 9 for each.
            x += BitmapFont.spacingWidth(ch) + 1;
        }
    }

    public final void drawWrappedText(Graphics graphics, String text, int x, int y, int width) {
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            // x moves before drawing, so the first glyph lands one step right of the given x. A
            // glyph whose x passes 230 wraps to x 10, 18 pixels lower.
            if ((x += BitmapFont.spacingWidth(ch) + 1) > 230) {
                x = 10;
                y += 18;
            }
            this.drawGlyph(graphics, ch, x, y);
        }
    }
}

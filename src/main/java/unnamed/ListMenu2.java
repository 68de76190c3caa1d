/*
 * Keeps a cursor over the given action codes and draws them in a box stacked up from the bottom of
 * the screen, with the cursor row highlighted. It moves or confirms that cursor from key codes.
 * setActive reopens the menu on its first entry, and the caller reads isActive to see when a key
 * has closed it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up action menu over the left soft key. Each entry is an action code, an index into
 * labels; handleKey returns the chosen position in codes, or -1.
 */
public final class ListMenu2 {
    private static String[] labels = new String[]{"删除", "全部删除", "访问链接", "查看", "报名"};
    private byte[] codes;
    private int cursor;
    private boolean active;

    public ListMenu2(byte[] codes) {
        this.codes = codes;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
        this.cursor = 0;
    }

    public final void paint(Graphics graphics) {
        // Each row is 22 px, plus 6 px of padding, and the box always ends at y 298: three codes
        // give height 72 and a top at 226.
        int height = this.codes.length * 22 + 6;
        int y = 298 - height;
        Draw.drawBox(graphics, 2, y, 96, height, false);
        for (int i = 0; i < this.codes.length; ++i) {
            if (i == this.cursor) {
                graphics.setColor(0xEDCAAA);
                graphics.fillRect(5, y + 3 + i * 22, 90, 22);
            }
            graphics.setColor(0);
            BitmapFont.getInstance().drawText(graphics, labels[this.codes[i]], 12, y + 8 + i * 22);
        }
    }

    public final int handleKey(int key) {
        switch (key) {
            // Up and down stop at the first and last entry; the cursor does not wrap.
            case -1: {
                if (this.cursor > 0) {
                    --this.cursor;
                }
                break;
            }
            case -2: {
                if (this.cursor < this.codes.length - 1) {
                    ++this.cursor;
                }
                break;
            }
            case -6:
            case -5: {
                this.active = false;
                return this.cursor;
            }
            // The right soft key only closes the menu: it returns -1, the same as an ignored key,
            // so the caller sees the close through isActive.
            case -7: {
                this.active = false;
            }
        }
        return -1;
    }
}

/*
 * Draws and drives a drop-down list. Collapsed, it shows the chosen item in a boxed header with an
 * arrow button; expanded, it adds a scrolling list below. expand opens it and resets the opening
 * animation, and each draw while expanded counts a frame. After three frames the full list is
 * painted and handleKey starts accepting keys. Confirming copies the cursor into selectedIndex and
 * cancelling keeps the old choice; both collapse the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu {
    /**
     * Rows shown at once; topIndex keeps the cursor inside this window.
     */
    private int visibleCount = 4;
    /**
     * Counts expanded draws since expand; handleKey ignores keys until this passes 3.
     */
    private int animFrames;
    public byte selectedIndex;
    private byte cursor;
    private byte topIndex;
    private int itemCount;
    public boolean expanded;
    private int posX;
    private int posY;
    private String[] items;
    private int headerHeight = 26;
    private int menuWidth = 98;

    public ListMenu(String[] items) {
        this.setItems(items);
    }

    public final void setItems(String[] items) {
        this.items = items;
        this.itemCount = this.items.length;
        this.selectedIndex = 0;
        this.topIndex = 0;
        this.cursor = 0;
        this.animFrames = 0;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void draw(Graphics graphics, boolean isActive) {
        if (this.expanded) {
            ++this.animFrames;
            this.drawCollapsed(graphics, true);
            // posY is moved in place while drawing the list, so the caller must call setPosition
            // before each draw, or the next frame starts lower.
            this.posY += this.headerHeight + 1;
            int count = this.itemCount < this.visibleCount ? this.itemCount : this.visibleCount;
            if (this.animFrames > 3) {
                int bgHeight = count * 18 + 2;
                Draw.drawBox(graphics, this.posX, this.posY, this.menuWidth, bgHeight, false);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(this.posX + 2, this.posY + 2, this.menuWidth - 4 - 4, bgHeight - 4);
                this.posY += 3;
                for (int i = this.topIndex; i < this.itemCount && i < this.topIndex + this.visibleCount; ++i) {
                    if (i == this.cursor) {
                        graphics.setColor(0xEDCAAA);
                        graphics.fillRect(this.posX + 2, this.posY - 1, this.menuWidth - 4, 16);
                        graphics.setColor(0xFFFFFF);
                        int textWidth = BitmapFont.textWidth(this.items[i]);
                        BitmapFont.getInstance().drawText(graphics, this.items[i], this.posX + (this.menuWidth - textWidth >> 1), this.posY + 2);
                    } else {
                        graphics.setColor(0);
                        int textWidth = BitmapFont.textWidth(this.items[i]);
                        BitmapFont.getInstance().drawText(graphics, this.items[i], this.posX + (this.menuWidth - textWidth >> 1), this.posY + 2);
                    }
                    this.posY += 18;
                }
                int barX = this.posX + this.menuWidth - 4;
                // After the loop, posY sits at list top + 3 + count * 18. Subtracting bgHeight
                // (count * 18 + 2) puts the bar one pixel below the list top.
                int barY = this.posY - bgHeight;
                int barHeight = bgHeight - 2;
                int barWidth = 2;
                if (this.itemCount > this.visibleCount) {
                    graphics.setColor(0xCCCCCC);
                    graphics.fillRect(barX, barY, barWidth, barHeight);
                    graphics.setColor(0x999999);
                    // The thumb slides over barHeight - 15 pixels. With 6 items the bar is 72
                    // high, so cursor 3 puts the thumb at 3 * 57 / 6 = 28, and the last item pins
                    // it to 57 rather than 47.
                    int thumbY = this.cursor * (barHeight - 15) / this.itemCount;
                    if (this.cursor == this.itemCount - 1) {
                        thumbY = barHeight - 15;
                    }
                    graphics.fillRect(barX - 1, thumbY + barY, barWidth + 2, 15);
                }
            } else {
                // Opening animation: the box grows by (count / 3) rows each frame, so four items
                // give 18, 36, then 54 pixels over frames 1 to 3; fewer than three items give no
                // height.
                int bgHeight = this.animFrames * (count / 3) * 18;
                Draw.drawBox(graphics, this.posX, this.posY, this.menuWidth, bgHeight, false);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(this.posX + 2, this.posY + 2, this.menuWidth - 4 - 4, bgHeight - 4);
            }
        } else {
            this.drawCollapsed(graphics, isActive);
        }
    }

    private void drawCollapsed(Graphics graphics, boolean isActive) {
        Draw.drawBox(graphics, this.posX + 2, this.posY + 2, this.menuWidth - 4, this.headerHeight - 4, isActive);
        graphics.setColor(0);
        BitmapFont.getInstance().drawText(graphics, this.items[this.selectedIndex], this.posX + 6, this.posY + 7);
        Draw.drawBox(graphics, this.posX + this.menuWidth + 2, this.posY + 2, this.headerHeight - 4, this.headerHeight - 4, false);
        Draw.drawDownArrow(graphics, this.posX + this.menuWidth + 12, 8, this.posY + 5);
    }

    public final int handleKey(int key) {
        if (this.animFrames > 3) {
            switch (key) {
                case -3: 
                case -1: {
                    if (this.cursor > 0) {
                        --this.cursor;
                    }
                    // Scrolls up only when the cursor moves above the first visible row.
                    if (this.topIndex <= this.cursor) break;
                    --this.topIndex;
                    break;
                }
                case -4: 
                case -2: {
                    if (this.cursor < this.itemCount - 1) {
                        ++this.cursor;
                    }
                    // Scrolls down once the cursor passes the last visible row, topIndex +
                    // visibleCount - 1.
                    if (this.topIndex + this.visibleCount - 1 >= this.cursor) break;
                    ++this.topIndex;
                    break;
                }
                case -6: 
                case -5: {
                    this.expanded = false;
                    this.animFrames = -1;
                    this.selectedIndex = this.cursor;
                    break;
                }
                // Cancel closes without copying the cursor, so the earlier selection stays.
                case -7: {
                    this.expanded = false;
                    this.animFrames = -1;
                }
            }
        }
        // Returns the selection even when keys were ignored, so callers can read it on every call.
        return this.selectedIndex;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void expand(boolean animate) {
        this.expanded = true;
        this.animFrames = 0;
        this.cursor = this.selectedIndex;
        // Puts the selection at the top when a full window fits after it; otherwise shows the last
        // window. With 6 items, selection 1 gives top 1 and selection 4 gives top 2.
        if (this.selectedIndex + this.visibleCount < this.itemCount) {
            this.topIndex = this.selectedIndex;
        } else if (this.itemCount > this.visibleCount) {
            this.topIndex = (byte)(this.itemCount - this.visibleCount);
        } else {
            this.topIndex = 0;
        }
    }

    public final byte getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(byte index) {
        // The index must lie within items, since the collapsed header draws items[selectedIndex].
        this.selectedIndex = index;
        this.cursor = index;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a scrolling list of MailItem rows inside bounds (x, y and width at indices 0 to 2) and
 * moves a selection through it. Only visibleCount rows starting at scrollOffset are shown, and the
 * selected row is boxed differently. paint calls paintItem for each visible row and then a bobbing
 * scroll arrow. moveUp shifts the selection and scrolls the window with it. items, bounds,
 * totalCount and visibleCount must be set before paint, and release drops the rows and both
 * images.
 */
public final class MailList
{
  public int totalCount;

  public int selectedIndex;

  public int scrollOffset;

  public MailItem[] items;

  public int visibleCount;

  public int[] bounds;

  public int itemHeight = 70;

  private Image readImage;

  private Image unreadImage;

  public int tick;

  public MailList()
  {
    if (this.readImage == null)
      this.readImage = GameUtils.loadImage("/item/mail1.png");
    if (this.unreadImage == null)
      this.unreadImage = GameUtils.loadImage("/item/mail0.png");
  }

  public final void release()
  {
    if (this.items != null)
    {
      for (int i = 0; i < this.items.length; i++)
        this.items[i] = null;
      this.items = null;
    }
    this.readImage = null;
    this.unreadImage = null;
  }

  public final MailItem getSelectedItem()
  {
    // items must be set and selectedIndex must be inside it.
    return this.items[this.selectedIndex];
  }

  public final void paint(Graphics graphics, int paramInt)
  {
    if (this.totalCount == 0)
      return;
    int textX = this.bounds[0] + 45;
    int y = this.bounds[1] + 8;
    for (int m = 0; m < this.visibleCount; m++)
    {
      int index;
      // Row m shows item m + scrollOffset, so visibleCount + scrollOffset must not exceed
      // items.length.
      if ((index = m + this.scrollOffset) == this.selectedIndex)
        paintItem(this.items[index], textX, y, graphics, true, index);
      else
        paintItem(this.items[index], textX, y, graphics, false, index);
      // Each row takes itemHeight plus a 6 pixel gap, so with the default 70 the rows start 76
      // pixels apart.
      y += this.itemHeight + 6;
    }
    // The clip is reset to the full 240x320 area so the arrow can draw outside the last row's
    // clip.
    graphics.setClip(0, 0, 240, 320);
    int offset = 3;
    // tick counts 0 to 8 and then wraps, so the arrow is shifted 3 pixels for ticks 0 to 3 and not
    // at all for ticks 4 to 8.
    if (this.tick > 3)
      offset = 0;
    // Only one arrow is drawn: down while rows remain below the window, otherwise up if the window
    // is scrolled.
    if (this.visibleCount + this.scrollOffset < this.totalCount)
      Draw.drawDownArrow(graphics, 120, 6, y - 2 + offset);
    else if (this.scrollOffset > 0)
      Draw.drawUpArrow(graphics, 120, 6, 5 + this.bounds[1] + offset);
    if (this.tick >= 8)
      this.tick = 0;
    else
      this.tick += 1;
  }

  public void paintItem(MailItem item, int textX, int y, Graphics graphics, boolean selected, int index)
  {
    if (item == null)
      return;
    graphics.setClip(this.bounds[0], y, this.bounds[2], this.itemHeight);
    Draw.drawBox(graphics, this.bounds[0], y, this.bounds[2], this.itemHeight, selected);
    // The contents are clipped 4 pixels narrower than the box so they stay off its right edge.
    graphics.setClip(this.bounds[0], y, this.bounds[2] - 4, this.itemHeight);
    if (item.read)
      graphics.drawImage(this.readImage, this.bounds[0] + 5, y + 5, 0);
    else
      graphics.drawImage(this.unreadImage, this.bounds[0] + 5, y + 5, 0);
    graphics.setColor(0);
    // The counter is 1-based, so index 0 of 5 items reads "1/5".
    String counter = index + 1 + "/" + this.totalCount;
    BitmapFont.getInstance().drawText(graphics, counter, this.bounds[0] + 5, y + 30);
    // Drawing the counter a second time one pixel to the right makes it look bold.
    BitmapFont.getInstance().drawText(graphics, counter, this.bounds[0] + 5 + 1, y + 30);
    graphics.setColor(0);
    graphics.drawString(item.title, textX, y, 0);
    y += 20;
    graphics.drawString(item.content, textX, y, 0);
    y += 20;
    // 16711680 is 0xFF0000, so the note is drawn in red.
    graphics.setColor(16711680);
    // Anchor 24 is Graphics.RIGHT plus Graphics.TOP, so the note's right edge sits at x 210.
    graphics.drawString(item.note, 210, y, 24);
  }

  public void moveUp()
  {
    if (this.totalCount == 0)
      return;
    if (this.selectedIndex > 0)
    {
      this.selectedIndex -= 1;
      // When the selection moves above the window, the window scrolls up one row to keep it
      // visible.
      if (this.selectedIndex < this.scrollOffset)
        this.scrollOffset -= 1;
    }
  }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling list of mail rows. selectedIndex counts over all items, scrollOffset is the first row
 * shown, and visibleCount rows are painted from there.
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
    return this.items[this.selectedIndex];
  }

  /**
   * bounds holds x, y and width at indices 0 to 2. Rows step itemHeight + 6, so with the default
   * 70 they start at bounds[1]+8, +84, +160, and text starts 45 px right of the frame.
   */
  public final void paint(Graphics paramGraphics, int paramInt)
  {
    if (this.totalCount == 0)
      return;
    int j = this.bounds[0] + 45;
    int k = this.bounds[1] + 8;
    for (int m = 0; m < this.visibleCount; m++)
    {
      int n;
      // Needs scrollOffset + visibleCount <= items.length, or this indexes past the array.
      if ((n = m + this.scrollOffset) == this.selectedIndex)
        paintItem(this.items[n], j, k, paramGraphics, true, n);
      else
        paintItem(this.items[n], j, k, paramGraphics, false, n);
      k += this.itemHeight + 6;
    }
    paramGraphics.setClip(0, 0, 240, 320);
    // tick runs 0 to 8 once per paint. The arrow sits 3 px lower for ticks 0 to 3, so it bobs.
    int i = 3;
    if (this.tick > 3)
      i = 0;
    // Only one arrow is drawn; the down arrow wins when rows are hidden both above and below.
    if (this.visibleCount + this.scrollOffset < this.totalCount)
      Draw.drawDownArrow(paramGraphics, 120, 6, k - 2 + i);
    else if (this.scrollOffset > 0)
      Draw.drawUpArrow(paramGraphics, 120, 6, 5 + this.bounds[1] + i);
    if (this.tick >= 8)
      this.tick = 0;
    else
      this.tick += 1;
  }

  public void paintItem(MailItem paramMailItem, int paramInt1, int paramInt2, Graphics paramGraphics, boolean paramBoolean, int paramInt3)
  {
    if (paramMailItem == null)
      return;
    paramGraphics.setClip(this.bounds[0], paramInt2, this.bounds[2], this.itemHeight);
    Draw.drawBox(paramGraphics, this.bounds[0], paramInt2, this.bounds[2], this.itemHeight, paramBoolean);
    paramGraphics.setClip(this.bounds[0], paramInt2, this.bounds[2] - 4, this.itemHeight);
    if (paramMailItem.read)
      paramGraphics.drawImage(this.readImage, this.bounds[0] + 5, paramInt2 + 5, 0);
    else
      paramGraphics.drawImage(this.unreadImage, this.bounds[0] + 5, paramInt2 + 5, 0);
    paramGraphics.setColor(0);
    String str = paramInt3 + 1 + "/" + this.totalCount;
    BitmapFont.getInstance().drawText(paramGraphics, str, this.bounds[0] + 5, paramInt2 + 30);
    // Drawing the counter a second time one pixel to the right thickens it.
    BitmapFont.getInstance().drawText(paramGraphics, str, this.bounds[0] + 5 + 1, paramInt2 + 30);
    paramGraphics.setColor(0);
    paramGraphics.drawString(paramMailItem.title, paramInt1, paramInt2, 0);
    paramInt2 += 20;
    paramGraphics.drawString(paramMailItem.content, paramInt1, paramInt2, 0);
    paramInt2 += 20;
    paramGraphics.setColor(16711680);
    // Anchor 24 is TOP|RIGHT, so the stamp ends at x 210.
    paramGraphics.drawString(paramMailItem.note, 210, paramInt2, 24);
  }

  public void moveUp()
  {
    if (this.totalCount == 0)
      return;
    if (this.selectedIndex > 0)
    {
      this.selectedIndex -= 1;
      if (this.selectedIndex < this.scrollOffset)
        this.scrollOffset -= 1;
    }
  }
}

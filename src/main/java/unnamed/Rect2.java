package unnamed;

public final class Rect2
{
  public int x;
  public int y;
  public int width;
  public int height;

  public Rect2()
  {
  }

  public Rect2(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.x = paramInt1;
    this.y = paramInt2;
    this.width = paramInt3;
    this.height = paramInt4;
  }

  /**
   * Edges count as inside on both sides: width 10 at x 0 accepts x from 0 through 10.
   */
  public final boolean contains(int paramInt1, int paramInt2)
  {
    if ((paramInt1 >= this.x) && (paramInt1 <= this.x + this.width) && (paramInt2 >= this.y) && (paramInt2 <= this.y + this.height))
      return true;
    return false;
  }

  /**
   * Only the other rect's top-left corner is tested, so one that overhangs the right or bottom
   * edge still passes.
   */
  public final boolean containsRect(Rect2 paramRect2)
  {
    if ((paramRect2.x >= this.x) && (paramRect2.x <= this.x + this.width) && (paramRect2.y >= this.y) && (paramRect2.y <= this.y + this.height))
      return true;
    return false;
  }

  public final int getX()
  {
    return this.x;
  }

  public final void setX(int paramInt)
  {
    this.x = paramInt;
  }

  public final void setY(int paramInt)
  {
    this.y = paramInt;
  }
}

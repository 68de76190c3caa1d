/*
 * Mutable rectangle with hit tests. Both tests include the far edges, so x 10 with width 20
 * accepts px 10 through 30. containsRect checks only the other rectangle's top-left corner, not
 * its size.
 */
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

  public Rect2(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public final boolean contains(int px, int py)
  {
    if ((px >= this.x) && (px <= this.x + this.width) && (py >= this.y) && (py <= this.y + this.height))
      return true;
    return false;
  }

  public final boolean containsRect(Rect2 other)
  {
    if ((other.x >= this.x) && (other.x <= this.x + this.width) && (other.y >= this.y) && (other.y <= this.y + this.height))
      return true;
    return false;
  }

  public final int getX()
  {
    return this.x;
  }

  public final void setX(int x)
  {
    this.x = x;
  }

  public final void setY(int y)
  {
    this.y = y;
  }
}

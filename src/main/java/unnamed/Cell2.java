package unnamed;

/**
 * The body of one shot in flight: its point and size (tested whole against an enemy hit box by
 * AnimationSet) and its sprite.
 */
public final class Cell2
{
  public int id;
  public int type;
  public boolean blocking;
  public boolean claimable;
  public int x;
  public int y;
  public int offsetX;
  public int offsetY;
  public int width;
  public int height;
  public Rect2 bounds;
  public Rect2 solidBounds;
  public SpriteAnimation sprite;
}

package unnamed;

/**
 * Field bag for a grid button; getters return fields unchanged, and setIndex is the only setter.
 */
public final class Button
{
  public int width;

  public boolean visible;

  public int cellWidth;
  public int index;
  public int row;
  public int left;
  public int extra;
  public int column;
  public int height;
  public Cell2 target;
  public int top;
  public int cellHeight;

  public final int getIndex()
  {
    return this.index;
  }

  public final void setIndex(int paramInt)
  {
    this.index = paramInt;
  }

  public final Cell2 getTarget()
  {
    return this.target;
  }

  public final int getColumn()
  {
    return this.column;
  }

  public final int getRow()
  {
    return this.row;
  }

  public final int getTop()
  {
    return this.top;
  }

  public final int getHeight()
  {
    return this.height;
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final int getCellWidth()
  {
    return this.cellWidth;
  }
}

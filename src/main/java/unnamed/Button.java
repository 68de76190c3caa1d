/*
 * Stores a button's screen position, cell size, range, distance, cooldown values, visibility,
 * weapon id and a Cell2 reference in public mutable fields, so any caller can write them directly
 * as well as through setCooldownCount.
 */
package unnamed;

/**
 * Field bag for a grid button; getters return fields unchanged, and setCooldownCount is the only setter.
 */
public final class Button
{
  public int cooldown;

  public boolean visible;

  public int cellWidth;
  public int cooldownCount;
  public int y;
  public int left;
  public int weaponId;
  public int x;
  public int distance;
  /**
   * getShot hands back this same Cell2 reference, so changes a caller makes to it are seen through
   * the button.
   */
  public Cell2 shot;
  public int range;
  public int cellHeight;

  public final int getCooldownCount()
  {
    return this.cooldownCount;
  }

  public final void setCooldownCount(int count)
  {
    this.cooldownCount = count;
  }

  public final Cell2 getShot()
  {
    return this.shot;
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final int getRange()
  {
    return this.range;
  }

  public final int getDistance()
  {
    return this.distance;
  }

  public final int getCooldown()
  {
    return this.cooldown;
  }

  public final int getCellWidth()
  {
    return this.cellWidth;
  }
}

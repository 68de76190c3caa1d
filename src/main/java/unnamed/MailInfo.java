/*
 * Stores one entity's liveness, position, slot, kind, level, weapon id, variant and two
 * SpriteAnimation references in public fields; variant and altSprite are read only through the
 * fields themselves.
 */
package unnamed;

public final class MailInfo
{
  public boolean alive;

  public int x;

  public int kindIndex;

  public SpriteAnimation body;

  public int y;

  public int slot;

  public int level;

  public int weaponId;

  public int kind;

  public int variant;

  public SpriteAnimation altSprite;

  public final int getSlot()
  {
    return this.slot;
  }

  public final boolean isAlive()
  {
    return this.alive;
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final int getKindIndex()
  {
    return this.kindIndex;
  }

  public final SpriteAnimation getBody()
  {
    return this.body;
  }

  public final int getKind()
  {
    return this.kind;
  }

  public final int getLevel()
  {
    return this.level;
  }

  public final int getWeaponId()
  {
    return this.weaponId;
  }
}

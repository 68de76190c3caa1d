package unnamed;

/**
 * The garden fence: hit points and maximum, wall type (1 = rose wall), upgrade level, thorns,
 * bricklayer (the rose wall adds 25 thorn damage once). setHp keeps the points within 0..maxHp.
 */
public final class EnemyCounter
{
  public int hp;
  public int maxHp;
  public byte type;
  public int level;
  public int thornLevel;
  public int thornDamage;
  public boolean bricklayer;

  public final int getHp()
  {
    return this.hp;
  }

  public final void setHp(int hp)
  {
    this.hp = hp < 0 ? 0 : hp > this.maxHp ? this.maxHp : hp;
  }

  public final int getMaxHp()
  {
    return this.maxHp;
  }

  public final void setMaxHp(int maxHp)
  {
    this.maxHp = maxHp;
  }

  public final byte getType()
  {
    return this.type;
  }

  public final void setType(byte type)
  {
    this.type = type;
  }

  public final int getLevel()
  {
    return this.level;
  }

  public final void setLevel(int level)
  {
    this.level = level;
  }

  public final int getThornLevel()
  {
    return this.thornLevel;
  }

  public final void setThornLevel(int thornLevel)
  {
    this.thornLevel = thornLevel;
  }

  public final int getThornDamage()
  {
    return this.thornDamage;
  }

  public final void setThornDamage(int thornDamage)
  {
    this.thornDamage = thornDamage;
  }

  public final boolean isBricklayer()
  {
    return this.bricklayer;
  }

  public final void setBricklayer(boolean bricklayer)
  {
    this.bricklayer = bricklayer;
  }
}

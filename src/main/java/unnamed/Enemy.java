/*
 * Holds the state of one battle enemy as public fields, which other classes read and set either
 * directly or through the accessors. The frame methods move it through moveX and moveY, which keep
 * hitBox in step, and each returns the coordinate it changed. AnimationSet reads hitBox, the hit
 * points and dodge to land shots. It then sets the hit, recoil, knockback, stun and hurt flags and
 * timers, which the frame methods and other enemy code act on. Hit points live in hpNow for one
 * bar and in hpValues for two.
 */
package unnamed;

import java.util.Vector;

/**
 * One battle enemy, boss, helper, clone or thrown object. The frame methods move it one step,
 * keep the hit box in step and return the coordinate to draw at.
 */
public final class Enemy
{
  public int x;
  public int y;
  /**
   * AnimationSet.touches tests a shot's whole body against this box. moveY rebuilds its y from y
   * and halfHeight, but moveX only shifts its x, so the box keeps whatever x gap it was first
   * given.
   */
  public Rect2 hitBox;
  public int halfWidth;
  public int halfHeight;
  public int barTop;
  public int barBottom;
  public int type;
  public int kind;
  public boolean boss;
  /**
   * When set, hpValues replaces hpNow. A shot lowers index 1 while it is above zero and index 0
   * after that, and the enemy is still hittable while index 0 is above zero.
   */
  public boolean twoBars;
  public boolean summoned;
  public SpriteAnimation sprite;
  public int attack;
  public int hpNow;
  public int hpMax;
  public int[] hpValues;
  public int[] hpMaxValues;
  public int speed;
  public int direction;
  public int recoilResist;
  /**
   * This is a percent chance to ignore a shot: AnimationSet.damage returns before any damage when
   * GameUtils.randomAtLeast(0, 99) comes out below it.
   */
  public int dodge;
  public int[] pathX;
  public int rewardBase;
  public int dropBase;
  public int dropChance;
  public int[] dropRange;
  public boolean facingLeft;
  public int stateTicks;
  public boolean dropped;
  public int dropAmount = -1;
  public int reward;
  public boolean done;
  public boolean ready;
  public boolean solo;
  public boolean hit;
  public int hitTimer;
  public boolean recoiling;
  public boolean knockback;
  /**
   * Starts at -1. AnimationSet sets it to 0, together with knockback, when a shot with effect 1
   * lands.
   */
  public int knockbackTimer = -1;
  public boolean stunned;
  /**
   * AnimationSet sets this to 20, together with stunned, when a shot with effect 2 lands.
   */
  public int stunTimer;
  public boolean hurt;
  /**
   * Starts at 100 and is reset to 0, together with hurt, when a shot with effect 3 lands.
   */
  public int hurtTimer = 100;
  public boolean attacking;
  public boolean struckFence;
  public int pauseTicks;
  public boolean angry;
  public boolean fleeing;
  public boolean carrying;
  public boolean firstJumpDone;
  public boolean secondJumpDone;
  public int chargeCounter;
  public boolean shieldBroken;
  /**
   * AnimationSet searches these before testing this enemy itself. A shot that touches a sub-enemy
   * hits that one and ends there.
   */
  public Vector subEnemies;
  public boolean hasSubEnemies;
  public boolean scattered;
  public Cell2 blockCell;

  /** The hit box is set around the new y, so it follows an enemy whose y was set without it. */
  private int moveY(int dy)
  {
    this.y += dy;
    // Example: y 100, halfHeight 15 and dy 4 give y 104 and a box top of 89.
    this.hitBox.y = this.y - this.halfHeight;
    return this.y;
  }

  private int moveX(int dx)
  {
    this.x += dx;
    // The box is only shifted, not rebuilt from x. So after x is changed through setX, the box
    // stays where it was, and later steps keep that gap.
    this.hitBox.x += dx;
    return this.x;
  }

  /** Walks down by speed. */
  public final int runFrame()
  {
    // direction gives the sign of the step: with speed 4, direction 1 adds 4 to y and direction -1
    // takes 4 off.
    return moveY(this.speed * this.direction);
  }

  /** Walks down at half speed while hurt. */
  public final int walkFrame()
  {
    // The shift binds after the addition, so this is (speed * direction + 1) halved, rounding
    // toward minus infinity. Speed 5 with direction 1 gives 3; with direction -1 it gives -2.
    return moveY(this.speed * this.direction + 1 >> 1);
  }

  public final int idleFrame()
  {
    return this.y;
  }

  /** Pushed back up once when a hit set recoiling. */
  public final int recoilFrame()
  {
    // Moves up by 10 - recoilResist, but never by less than 2. It does so on every call while
    // recoiling is set, since nothing here clears the flag. recoilResist 3 moves 7; recoilResist 9
    // moves 2.
    if (this.recoiling)
      return moveY(-(10 - this.recoilResist > 2 ? 10 - this.recoilResist : 2));
    return this.y;
  }

  /** Flees up by speed. */
  public final int fleeFrame()
  {
    // direction is ignored here, so y always falls by speed.
    return moveY(-this.speed);
  }

  /** Flees up at half speed while hurt. */
  public final int slowFleeFrame()
  {
    // Example: speed 5 gives (5 + 1) >> 1 = 3 pixels up.
    return moveY(-(this.speed + 1 >> 1));
  }

  public final int deathFrame()
  {
    return this.y;
  }

  /** Steps right. */
  public final int stepRight()
  {
    return moveX(this.speed);
  }

  /** Steps left. */
  public final int stepLeft()
  {
    return moveX(-this.speed);
  }

  /** Strikes the fence once. */
  public final void strikeFence(EnemyCounter counter)
  {
    // setHp clamps the result into 0..maxHp, so the fence never drops below zero, and a negative
    // attack would heal it only up to maxHp.
    counter.setHp(counter.hp - this.attack);
  }

  public final int getX()
  {
    return this.x;
  }

  public final void setX(int x)
  {
    // Moves x alone; hitBox keeps its old x.
    this.x = x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final void setY(int y)
  {
    // Moves y alone; the next moveY rebuilds hitBox.y from the new value.
    this.y = y;
  }

  public final Rect2 rect()
  {
    return this.hitBox;
  }

  public final void setHitBox(Rect2 hitBox)
  {
    // Stores this Rect2 object itself, which moveX and moveY then change in place.
    this.hitBox = hitBox;
  }

  public final int getHalfWidth()
  {
    return this.halfWidth;
  }

  public final void setHalfWidth(int halfWidth)
  {
    this.halfWidth = halfWidth;
  }

  public final int getHalfHeight()
  {
    return this.halfHeight;
  }

  public final void setHalfHeight(int halfHeight)
  {
    this.halfHeight = halfHeight;
  }

  public final void setBarTop(int barTop)
  {
    this.barTop = barTop;
  }

  public final void setBarBottom(int barBottom)
  {
    this.barBottom = barBottom;
  }

  public final int getType()
  {
    return this.type;
  }

  public final void setType(int type)
  {
    this.type = type;
  }

  public final int getKind()
  {
    return this.kind;
  }

  public final void setKind(int kind)
  {
    this.kind = kind;
  }

  public final boolean isBoss()
  {
    return this.boss;
  }

  public final void setBoss(boolean boss)
  {
    this.boss = boss;
  }

  public final void setTwoBars(boolean twoBars)
  {
    this.twoBars = twoBars;
  }

  public final boolean isSummoned()
  {
    return this.summoned;
  }

  public final SpriteAnimation anim()
  {
    return this.sprite;
  }

  public final void setAnim(SpriteAnimation sprite)
  {
    this.sprite = sprite;
  }

  public final void setAttack(int attack)
  {
    this.attack = attack;
  }

  public final int getHp()
  {
    // Returns the single bar only; a two-bar enemy keeps its points in hpValues.
    return this.hpNow;
  }

  public final void setHp(int hp)
  {
    this.hpNow = hp;
  }

  public final int getMaxHp()
  {
    return this.hpMax;
  }

  public final void setMaxHp(int hpMax)
  {
    this.hpMax = hpMax;
  }

  public final int[] getHpValues()
  {
    return this.hpValues;
  }

  public final void setHpValues(int[] hpValues)
  {
    this.hpValues = hpValues;
  }

  public final void setHpMaxValues(int[] hpMaxValues)
  {
    this.hpMaxValues = hpMaxValues;
  }

  public final void setSpeed(int speed)
  {
    this.speed = speed;
  }

  public final void setDirection(int direction)
  {
    this.direction = direction;
  }

  public final void setRecoilResist(int recoilResist)
  {
    this.recoilResist = recoilResist;
  }

  public final void setDodge(int dodge)
  {
    this.dodge = dodge;
  }

  public final void setPathX(int[] pathX)
  {
    this.pathX = pathX;
  }

  public final void setRewardBase(int rewardBase)
  {
    this.rewardBase = rewardBase;
  }

  public final void setDropBase(int dropBase)
  {
    this.dropBase = dropBase;
  }

  public final void setDropChance(int dropChance)
  {
    this.dropChance = dropChance;
  }

  public final int stateTick()
  {
    return this.stateTicks;
  }

  public final void setStateTick(int stateTicks)
  {
    this.stateTicks = stateTicks;
  }

  public final boolean isDropped()
  {
    return this.dropped;
  }

  public final void setDropped(boolean dropped)
  {
    this.dropped = dropped;
  }

  public final int dropValue()
  {
    return this.dropAmount;
  }

  public final void setDropValue(int dropAmount)
  {
    this.dropAmount = dropAmount;
  }

  public final int rewardValue()
  {
    return this.reward;
  }

  public final void setReward(int reward)
  {
    this.reward = reward;
  }

  public final boolean isDone()
  {
    return this.done;
  }

  public final void setDone(boolean done)
  {
    this.done = done;
  }

  public final void setReady(boolean ready)
  {
    this.ready = ready;
  }

  public final boolean isSolo()
  {
    return this.solo;
  }

  public final boolean isHit()
  {
    return this.hit;
  }

  public final void setHit(boolean hit)
  {
    this.hit = hit;
  }

  public final int hitTimer()
  {
    return this.hitTimer;
  }

  public final void setHitTimer(int hitTimer)
  {
    this.hitTimer = hitTimer;
  }

  public final boolean isRecoiling()
  {
    return this.recoiling;
  }

  public final void setRecoiling(boolean recoiling)
  {
    this.recoiling = recoiling;
  }

  public final boolean isKnockback()
  {
    return this.knockback;
  }

  public final void setKnockback(boolean knockback)
  {
    this.knockback = knockback;
  }

  public final int knockbackTimer()
  {
    return this.knockbackTimer;
  }

  public final void setKnockbackTimer(int knockbackTimer)
  {
    this.knockbackTimer = knockbackTimer;
  }

  public final boolean isStunned()
  {
    return this.stunned;
  }

  public final int stunTimer()
  {
    return this.stunTimer;
  }

  public final void setStunTimer(int stunTimer)
  {
    this.stunTimer = stunTimer;
  }

  public final boolean isHurt()
  {
    return this.hurt;
  }

  public final int hurtTimer()
  {
    return this.hurtTimer;
  }

  public final void setHurtTimer(int hurtTimer)
  {
    this.hurtTimer = hurtTimer;
  }

  public final void setAttacking(boolean attacking)
  {
    this.attacking = attacking;
  }

  public final boolean hasStruckFence()
  {
    return this.struckFence;
  }

  public final void setStruckFence(boolean struckFence)
  {
    this.struckFence = struckFence;
  }

  public final int pauseTimer()
  {
    return this.pauseTicks;
  }

  public final void setPauseTimer(int pauseTicks)
  {
    this.pauseTicks = pauseTicks;
  }

  public final boolean isAngry()
  {
    return this.angry;
  }

  public final void setAngry(boolean angry)
  {
    this.angry = angry;
  }

  public final boolean isFleeing()
  {
    return this.fleeing;
  }

  public final void setFleeing(boolean fleeing)
  {
    this.fleeing = fleeing;
  }

  public final boolean isCarrying()
  {
    return this.carrying;
  }

  public final void setCarrying(boolean carrying)
  {
    this.carrying = carrying;
  }

  public final boolean isFirstJumpDone()
  {
    return this.firstJumpDone;
  }

  public final void setFirstJumpDone(boolean firstJumpDone)
  {
    this.firstJumpDone = firstJumpDone;
  }

  public final boolean isSecondJumpDone()
  {
    return this.secondJumpDone;
  }

  public final void setSecondJumpDone(boolean secondJumpDone)
  {
    this.secondJumpDone = secondJumpDone;
  }

  public final int chargeCounter()
  {
    return this.chargeCounter;
  }

  public final void setChargeCounter(int chargeCounter)
  {
    this.chargeCounter = chargeCounter;
  }

  public final Vector children()
  {
    // This is the same Vector that AnimationSet searches for hits before testing this enemy.
    return this.subEnemies;
  }

  public final void setChildren(Vector subEnemies)
  {
    this.subEnemies = subEnemies;
  }

  public final boolean isSpawnedChildren()
  {
    return this.hasSubEnemies;
  }

  public final void setChildrenSpawned(boolean hasSubEnemies)
  {
    this.hasSubEnemies = hasSubEnemies;
  }

  public final boolean isScattered()
  {
    return this.scattered;
  }

  public final void setScattered(boolean scattered)
  {
    this.scattered = scattered;
  }
}

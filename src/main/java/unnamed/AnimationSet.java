package unnamed;

import java.util.Vector;

/**
 * The per-frame weapon tick of one launcher (group): counts each launcher's cooldown and fires,
 * flies the shots up to their range, and deals a hit to the first enemy a shot touches.
 * index is the launcher that fires next; owner is the hero (null for a mercenary).
 */
public final class AnimationSet {

	/** Pixels a shot flies per frame: its body's height, so the bodies tested cover its path. */
	private static final int SPEED = 12;

	public int index;
	public GameScreen owner;
	public Menu group;

	public AnimationSet(Menu group) {
		this.group = group;
	}

	public final void update(GameScreen owner, boolean fire) {
		Vector list = this.group.list;
		this.group.active = false;
		for (int i = 0; i < list.size(); ++i) {
			Button b = (Button) list.elementAt(i);
			if (b.visible) {
				b.shot.y -= SPEED;
				b.distance += SPEED;
			} else if (fire && i == this.index && ++b.cooldownCount >= b.cooldown) {
				b.cooldownCount = 0;
				b.distance = 0;
				b.shot.x = b.x;
				b.shot.y = b.y;
				b.visible = true;
				this.index = (i + 1) % list.size();
			}
			// The shot's body is tested where it is, from the frame it is fired on.
			if (b.visible) {
				if (hitEnemy(b) || b.distance >= b.range) {
					b.visible = false;
				} else {
					this.group.active = true;
				}
			}
		}
	}

	private boolean hitEnemy(Button b) {
		StageRenderer field = this.group.context.getSceneHandler().tollStage.player.getBattleField();
		if (hitIn(field.enemies, b) || hitIn(field.projectiles, b)) {
			return true;
		}
		return false;
	}

	private boolean hitIn(Vector enemies, Button b) {
		if (enemies == null) {
			return false;
		}
		for (int i = 0; i < enemies.size(); ++i) {
			Enemy e = (Enemy) enemies.elementAt(i);
			if (e.subEnemies != null && hitIn(e.subEnemies, b)) {
				return true;
			}
			if ((e.twoBars ? e.hpValues[0] : e.hpNow) > 0 && touches(b.shot, e.hitBox)) {
				damage(e, b.weaponId);
				return true;
			}
		}
		return false;
	}

	/** The shot's whole body overlaps the hit box (edges count, as in Rect2.contains). */
	private static boolean touches(Cell2 c, Rect2 r) {
		return c.x + c.offsetX <= r.x + r.width && r.x <= c.x + c.offsetX + c.width
				&& c.y + c.offsetY <= r.y + r.height && r.y <= c.y + c.offsetY + c.height;
	}

	/**
	 * Lowers the hit points (second bar first) and sets the flags the enemy code plays. The hero's
	 * shots add the damage of the hero upgrade (stats.width, +10 a level; stats.height counts the
	 * levels, as the fence and thorn upgrades keep a level beside their amount).
	 */
	private void damage(Enemy e, int id) {
		if (GameUtils.randomAtLeast(0, 99) < e.dodge) {
			return;
		}
		int power = Menu.DAMAGE[id] + (this.owner != null ? this.owner.stats.width : 0);
		if (e.twoBars) {
			if (e.hpValues[1] > 0) {
				e.hpValues = new int[] { e.hpValues[0], e.hpValues[1] - power };
			} else {
				e.hpValues = new int[] { e.hpValues[0] - power, 0 };
			}
		} else {
			e.hpNow -= power;
		}
		e.hit = true;
		e.hitTimer = 0;
		e.recoiling = true;
		switch (Menu.EFFECT[id]) {
		case 1:
			e.knockback = true;
			e.knockbackTimer = 0;
			break;
		case 2:
			e.stunned = true;
			e.stunTimer = 20;
			break;
		case 3:
			e.hurt = true;
			e.hurtTimer = 0;
			break;
		}
	}
}

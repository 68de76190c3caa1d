package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The weapon launcher of the hero and of each mercenary. list holds its launchers (Button: x, y,
 * weaponId, range, cooldown, cooldownCount, distance flown, the shot's body in shot, visible
 * while the shot flies). The shots
 * are moved and their hits dealt by the AnimationSet animations; active tells a shot is flying.
 */
public final class Menu {

	/** Per weapon id: damage, range (px), cooldown (frames), effect (1 knockback, 2 stun, 3 hurt). */
	static final int[] DAMAGE = { 60, 120, 90, 120, 150, 180, 240, 300, 360, 450, 540, 750 };
	static final int[] RANGE = { 160, 200, 180, 190, 200, 180, 220, 220, 240, 240, 260, 280 };
	static final int[] COOLDOWN = { 4, 2, 4, 5, 5, 6, 5, 5, 6, 6, 6, 8 };
	static final int[] EFFECT = { 0, 0, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1 };

	GameController context;
	public AnimationSet animations;
	public boolean armed;
	public boolean active;
	public Vector list;

	public Menu(GameController context) {
		this.context = context;
		this.list = new Vector();
		this.animations = new AnimationSet(this);
	}

	/** Adds a launcher for the weapon at (x, y) with that weapon's range and cooldown. */
	public final void add(int id, int x, int y) {
		Button b = new Button();
		b.weaponId = id;
		b.range = RANGE[id];
		b.cooldown = COOLDOWN[id];
		b.x = x;
		b.y = y;
		b.shot = new Cell2();
		b.shot.type = 8;
		b.shot.width = 6;
		b.shot.height = 12;
		b.shot.offsetX = -3;
		b.shot.offsetY = -6;
		b.shot.sprite = new SpriteAnimation("/arm", "shot");
		this.list.addElement(b);
	}

	/** Each frame: (re)arms the weapon when armed was cleared, and follows the owner to (x, y). */
	public final void place(int id, int x, int y) {
		if (!this.armed) {
			this.list.removeAllElements();
			this.active = false;
			add(id, x, y);
			this.armed = true;
		}
		for (int i = 0; i < this.list.size(); ++i) {
			Button b = (Button) this.list.elementAt(i);
			b.x = x;
			b.y = y;
		}
	}

	/** Draws the shots in flight; a mercenary's launcher (no owner) is stepped here first. */
	public final void draw(Graphics g) {
		if (this.animations.owner == null) {
			this.animations.update(null, true);
		}
		for (int i = 0; i < this.list.size(); ++i) {
			Button b = (Button) this.list.elementAt(i);
			if (b.visible) {
				b.shot.sprite.draw(g, b.weaponId, b.shot.x, b.shot.y);
			}
		}
	}

	public final void reset() {
		this.list.removeAllElements();
		this.armed = false;
		this.active = false;
	}
}

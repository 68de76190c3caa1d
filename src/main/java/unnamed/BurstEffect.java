package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-shot effect played from the "/effect/burst" pack at a point: action row = type (2 impact
 * at the fence, 7 thorn hit, 8 garden sparkle ...), or 9 + variant for the garden tool bursts.
 * A negative delay holds it back that many frames. finished is set once the action has played.
 */
public final class BurstEffect {

	public boolean finished;
	private SpriteAnimation sprite;
	private int action;
	private int x, y;
	private int delay;

	public BurstEffect(int type, int x, int y) {
		this(type, x, y, 0);
	}

	public BurstEffect(int type, byte variant, int x, int y) {
		this(9 + variant, x, y, 0);
	}

	public BurstEffect(int type, int x, int y, int delay) {
		this.sprite = new SpriteAnimation("/effect", "burst");
		this.action = type;
		this.x = x;
		this.y = y;
		this.delay = delay;
	}

	public final void render(Graphics g) {
		if (this.delay < 0) {
			++this.delay;
			return;
		}
		this.sprite.playOnce(g, this.action, this.x, this.y);
		this.finished = this.sprite.finished;
	}

	public final void stop() {
		this.sprite = null;
	}
}

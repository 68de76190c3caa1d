package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Sparkle {

	private int x;

	private int y;

	private int dx;

	private int speed;

	private int color;

	private static Random random = new Random();

	/**
	 * Starts at a random point along the top edge with a small sideways drift.
	 */
	public Sparkle() {
		this.x = (Sparkle.random.nextInt() >>> 1) % 240;
		this.y = -((Sparkle.random.nextInt() >>> 1) % 40);
		this.dx = ((Sparkle.random.nextInt() >>> 1) % 5) - 2;
		this.speed = ((Sparkle.random.nextInt() >>> 1) % 4) + 2;
		this.color = ((Sparkle.random.nextInt() >>> 1) % 2 == 0) ? 0xFFFF80 : 0xFFFFFF;
	}

	/**
	 * Draws one step as a small cross that twinkles, and returns true once it has left the
	 * 240x320 screen.
	 */
	public final boolean drawStep(Graphics g) {
		g.setColor(this.color);
		if ((this.y & 4) == 0) {
			g.drawLine(this.x - 2, this.y, this.x + 2, this.y);
			g.drawLine(this.x, this.y - 2, this.x, this.y + 2);
		} else {
			g.fillRect(this.x, this.y, 1, 1);
		}
		g.setColor(0);
		this.x += this.dx;
		this.y += this.speed;
		return this.y >= 320 || this.x < 0 || this.x >= 240;
	}
}

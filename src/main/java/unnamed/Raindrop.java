package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Raindrop {

	private int x;

	private int y;

	private int speed;

	private int size;

	private int[] pixels = new int[1];

	private static Random random = new Random();

	/**
	 * Each drop uses one of these two colours, both with partial alpha.
	 */
	private static final int[] colors = {0xCCCCCCCC, 0x88FFFFFF};

	public Raindrop() {

		// >>> 1 clears the sign bit so % never yields a negative value. This gives size 32..47, x
		// 0..239 and speed 16..47.
		this.size = ((Raindrop.random.nextInt() >>> 1) % 16) + 32;
		this.x = (Raindrop.random.nextInt() >>> 1) % 240;
		// Starts fully above the top edge.
		this.y = -this.size;
		this.speed = ((Raindrop.random.nextInt() >>> 1) % 32) + 16;
		this.pixels[0] = colors[(random.nextInt() >>> 1) % 2];
	}

	public final boolean render(Graphics g) {

		boolean offScreen = false;
		// Scan length 0 reuses the single pixel for every row, drawing a 1 px wide streak size
		// pixels tall.
		// MicroEmulator throws for rows off the screen, so the streak is clipped to it.
		int top = Math.max(this.y, 0), bottom = Math.min(this.y + this.size, 320);
		if (bottom > top) {
			g.drawRGB(this.pixels, 0, 0, this.x, top, 1, bottom - top, true);
		}

		// Speed grows by 10 each frame, so the drop accelerates.
		this.speed += 10;
		this.y += this.speed;

		// Returns true once y - size reaches 320, after which the caller can drop it.
		if ((this.y - this.size) >= 320) {
			offScreen = true;
		}

		return offScreen;
	}
}

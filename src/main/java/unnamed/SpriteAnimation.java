package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite pack: <dir>/<name>.png is a sheet whose row a holds the frames of action a, one
 * cell of W x H each, and <dir>/<name>.txt gives "W H" on its first line, then the frame count
 * of each action on one line each. Frames are drawn centred on the given point.
 */
public final class SpriteAnimation {

	private static Hashtable cache = new Hashtable();

	private String path;
	private Image sheet;
	private int cellW, cellH;
	private int[] counts;

	private int action = -1;
	private int current;
	private int ticks;
	private boolean playing = true;
	private boolean looping = true;
	public boolean finished;

	public SpriteAnimation(String dir, String name) {
		path = dir.endsWith("/") ? dir + name : dir + "/" + name;
		sheet = (Image) cache.get(path);
		if (sheet == null) {
			sheet = GameUtils.loadImage(path + ".png");
			cache.put(path, sheet);
		}
		try {
			InputStream in = getClass().getResourceAsStream(path + ".txt");
			String text = new String(GameUtils.readStream(in));
			in.close();
			int[] values = readNumbers(text, 0);
			cellW = values[0];
			cellH = values[1];
			counts = new int[values.length - 2];
			System.arraycopy(values, 2, counts, 0, counts.length);
		} catch (Exception e) {
			GameUtils.logMessage("SpriteAnimation", path + ".txt: " + e);
		}
	}

	/** The unsigned whole numbers in text from start on, in order (the pack and map tables). */
	static int[] readNumbers(String text, int start) {
		int[] values = new int[text.length()];
		int n = 0, v = -1;
		for (int i = start; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ' ';
			if (c >= '0' && c <= '9') {
				v = (v < 0 ? 0 : v * 10) + (c - '0');
			} else if (v >= 0) {
				values[n++] = v;
				v = -1;
			}
		}
		int[] numbers = new int[n];
		System.arraycopy(values, 0, numbers, 0, n);
		return numbers;
	}

	public final String getPath() {
		return path;
	}

	/** Draws the current frame of the action and steps on, looping if setLooping(true). */
	public final void draw(Graphics g, int action, int x, int y) {
		select(action);
		drawFrame(g, action, current, x, y);
		step(looping);
	}

	/** As draw, with the looping given by the flag. */
	public final void draw(Graphics g, int action, boolean loop, int x, int y) {
		looping = loop;
		draw(g, action, x, y);
	}

	/** Plays the action once and holds its last frame; finished is then set. */
	public final void playOnce(Graphics g, int action, int x, int y) {
		select(action);
		drawFrame(g, action, current, x, y);
		step(false);
	}

	/** Draws one given frame of an action; the animation does not step. */
	public final void drawFrame(Graphics g, int action, int frame, int x, int y) {
		g.drawRegion(sheet, frame % counts[action] * cellW, action * cellH, cellW, cellH, 0, x, y,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/** Plays action first, then action second, sets finished and starts again. */
	public final void drawSequence(Graphics g, int first, int second, int x, int y) {
		if (action != first && action != second) {
			select(first);
		}
		drawFrame(g, action, current, x, y);
		if (current < counts[action] - 1) {
			current++;
			playing = true;
		} else if (action == first) {
			action = second;
			current = 0;
		} else {
			finished = true;
			playing = false;
			action = first;
			current = 0;
		}
	}

	/** As draw, but shown only every other period of frames. */
	public final void drawBlinking(Graphics g, int action, int x, int y, int period) {
		select(action);
		if (ticks / period % 2 == 0) {
			drawFrame(g, action, current, x, y);
		}
		ticks++;
		step(looping);
	}

	public final int frame() {
		return current;
	}

	/** The number of actions (rows) in the pack. */
	public final int frameCount() {
		return counts.length;
	}

	/** False once the action has reached its last frame. */
	public final boolean isPlaying() {
		return playing;
	}

	public final void reset() {
		current = 0;
		ticks = 0;
		playing = true;
		finished = false;
	}

	public final void setLooping(boolean looping) {
		this.looping = looping;
	}

	public final void release() {
		cache.remove(path);
		sheet = null;
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y,
			int anchor) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void clearCache() {
		cache.clear();
	}

	private void select(int action) {
		if (this.action != action) {
			this.action = action;
			reset();
		}
	}

	private void step(boolean loop) {
		if (current < counts[action] - 1) {
			current++;
			playing = true;
		} else {
			playing = false;
			if (loop) {
				current = 0;
			} else {
				finished = true;
			}
		}
	}
}

package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tiled background read from a text map: the first line is "image tileW tileH cols rows", then
 * rows lines of cols tile indices (cells of the image, left to right, top to bottom).
 */
public final class TileMap {

	private Image tiles;
	private int tileW, tileH, cols, rows;
	private int[] cells;
	private int viewW, viewH;

	public TileMap(String path, int viewW, int viewH, boolean ignored) {
		this.viewW = viewW;
		this.viewH = viewH;
		try {
			InputStream in = getClass().getResourceAsStream(path);
			String text = new String(GameUtils.readStream(in));
			in.close();
			int start = 0;
			while (text.charAt(start) > ' ') {
				start++;
			}
			this.tiles = GameUtils.loadImage(text.substring(0, start));
			int[] values = SpriteAnimation.readNumbers(text, start);
			this.tileW = values[0];
			this.tileH = values[1];
			this.cols = values[2];
			this.rows = values[3];
			this.cells = new int[this.cols * this.rows];
			System.arraycopy(values, 4, this.cells, 0, this.cells.length);
		} catch (Exception e) {
			GameUtils.logMessage("TileMap", path + ": " + e);
		}
	}

	/** Draws the tiles that fall inside the view, with the map's top-left at (x, y). */
	public final void draw(Graphics g, int x, int y) {
		int perRow = this.tiles.getWidth() / this.tileW;
		for (int r = 0; r < this.rows; r++) {
			for (int c = 0; c < this.cols; c++) {
				int dx = x + c * this.tileW;
				int dy = y + r * this.tileH;
				if (dx >= this.viewW || dy >= this.viewH) {
					continue;
				}
				int t = this.cells[r * this.cols + c];
				g.drawRegion(this.tiles, t % perRow * this.tileW, t / perRow * this.tileH, this.tileW, this.tileH, 0,
						dx, dy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final void release() {
		this.tiles = null;
	}
}

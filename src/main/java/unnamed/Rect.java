/*
 * Mutable rectangle; the constructor ignores its SpriteAnimation argument, so x, y, width and
 * height all start at 0.
 */
package unnamed;

public final class Rect {
	public int x, y;
	public int width, height;

	public Rect(SpriteAnimation p) {

	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}
}

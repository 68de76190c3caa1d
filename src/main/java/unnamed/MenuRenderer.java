/*
 * Draws up to three menu items, left, middle and right, each as a background image plus an
 * outlined label looked up by index in GameConfig.menuLabels; -1 leaves a slot empty. drawItems
 * places them along the bottom edge, and drawItemsForKey places them in one of two top rows chosen
 * by a screen id. The right item reuses leftImage and passes the value 2 where the other two pass
 * 0, instead of loading an image of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer {

	private int[] textX = {5, 105, 200};

	/**
	 * Label x for drawItemsForKey: row 0 is used for screens 307 and 401, row 1 for screen 23.
	 */
	private int[][] textColumns = {{13, 105, 195}, {10, 97, 197}};

	/**
	 * Row y for the same two layouts; labels sit 2 px below it in the first layout and 5 px below
	 * it in the second.
	 */
	private int[] rowY = {26, 37};

	public Image leftImage;

	public Image midImage;

	public MenuRenderer() {

		this.leftImage = GameUtils.loadImage("/menu/left.png");
		this.midImage = GameUtils.loadImage("/menu/mid.png");
	}

	/**
	 * Each index must be -1 or valid in GameConfig.menuLabels, or the array access throws; all
	 * labels share y 297 and take their x from textX.
	 */
	public final void drawItems(Graphics g, int left, int mid, int right) {

		if (left != -1) {
			// 36, 33 and 40 have the bit values of Graphics BOTTOM combined with LEFT, HCENTER and
			// RIGHT, matching images placed at x 0, 120 and 240 on y 320.
			SpriteAnimation.drawRegion(g, this.leftImage, 0, 0,
					this.leftImage.getWidth(), this.leftImage.getHeight(), 0,
					0, 320, 36);

			GameUtils.drawOutlinedText(g, GameConfig.menuLabels[left], this.textX[0], 297,
					0xFFFFFF, 0x4F8A4A, Graphics.TOP | Graphics.LEFT, 8);
		}

		if (mid != -1) {
			SpriteAnimation.drawRegion(g, this.midImage, 0, 0, this.midImage.getWidth(),
					this.midImage.getHeight(), 0, 120, 320, 33);

			GameUtils.drawOutlinedText(g, GameConfig.menuLabels[mid], this.textX[1], 297,
					0xFFFFFF, 0x4F8A4A, Graphics.TOP | Graphics.LEFT, 8);
		}

		if (right != -1) {
			SpriteAnimation.drawRegion(g, this.leftImage, 0, 0,
					this.leftImage.getWidth(), this.leftImage.getHeight(), 2,
					240, 320, 40);

			GameUtils.drawOutlinedText(g, GameConfig.menuLabels[right], this.textX[2], 297,
					0xFFFFFF, 0x4F8A4A, Graphics.TOP | Graphics.LEFT, 8);
		}
	}

	/**
	 * Any screen other than 307, 401 or 23 draws nothing. Example: left = 0 on screen 23 draws
	 * leftImage at (0, 37) and its label at (10, 42).
	 */
	public final void drawItemsForKey(Graphics g, int left, int mid, int right, int screen) {

		if (screen == 307 || screen == 401) {
			if (left != -1) {
				SpriteAnimation.drawRegion(g, this.leftImage, 0, 0, this.leftImage.getWidth(),
						this.leftImage.getHeight(), 0, 5, this.rowY[0], 20);

				GameUtils.drawOutlinedText(g, GameConfig.menuLabels[left],
						this.textColumns[0][0], this.rowY[0] + 2, 0xFFFFFF, 0x4F8A4A,
						Graphics.TOP | Graphics.LEFT, 8);
			}

			if (mid != -1) {
				SpriteAnimation.drawRegion(g, this.midImage, 0, 0,
						this.midImage.getWidth(), this.midImage.getHeight(), 0,
						120, this.rowY[0], 17);

				GameUtils.drawOutlinedText(g, GameConfig.menuLabels[mid],
						this.textColumns[0][1], this.rowY[0] + 2, 0xFFFFFF, 0x4F8A4A,
						Graphics.TOP | Graphics.LEFT, 8);
			}

			if (right != -1) {
				// The right image sits at x 235 in this layout but at 240 on screen 23 and in
				// drawItems.
				SpriteAnimation.drawRegion(g, this.leftImage, 0, 0,
						this.leftImage.getWidth(), this.leftImage.getHeight(),
						2, 235, this.rowY[0], 24);

				GameUtils.drawOutlinedText(g, GameConfig.menuLabels[right],
						this.textColumns[0][2], this.rowY[0] + 2, 0xFFFFFF,
						0x4F8A4A, Graphics.TOP | Graphics.LEFT, 8);
			}

		} else if (screen == 23) {

			if (left != -1) {
				SpriteAnimation.drawRegion(g, this.leftImage, 0, 0, this.leftImage.getWidth(),
						this.leftImage.getHeight(), 0, 0, this.rowY[1], 20);

				GameUtils.drawOutlinedText(g, GameConfig.menuLabels[left],
						this.textColumns[1][0], this.rowY[1] + 5, 0xFFFFFF, 0x4F8A4A,
						Graphics.TOP | Graphics.LEFT, 8);
			}

			if (mid != -1) {
				SpriteAnimation.drawRegion(g, this.midImage, 0, 0, this.midImage.getWidth(),
						this.midImage.getHeight(), 0, 120, this.rowY[1], 17);

				GameUtils.drawOutlinedText(g, GameConfig.menuLabels[mid],
						this.textColumns[1][1], this.rowY[1] + 5, 0xFFFFFF, 0x4F8A4A,
						Graphics.TOP | Graphics.LEFT, 8);
			}

			if (right != -1) {
				SpriteAnimation.drawRegion(g, this.leftImage, 0, 0, this.leftImage.getWidth(),
						this.leftImage.getHeight(), 2, 240, this.rowY[1], 24);

				GameUtils.drawOutlinedText(g, GameConfig.menuLabels[right],
						this.textColumns[1][2], this.rowY[1] + 5, 0xFFFFFF, 0x4F8A4A,
						Graphics.TOP | Graphics.LEFT, 8);
			}
		}

		return;
	}
}

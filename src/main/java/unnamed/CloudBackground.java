/*
 * Loads three cloud images and caches each one's width and height, starting every cloud at x 240;
 * the class defines only a constructor, with no drawing or movement.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 云朵背景
 */
public final class CloudBackground {

	private Image cloud1 = GameUtils.loadImage("/cloud/c1.png");

	private int cloud1Width;

	private int cloud1Height;

	private int cloud1X = 240;

	private Image cloud2;

	private int cloud2Width;

	private int cloud2Height;

	private int cloud2X;

	private Image cloud3;

	private int cloud3Width;

	private int cloud3Height;

	private int cloud3X;

	public CloudBackground() {

		// cloud1 comes from its field initializer, which runs before this body, so its size can be
		// read here; the other two images are loaded just below.
		this.cloud1Width = this.cloud1.getWidth();
		this.cloud1Height = this.cloud1.getHeight();

		this.cloud2 = GameUtils.loadImage("/cloud/c2.png");
		this.cloud2X = 240;
		this.cloud2Width = this.cloud2.getWidth();
		this.cloud2Height = this.cloud2.getHeight();

		this.cloud3 = GameUtils.loadImage("/cloud/c3.png");
		this.cloud3X = 240;
		this.cloud3Width = this.cloud3.getWidth();
		this.cloud3Height = this.cloud3.getHeight();
	}
}

package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.velvalia.gardenwar.GWMidlet;

/**
 * The first screen of the large build: the logo and the sound question, answered by the soft keys
 * or taps on their corners. Either answer sets the music flags and hands the display to the game
 * canvas.
 */
public final class SplashScreen extends Canvas {

	private GWMidlet midlet;

	private Image logo;

	public SplashScreen(GWMidlet midlet) {

		this.midlet = midlet;
		setFullScreenMode(true);
		this.logo = GameUtils.loadImage("/logo/logo.png");
		Display.getDisplay(midlet).setCurrent(this);
	}

	protected final void paint(Graphics g) {

		paintSplash(g, this.logo);
	}

	/** The logo and the sound question; SplashScreen2 shows the same. */
	static void paintSplash(Graphics g, Image logo) {

		g.setColor(0x0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(logo, 120, 140, Graphics.HCENTER | Graphics.VCENTER);

		GameUtils.drawOutlinedText(g, "开启声音？", 120, 250, 0xFFFFFF, 0x4F8A4A,
				Graphics.TOP | Graphics.HCENTER, 8);

		g.setColor(0xFFFFFF);
		g.drawString("是", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("否", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
	}

	protected final void keyPressed(int keyCode) {

		if (answer(keyCode)) {
			this.logo = null;
			Display.getDisplay(this.midlet).setCurrent(this.midlet.getGameCanvas());
		}
	}

	/** A tap on a soft-key corner answers as that key, the same way the game canvas takes taps. */
	protected final void pointerPressed(int x, int y) {

		if (ScreenManager.isLeftButtonHit(x, y)) {
			keyPressed(-6);
		} else if (ScreenManager.isRightButtonHit(x, y)) {
			keyPressed(-7);
		}
	}

	/**
	 * Takes the answer to the sound question: yes also sets startMenuMusic, which makes the main menu
	 * start its music on its first update. False for any other key.
	 */
	static boolean answer(int keyCode) {

		if (keyCode == -6 || keyCode == -5) {
			GameController.soundOn = true;
			GameController.musicManager.setEnabled(true);
			GameController.startMenuMusic = true;
		} else if (keyCode == -7) {
			GameController.soundOn = false;
			GameController.musicManager.setEnabled(false);
		} else {
			return false;
		}
		return true;
	}
}

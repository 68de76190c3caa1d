package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene 1 of the small build: the logo and the sound question, shown while the first intro
 * sprite loads. Either answer sets the music flags and opens scene 2 on its intro.
 */
public final class SplashScreen2 extends BaseScreen2 {

	private Image logo;

	public SplashScreen2(GameController controller) {

		super(controller);
	}

	/**
	 * Scene 2 starts on the intro (state 20), which reads controller.introLoader from its first frame,
	 * so the loader for the first intro sprite is started here.
	 */
	public final void init() {

		this.logo = GameUtils.loadImage("/logo/logo.png");
		this.controller.introIndex = 0;
		this.controller.introLoader = new ResourceLoader(null, this.controller.introSprites[0]);
		this.controller.introLoader.start();
	}

	public final void release() {

		this.logo = null;
	}

	public final void paint(Graphics g) {

		SplashScreen.paintSplash(g, this.logo);
	}

	public final void update() {

	}

	public final void onRelease() {

	}

	public final void onKey(int keyCode) {

		if (SplashScreen.answer(keyCode)) {
			this.controller.getGameCanvas().setScene(2);
		}
	}

	public final void onTouch(int x, int y) {

	}

	public final void onKey(int dialogState, int keyCode) {

	}

	public final void switchScreen(int id) {

	}
}

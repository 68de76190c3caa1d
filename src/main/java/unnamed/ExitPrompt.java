package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitPrompt extends BaseScreen2 {

	/**
	 * 0 asks to confirm exiting, 1 shows the loaded image with the more-games text, and 2 warns
	 * that more games leaves the game. Only onKey changes it.
	 */
	byte state;

	private Image image;

	private GameController controller;

	public ExitPrompt(GameController controller) {

		super(controller);

		this.controller = controller;
	}

	public final void init() {

	}

	/**
	 * Every state first clears the full 240x320 screen. Soft key labels are drawn at the bottom
	 * left and bottom right corners.
	 */
	public final void paint(Graphics g) {

		switch (this.state) {

		case 0:
			g.setColor(0x0);
			g.fillRect(0, 0, 240, 320);

			GameUtils.drawOutlinedText(g, "确定要退出吗？", 120, 140, 0xFFFFFF, 0x4F8A4A,
					Graphics.TOP | Graphics.HCENTER, 8);

			g.setColor(0xFFFFFF);
			g.drawString("确定", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("取消", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 1:
			g.setColor(0x0);
			g.fillRect(0, 0, 240, 320);

			g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);

			GameUtils.drawOutlinedText(g, "更多精彩游戏", 120, 110, 0xFFFFFF, 0x4F8A4A,
					Graphics.TOP | Graphics.HCENTER, 8);

			GameUtils.drawOutlinedText(g, "尽在游戏频道", 120, 140, 0xFFFFFF, 0x4F8A4A,
					Graphics.TOP | Graphics.HCENTER, 8);

			GameUtils.drawOutlinedText(g, "wap.gamechannel.example", 120, 170, 0xFFFFFF,
					0x4F8A4A, Graphics.TOP | Graphics.HCENTER, 8);

			g.setColor(0xFFFFFF);
			g.drawString("确认", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("退出", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);

			break;

		case 2:
			g.setColor(0x0);
			g.fillRect(0, 0, 240, 320);

			GameUtils.drawOutlinedText(g, "进入更多游戏会退出游戏", 120, 110, 0xFFFFFF,
					0x4F8A4A, Graphics.TOP | Graphics.HCENTER, 8);

			GameUtils.drawOutlinedText(g, "是否继续？", 120, 140, 0xFFFFFF,
					0x4F8A4A, Graphics.TOP | Graphics.HCENTER, 8);

			g.setColor(0xFFFFFF);
			g.drawString("确认", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);

			break;
		}
	}

	public final void onTouch(int x, int y) {

	}

	public final void onKey(int dialogState, int key) {

	}

	public final void onKey(int keyCode) {

		switch (this.state) {

		case 0:
			switch (keyCode) {

			case -6:
				// The image is loaded only when entering state 1, which is the only state that
				// draws it. release drops it.
				this.image = GameUtils.loadImage("/logo/last.png");
				this.state = 1;
				break;

			// On many handsets -6 and -7 are the left and right soft keys, matching the labels in
			// the corners. Any exception from setScene is swallowed, so the prompt simply stays.
			case -7:
				try {
					this.controller.getGameCanvas().setScene(2);
				} catch (Exception e) {
				}
				break;
			}
			break;

		case 1:
			switch (keyCode) {

			// In state 1 the right key exits the application, and the left key opens the portal
			// link.
			case -7:
				this.controller.getGameCanvas().exitApp();
				break;

			case -6:
				this.controller.getGameCanvas().openLink("http://portal.gamechannel.example/gamecms/go/jpgd",
						true);
				break;
			}
			break;

		case 2:
			switch (keyCode) {

			// Unlike state 0, this returns without catching exceptions.
			case -7:
				this.controller.getGameCanvas().setScene(2);
				break;

			case -6:
				this.controller.getGameCanvas().openLink("http://portal.gamechannel.example/gamecms/go/jpgd",
						true);
				break;
			}
			break;
		}
	}

	public final void switchScreen(int id) {

	}

	public final void update() {

	}

	public final void onRelease() {

	}

	public final void release() {

		this.image = null;
	}
}

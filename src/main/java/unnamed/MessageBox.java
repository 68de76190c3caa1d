/*
 * Shows a wrapped text message in a box. show fills the shared DialogInfo, wraps the text, then
 * sizes and centres the box; paint draws it each frame in the layout chosen by the type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 消息窗口
 */
public final class MessageBox {
	/**
	 * 对话框是否激活绘制状态
	 */
	public boolean active;

	/**
	 * 自动关闭的延时计数器
	 */
	private long elapsed;

	/**
	 * 自动关闭对话框的延时
	 */
	private long timeout;

	private int boxY;

	private int boxHeight;

	private int margin = 22;

	/**
	 * 消息窗口显示的文本行
	 */
	private String[] lines;

	public boolean blocking;

	/**
	 * 对话框参数信息
	 */
	public DialogInfo settings;

	public DialogInfo pending;

	public boolean hasPending;

	public MessageBox() {
		this.active = false;
	}

	public final void show(String s) {
		show(s, 0, null);
	}

	/**
	 * 显示对话框
	 */
	public final void show(String s, int type, Callback c) {
		// settings is made once and reused, so a later show overwrites the previous text, type and
		// callback.
		if (this.settings == null) {
			this.settings = new DialogInfo(this);
		}

		this.settings.callback = c;
		this.settings.text = s;
		this.settings.type = type;
		this.lines = Draw.wrapText(this.settings.text, GameConfig.font, '|', 180);
		// Example: two lines give (2 + 3) * 20 = 100 px and a top of (320 - 100) >> 1 = 110.
		this.boxHeight = (lines.length + 3) * 20;
		this.boxY = (320 - this.boxHeight) >> 1;
		this.elapsed = 0L;
		// show always sets -1, which turns off the auto-close countdown in paint.
		this.timeout = -1l;
		this.active = true;
	}

	/**
	 * 对话框绘制方法
	 */
	public final void paint(Graphics g) {
		// Before the first show, active is false, so settings, still null, is never read.
		if (!this.active) {
			return;
		}

		switch (this.settings.type) {
		case 0:
			Draw.drawBox(g, this.margin, this.boxY, 240 - (this.margin << 1),
					this.boxHeight);
			g.setColor(0x0);
			for (int i = 0; i < this.lines.length; i++) {
				g.drawString(this.lines[i], this.margin + 8, this.boxY + 20
						* (i + 1), 0);
			}

			// elapsed grows once per paint call, so the box closes on the paint where it first
			// exceeds timeout.
			if (this.timeout != -1L) {
				this.elapsed++;
				if (this.elapsed > this.timeout) {
					this.active = false;
				}
			}
			break;

		case 1: {
			Draw.drawBox(g, 20, this.boxY, 200, this.boxHeight);
			g.setColor(0x0);
			int y = this.boxY + 20;
			for (int i = 0; i < this.lines.length; i++) {
				g.drawString(this.lines[i], this.margin + 8, y, 0);
				y += 20;
			}

			g.setColor(0xFF0000);
			g.drawString("是", 30, y, 0);
			g.drawString("否", 190, y, 0);

			// Type 1 resets the button bar on every paint while it is shown.
			AppState.buttonBar.setButtons((byte) 0, (byte) -1, (byte) 7);
			break;
		}

		case 2:
			Draw.drawBox(g, 20, this.boxY, 200, this.boxHeight);
			g.setColor(0x0);
			for (int i = 0; i < this.lines.length; i++) {
				g.drawString(this.lines[i], this.margin + 8, this.boxY + 20
						* (i + 1), 0);
			}
			break;
		}
	}
}

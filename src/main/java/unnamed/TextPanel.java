package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a box width and revealed a few characters per draw. When more lines are shown
 * than the box height holds, the newest lines stay in view. finished is set once all is shown.
 */
public final class TextPanel {

	private String[] lines;
	private int length;
	private int shown;
	private int maxLines;
	public boolean finished;

	public TextPanel(String text, int w, int h) {
		lines = GameUtils.wrapText(text, w);
		for (int i = 0; i < lines.length; i++) {
			length += lines[i].length();
		}
		maxLines = Math.max(1, h / (GameConfig.lineHeight + 2));
	}

	public final void draw(Graphics g, int x, int y, int color) {
		draw(g, x, y, color, -1);
	}

	/** A shadow colour of -1 draws no shadow. */
	public final void draw(Graphics g, int x, int y, int color, int shadow) {
		if (!finished) {
			shown += 2;
			if (shown >= length) {
				finished = true;
			}
		}
		if (finished) {
			shown = length;
		}
		g.setFont(GameConfig.font);
		int rest = shown, count = 0;
		while (count < lines.length && rest > 0) {
			rest -= lines[count++].length();
		}
		rest = shown;
		for (int i = 0; i < count; i++) {
			String line = lines[i].substring(0, Math.min(rest, lines[i].length()));
			rest -= line.length();
			int row = i - Math.max(0, count - maxLines);
			if (row < 0) {
				continue;
			}
			int ly = y + row * (GameConfig.lineHeight + 2);
			if (shadow != -1) {
				g.setColor(shadow);
				g.drawString(line, x + 1, ly + 1, Graphics.LEFT | Graphics.TOP);
			}
			g.setColor(color);
			g.drawString(line, x, ly, Graphics.LEFT | Graphics.TOP);
		}
	}
}

/*
 * Static helpers for a 240×320 MIDP screen. They draw outlined text, wrap text, and draw cells of
 * image and digit strips. They also make random picks from GameConfig.random, load resources, log,
 * and test an Enemy's hit box against stumps and grid cells. Each drawing method narrows the
 * Graphics clip to one cell, places the whole image so the wanted cell falls inside it, then
 * resets the clip to the full screen. wrapText feeds drawCenteredText, and pickUniqueType keeps
 * its earlier picks in static state shared between calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 游戏工具
 */
public final class GameUtils {

	/**
	 * 带描边的文字打印
	 * @param g
	 * @param text
	 * @param x
	 * @param y
	 * @param fontColor
	 * @param borColor
	 * @param anchor
	 * @param isbold
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int fontColor, 
            int borColor, int anchor, int isbold){
		g.setColor(0);
		// Saves the caller's font so it can be restored after drawing in the small bold system
		// font.
		Font font = g.getFont();
		//首先绘制边框
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// Four copies, offset one pixel left, down, right and up in the border colour, form the
		// outline; the copy drawn last in fontColor covers their middle.
		g.setColor(borColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);

		g.setColor(fontColor);
		g.drawString(text, x, y, anchor);

		// The font is restored, but the colour is left at 0 (black), not the caller's earlier
		// colour.
		g.setFont(font);
		g.setColor(0);

	}
	
	/**
	 * 随机取 3~6 之间的值，不与已取过的值重复，取满四个后清空重来
	 * @param start
	 * @param end
	 * @return 取到的值
	 */
    public static int pickUniqueType(int start, int end) {
    	// Returns a value from 3 to 6 that is not yet in usedTypes. nextInt() % 7 ranges over
    	// -6..6, so the inner loop rejects negatives as well as 0..2. Once four values (all of
    	// 3..6) are used, the list is cleared and picking starts over; after 3, 5, 6, 4 the fifth
    	// call clears the list and returns any of 3..6.
    	int result = 0;
        while (!retry) {
        	result = GameConfig.random.nextInt() % 7;
        	
        	while (result < 3) {
        		result = GameConfig.random.nextInt() % 7;
        	}
            if (usedTypes.isEmpty()) {
            	usedTypes.addElement(new Integer(result));
                return result;
            }
            if (usedTypes.size() == 4) {
            	usedTypes.removeAllElements();
            	continue;
            }
                
            for(int i = 0; i < usedTypes.size(); i++) {
            	Integer used = (Integer)usedTypes.elementAt(i);
            	// A match sets the shared retry flag, which is reset below before the next draw,
            	// so the outer loop runs until a fresh value is returned.
            	if (used.intValue() == result) {
                    retry = true;
                }
            }
            
            if (!retry) {
            	usedTypes.addElement(new Integer(result));
                return result;
            }
            retry = false;
            
        }
        return result;
    }
    /**
     * True only while a drawn value duplicates a used one; false between calls.
     */
    private static boolean retry;
    /**
     * Integer values already returned by pickUniqueType in the current round of up to four.
     */
    private static Vector usedTypes = new Vector();

    /**
     * 随机数：最低值
     */
    public static int randomAtLeast(int min, int max) {
    	// Draws nextInt() % (max + 1), which lies in -max..max, until the result is at least min,
    	// giving a value in min..max; min must not exceed max, or the loop never ends.
    	int n;
        for(n = GameConfig.random.nextInt() % (max + 1); n < min;n = GameConfig.random.nextInt() % (max + 1)) { }
        return n;
    }
    
    /**
     * 返回随机的 Id
     * @return
     */
    public static String generateId() {
    	Random ran = new Random();//生成随机数
    	// >>> 1 clears the sign bit, so the digit is 0..9. The id is j, then the current
    	// millisecond count, then that digit; time 1234 and digit 7 give j12347.
    	int x = (ran.nextInt()>>>1) % 10;
    	long time = System.currentTimeMillis();//生成时间戳
    	//拼装uuid
       	return new String("j"+time+x);
       }

    /**
	 * 日志
	 * @param type
	 * @param txt
	 */
	public static void logMessage(String type, String txt) {
		System.out.println("@"+type+" : "+txt);
	}
	
	/**
	 * 加载图片资源
	 * @param path
	 * @return 图片
	 */
	public static Image loadImage(String path) {
		try {
			// On IOException the path is printed and null is returned, so callers must handle a
			// null image.
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("加载图片出错："+path);
		}
		return null;
	}

	/**
	 * 数据读取
	 * @param is
	 * @return 对应的数据
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = 0;
        byte[] b = new byte[64];
        // Copies in 64-byte chunks until read returns -1; the input stream is left open for the
        // caller to close.
        while ((len = is.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        bos.flush();
        byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }

	/**
	 * 文本自动换行
	 * @param text
	 * @param maxWidth
	 * @return String[]
	 */
    public static String[] wrapText(String text, int maxWidth) {
        int lineStart = 0;
        int lineWidth = 0;
        int lineEnd = 0;
        Vector lineList = new Vector(90);
        int escapeIndex;
        // Turns each two-character backslash-n sequence in the text into a real newline before
        // measuring.
        for (; (escapeIndex = text.indexOf("\\n")) != -1; text = new StringBuffer()
                .append(text.substring(0, escapeIndex)).append("\n").append(
				text.substring(escapeIndex + 2, text.length())).toString()) {
		}
		for (int i = 0; i < text.length(); i++) {
			// Square brackets add no width.
			if (text.charAt(i) != '[' && text.charAt(i) != ']') {
				lineWidth = lineWidth + GameConfig.font.charWidth(text.charAt(i));
			}
			// Cuts before character i, which then starts the next line with its own width.
			// maxWidth is in pixels of GameConfig.font. Empty text yields an empty array.
			if (lineWidth >= maxWidth || text.charAt(i) == '\n') {
				lineEnd = i;
				lineList.addElement(new String(text.substring(lineStart, lineEnd)));
				lineStart = i;
				lineWidth = GameConfig.font.charWidth(text.charAt(i));
			}
		}
		// Adds the tail after the last cut, skipping a newline that caused that cut. With 4-px
		// characters and maxWidth 10, abcd reaches 12 px at c, so ab is cut, width restarts at 4,
		// and the tail cd is added here.
		if (lineEnd < text.length()) {
			if (text.charAt(lineEnd) == '\n') {
				lineEnd++;
			}
			lineList
					.addElement(new String(text.substring(lineEnd, text.length())));
		}
		String[] lines = new String[lineList.size()];
		for (int i = 0; i < lineList.size(); i++) {
			lines[i] = (String) lineList.elementAt(i);
			// Every line but the last may begin with the newline that ended the line before it,
			// and that newline is stripped here; for the tail it was skipped above.
			if (i != lineList.size() - 1
					&& lines[i].charAt(0) == '\n') {
				lines[i] = lines[i].substring(1,
						lines[i].length());
			}
		}
		return lines;
	}

	/**
	 * 绘制图片
	 * @param g
	 * @param srcImg
	 * @param i
	 * @param w
	 * @param h
	 * @param angle
	 * @param dstX
	 * @param dstY
	 */
	public static void drawImageCells(Graphics g, Image srcImg, int i, int w, int h, int angle, int dstX, int dstY) {
		// Cells are numbered row by row across the sheet. A 64-px-wide sheet with w 16 has 4 cells
		// per row, so cell 5 is read from x 16, y h.
		int cellsPerRow = srcImg.getWidth() / w;
		drawRotatedClipped(g, srcImg, i % cellsPerRow * w, i / cellsPerRow * h, w, h, angle, dstX, dstY);
	}
	
	private static void drawRotatedClipped(Graphics g, Image srcImg, int sx, int sy, int w, int h, int angle, int dx, int dy) {
		// The MIDP transform values 4 to 7 all swap a region's width and height, so the clip is h
		// wide and w tall for them.
		if (angle < 4) {
			g.setClip(dx, dy, w, h);
		} else {
			g.setClip(dx, dy, h, w);
		}
		SpriteAnimation.drawRegion(g, srcImg, sx, sy, w, h, angle, dx, dy, 0);
		// Resets the clip to the full 240×320 screen.
		g.setClip(0, 0, 240, 320);
	}

	public static void drawImageRotated(Graphics g, Image srcImg, int x, int y, int direction) {
		// Direction 0 draws the whole image unclipped; any other value takes the transformed,
		// clipped path with the full image as the region.
		if (direction == 0) {
			g.drawImage(srcImg, x, y, Graphics.LEFT | Graphics.TOP);
		} else {
			drawRotatedClipped(g, srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), direction, x, y);
		}
	}
	
	/**
	 * 绘制裁切后的图片
	 * @param g
	 * @param srcImg
	 * @param sx
	 * @param sy
	 * @param w
	 * @param h
	 * @param dx
	 * @param dy
	 */
	public static void drawImageClipped(Graphics g, Image srcImg, int sx, int sy, int w, int h, int dx, int dy) {
		g.setClip(dx, dy, w, h);
		// Offsetting the image by (sx, sy) puts source pixel (sx, sy) at (dx, dy), and the clip
		// shows only the w×h area from there.
		g.drawImage(srcImg, dx - sx, dy - sy, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * 绘制可带负号的数字
	 * @param g
	 * @param srcImg
	 * @param num
	 * @param centerX
	 * @param y
	 * @param withPrefix
	 */
	public static void drawSignedNumber(Graphics g, Image srcImg, String num, int centerX, int y, boolean withPrefix) {
		int len = num.length();
		// The strip holds 12 equal cells: cell 0 is the prefix, cells 1 to 10 are digits 0 to 9,
		// and cell 11 is the minus sign.
		int w = srcImg.getWidth() / 12;
		int h = srcImg.getHeight();
		if (withPrefix) {
			g.setClip(centerX, y, w, h);
			g.drawImage(srcImg, centerX, y, Graphics.LEFT | Graphics.TOP);
		}

		for (int i = 0; i < len; i++) {
			String temp = num.substring(i, i + 1);
			// Characters start one cell right of centerX, leaving room for the prefix, and are
			// spaced w + 1 pixels apart. For -3 with w 8 and centerX 100, the minus is clipped at
			// 108 with the image at 108 - 88 = 20, and the 3 is clipped at 117 with the image at
			// 117 - 32 = 85.
			int offsetX = ((i * (w + 1)) + centerX) + w;
			int cell;

			if (temp.equals("-")) {
				cell = 11;
			} else {
				// Any character other than a digit or minus makes parseInt throw
				// NumberFormatException.
				cell = (Integer.parseInt(temp) + 1);
			}
			g.setClip(offsetX, y, w, h);
			g.drawImage(srcImg, offsetX - (cell * w), y, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 绘制数字
	 * @param g
	 * @param srcImg
	 * @param num
	 * @param x
	 * @param y
	 * @param reversed
	 * @param offsetY
	 */
	public static void drawNumber(Graphics g, Image srcImg, String num, int x, int y, boolean reversed, int offsetY) {
		int len = num.length();
		// Uses an 11-cell strip in which digit d sits in cell d + 1; drawing starts one cell right
		// of x, with a one-pixel gap between digits.
		int w = srcImg.getWidth() / 11;
		int h = srcImg.getHeight();

		for (int i = 0; i < len; i++) {
			String temp = num.substring(i, i + 1);
			int offsetX = ((i * (w + 1)) + x) + w;
			int originX = Integer.parseInt(temp) + 1;
			g.setClip(offsetX, y, w, h);
			g.drawImage(srcImg, offsetX - (originX * w), y, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 绘制数字
	 * @param g
	 * @param srcImg
	 * @param num
	 * @param x
	 * @param y
	 */
	public static void drawDigits(Graphics g, Image srcImg, String num, int x, int y) {
		int len = num.length();
		// Uses a 10-cell strip in which digit d sits in cell d; the first digit is drawn at x
		// itself, then one every w + 1 pixels.
		int w = srcImg.getWidth() / 10;
		int h = srcImg.getHeight();

		for (int i = 0; i < len; i++) {
			String temp = num.substring(i, i + 1);
			int offsetX = (i * (w + 1)) + x;
			int originX = Integer.parseInt(temp);
			g.setClip(offsetX, y, w, h);
			g.drawImage(srcImg, offsetX - (originX * w), y, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * 绘制文本，居中显示
	 * @param g
	 * @param str
	 * @param space_h
	 */
	public static void drawCenteredText(Graphics g, String str, int space_h) {
		String[] strArray = GameUtils.wrapText(str, 190);
		// Centres the block vertically on a 320-px screen, with a line pitch of lineHeight + 5 and
		// text wrapped at 190 px; lineHeight 15 and three lines give (320 - 60 - 5) >> 1 = 127.
		int startYPos = (320 - ((GameConfig.lineHeight + 5) * strArray.length) - 5) >> 1;
		if (strArray.length == 1) {
			g.drawString(strArray[0], 120, startYPos,
					Graphics.TOP | Graphics.HCENTER);
		} else {
			for (int i = 0; i < strArray.length; i++) {
				// With several lines, the last is left-aligned at x 30 and the others are centred
				// on x 120.
				if (i == strArray.length - 1) {
					g.drawString(strArray[i], 30,
							startYPos + (GameConfig.lineHeight + 5) * i, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString(strArray[i], 120, startYPos
							+ (GameConfig.lineHeight + 5) * i, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	
	/**
	 * 判断动物是否被树桩套住
	 * @param stump
	 * @param enemy
	 * @return true:被树桩做住, false:未被做住
	 */
	public static boolean checkAnimalTrapped(Animal stump, Enemy enemy) {
		// The stump box is 20×2, centred on enemy.x at enemy.y.
		if (stump.bounds.containsRect(new Rect2((enemy.x - 10), enemy.y, 20, 2))) {
			// Returns true only when stump.bounds.containsRect accepts the box, and prints a
			// message first.
			System.out.println("动物被树桩挡住");
			return true;
		}
		return false;
	}

	/**
	 * 判断玩家是否碰到格子，碰到时记录到 player.blockCell
	 * @param cell
	 * @param player
	 * @return true:碰到, false:未碰到
	 */
	public static boolean resolveBlockCollision(Cell2 cell, Enemy player) {
		Rect2 hitBox = player.hitBox;
		// A blocking type-11 cell is tested as a rectangle against the whole hit box; a
		// non-blocking type-11 cell falls through to the general branch below.
		if (cell.type == 11 && cell.blocking) {
			if (cell.bounds.containsRect(hitBox)) {
				player.blockCell = cell;
				return true;
			}
			return false;
		}
		if (cell.type == 8) {
			// Only two points are tested: the top-left and bottom-right corners of the offset
			// cell, each checked against the hit box.
			if (hitBox.contains(cell.x + cell.offsetX, cell.y + cell.offsetY)
					|| hitBox.contains((cell.x + cell.offsetX + cell.width),
							cell.y + cell.offsetY + cell.height)) {
				// A claimable type-8 cell is taken once. The first hit by a player whose blockCell
				// is a different cell clears claimable and records the cell, while a repeat hit on
				// the same id returns false. Once the cell is claimed, every hit returns true.
				if (cell.claimable) {
					if (player.blockCell == null
							|| player.blockCell.id != cell.id) {
						cell.claimable = false;
						player.blockCell = cell;
						return true;
					}
				} else {
					player.blockCell = cell;
					return true;
				}
			}
		} else {
			if (hitBox.contains(cell.x + cell.offsetX, cell.y + cell.offsetY)
				|| hitBox.contains(cell.x + cell.offsetX + cell.width, cell.y + cell.offsetY + cell.height))
			{
				player.blockCell = cell;
				return true;
			}
			// If neither corner lies in the hit box, the cell's optional solidBounds gets a
			// rectangle test.
			if (cell.solidBounds != null
				&& cell.solidBounds.containsRect(hitBox))
			{
				player.blockCell = cell;
				return true;
			}
		}
		return false;
	}
}

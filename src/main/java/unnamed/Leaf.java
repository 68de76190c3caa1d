/*
 * A falling leaf enters from the top or left edge, shows one of four regions of a shared image,
 * and drifts right and down by a fixed step per frame. Each paint draws the leaf, then moves it,
 * and reports once it has left the 240×320 screen. releaseImage drops the shared image, and the
 * next paint reloads it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 飘落的叶子
 */
public final class Leaf {
	private int x;
	private int y;
	private int dx;
	private int dy;
	private int kind;
	
	private int srcX = 0;
	private int srcY = 0;
	private int width = 0;
	private int height = 0;
	private static Image leafImage;
	
	private static Random random = new Random();
	
	public Leaf() {
		loadImage();
		// Half the leaves start on the top row at x 0..159, the others on the left column at y
		// 0..212.
		int k = (random.nextInt() >>> 1) % 2;
		if( k == 0 ) {
			x = (random.nextInt()>>>1) % 160;
			y = 0;
			
		} else {
			x = 0;
			y = (random.nextInt()>>>1) % 213;
		}
		
		dx = (random.nextInt()>>>1) % 4 + 1;
		dy = (random.nextInt()>>>1) % 4 + 1;
		kind = (random.nextInt()>>>1) % 4;
		switch(kind) {
			case 0:
				srcX = 1;
				srcY = 0;
				width = 11;
				height = 12;
			break;
			case 1:
				srcX = 14;
				srcY = 1;
				width = 10;
				height = 8;
			break;
			case 2:
				srcX = 28;
				srcY = 2;
				width = 10;
				height = 8;
			break;
			case 3:
				srcX = 40;
				srcY = 1;
				width = 12;
				height = 9;
		}
	}
	
	
	
	public final boolean paint(Graphics g) {
		
		boolean isOutside = false;
		loadImage();
		GameUtils.drawImageClipped(g, leafImage, srcX, srcY, width, height, x, y);
		x += dx;
		y += dy;
		if(x > 240 || y > 320) {
			isOutside = true;
		}
		
		
		return isOutside;
	}
	
	private static void loadImage() {
		try{
			if(leafImage == null) {
				leafImage = Image.createImage("/leaf.png");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
			
	}
	
	public static void releaseImage() {
		leafImage = null;
	}
	
}

/*
 * Draws six fixed background trees on each draw call. The constructor loads two image pairs, and
 * treeTypes picks which pair each tree uses: 0 takes treeSprites, any other value altTreeSprites.
 * For each tree the second image of the pair is drawn first, offsetY pixels below the tree's
 * position, then the first image at the position itself, so the first image covers the second
 * where they overlap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TreeRenderer {
    public Image[] treeSprites = new Image[2];
    public Image[] altTreeSprites;
    /**
     * Rows are {x, y}; the first three sit at the left edge and the last three at x=240 or 260.
     */
    public int[][] treePositions;
    private int frame;
    public int offsetY;
    public int[] treeTypes;

    /**
     * Image loading runs once here; draw reuses the loaded arrays.
     */
    public TreeRenderer() {
        treeSprites[0] = GameUtils.loadImage("/tree/tree1.png");
        treeSprites[1] = GameUtils.loadImage("/tree/shallow1.png");

        altTreeSprites = new Image[2];
        altTreeSprites[0] = GameUtils.loadImage("/tree/tree2.png");
        altTreeSprites[1] = GameUtils.loadImage("/tree/shallow2.png");

        treePositions = new int[][] {
                {-10, 0},
                {-5, 95},
                {-1, 220},
                {240, 48},
                {240, 145},
                {260, 240}
        };
        this.frame = 0;
        // Vertical offset of the second image: the tree at (-5, 95) draws it at y=145.
        this.offsetY = 50;
        this.treeTypes = new int[] {0, 1, 1, 0, 1, 0};
    }

    public final void draw(Graphics g) {
        // The loop bound 6 must match the lengths of treePositions and treeTypes.
        for (int i = 0; i < 6; i++) {
            if (this.treeTypes[i] == 0) {
                // Trees 0 to 2 pass transform 2 with anchor 20, and trees 3 to 5 pass transform 0
                // with anchor 24; all other arguments are the same.
                if (i < 3) {
                    SpriteAnimation.drawRegion(g, this.treeSprites[1], 0, 0, this.treeSprites[1].getWidth(),
                            this.treeSprites[1].getHeight(), 2, this.treePositions[i][0],
                            this.treePositions[i][1] + this.offsetY, 20);
                    SpriteAnimation.drawRegion(g, this.treeSprites[0], 0, 0, this.treeSprites[0].getWidth(),
                            this.treeSprites[0].getHeight(), 2, this.treePositions[i][0], this.treePositions[i][1],
                            20);
                } else {
                    SpriteAnimation.drawRegion(g, this.treeSprites[1], 0, 0, this.treeSprites[1].getWidth(),
                            this.treeSprites[1].getHeight(), 0, this.treePositions[i][0],
                            this.treePositions[i][1] + this.offsetY, 24);
                    SpriteAnimation.drawRegion(g, this.treeSprites[0], 0, 0, this.treeSprites[0].getWidth(),
                            this.treeSprites[0].getHeight(), 0, this.treePositions[i][0], this.treePositions[i][1],
                            24);
                }
            } else if (i < 3) {
                SpriteAnimation.drawRegion(g, this.altTreeSprites[1], 0, 0, this.altTreeSprites[1].getWidth(),
                        this.altTreeSprites[1].getHeight(), 2, this.treePositions[i][0],
                        this.treePositions[i][1] + this.offsetY, 20);
                SpriteAnimation.drawRegion(g, this.altTreeSprites[0], 0, 0, this.altTreeSprites[0].getWidth(),
                        this.altTreeSprites[0].getHeight(), 2, this.treePositions[i][0], this.treePositions[i][1],
                        20);
            } else {
                SpriteAnimation.drawRegion(g, this.altTreeSprites[1], 0, 0, this.altTreeSprites[1].getWidth(),
                        this.altTreeSprites[1].getHeight(), 0, this.treePositions[i][0],
                        this.treePositions[i][1] + this.offsetY, 24);
                SpriteAnimation.drawRegion(g, this.altTreeSprites[0], 0, 0, this.altTreeSprites[0].getWidth(),
                        this.altTreeSprites[0].getHeight(), 0, this.treePositions[i][0], this.treePositions[i][1],
                        24);
            }
        }
    }
}

package unnamed;

public final class Scroller {
    public SpriteAnimation image;
    public int ImageX;
    public int ImageY;
    public int checkX;
    public int checkY;

    public boolean check;
    public int stepNum;
    public int step;
    public int scroollRange;
    public static int lastDirection;

    public final int getWidth() {
        return this.checkX;
    }

    public final int getHeight() {
        return this.checkY;
    }

    public final int getPosX() {
        return this.ImageX;
    }

    public final int getPosY() {
        return this.ImageY;
    }

    /**
     * Moves step times by stepNum, so the total shift is step*stepNum. An aid of 0 or less does
     * nothing. A direction other than -1 or 1 skips the move, but aid == 1 still snaps.
     */
    public final void moveX(int direction, int aid) {
        if (aid <= 0) {
            return;
        }
        int tempWidth;
        int i;
        if (direction == -1) {
            for (i = 0; i < this.step; i++) {
                tempWidth = this.ImageX;
                tempWidth -= this.stepNum;
                this.ImageX = tempWidth;
            }
        } else if (direction == 1) {
            for (i = 0; i < this.step; i++) {
                tempWidth = this.ImageX;
                tempWidth += this.stepNum;
                this.ImageX = tempWidth;
            }
        }

        // snap to the 45-pixel grid offset by 5
        if (aid == 1) {
            if (this.ImageX - 5 >= 45) {
                // Integer division truncates. Example: 100 gives (95/45)*45+5 = 95.
                this.ImageX = (this.ImageX - 5) / 45 * 45 + 5;
                return;
            }
            // Any position below 50, including negatives, clamps to the first grid slot.
            this.ImageX = 50;
        }
    }

    public final void moveY(int direction, int aid) {
        if (aid <= 0) {
            return;
        }

        int temp;
        if (direction == -1) {
            for (int i = 0; i < this.step; i++) {
                temp = this.ImageY;
                temp -= this.stepNum;
                this.ImageY = temp;
            }
        } else if (direction == 1) {
            for (int i = 0; i < this.step; i++) {
                temp = this.ImageY;
                temp += this.stepNum;
                this.ImageY = temp;
            }
        }

        // snap to the 45-pixel grid offset by 5
        if (aid == 1) {
            if (this.ImageY - 5 >= 45) {
                this.ImageY = (this.ImageY - 5) / 45 * 45 + 5;
                return;
            }
            this.ImageY = 50;
        }
    }
}

package unnamed;

public final class Scroller {
    public SpriteAnimation image;
    public int ImageX;
    public int ImageY;
    public int row;
    public int column;

    public boolean waters;
    public int stepSize;
    public int stepCount;
    public int petType;
    public static int lastDirection;

    public final int getRow() {
        return this.row;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getPosX() {
        return this.ImageX;
    }

    public final int getPosY() {
        return this.ImageY;
    }

    /**
     * Moves stepCount times by stepSize, so the total shift is stepCount*stepSize. A movesLeft of 0 or
     * less does nothing. A direction other than -1 or 1 skips the move, but movesLeft == 1 still snaps.
     */
    public final void moveX(int direction, int movesLeft) {
        if (movesLeft <= 0) {
            return;
        }
        int i;
        if (direction == -1) {
            for (i = 0; i < this.stepCount; i++) {
                this.ImageX -= this.stepSize;
            }
        } else if (direction == 1) {
            for (i = 0; i < this.stepCount; i++) {
                this.ImageX += this.stepSize;
            }
        }

        // snap to the 45-pixel grid offset by 5
        if (movesLeft == 1) {
            if (this.ImageX - 5 >= 45) {
                // Integer division truncates. Example: 100 gives (95/45)*45+5 = 95.
                this.ImageX = (this.ImageX - 5) / 45 * 45 + 5;
                return;
            }
            // Any position below 50, including negatives, clamps to the first grid slot.
            this.ImageX = 50;
        }
    }

    public final void moveY(int direction, int movesLeft) {
        if (movesLeft <= 0) {
            return;
        }

        if (direction == -1) {
            for (int i = 0; i < this.stepCount; i++) {
                this.ImageY -= this.stepSize;
            }
        } else if (direction == 1) {
            for (int i = 0; i < this.stepCount; i++) {
                this.ImageY += this.stepSize;
            }
        }

        // snap to the 45-pixel grid offset by 5
        if (movesLeft == 1) {
            if (this.ImageY - 5 >= 45) {
                this.ImageY = (this.ImageY - 5) / 45 * 45 + 5;
                return;
            }
            this.ImageY = 50;
        }
    }
}

package unnamed;

/**
 * Screen anchor of one cell of the farm grid: GardenWarScreen2 fills FarmScreen.tiles[12][10]
 * with x = gridX + col * gridStepX and y = gridY + row * gridStepY.
 */
public final class Cell {

	public int x;

	public int y;

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}
}

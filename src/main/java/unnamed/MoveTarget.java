package unnamed;

/**
 * One queued pet destination: the plot, and per axis the direction (-1, 0 or 1) and the
 * distance in cells. Unset values stay 0.
 */
public final class MoveTarget {

	public int dirX;

	public int dirY;

	public int offsetX;

	public int offsetY;

	public GameState vege;
}

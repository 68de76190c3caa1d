/*
 * Receives key presses, update ticks and pointer presses with screen coordinates.
 */
package unnamed;

public interface InputHandler {
	void onKeyPressed(int keyCode);

	void onUpdate();

	void onPointerPressed(int x, int y);
}

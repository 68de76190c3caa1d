package unnamed;

/**
 * Listener of a type 1 (是/否) dialog: receives the key pressed while the dialog is shown.
 */
public interface Callback {
	void handleKey(int keyCode);
}

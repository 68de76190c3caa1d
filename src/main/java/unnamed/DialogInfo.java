package unnamed;

/**
 * Settings of one MessageBox dialog: its text, its type (0 plain, 1 是/否, 2 no keys) and the
 * listener of a type 1 dialog.
 */
public final class DialogInfo {
	public String text;

	public int type;

	public Callback callback;

	public DialogInfo(MessageBox box) {
	}
}

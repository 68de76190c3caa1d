package unnamed;

final class KeyHandler implements Callback {
    private final GardenWarScreen3 owner;

    KeyHandler(GardenWarScreen3 owner) {
        this.owner = owner;
    }

    public final void handleKey(int key) {
        // Key -6 binds the phone; any other key only hides the dialog.
        if (key == -6) {
            this.owner.bindPhone();
        } else {
            this.owner.dialog.active = false;
        }
    }
}

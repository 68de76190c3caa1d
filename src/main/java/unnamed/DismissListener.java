package unnamed;

/**
 * Dialog keys: -6 binds the phone, -7 closes the box, and other keys are ignored.
 */
final class DismissListener implements Callback {
  private final GardenWarScreen3 owner;

  DismissListener(GardenWarScreen3 owner) {
    this.owner = owner;
  }

  public final void handleKey(int keyCode) {
    if (keyCode == -6) {
      // The dialog stays visible on this path.
      this.owner.bindPhone();
      return;
    }
    else if (keyCode == -7) {
      this.owner.dialog.active = false;
    }
  }
}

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
    GardenWarScreen3 gw3;
    if (keyCode == -6) {
      gw3 = this.owner;
      // The dialog stays visible on this path.
      gw3.bindPhone();
      return;
    }
    else if (keyCode == -7) {
      gw3 = this.owner;
      gw3.dialog.active = false;
    }
  }
}

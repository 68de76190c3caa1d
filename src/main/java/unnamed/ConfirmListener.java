/*
 * Handles a dialog's keys: -6 or -5 closes the dialog and then deletes mail through the owner, -7
 * only closes it, and any other key does nothing.
 */
package unnamed;

final class ConfirmListener implements Callback {
  private final GardenWarScreen3 owner;

  ConfirmListener(GardenWarScreen3 owner) {
    this.owner = owner;
  }

  public final void handleKey(int keyCode) {
    if (keyCode == -6 || keyCode == -5) {
      this.owner.dialog.active = false;
      GardenWarScreen3.deleteMail(this.owner);
    }
    else if (keyCode == -7) {
      this.owner.dialog.active = false;
    }
  }
}

/*
 * Handles a dialog's keys: -6 or -5 closes the dialog, restores the owner's screen and then
 * deletes mail, -7 only closes it, and other keys are ignored.
 */
package unnamed;

final class ContinueListener implements Callback {
  private final GardenWarScreen3 owner;

  ContinueListener(GardenWarScreen3 owner) {
    this.owner = owner;
  }

  public final void handleKey(int keyCode) {
    if (keyCode == -6 || keyCode == -5) {
      this.owner.dialog.active = false;
      this.owner.restoreScreen();
      GardenWarScreen3.deleteMail(this.owner);
    }
    else if (keyCode == -7) {
      this.owner.dialog.active = false;
    }
  }
}

/*
 * On -6 or -5, closes the dialog and resets local data: it deletes the record store named by an
 * RmsStore built on AppState.netdataGateway, zeroes the unread count, and releases and replaces
 * the mailbox after clearing mails. -7 only closes the dialog.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

final class ResetDataListener implements Callback
{
  private final GardenWarScreen3 owner;

  ResetDataListener(GardenWarScreen3 screen) {
    this.owner = screen;
  }

  public final void handleKey(int keyCode) {
    if (keyCode == -6 || keyCode == -5) {
      RmsStore rs;
      // 重置本地数据
      rs = new RmsStore(AppState.netdataGateway);

      this.owner.dialog.active = false;

      try {
        // A failed delete is only logged; the in-memory reset below still runs.
        RecordStore.deleteRecordStore(rs.storeName);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      
      this.owner.unreadCount = 0;
      
      this.owner.mailbox.release();
      this.owner.mails.removeAllElements();
      this.owner.mailbox = new MailList();
    }
    else if (keyCode == -7) {
      this.owner.dialog.active = false;
    }
  }
}

/*
 * Sends queued notices as SMS in queue order, one per second, then reports once to the listener.
 * The head notice is removed only after its send succeeds; on the first failure the listener gets
 * false and the rest stay queued. The count is taken at the start, so notices added during a run
 * wait for a later thread.
 */
package unnamed;

public final class SmsSender2 extends Thread {

  private final SmsSender sender;

  private SmsSender2(SmsSender sender, byte dummy) {
    this.sender = sender;
  }

  public final void run() {
    int count = sender.queue.size();
    if (count == 0) {
      return;
    }
    String text;
    String phoneNumber;
    while (count > 0) {
      try {
        Notice notice = (Notice)sender.queue.elementAt(0);
        // The notice carries the number and the text.
        phoneNumber = notice.number;
        text = notice.text;
        System.out.println("phoneNumber=" + phoneNumber + " text=" + text);
        if (!SmsSender.sendSms(phoneNumber, text)) {
          if (sender.listener != null) {
            sender.listener.onSmsResult(false);
          }
          System.out.println("send failtrue!");
          return;
        }
        // Pause between sends.
        sleep(1000L);
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
      sender.queue.removeElementAt(0);
      count--;
    }
    // An empty queue returns earlier without calling the listener.
    if (sender.listener != null) {
      sender.listener.onSmsResult(true);
    }
    System.out.println("send success!");
  }

  public SmsSender2(SmsSender sender) {
    this(sender, (byte) 0);
  }
}

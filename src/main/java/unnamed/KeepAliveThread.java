package unnamed;

// 每三分钟执行一次
final class KeepAliveThread extends Thread {
  private final GardenWarScreen3 owner;

  KeepAliveThread(GardenWarScreen3 owner) {
    this.owner = owner;
  }

  public final void run()
  {
    // The flag is checked once per pass, so stopping can take up to 180 s to take effect.
    while (GardenWarScreen3.isRunning(this.owner)) {
      try {
        // A failed request is logged and retried on the next pass.
        this.owner.netController.sendRequest(5);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        sleep(180000L);
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
  }
}

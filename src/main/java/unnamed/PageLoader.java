package unnamed;

/**
 * Runs network requests one at a time on a worker thread started by the constructor. request
 * stores the url and post data and wakes the thread unless a fetch is already running. run then
 * starts a FetchTask and waits up to 90 s to be woken, after which it either retries, passes the
 * result to the callback, or reports a failed connection. cancel wakes the thread and sets
 * cancelled so the result is dropped. All shared fields are guarded by this object's monitor.
 */
public final class PageLoader
  implements Runnable
{
  private GardenWarScreen3 callback;

  private FetchTask task;

  public boolean busy;

  private String url;

  private String postData = "";

  boolean cancelled;

  public boolean running;

  int attempts;

  public PageLoader(GardenWarScreen3 callback)
  {
    this.callback = callback;
    this.running = true;
    new Thread(this).start();
  }

  public final boolean request(String url)
  {
    return request(url, "");
  }

  public final boolean request(String url, String postData)
  {
    synchronized (this)
    {
      // url and postData are stored even when the call returns false, so a retry of the running
      // fetch uses the newest values.
      this.url = url;
      System.out.println("URL:" + this.url);
      this.postData = postData;
      if (this.busy)
        return false;
      this.busy = true;
      this.attempts = 0;
      notify();
    }

    return true;
  }

  public final synchronized void cancel()
  {
    AppState.sequenceId += 1;
    if (this.busy)
      notify();
    detachTask();
    // cancelled is set while the monitor is held, so run sees it as soon as its wait ends and
    // skips the callback.
    this.cancelled = true;
  }

  public synchronized void detachTask()
  {
    if (this.task != null)
    {
      this.task.loader = null;
      this.task = null;
    }
  }

  public final synchronized void run()
  {
    while (this.running)
    {
      try
      {
        // With no pending request the thread sleeps until request or cancel calls notify.
        if (!this.busy)
          wait();
        this.task = new FetchTask(this.url, this.postData, this.callback, this);
        this.task.start();
        // cancelled is cleared only after the new task starts, so a cancel that came before this
        // point has no effect on this fetch.
        this.cancelled = false;
        // wait up to 90 seconds for the fetch task to report back
        synchronized (this)
        {
          // wait gives up the monitor, so request, cancel and detachTask can run while the fetch
          // is in flight.
          wait(90000L);
        }
        // Clearing busy makes the next pass wait for a new request unless the retry branch sets it
        // again.
        this.busy = false;
        if (!this.cancelled)
        {
          if ((this.task != null) && (this.task.retry))
          {
            this.task.retry = false;
            // With busy still true the loop starts a new FetchTask at once, without waiting for a
            // request.
            this.busy = true;
          }
          else if ((this.task != null) && (this.task.done) && (this.task.result != null))
          {
            if ((this.callback == null) || (this.cancelled))
              continue;
            this.callback.onNetworkMessage("正在处理数据");
            this.callback.handleServerMessage(this.task.result);
          }
          else
          {
            if ((this.callback != null) && (!this.cancelled))
            {
              new TimeoutException();
              this.callback.onConnectFailed();
            }
            // Detaching clears the task's back reference to this loader after a timeout or a
            // failure with no result.
            detachTask();
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        // An exception during a pass is reported as a failed connection unless the pass was
        // cancelled, and the loop keeps running.
        if ((this.callback != null) && (!this.cancelled))
          this.callback.onConnectFailed();
      }
    }
  }
}

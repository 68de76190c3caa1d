package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP fetch for PageLoader: GET the url (POST when there is post data), read the whole body
 * into result, then wake the loader, which is waiting on itself.
 */
final class FetchTask
  extends Thread
{
  private String url;

  private String postData;

  PageLoader loader;

  boolean retry;

  boolean done;

  ByteReader result;

  FetchTask(String url, String postData, GardenWarScreen3 screen, PageLoader loader)
  {
    this.url = url;
    this.postData = postData;
    this.loader = loader;
  }

  public final void run()
  {
    HttpConnection localHttpConnection = null;
    InputStream localInputStream = null;
    try
    {
      localHttpConnection = (HttpConnection)Connector.open(this.url);
      if (this.postData.length() != 0)
      {
        localHttpConnection.setRequestMethod(HttpConnection.POST);
        OutputStream localOutputStream = localHttpConnection.openOutputStream();
        localOutputStream.write(this.postData.getBytes());
        localOutputStream.close();
      }
      localInputStream = localHttpConnection.openInputStream();
      this.result = new ByteReader(GameUtils.readStream(localInputStream));
      this.done = true;
    }
    catch (SecurityException localSecurityException)
    {
      // The user or the device refused the connection: ServerRequester stops sending.
      AppState.networkDenied = true;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      // A failed connection is tried again, three times in all per request.
      if ((this.loader != null) && (++this.loader.attempts < 3))
        this.retry = true;
    }
    finally
    {
      try
      {
        if (localInputStream != null)
          localInputStream.close();
        if (localHttpConnection != null)
          localHttpConnection.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
      }
    }
    PageLoader localPageLoader = this.loader;
    if (localPageLoader != null)
      synchronized (localPageLoader)
      {
        localPageLoader.notify();
      }
  }
}

package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Each method opens the store, creating it if absent, and closes it again, so no handle is kept
 * between calls.
 */
public final class RmsStore
  implements RecordComparator
{
  public String storeName = "";

  public RmsStore(String paramString)
  {
    this.storeName = paramString;
  }

  /**
   * Failures are only printed; the caller cannot tell the record was not written.
   */
  public final void addRecord2(byte[] paramArrayOfByte)
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      localRecordStore.addRecord(paramArrayOfByte, 0, paramArrayOfByte.length);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localRecordStore != null)
          localRecordStore.closeRecordStore();
      }
      catch (RecordStoreNotOpenException localRecordStoreNotOpenException)
      {
        localRecordStoreNotOpenException.printStackTrace();
      }
      catch (RecordStoreException localRecordStoreException)
      {
        localRecordStoreException.printStackTrace();
      }
    }
  }

  public final void setRecord2(int paramInt, byte[] paramArrayOfByte)
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      localRecordStore.setRecord(paramInt, paramArrayOfByte, 0, paramArrayOfByte.length);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localRecordStore != null)
          localRecordStore.closeRecordStore();
      }
      catch (RecordStoreNotOpenException localRecordStoreNotOpenException)
      {
        localRecordStoreNotOpenException.printStackTrace();
      }
      catch (RecordStoreException localRecordStoreException)
      {
        localRecordStoreException.printStackTrace();
      }
    }
  }

  /**
   * Returns null on any failure, including an id that does not exist.
   */
  public final byte[] getRecord2(int paramInt)
  {
    byte[] arrayOfByte = null;
    Object localObject = null;
    RecordStore localRecordStore = null;
    try
    {
      arrayOfByte = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getRecord(paramInt);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    catch (Throwable localThrowable)
    {
    }
    finally
    {
      try
      {
        if (localRecordStore != null)
          localRecordStore.closeRecordStore();
      }
      catch (RecordStoreException localRecordStoreException)
      {
        localRecordStoreException.printStackTrace();
      }
    }
    return arrayOfByte;
  }

  /**
   * Records come back ordered by compare (priority ascending), not by record id. The array length
   * is the count at open time, and on failure the result is null.
   */
  public final byte[][] getAllRecords()
  {
    byte[][] arrayOfByte = null;
    Object localObject = null;
    RecordStore localRecordStore = null;
    try
    {
      int k;
      arrayOfByte = new byte[k = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getNumRecords()][];
      RecordEnumeration localRecordEnumeration = localRecordStore.enumerateRecords(null, this, true);
      for (int m = 0; m < k; m++)
        arrayOfByte[m] = localRecordStore.getRecord(localRecordEnumeration.nextRecordId());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    catch (Throwable localThrowable)
    {
    }
    finally
    {
      try
      {
        if (localRecordStore != null)
          localRecordStore.closeRecordStore();
      }
      catch (RecordStoreException localRecordStoreException)
      {
        localRecordStoreException.printStackTrace();
      }
    }
    return arrayOfByte;
  }

  /**
   * Equal priorities return 0, which leaves their relative order up to the enumeration.
   */
  public final int compare(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    int i = readPriority(paramArrayOfByte1);
    int j = readPriority(paramArrayOfByte2);
    int k = 0;
    int m;
    if (i > j)
      m = 1;
    else if (i < j)
      m = -1;
    else
      m = 0;
    return m;
  }

  /**
   * Priority is the value readInt(2) takes from the start of the record, so the record layout
   * must keep that field first.
   */
  private static int readPriority(byte[] paramArrayOfByte)
  {
    int i = 0;
    ByteReader localByteReader;
    int j = (localByteReader = new ByteReader(paramArrayOfByte)).readInt(2);
    return j;
  }

  /**
   * Id the next added record will get, or 0 if the store could not be opened.
   */
  public final int nextRecordId()
  {
    int i = 0;
    RecordStore localRecordStore = null;
    try
    {
      i = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getNextRecordID();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localRecordStore != null)
          localRecordStore.closeRecordStore();
      }
      catch (RecordStoreNotOpenException localRecordStoreNotOpenException)
      {
        localRecordStoreNotOpenException.printStackTrace();
      }
      catch (RecordStoreException localRecordStoreException)
      {
        localRecordStoreException.printStackTrace();
      }
    }
    return i;
  }

  /**
   * 0 on failure, the same as for an empty store.
   */
  public final int getRecordCount()
  {
    int i = 0;
    try
    {
      RecordStore localRecordStore;
      i = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getNumRecords();
      localRecordStore.closeRecordStore();
    }
    catch (RecordStoreFullException localRecordStoreFullException)
    {
      localRecordStoreFullException.printStackTrace();
    }
    catch (RecordStoreNotFoundException localRecordStoreNotFoundException)
    {
      localRecordStoreNotFoundException.printStackTrace();
    }
    catch (RecordStoreException localRecordStoreException)
    {
      localRecordStoreException.printStackTrace();
    }
    return i;
  }
}

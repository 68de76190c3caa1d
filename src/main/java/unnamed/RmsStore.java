package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Wraps one named MIDP record store. Each method opens it, creating it if it is absent, does one
 * operation and closes it again, so no handle is kept between calls. Failures are printed and
 * swallowed, and callers get null or 0 instead. As a RecordComparator it orders records by the
 * priority read from the start of each record, and getAllRecords uses that ordering.
 */
public final class RmsStore
  implements RecordComparator
{
  public String storeName = "";

  public RmsStore(String storeName)
  {
    this.storeName = storeName;
  }

  public final void addRecord(byte[] data)
  {
    RecordStore localRecordStore = null;
    try
    {
      // Passing true creates the store if it does not exist yet.
      localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      // The id that addRecord returns is discarded; nextRecordId gives the id beforehand.
      localRecordStore.addRecord(data, 0, data.length);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        // Closing in finally matches every open with a close even when the add fails; RMS keeps a
        // store open until it has been closed as many times as it was opened.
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

  public final void setRecord(int recordId, byte[] data)
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      // If no record has this id the call throws, the error is printed, and nothing is written.
      localRecordStore.setRecord(recordId, data, 0, data.length);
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

  public final byte[] getRecord(int recordId)
  {
    // data stays null when the store or the record cannot be read, so callers must check for null.
    byte[] data = null;
    RecordStore localRecordStore = null;
    try
    {
      data = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getRecord(recordId);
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
    return data;
  }

  public final byte[][] getAllRecords()
  {
    byte[][] records = null;
    RecordStore localRecordStore = null;
    try
    {
      int count;
      // The array is sized to the count before any record is read; if a read fails partway, the
      // returned array has null entries at the end, and if the store cannot be opened the method
      // returns null.
      records = new byte[count = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getNumRecords()][];
      // A null filter takes every record, this object as comparator sorts them by ascending
      // priority, and true keeps the enumeration updated with changes to the store.
      RecordEnumeration localRecordEnumeration = localRecordStore.enumerateRecords(null, this, true);
      for (int m = 0; m < count; m++)
        records[m] = localRecordStore.getRecord(localRecordEnumeration.nextRecordId());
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
    return records;
  }

  public final int compare(byte[] record1, byte[] record2)
  {
    int priority1 = readPriority(record1);
    int priority2 = readPriority(record2);
    int result;
    // The values 1, -1 and 0 match RecordComparator.FOLLOWS, PRECEDES and EQUIVALENT; for example,
    // priorities 5 and 3 give 1, so record1 is placed after record2.
    if (priority1 > priority2)
      result = 1;
    else if (priority1 < priority2)
      result = -1;
    else
      result = 0;
    return result;
  }

  /**
   * Priority is the value readInt(2) takes from the start of the record, so the record layout
   * must keep that field first.
   */
  private static int readPriority(byte[] record)
  {
    return new ByteReader(record).readInt(2);
  }

  public final int nextRecordId()
  {
    int nextId = 0;
    RecordStore localRecordStore = null;
    try
    {
      // getNextRecordID is the id the next addRecord will get; RMS ids start at 1, so the 0
      // returned on failure cannot be mistaken for a real id.
      nextId = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getNextRecordID();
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
    return nextId;
  }

  public final int getRecordCount()
  {
    int count = 0;
    try
    {
      RecordStore localRecordStore;
      // Because the open creates the store when it is missing, an absent store is reported as 0
      // records, and any failure also gives 0.
      count = (localRecordStore = RecordStore.openRecordStore(this.storeName, true)).getNumRecords();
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
    return count;
  }
}

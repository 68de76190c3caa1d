/*
 * Persists game progress in the MIDP record store, using one named store per kind of data, each
 * holding one record. Every save deletes its store, serializes GameController or Balance fields
 * with a DataOutputStream, and adds the bytes with saveRecord. Every load reads record 1 back
 * through loadRecord and a DataInputStream, in the same field order. All methods share the one
 * static store field, and closeStore, called from finally, closes it if an earlier step left it
 * open.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * 本地存储工具
 */
public abstract class SaveStore {
	/**
	 * The open store shared by all methods; null whenever nothing is left open.
	 */
	private static RecordStore store = null;

    public static void deleteStore(String storeName) {
        try {
            // Opening with create true makes sure the store exists. It is closed before
            // deleteRecordStore because RMS will not delete an open store, and any failure is
            // ignored.
            store = RecordStore.openRecordStore(storeName, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(storeName);
            store = null;
        } catch (Exception ignored) {
        } finally {
            closeStore();
        }

    }
    
    /**
     * Appends a new record. The save methods delete the store first, so this record gets id 1.
     * A failure (a full store, say) reaches the caller, after the store is closed.
     */
    public static void saveRecord(String storeName, byte[] data) throws RecordStoreException {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            store = null;
        } finally {
            closeStore();
        }
    }
    
    public static byte[] loadRecord(String storeName, int recordIndex) {
        byte[] data = null;
        try {
            // Opening with create true creates an empty store if the name is new.
            store = RecordStore.openRecordStore(storeName, true);
            // Always reads record id 1, where the delete-then-add saves put their single record.
            // Any failure, such as an empty store, yields null.
            data = store.getRecord(1);
            store.closeRecordStore();
            store = null;
        } catch (Exception ignored) {
        } finally {
            closeStore();
        }
        return data;
    }
    
    public static int countRecords(String storeName) {
        int num = 0;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Errors give 0; the store stays open here and is closed by the finally.
            num = store.getNumRecords();
        } catch (Exception ignored) {
        } finally {
            closeStore();
        }
        return num;
    }

    public static void closeStore() {
        try {
            // The field is nulled after each close, so a finally after an explicit close does
            // nothing.
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception ignored) {
        }
    }
    
    public static boolean hasStore(String storeName) {
        boolean ret;
        try {
            // True only when the store holds at least one record.
            if (SaveStore.countRecords(storeName) > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception ignored) {
            ret = false;
        }
        return ret;
    }

    /**
     * Layout: one boolean per slotUsed slot, one UTF string per slotNames slot, then 13
     * flags. loadInitState reads in this same order, so both arrays must have the same lengths at
     * save and load time.
     */
    public static void saveInitState() {
        try {
            SaveStore.deleteStore("gardenWar_init");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            
            for(int i = 0; i < GameController.slotUsed.length; i++) {
            	dos.writeBoolean(GameController.slotUsed[i]);
            }
            
            for(int i = 0; i < GameController.slotNames.length; i++) {
            	// Null names are saved as empty strings, so they load back as empty strings, not
            	// null.
            	if(GameController.slotNames[i] != null) {
            		dos.writeUTF(GameController.slotNames[i]);
            	} else {
            		dos.writeUTF("");
            	}
            }
            
            dos.writeBoolean(GameController.hasNewBag);
            dos.writeBoolean(GameController.hasRoseThorns);
            dos.writeBoolean(GameController.hasRoseWall);
            dos.writeBoolean(GameController.hasBrambles);
            dos.writeBoolean(GameController.hasBroom);
            dos.writeBoolean(GameController.hasWateringPot);
            dos.writeBoolean(GameController.hasToll20Weapon);
            dos.writeBoolean(GameController.hasFireGourd);
            dos.writeBoolean(GameController.lightningClampUnlocked);
            dos.writeBoolean(GameController.thunderClampUnlocked);
            dos.writeBoolean(GameController.gardenUnlocked);
            dos.writeBoolean(GameController.arenaModeUnlocked);
            dos.writeBoolean(GameController.thiefModeUnlocked);

            SaveStore.saveRecord("gardenWar_init", bos.toByteArray());
            bos.close();
            dos.close();
        } catch (Exception e1) {
            System.out.println("保存初始化变量出错！");
        }

    }

    public static void loadInitState() {
        try {
            // If no record exists, res is null and reading fails before any field is set; the
            // exception is caught and printed. A record cut short leaves the fields read before
            // the failure updated.
            byte[] res = SaveStore.loadRecord("gardenWar_init", 1);
            
            ByteArrayInputStream bis = new ByteArrayInputStream(res);
            DataInputStream dis = new DataInputStream(bis);
            
            for(int i = 0; i < GameController.slotUsed.length; i++) {
            	 GameController.slotUsed[i] = dis.readBoolean();
            }
            
            for(int i = 0; i < GameController.slotNames.length; i++) {
            	GameController.slotNames[i] = dis.readUTF();
            }
            
            GameController.hasNewBag = dis.readBoolean();
            GameController.hasRoseThorns = dis.readBoolean();
            GameController.hasRoseWall = dis.readBoolean();
            GameController.hasBrambles = dis.readBoolean();
            GameController.hasBroom = dis.readBoolean();
            GameController.hasWateringPot = dis.readBoolean();
            GameController.hasToll20Weapon = dis.readBoolean();
            GameController.hasFireGourd = dis.readBoolean();
            GameController.lightningClampUnlocked = dis.readBoolean();
            GameController.thunderClampUnlocked = dis.readBoolean();
            GameController.gardenUnlocked = dis.readBoolean();
            GameController.arenaModeUnlocked = dis.readBoolean();
            GameController.thiefModeUnlocked = dis.readBoolean();

            dis.close();
        }catch (Exception e1) {
            System.out.println("88");
            e1.printStackTrace();
        }
    }
    
    public static void saveMarkState() {
        try {
            SaveStore.deleteStore("gardenWar_mark");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Only the score is saved; loadMarkState passes it back through Balance.setScore.
            Balance b = GameController.balance;
            
            dos.writeInt(b.score);
            
            SaveStore.saveRecord("gardenWar_mark", bos.toByteArray());
            bos.close();
            dos.close();
        } catch (Exception e1) {
            System.out.println("保存初始化变量出错！");
        }

    }
    
    public static void loadMarkState() {
        try {
            byte[] res = SaveStore.loadRecord("gardenWar_mark", 1);
            
            ByteArrayInputStream bis = new ByteArrayInputStream(res);
            DataInputStream dis = new DataInputStream(bis);
            Balance b = GameController.balance;
            b.setScore(dis.readInt());
            
            dis.close();
        }catch (Exception e1) {
            System.out.println("88");
            e1.printStackTrace();
        }
    }
    
    /**
     * The old record is deleted before writing, so if writeUTF throws (for example on a null
     * uuid), the store is left empty.
     */
    public static void saveUuid() {
        try {
            SaveStore.deleteStore("gardenWar_uuid");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            
            dos.writeUTF(GameController.uuid);
            
            SaveStore.saveRecord("gardenWar_uuid", bos.toByteArray());
            bos.close();
            dos.close();
        } catch (Exception e1) {
            System.out.println("保存初始化变量出错！");
        }
    }
    
    /**
     * Stores province as a single int.
     */
    public static void saveProvince() {
    	try {
    		SaveStore.deleteStore("gardenWar_province");
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(bos);
    		
    		dos.writeInt(GameController.province);
    		
    		SaveStore.saveRecord("gardenWar_province", bos.toByteArray());
    		bos.close();
    		dos.close();
    	} catch (Exception e1) {
    		System.out.println("保存初始化变量出错！");
    	}
    }

}

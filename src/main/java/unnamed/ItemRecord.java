/*
 * Holds one item entry (id, name and count), and copy builds a new record with the same three
 * values.
 */
package unnamed;

public  final class ItemRecord {
   public int recordId;
   public String name;
   public int count;

   public ItemRecord() {
   }

   public ItemRecord(int type, String name, int count) {
      this.recordId = type;
      this.name = name;
      this.count = count;
   }

   public final int getCount() {
      return this.count;
   }

   /**
    * The copy is a separate object that shares the same name String.
    */
   public final ItemRecord copy() {
      return new ItemRecord(this.recordId, this.name, this.count);
   }
}

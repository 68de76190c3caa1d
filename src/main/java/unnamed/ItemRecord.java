package unnamed;

public  final class ItemRecord {
   public int type;
   public String name;
   public int count;

   public ItemRecord() {
   }

   public ItemRecord(int type, String name, int count) {
      this.type = type;
      this.name = name;
      this.count = count;
   }

   public final int getCount() {
      return this.count;
   }

   /**
    * Builds a new record holding the same type, name and count values.
    */
   public final ItemRecord copy() {
      return new ItemRecord(this.type, this.name, this.count);
   }
}

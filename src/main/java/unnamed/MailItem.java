package unnamed;

/**
 * One mail of the mailbox. recordId is its record id in the "netdatagw" store; type 2 is a race
 * invitation for raceId.
 */
public final class MailItem {
   public int recordId;
   public String title = "";
   public String content = "";
   public String link = "";
   public String note = "";
   public boolean read;
   public int type;
   public int raceId;

   public MailItem(int recordId) {
      this.recordId = recordId;
   }

   /**
    * Record layout, in the order loadMails reads it: recordId in 2 bytes, title, content, link,
    * note, read, then type and raceId in 4 bytes each.
    */
   public final byte[] toBytes() {
      PacketWriter writer = new PacketWriter();
      writer.writeInt(this.recordId, 2);
      writer.writeString(this.title);
      writer.writeString(this.content);
      writer.writeString(this.link);
      writer.writeString(this.note);
      writer.writeBoolean(this.read);
      writer.writeInt(this.type, 4);
      writer.writeInt(this.raceId, 4);
      return writer.toByteArray();
   }
}

/*
 * Decodes server responses from a ByteReader into GardenWarScreen3 fields, then calls the screen's
 * follow-up method. Each parser reads 4-byte ints and strings in a fixed order, collects list
 * entries in a Vector and copies them into an array that replaces the old one. A negative count
 * returns false and leaves that list unchanged. Otherwise each parser returns true, and
 * parseMessages also returns true when the mailbox is full.
 */
package unnamed;

import java.util.Vector;

public final class PacketParser {
   public static boolean parseUploadResult(ByteReader reader, GardenWarScreen3 game) {
      boolean newId = false;
      // userId -1 marks a player with no server id yet; this must be tested before the read below
      // overwrites it.
      if(game.player.userId == -1) {
         newId = true;
      }

      game.player.userId = reader.readInt(4);
      game.rank = reader.readInt(4);
      game.player.score = reader.readInt(4);
      // userId, rank and score are already replaced before this check, so a negative count still
      // leaves them changed.
      int count = reader.readInt(4);
      if(count < 0) {
         return false;
      }

      Vector entries = new Vector();

      for(int i = 0; i < count; ++i) {
         UserInfo entry = new UserInfo();
         entry.userId = reader.readInt(4);
         // Each ranking entry is an int id, a string and an int score, the same layout
         // parseRankList reads.
         entry.address = reader.readString();
         entry.score = reader.readInt(4);
         System.out.println(entry);
         entries.addElement(entry);
      }

      game.rankList = new UserInfo[entries.size()];
      entries.copyInto(game.rankList);

      game.onUploadResult(newId);
      return true;
   }

   public static boolean parseRaceList(ByteReader reader, GardenWarScreen3 game) {
      int size = reader.readInt(4);
      if(size < 0) {
         return false;
      }

      Vector races = new Vector();

      for(int i = 0; i < size; ++i) {
         MatchInfo race = new MatchInfo();
         race.matchId = reader.readInt(4);
         race.name = reader.readString();
         race.description = reader.readString();
         race.region = reader.readString();
         race.remark = reader.readString();
         races.addElement(race);
      }

      game.raceList = new MatchInfo[races.size()];
      races.copyInto(game.raceList);

      game.closeDialogToRaces();
      return true;
   }

   public static boolean parseMessages(ByteReader reader, GardenWarScreen3 game) {
      int count = reader.readInt(4);
      if(count < 0) {
         return false;
      }

      RmsStore store = new RmsStore(AppState.netdataGateway);
      // AppState.maxMails (30 by default) serves as the cap on stored messages. When full,
      // the message bodies and mailCursor stay unread.
      if(store.getRecordCount() + count >= AppState.maxMails) {
         // With 28 messages stored, a batch of 2 reaches 30 and is refused whole, while a batch of
         // 1 is accepted.
         game.dialog.show("消息已满，需要删除部分消息才能接受！", 0, null);
         return true;
      } else {
         // unreadCount grows by the whole batch before any message body is read.
         game.unreadCount += count;
         for(int slot = 0; slot < count; ++slot) {
            MailItem msg = new MailItem(store.nextRecordId());
            // The first int of each message is read only to move the reader past it.
            reader.readInt(4);
            msg.title = reader.readString();
            msg.content = reader.readString();
            msg.link = reader.readString();
            msg.note = reader.readString();
            msg.type = reader.readInt(4);
            msg.raceId = reader.readInt(4);
            // Inserting at 0 keeps mails newest first.
            game.mails.insertElementAt(msg, 0);
            store.addRecord(msg.toBytes());
         }

         game.mailCursor = reader.readString();
         RmsStore imsiStore = new RmsStore(AppState.imsiGateway);
         // mailCursor is persisted in record 3 of the imsi store.
         imsiStore.setRecord(3, Draw.encodeString(game.mailCursor));
         return true;
      }
   }

   public static boolean parseRankList(ByteReader reader, GardenWarScreen3 game) {
      // The three header ints are read in order only to reach the entry count.
      int recNum = reader.readInt(4);
      int totalNum = reader.readInt(4);
      int ownerId = reader.readInt(4);
      int count = reader.readInt(4);
      if(count < 0) {
         return false;
      }

      Vector entries = new Vector();

      for(int i = 0; i < count; ++i) {
         UserInfo entry = new UserInfo();
         entry.userId = reader.readInt(4);
         entry.address = reader.readString();
         entry.score = reader.readInt(4);
         entries.addElement(entry);
      }

      game.rankList = new UserInfo[entries.size()];
      entries.copyInto(game.rankList);

      game.closeDialogToRank();
      return true;
   }
}

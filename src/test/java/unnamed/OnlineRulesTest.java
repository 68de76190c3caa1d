package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules the online hub rests on: the byte codec, stale replies, the mailbox cap and its emptying. */
class OnlineRulesTest {
    @Test
    void byteReaderReadsWhatPacketWriterWrites() {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(-5, 4);
        writer.writeInt(0xBEEF, 2);
        writer.writeInt(200, 1);
        writer.writeString("菜园 ab");
        writer.writeString(null);
        writer.writeBoolean(true);
        ByteReader reader = new ByteReader(writer.toByteArray());
        assertEquals(-5, reader.readInt(4));
        assertEquals(0xBEEF, reader.readInt(2));
        assertEquals(200, reader.readInt(1));
        assertEquals("菜园 ab", reader.readString());
        assertEquals("", reader.readString());
        assertTrue(reader.readBoolean());
    }

    /** A reply as the server sends it: sequence id and command echoed, then the rank list (one row). */
    static ByteReader rankReply(int sequence) {
        PacketWriter w = new PacketWriter();
        w.writeInt(sequence, 4);
        w.writeInt(1, 4);
        for (int header = 0; header < 3; header++) w.writeInt(1, 4);
        w.writeInt(1, 4);
        w.writeInt(10001, 4);
        w.writeString("北京北京");
        w.writeInt(900, 4);
        return new ByteReader(w.toByteArray());
    }

    /** A mail poll reply with one mail and the new cursor. */
    static ByteReader mailReply(String cursor) {
        PacketWriter w = new PacketWriter();
        w.writeInt(AppState.sequenceId, 4);
        w.writeInt(5, 4);
        w.writeInt(1, 4);
        w.writeInt(7, 4);
        w.writeString("title");
        w.writeString("content");
        w.writeString("");
        w.writeString("note");
        w.writeInt(0, 4);
        w.writeInt(0, 4);
        w.writeString(cursor);
        return new ByteReader(w.toByteArray());
    }

    @Test
    void staleReplyDroppedMailboxCappedAndEmptied() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        RmsStore mails = new RmsStore(AppState.netdataGateway);
        for (int i = 0; i < 28; i++) mails.addRecord(new MailItem(mails.nextRecordId()).toBytes());
        GardenWarScreen3.finalScore = 0;
        OnlineTest.openHub();
        GardenWarScreen3 hub = OnlineTest.hub();
        assertEquals(28, hub.unreadCount);

        // a reply to a request cancelled before (sequence id since raised) is dropped
        AppState.currentCommand = 1;
        AppState.sequenceId = 3;
        hub.handleServerMessage(rankReply(2));
        assertNull(hub.rankList);
        assertEquals(0, OnlineTest.screen());
        hub.handleServerMessage(rankReply(3));
        assertEquals(5, OnlineTest.screen());
        assertEquals(900, hub.rankList[0].score);

        AppState.currentCommand = 5;
        hub.handleServerMessage(mailReply("c1"));
        assertEquals(29, mails.getRecordCount());
        assertEquals(29, hub.unreadCount);
        assertEquals("c1", hub.mailCursor);
        // the 30th would reach the cap: refused, nothing stored or counted, the cursor kept
        hub.handleServerMessage(mailReply("c2"));
        assertEquals("消息已满，需要删除部分消息才能接受！", OnlineTest.dialogText());
        assertEquals(29, mails.getRecordCount());
        assertEquals(29, hub.unreadCount);
        assertEquals("c1", hub.mailCursor);
        // a record id that is not there reads as null and leaves the store closed: "delete all" empties it
        assertNull(mails.getRecord(99));
        new ResetDataListener(hub).handleKey(Phone.FIRE);
        assertEquals(0, mails.getRecordCount());
    }
}

/*
 * Runs the online hub against a local game server on port 5012 through one shared phone, in a
 * fixed order, because each test starts where the one before left off. Order 1 fills the local
 * score table. Order 2 registers the player who gets id 10001, and orders 3 to 7 reuse that
 * player, the race joined in 3 and the mail cursor. The helpers read the hub and its screen number
 * from private fields. go() presses keys and then waits until no request is in flight and the
 * wanted screen shows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The online hub (GardenWarScreen3) against the server stand-in, jobs 1-7 of issue 11 in order: the
 * tests share one phone and one player (registered in job 2). Job 8: a second player binds by SMS.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineTest {
    /**
     * Shared by all tests, so order 7 can stop and restart it mid-run.
     */
    static server.GameServer server;

    @BeforeAll
    static void startServerAndBoot() throws Exception {
        server = new server.GameServer();
        server.start(5012);
        Phone.toMainMenu(Phone.RIGHT_SOFT);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * The hub lives in the menu scene's cutscene field, so null means the hub is closed, and
     * waiting for non-null means waiting for it to open.
     */
    static GardenWarScreen3 hub() { return (GardenWarScreen3) Phone.field(Phone.canvas().scene, "cutscene"); }

    static int screen() { return (Byte) Phone.field(hub(), "screenState"); }

    /**
     * Empty while no dialog is active, so a contains() check on any non-empty part fails until a
     * dialog shows.
     */
    static String dialogText() { return hub().dialog.active ? hub().dialog.settings.text : ""; }

    static void waitDialog(String part) {
        try {
            Phone.waitFor(() -> dialogText().contains(part), 15000);
        } catch (AssertionError e) {
            // Rethrown with the current screen and dialog text, so a timeout shows where the hub
            // actually stood.
            throw new AssertionError("screen " + screen() + ", dialog: " + dialogText(), e);
        }
    }

    /** Opens the main menu's ranking entry (7). */
    static void openHub() {
        Phone.turnTo(7);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> hub() != null, 15000);
    }

    /** Presses the keys, then waits for the hub to show the screen. */
    static void go(int screen, int... keys) {
        Phone.keys(keys);
        // Both conditions are needed: a screen number alone could match before the server's reply
        // has been handled.
        Phone.waitFor(() -> !AppState.connecting && screen() == screen, 15000);
    }

    @Test
    @Order(1)
    void job1LocalRankingNameEntry() throws Exception {
        // an arena game over: GardenScreen2 sets the score and opens state 24
        GardenWarScreen3.finalScore = 500;
        // Stands in for the end of an arena game, which sets the score and opens state 24.
        Phone.canvas().scene.switchScreen(24);
        Phone.waitFor(() -> hub() != null, 15000);
        waitDialog("恭喜您进入排行榜第1名");
        // The name entry ends as "BCA", which the record read below confirms.
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // Record 1 holds a count, then a UTF name and an int score for each row.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(SaveStore.loadRecord("gardenWar_record", 1)));
        assertEquals(1, in.readInt());
        assertEquals("BCA", in.readUTF());
        assertEquals(500, in.readInt());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> hub() == null, 15000);
        assertEquals(21, Phone.canvas().scene.state);

        // a full table (500, then 90 down to 10): a score equal to the tenth enters tenth, its row in sight
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(10);
        out.writeUTF("BCA");
        out.writeInt(500);
        // 500 plus nine rows from 90 down to 10 makes ten rows, the full table.
        for (int score = 90; score >= 10; score -= 10) {
            out.writeUTF("ZZZ");
            out.writeInt(score);
        }
        SaveStore.deleteStore("gardenWar_record");
        SaveStore.saveRecord("gardenWar_record", bytes.toByteArray());
        // Equal to the tenth score, so it places tenth, per the dialog awaited below.
        GardenWarScreen3.finalScore = 10;
        Phone.canvas().scene.switchScreen(24);
        Phone.waitFor(() -> hub() != null, 15000);
        waitDialog("恭喜您进入排行榜第10名");
        Phone.key(Phone.FIRE);
        // The row's pixel at the page bottom must carry the same colour as the own-row highlight
        // in order 2.
        Phone.expect(15583560, () -> Phone.shot().getRGB(222, 266) & 0xFFFFFF); // the new row, last on the page
        Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT);
        Phone.waitFor(() -> hub() == null, 15000);
    }

    @Test
    @Order(2)
    void job2FirstUploadRegisters() {
        GardenWarScreen3.finalScore = 0;
        openHub();
        go(2, Phone.LEFT_SOFT);
        // The picker holds the province and city lists that the keys below drive.
        RegionPicker picker = (RegionPicker) Phone.field(hub(), "registerScreen");
        // province 广东, confirmed with the left soft key (the city list follows), city 深圳, submit
        Phone.key(Phone.FIRE);
        // Keys pressed while the list is still opening could be lost, so the test waits past three
        // animation frames.
        Phone.waitFor(() -> (Integer) Phone.field(picker.provinceList, "animFrames") > 3, 15000);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> (Integer) Phone.field(picker.cityList, "animFrames") > 3, 15000);
        Phone.keys(Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
        // The first registration on a fresh server gets id 10001, which later tests rely on.
        waitDialog("上传成功，恭喜您获得排行榜第1名，系统给您分配的id为：10001");
        Phone.waitFor(() -> screen() == 5, 15000);
        assertEquals("广东", hub().player.province);
        assertEquals("深圳", hub().player.city);
        Phone.expect(15583560, () -> Phone.shot().getRGB(222, 90) & 0xFFFFFF); // own row highlighted
        Phone.key(Phone.FIRE);
        waitDialog("推荐您绑定手机号");
        // Declines the bind offer, so the phone stays unbound until order 6.
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(hub().dialog.active);
    }

    @Test
    @Order(3)
    void job3NetRankingRacesMyRaceStatement() {
        go(0, Phone.RIGHT_SOFT);
        go(1, Phone.FIRE);
        // the mail poll starts with the menu: the welcome mail and the nationwide invitation
        Phone.waitFor(() -> hub().mails.size() == 2, 15000);
        go(5, Phone.DOWN, Phone.FIRE);
        assertEquals(10001, hub().rankList[0].userId);
        go(1, Phone.RIGHT_SOFT);
        go(10, Phone.DOWN, Phone.FIRE);
        assertEquals(3, hub().raceList.length);
        // The second race lies outside the player's region.
        go(9, Phone.DOWN, Phone.FIRE);
        Phone.key(Phone.FIRE);
        waitDialog("您不属于该地区");
        // The client refuses the sign-up itself, so the join command is never sent.
        assertNotEquals(2, AppState.currentCommand, "refused by the client, nothing sent");
        Phone.key(Phone.FIRE);
        go(10, Phone.RIGHT_SOFT);
        // The first race is open to the player's region; this sign-up produces the mail awaited in
        // order 5.
        go(9, Phone.UP, Phone.FIRE);
        Phone.key(Phone.FIRE);
        waitDialog("报名成功！");
        Phone.key(Phone.FIRE);
        go(10, Phone.RIGHT_SOFT);
        go(1, Phone.RIGHT_SOFT);
        go(8, Phone.DOWN, Phone.FIRE);
        assertTrue(hub().raceState.joined);
        assertEquals("春季积分赛", hub().raceState.raceName);
        go(1, Phone.RIGHT_SOFT);
        // The statement page's first line begins with the game's title.
        go(6, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(((String[]) Phone.field(hub(), "pageLines"))[0].startsWith("《菜园保卫战》"));
        go(1, Phone.RIGHT_SOFT);
    }

    @Test
    @Order(4)
    void job4ProfileChangedAndKept() {
        go(2, Phone.DOWN, Phone.FIRE);
        RegionPicker picker = (RegionPicker) Phone.field(hub(), "registerScreen");
        // Editing an existing profile, not registering, and the province list starts at the
        // server's value.
        assertFalse(picker.registering);
        assertEquals(2, picker.provinceList.getSelectedIndex(), "the server's province 广东");
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> (Integer) Phone.field(picker.provinceList, "animFrames") > 3, 15000);
        Phone.keys(Phone.UP, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        waitDialog("保存成功！");
        Phone.key(Phone.FIRE);
        go(1, Phone.RIGHT_SOFT);
        go(0, Phone.RIGHT_SOFT);
        // Closing and reopening the hub shows the change was saved and not just kept on screen.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> hub() == null, 15000);
        openHub();
        assertEquals("北京", hub().player.province);
        assertEquals("北京", hub().player.city);
    }

    @Test
    @Order(5)
    void job5Mailbox() {
        go(1, Phone.FIRE);
        // only the mail newer than the stored cursor arrives: the join confirmation of job 3
        Phone.waitFor(() -> hub().mails.size() == 3, 15000);
        assertEquals(3, hub().unreadCount);
        go(7, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("报名成功：春季积分赛", hub().mailbox.items[0].title);
        go(4, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("欢迎加入网络排行", hub().currentMail.title);
        // Opening a mail marks it read, so the unread count drops from 3 to 2.
        assertEquals(2, hub().unreadCount);
        Phone.key(Phone.FIRE);
        // Confirming on this mail makes a platform request for the server's address.
        assertEquals("http://game-server.example:5012/", Phone.platformRequests.get(Phone.platformRequests.size() - 1));
        go(7, Phone.RIGHT_SOFT);
        go(4, Phone.UP, Phone.FIRE);
        assertEquals(2, hub().currentMail.type);
        Phone.keys(Phone.LEFT_SOFT, Phone.FIRE);
        // The invitation's join is refused because order 3 already signed the player up.
        waitDialog("您已经报名参加赛事了");
        Phone.keys(Phone.FIRE, Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        waitDialog("确定删除？");
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> screen() == 7 && hub().mailbox.totalCount == 2, 15000);
        // Deleting a mail also removes its record from the mail store.
        assertEquals(2, new RmsStore(AppState.netdataGateway).getRecordCount());
        Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        waitDialog("全部删除？");
        Phone.key(Phone.FIRE);
        assertEquals(0, hub().mailbox.totalCount);
        assertEquals(0, hub().unreadCount);
        assertEquals(0, new RmsStore(AppState.netdataGateway).getRecordCount());
        go(1, Phone.RIGHT_SOFT);
    }

    @Test
    @Order(6)
    void job6BindPhoneBySms() {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        // SMS sending prints the message on standard output, so it is captured here and restored
        // in finally, even when the wait fails.
        System.setOut(new java.io.PrintStream(seen, true));
        try {
            go(2, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
            Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
            waitDialog("短信发送成功！");
        } finally {
            System.setOut(out);
        }
        // The message body carries the player id 10001 and the port.
        assertTrue(seen.toString().contains("SMS to sms://10690005012: BD10001_5012"), seen.toString());
        Phone.key(Phone.FIRE);
    }

    @Test
    @Order(7)
    void job7ConnectionFailedAndCancel() throws Exception {
        go(1, Phone.RIGHT_SOFT);
        // With the server down, the request fails and shows the retry dialog.
        server.stop();
        Phone.keys(Phone.DOWN, Phone.FIRE);
        waitDialog("连接网络失败，请重试！");
        Phone.key(Phone.FIRE);
        // A socket that accepts but never replies keeps the request pending, so it can be
        // cancelled.
        try (ServerSocket silent = new ServerSocket(5012)) {
            Phone.key(Phone.FIRE);
            Phone.waitFor(() -> AppState.connecting, 15000);
            int sequence = AppState.sequenceId;
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitFor(() -> !AppState.connecting, 15000);
            assertFalse(hub().dialog.active);
            // Cancelling raises the sequence id by one, so a late reply to the old request would
            // be dropped.
            assertEquals(sequence + 1, AppState.sequenceId);
        }
        server.start(5012);
        // With the server back, the retry reaches the rank list.
        go(5, Phone.FIRE);
    }

    @Test
    @Order(8)
    void job8BoundBySmsJoinsThePhoneRace() throws Exception {
        // a second player (the online stores gone, as on a new phone) registers in 北京 and takes the bind offer
        go(1, Phone.RIGHT_SOFT);
        go(0, Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> hub() == null, 15000);
        // Deleting both online stores makes the phone look new, so the server registers a second
        // player, id 10002.
        javax.microedition.rms.RecordStore.deleteRecordStore(AppState.imsiGateway);
        javax.microedition.rms.RecordStore.deleteRecordStore(AppState.netdataGateway);
        openHub();
        go(2, Phone.LEFT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        waitDialog("id为：10002");
        Phone.key(Phone.FIRE);
        waitDialog("推荐您绑定手机号");
        Phone.key(Phone.LEFT_SOFT);
        waitDialog("短信发送成功！");
        Phone.key(Phone.FIRE);
        // the mail poll of the menu brings the bind result; the profile shows the phone bound
        go(0, Phone.RIGHT_SOFT);
        go(1, Phone.FIRE);
        // The bind result arrives as a fourth mail, newest first.
        Phone.waitFor(() -> hub().mails.size() == 4, 15000);
        assertEquals("手机号绑定成功", ((MailItem) hub().mails.elementAt(0)).title);
        go(2, Phone.FIRE);
        assertTrue(hub().player.phoneBound);
        assertEquals("13800138000", hub().player.phoneNum);
        // 北京城区赛 needs a bound phone
        go(1, Phone.RIGHT_SOFT);
        // The third race needs a bound phone, which this player now has.
        go(10, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        go(9, Phone.DOWN, Phone.FIRE);
        Phone.key(Phone.FIRE);
        waitDialog("报名成功！");
    }
}

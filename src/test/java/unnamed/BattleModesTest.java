package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Arena, then thief mode, in one phone (ordered): both are unlocked by finishing the story. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleModesTest {
    static int screen() { return Phone.canvas().scene.state; }

    static TollStage stage() { return Phone.controller().getSceneHandler().getLevel(); }

    /** From the main menu: start, down to the mode's row (the cursor stays where it was left), then through the briefing and loading into play. */
    static void play(int downs) {
        Phone.key(Phone.FIRE);
        Phone.expect(304, BattleModesTest::screen);
        for (int i = 0; i < downs; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        BattleMenuTest.toPlay();
    }

    /** '0' opens weapon select, the left soft key the shop; back in play the battle takes keys again. */
    static void weaponsAndShopKeys() {
        Phone.key('0');
        Phone.expect(308, BattleModesTest::screen);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(300, BattleModesTest::screen);
        Phone.key(Phone.LEFT_SOFT);
        Phone.expect(307, BattleModesTest::screen);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(300, BattleModesTest::screen);
        Phone.key('0');
        Phone.expect(308, BattleModesTest::screen);
        Phone.key(Phone.RIGHT_SOFT);
    }

    @Test
    @Order(1)
    void arenaWavesSpeedUpBossLoopsAndGameOverOffersTheRanking() throws Exception {
        Display display = Display.getDisplay(Phone.boot());
        Phone.waitFor(() -> display.getCurrent() instanceof SplashScreen, 15000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && screen() == 21, 15000);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.expect(304, BattleModesTest::screen); // "arena is locked before the story is finished");
        Phone.waitFor(() -> !Phone.controller().getMessageBar().visible, 15000);
        Phone.key(Phone.RIGHT_SOFT);
        GameController.arenaModeUnlocked = true; // the story is finished
        play(0);
        assertEquals(21, stage().getMode());
        weaponsAndShopKeys();

        StageRenderer field = stage().getPlayer().getBattleField();
        java.lang.reflect.Field interval = StageRenderer.class.getDeclaredField("spawnInterval");
        interval.setAccessible(true);
        int[] speeds = new int[3];
        for (int loop = 1; loop <= 2; loop++) {
            int next = loop + 1;
            Phone.still(() -> { // the wave is beaten
                field.enemies.removeAllElements();
                field.liveEnemyNum = 0;
            });
            Phone.waitFor(() -> field.loopNum == next, 15000);
            speeds[loop] = interval.getInt(field);
            if (loop == 1) {
                assertEquals(1, field.enemyNum); // an odd loop: a boss alone
                assertTrue(stage().freeToll);
            }
        }
        assertTrue(field.enemyNum > 1);
        assertTrue(speeds[2] < speeds[1], "waves come faster");

        GameController.balance.award(345); // the kills' score (fuel in this mode)
        int score = GameController.balance.fuel;
        stage().getPlayer().getFence().hp = 0;
        for (int i = 0; i < 20 && !(Phone.canvas().scene instanceof GardenWarScreen); i++) Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen, 15000);
        assertEquals(score, GardenWarScreen3.finalScore);
        assertTrue(GardenWarScreen3.initialized, "the online ranking opens");
    }

    @Test
    @Order(2)
    void thiefModeEndsWhenTheCoinsRunOut() {
        for (int i = 0; i < 5 && GardenWarScreen3.initialized; i++) Phone.key(Phone.RIGHT_SOFT); // leave the ranking
        Phone.expect(21, BattleModesTest::screen);
        GameController.thiefModeUnlocked = true;
        play(1);
        assertEquals(22, stage().getMode());
        weaponsAndShopKeys();
        Phone.waitFor(() -> {
            for (Object e : stage().getPlayer().getBattleField().enemies) if (((Enemy) e).type == 8) return true;
            return false;
        }, 10000); // thieves come
        GameController.balance.setCoins(0);
        for (int i = 0; i < 20 && !(Phone.canvas().scene instanceof GardenWarScreen); i++) Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen, 15000);
        Phone.expect(21, BattleModesTest::screen);
    }
}

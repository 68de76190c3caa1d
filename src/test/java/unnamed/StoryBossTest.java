package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The boss of level 10 with its lucky thief round, and the end after level 30 (jobs 5, 8 of issue 8), in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryBossTest {
    static GardenWarScreen2 game() { return Phone.controller().getSceneHandler(); }

    /** Answers the between-level dialogs (5 on a shown page, yes to the question) until done holds. */
    static void answerUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out in state " + GardenWarScreen2.state);
            if (Phone.canvas().scene.messageBar.visible) Phone.key(Phone.LEFT_SOFT);
            else if (GardenWarScreen2.state == 16 && (Boolean) Phone.field(game(), "showArrow")) Phone.key(53);
            else Phone.sleep(100);
        }
    }

    /** From the main menu into a saved game at a boss level (10 or 20), the boss shot down: the lucky round is on. */
    static StageRenderer bossDownToTheLuckyRound(int level) {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.turnTo(0);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        TollStage toll = game().tollStage;
        toll.currentToll = level; // a saved game at that level
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        BaseScreen2 screens = Phone.canvas().scene;
        answerUntil(() -> screens.state == 307, 20000); // name, the boss's story, then the shop
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // shop, weapon select
        Phone.expect(15, () -> GardenWarScreen2.state);
        StageRenderer field = toll.player.getBattleField();
        Phone.waitFor(() -> field.enemies != null && field.enemies.size() > 0, 15000);
        Enemy boss = (Enemy) field.enemies.elementAt(0);
        assertTrue(toll.freeToll && boss.hpMax >= 1800, "one boss");
        boss.hpNow = 1;
        long end = System.currentTimeMillis() + 120000;
        while (boss.hpNow > 0) { // shoot it down
            assertTrue(System.currentTimeMillis() < end, "the boss falls");
            StoryTest.aimAtNearestEnemy(field);
        }
        Phone.waitFor(() -> toll.currentToll == -2 && GardenWarScreen2.state == 15, 15000); // the lucky round
        return field;
    }

    @Test @Order(1)
    void bossOfLevelTenThenTheLuckyThiefRound() {
        StageRenderer field = bossDownToTheLuckyRound(10);
        TollStage toll = game().tollStage;
        BaseScreen2 screens = Phone.canvas().scene;
        Phone.waitFor(() -> field.enemies != null && field.enemies.size() > 0 && ((Enemy) field.enemies.elementAt(0)).type == 8, 10000); // thieves
        answerUntil(() -> screens.state == 306, 60000); // the round times out: results
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> toll.currentToll == 11 && GardenWarScreen2.state == 16, 10000);
    }

    @Test @Order(2)
    void afterLevelThirtyTheEndUnlocksArenaAndThief() {
        TollStage toll = game().tollStage;
        BaseScreen2 screens = Phone.canvas().scene;
        answerUntil(() -> screens.state == 307, 20000);
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        toll.currentToll = 30; // the last level
        StoryEndTest.killAll();
        answerUntil(() -> { // the tip question, its answer, results; the boss may come after the others fell
            java.util.Vector<?> enemies = toll.player.getBattleField().enemies;
            if (GardenWarScreen2.state == 15) Phone.still(() -> { for (Object o : enemies) StoryEndTest.fell((Enemy) o); });
            return screens.state == 306;
        }, 30000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(18, () -> GardenWarScreen2.state); // the end picture
        assertFalse(GameController.arenaModeUnlocked || GameController.thiefModeUnlocked);
        Phone.key(53);
        Phone.waitFor(() -> GameController.arenaModeUnlocked && GameController.thiefModeUnlocked, 15000);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);
    }
}

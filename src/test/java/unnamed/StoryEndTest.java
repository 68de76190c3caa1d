package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Level cleared, game over and the end of the story (jobs 6, 7, 8 of issue 8), a leader's pay and the tip at a level's end, in order on one phone. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryEndTest {
    static GardenWarScreen2 game() { return Phone.controller().getSceneHandler(); }

    /** From the main menu into play of the current level by keys (story skipped). */
    static void playStory() {
        Phone.turnTo(0);
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GardenWarScreen2.state == 16 && game().tollStage.noToll && !game().tollStage.vibrate, 30000);
        Phone.waitFor(() -> (Boolean) Phone.field(game(), "showArrow"), 15000);
        Phone.key(53);
        Phone.waitFor(() -> GardenWarScreen2.state == 15, 15000);
    }

    /** The last enemy of the level dies: the rest stop coming and every one on the field falls. */
    static void killAll() {
        StageRenderer field = game().tollStage.player.getBattleField();
        Phone.waitFor(() -> field.enemies != null && field.enemies.size() > 0, 10000);
        Phone.still(() -> { // the last one has come (none is left over into the next level)
            try {
                java.lang.reflect.Field lastSpawned = StageRenderer.class.getDeclaredField("lastSpawned");
                lastSpawned.setAccessible(true);
                lastSpawned.setBoolean(field, true);
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            field.liveEnemyNum = 1;
            for (Object o : field.enemies) fell((Enemy) o);
        });
    }

    /** Fells an enemy, with the scene held still: a leader with its followers, once they are there (a leader felled
     * before it has them would stay on the field). */
    static void fell(Enemy e) {
        if (e.type == 4 && !e.hasSubEnemies) return;
        e.hpNow = 0;
        if (e.subEnemies != null) for (Object c : e.subEnemies) ((Enemy) c).hpNow = 0;
    }

    @Test @Order(1)
    void levelOneClearedGoesToTheTutorialBossThenResultsAndLevelTwo() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        playStory();
        TollStage toll = game().tollStage;
        killAll();
        Phone.waitFor(() -> toll.currentToll == -1 && GardenWarScreen2.state == 16, 15000); // the tutorial boss and its hint
        Phone.waitFor(() -> (Boolean) Phone.field(game(), "showArrow"), 15000);
        Phone.key(53);
        Phone.expect(15, () -> GardenWarScreen2.state);
        StageRenderer field = toll.player.getBattleField();
        long end = System.currentTimeMillis() + 120000;
        while (field.bossHitCount <= 5) { // the boss shrugs off the first weapon
            assertTrue(System.currentTimeMillis() < end, "the boss is hit " + field.bossHitCount);
            StoryTest.aimAtNearestEnemy(field);
        }
        Phone.waitFor(() -> GardenWarScreen2.state == 16 && game().hasThief, 15000);
        Phone.waitFor(() -> (Boolean) Phone.field(game(), "showArrow"), 15000);
        Phone.key(53);
        BaseScreen2 screens = Phone.canvas().scene;
        Phone.expect(308, () -> screens.state); // the bow is granted; weapon select
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> screens.messageBar.visible, 15000); // the bow must be equipped
        Phone.waitFor(() -> !screens.messageBar.visible, 15000);
        Phone.keys(Phone.RIGHT, 53, Phone.RIGHT_SOFT); // equip the bow and go
        Phone.waitFor(() -> GardenWarScreen2.state == 15 && screens.state == 300, 15000);
        int hp = GameController.fence.hp;
        killAll();
        Phone.waitFor(() -> GardenWarScreen2.state == 16 && toll.bonusEnabled, 15000); // the level's notes
        assertEquals(Math.min(hp + 40, GameController.fence.maxHp), GameController.fence.hp);
        Phone.waitFor(() -> (Boolean) Phone.field(game(), "showArrow"), 15000);
        Phone.key(53);
        Phone.expect(306, () -> screens.state); // results
        int coins = GameController.balance.coins;
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(coins + 15, () -> GameController.balance.coins);
        Phone.waitFor(() -> toll.currentToll == 2 && GardenWarScreen2.state == 16, 10000); // loading, then the name of level 2
        Phone.waitFor(() -> screens.state == 307, 10000); // the shop
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(308, () -> screens.state); // weapon select
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GardenWarScreen2.state == 15 && screens.state == 300, 15000);
    }

    @Test @Order(2)
    void gameOverWhenTheFenceFalls() {
        GameController.fence.setHp(0);
        Phone.waitFor(() -> GardenWarScreen2.state == 17, 15000);
        Phone.expect(51, () -> (Integer) Phone.field(game(), "menuKey")); // the game-over picture is up
        Phone.key(53);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);
        playStory(); // a new story game: the fence a new game has
        EnemyCounter fence = game().tollStage.player.fence;
        assertEquals(200, fence.maxHp);
        assertEquals(200, fence.hp);
        Phone.frames(40);
        assertEquals(15, GardenWarScreen2.state); // play goes on
    }

    @Test @Order(3)
    void aFallenLeaderPaysOnceWhileItsFollowersWalkOn() throws Exception {
        GameController.fence.setHp(0); // game over: the main menu
        Phone.waitFor(() -> GardenWarScreen2.state == 17, 15000);
        Phone.expect(51, () -> (Integer) Phone.field(game(), "menuKey"));
        Phone.key(53);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);
        Phone.turnTo(0);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        TollStage toll = game().tollStage;
        toll.currentToll = 5; // a saved game at level 5, where leaders come with four followers
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        BaseScreen2 screens = Phone.canvas().scene;
        StoryBossTest.answerUntil(() -> screens.state == 307, 20000); // the level's name, then the shop
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // shop, weapon select
        Phone.expect(15, () -> GardenWarScreen2.state);
        StageRenderer field = toll.player.getBattleField();
        java.lang.reflect.Field lastSpawned = StageRenderer.class.getDeclaredField("lastSpawned");
        lastSpawned.setAccessible(true);
        Enemy[] leader = new Enemy[1];
        int[] coins = new int[1];
        long end = System.currentTimeMillis() + 120000;
        while (leader[0] == null) { // read between frames, the field held still
            assertTrue(System.currentTimeMillis() < end, "a leader comes");
            Phone.frames(2);
            Phone.still(() -> {
                for (Object o : field.enemies) if (((Enemy) o).type == 4 && ((Enemy) o).hasSubEnemies && ((Enemy) o).hpNow > 0) leader[0] = (Enemy) o;
                if (leader[0] == null) return;
                try { lastSpawned.setBoolean(field, true); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
                field.enemies.removeAllElements(); // alone on the field: no other death pays
                field.enemies.addElement(leader[0]);
                leader[0].hpNow = 0; // it falls and drops 7 coins
                leader[0].dropChance = 100;
                leader[0].dropBase = 7;
                for (Object c : leader[0].subEnemies) ((Enemy) c).hpNow = 10000; // its followers outlive the shots
                coins[0] = GameController.balance.coins;
            });
        }
        Phone.waitFor(() -> GameController.balance.coins != coins[0], 15000); // paid 22 frames on
        assertEquals(coins[0] + 7, GameController.balance.coins);
        Phone.frames(30);
        assertEquals(coins[0] + 7, GameController.balance.coins); // once
        Phone.still(() -> { // the followers fall, the last of the level
            for (Object c : leader[0].subEnemies) ((Enemy) c).hpNow = 0;
            field.liveEnemyNum = 1;
        });
    }

    @Test @Order(4)
    void theTipAskedForAtTheLevelsEndDoublesOrHalvesItsPay() {
        TollStage toll = game().tollStage;
        BaseScreen2 screens = Phone.canvas().scene;
        int limit = toll.limit;
        StoryBossTest.answerUntil(() -> screens.state == 306, 30000); // the tip asked for, the answer, results
        int pay = (Boolean) Phone.field(game(), "optionGood") ? limit * 2 : limit / 2;
        assertEquals(pay, toll.limit);
        int coins = GameController.balance.coins;
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(coins + pay, () -> GameController.balance.coins);
    }
}

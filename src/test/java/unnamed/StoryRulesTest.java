package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The rules the battle rests on (issue 8): hits, kills and pay-out, fence strikes and game over; in order on one phone. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryRulesTest {
    static GardenWarScreen2 game() { return Phone.controller().getSceneHandler(); }

    /** Steps the hero under e (4/6) until its hit points change or the time is out. */
    static void shootAt(Enemy e, int hp) {
        long end = System.currentTimeMillis() + 20000;
        while (e.hpNow == hp) {
            assertTrue(System.currentTimeMillis() < end, "the shot hits");
            if (Math.abs(e.x - GameScreen.heroX) > 9) Phone.key(e.x < GameScreen.heroX ? 52 : 54);
            else Phone.sleep(50);
        }
    }

    @Test @Order(1)
    void aHitTakesTheWeaponsDamageAndZeroKillsWithItsPayOut() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        StoryEndTest.playStory();
        StageRenderer field = game().tollStage.player.getBattleField();
        Phone.waitFor(() -> field.enemies != null && field.enemies.size() > 0, 10000);
        Enemy e = (Enemy) field.enemies.elementAt(0);
        int damage = Menu.DAMAGE[game().tollStage.player.getHero().slotIds[GameController.weaponSlot]];
        int hp = e.hpNow;
        shootAt(e, hp);
        assertEquals(hp - damage, e.hpNow);
        Phone.still(() -> { // alone on the field: no other kill pays meanwhile
            field.enemies.removeAllElements();
            field.enemies.addElement(e);
            e.hpNow = damage; // one more hit kills
            e.dropChance = 100; // and it drops coins
            e.dropBase = 7;
        });
        int coins = GameController.balance.coins, score = GameController.balance.score, live = field.liveEnemyNum;
        shootAt(e, damage);
        assertEquals(0, e.hpNow);
        Phone.waitFor(() -> !field.enemies.contains(e), 15000);
        assertEquals(live - 1, field.liveEnemyNum);
        assertEquals(coins + 7, GameController.balance.coins);
        assertEquals(score + e.rewardBase, GameController.balance.score);
    }

    /** A living enemy of the field (waits for one). */
    static Enemy alive(StageRenderer field) {
        Enemy[] found = new Enemy[1];
        Phone.waitFor(() -> {
            for (Object o : field.enemies) if (!((Enemy) o).summoned && ((Enemy) o).hpNow > 0) found[0] = (Enemy) o;
            return found[0] != null;
        }, 30000);
        return found[0];
    }

    @Test @Order(2)
    void aShotUnderTheRightEdgeOfABodyAtTheFenceHitsIt() {
        StageRenderer field = game().tollStage.player.getBattleField();
        Enemy e = alive(field);
        Phone.still(() -> { // alone at the fence, the hero under the right edge of its body
            field.enemies.removeAllElements();
            field.enemies.addElement(e);
            e.dodge = 0;
            e.x = 120;
            e.y = 240 + e.halfHeight;
            e.hitBox.x = e.x - e.halfWidth;
            e.hitBox.y = 240;
            GameScreen.pendingMove = 0;
            GameScreen.heroX = e.hitBox.x + e.hitBox.width - 1;
        });
        int hp = e.hpNow;
        Phone.waitFor(() -> e.hpNow < hp, 10000);
    }

    @Test @Order(3)
    void anUpgradedHeroDealsMore() {
        BattleMenuTest.levelDone(); // the shop between levels
        GameController.balance.setCoins(ItemTables.defenseValues[8]);
        Phone.keys(Phone.UP, Phone.RIGHT, Phone.DOWN); // items tab
        for (int i = 0; i < 8; i++) Phone.key(Phone.RIGHT);
        BattleMenuTest.buy(); // the hero upgrade
        assertEquals(0, GameController.balance.getCoins());
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // weapon select, play
        Phone.waitFor(() -> GardenWarScreen2.state == 15 && BattleMenuTest.screen() == 300, 15000);
        StageRenderer field = game().tollStage.player.getBattleField();
        Enemy e = alive(field);
        int damage = Menu.DAMAGE[game().tollStage.player.getHero().slotIds[GameController.weaponSlot]];
        int hp = 100;
        Phone.still(() -> { // the hero under it, which outlives a hit
            e.hpNow = hp;
            GameScreen.pendingMove = 0;
            GameScreen.heroX = e.x;
        });
        Phone.waitFor(() -> e.hpNow != hp, 20000);
        assertEquals(hp - damage - 10, e.hpNow); // the upgrade adds 10
    }

    @Test @Order(4)
    void aStrikeLowersTheFenceAndZeroEndsTheGame() {
        EnemyCounter fence = GameController.fence;
        fence.setHp(3);
        Phone.waitFor(() -> fence.hp < 3, 60000); // the first strike
        if (fence.hp > 0) assertEquals(15, GardenWarScreen2.state);
        Phone.waitFor(() -> fence.hp == 0, 30000);
        Phone.waitFor(() -> GardenWarScreen2.state == 17, 15000);
    }
}

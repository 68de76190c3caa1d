package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Thieves and the fence's thorns (job 4 of issue 8), in order on one phone: the lucky round after boss 20, then level 21. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryThiefThornTest {
    static GardenWarScreen2 game() { return Phone.controller().getSceneHandler(); }

    static Enemy first(StageRenderer field, java.util.function.Predicate<Enemy> p) {
        for (Object o : field.enemies.toArray()) if (p.test((Enemy) o)) return (Enemy) o;
        return null;
    }

    @Test @Order(1)
    void aThiefStealsCoinsAtTheFenceAndGivesThemBackWhenKilled() {
        GameController.hasRoseWall = true; // the rose wall, bought in an earlier game
        GameController.hasRoseThorns = true; // thorns opened in the garden shop
        StageRenderer field = StoryBossTest.bossDownToTheLuckyRound(20);
        java.util.List<Object> carrying = new java.util.ArrayList<>(), seen = new java.util.ArrayList<>();
        Enemy[] thief = new Enemy[1];
        int[] coins = {-1, 0, 0}; // before, after, stolen
        long end = System.currentTimeMillis() + 120000;
        do { // the hero stands by; a thief walks down to the fence. Read between frames, the field held still
            assertTrue(System.currentTimeMillis() < end, "a thief steals");
            Phone.frames(2);
            Phone.still(() -> {
                java.util.List<Object> now = new java.util.ArrayList<>(field.enemies), fresh = new java.util.ArrayList<>();
                for (Object o : now) if (((Enemy) o).carrying && !carrying.contains(o)) fresh.add(o);
                carrying.addAll(fresh);
                // one theft alone (two at once take two sums) and no enemy gone since the last read (a death pays)
                if (fresh.size() == 1 && coins[0] >= 0 && now.containsAll(seen)) {
                    thief[0] = (Enemy) fresh.get(0);
                    coins[1] = GameController.balance.coins;
                    coins[2] = (Integer) Phone.field(field, "stolenCoins");
                    field.enemies.removeAllElements(); // alone on the field
                    field.enemies.addElement(thief[0]);
                    thief[0].hpNow = 0; // killed as it flees
                } else coins[0] = GameController.balance.coins;
                seen.clear();
                seen.addAll(now);
            });
        } while (thief[0] == null);
        int stolen = coins[2];
        assertTrue(stolen >= 10);
        assertEquals(coins[0] - stolen, coins[1]);
        Enemy t = thief[0];
        while (field.enemies.contains(t)) { // alone until it has fallen: another death would pay the field's amount
            assertTrue(System.currentTimeMillis() < end, "the thief falls");
            Phone.frames(2);
            Phone.still(() -> {
                if (!field.enemies.contains(t)) return;
                field.enemies.removeAllElements();
                field.enemies.addElement(t);
            });
        }
        assertEquals(30 + stolen, t.dropAmount); // the round's pay-out plus the stolen coins
        assertEquals(0, Phone.field(field, "stolenCoins"));
    }

    @Test @Order(2)
    void thornsBoughtInTheShopHitBackWithTheRoseWallsDamageAdded() {
        TollStage toll = game().tollStage;
        BaseScreen2 screens = Phone.canvas().scene;
        StoryBossTest.answerUntil(() -> screens.state == 306, 60000); // the round times out: results
        Phone.key(Phone.RIGHT_SOFT);
        StoryBossTest.answerUntil(() -> screens.state == 307, 20000); // level 21's shop
        EnemyCounter fence = GameController.fence;
        assertEquals(1, fence.type);
        assertEquals(25, fence.thornDamage); // the rose wall's thorns
        GameController.balance.coins = 1000;
        Phone.keys(Phone.UP, Phone.RIGHT, Phone.DOWN); // the items tab
        for (int i = 0; i < 7; i++) Phone.key(Phone.RIGHT);
        Phone.keys(53, Phone.LEFT_SOFT); // buy the thorns
        Phone.expect(1, () -> fence.thornLevel);
        assertEquals(30, fence.thornDamage);
        Phone.waitFor(() -> !screens.messageBar.visible, 15000);
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // shop, weapon select
        Phone.expect(15, () -> GardenWarScreen2.state);
        StageRenderer field = toll.player.getBattleField();
        Enemy e;
        long end = System.currentTimeMillis() + 40000;
        while ((e = first(field, x -> x.type != 8 && x.y >= 242 && x.hpNow > 30 && !x.summoned && !x.twoBars
                && Math.abs(x.x - GameScreen.heroX) > 40)) == null) {
            assertTrue(System.currentTimeMillis() < end, "an enemy (no thief: it steals) strikes the fence away from the hero");
            Phone.sleep(5);
        }
        Enemy striker = e;
        int hp = e.hpNow;
        Phone.waitFor(() -> striker.hpNow != hp, 10000);
        assertEquals(hp - 30, striker.hpNow);
    }
}

/*
 * Walks story mode from the mode menu through the intro, loading and level 1's name into play. The
 * tests share one phone and one running game, so each starts where the previous one stopped, and
 * their order must hold. The helper that steps the hero toward an enemy is also used by the other
 * story tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Story mode from the mode menu into play of level 1 (jobs 1-4 of issue 8), in order on one phone. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryTest {
    static GardenWarScreen2 game() { return Phone.controller().getSceneHandler(); }

    @Test @Order(1)
    void modeMenuLocksArenaAndThiefThenStoryIntroPagesAndSkips() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.turnTo(0);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenScreen2 && Phone.canvas().scene.state == 304, 15000);
        BaseScreen2 modes = Phone.canvas().scene;
        Phone.key(Phone.DOWN);
        // DOWN moves the selection from 0 to 1, the arena entry.
        Phone.expect(1, () -> (Integer) Phone.field(modes, "selectedIndex"));
        Phone.key(Phone.FIRE); // arena
        Phone.waitFor(() -> modes.messageBar.visible, 15000);
        // The locked arena's message must carry the expected text.
        assertTrue(String.join("", (String[]) Phone.field(modes.messageBar, "lines")).contains("\u6240\u6709\u5173\u5361"));
        Phone.waitFor(() -> !modes.messageBar.visible, 15000);
        Phone.keys(Phone.DOWN, Phone.FIRE); // thief
        Phone.waitFor(() -> modes.messageBar.visible, 15000);
        Phone.waitFor(() -> !modes.messageBar.visible, 15000);
        Phone.keys(Phone.DOWN, Phone.FIRE); // story
        // Choosing story puts the game scene in state 14 with mode 11, while the mode menu goes
        // back to 300.
        Phone.expect(14, () -> GardenWarScreen2.state);
        assertEquals(11, game().mode);
        assertEquals(300, modes.state);
        Phone.key(Phone.RIGHT_SOFT); // the whole opening text at once
        Phone.waitFor(() -> ((TextPanel) Phone.field(game(), "dialog")).finished, 15000);
        Phone.waitFor(() -> (Boolean) Phone.field(game(), "showArrow"), 15000); // page 0 of the intro lines is shown
        // Once the text is done and the arrow shows, key 5 (code 53) turns page 0 to page 1.
        Phone.key(53);
        Phone.expect(1, () -> (Integer) Phone.field(game(), "pageIndex"));
        Phone.key(Phone.RIGHT_SOFT); // skip
        // Skipping the intro leads to loading, state 20, which the next test checks.
        Phone.waitFor(() -> GardenWarScreen2.state == 20, 15000);
    }

    @Test @Order(2)
    void loadingRunsTheLoaderThenMovesOn() {
        // The loader lives only while state 20 lasts and is cleared once the state moves on,
        // leaving a battle field at level 1.
        assertNotNull(game().tollStage.loader);
        Phone.waitFor(() -> GardenWarScreen2.state != 20, 10000);
        assertNull(game().tollStage.loader);
        assertNotNull(game().tollStage.player.getBattleField());
        assertEquals(1, game().tollStage.currentToll);
    }

    @Test @Order(3)
    void levelOneShowsNameAndNotesThenGoesStraightToPlay() {
        Phone.waitFor(() -> GardenWarScreen2.state == 16, 15000);
        Phone.waitFor(() -> !game().tollStage.vibrate, 15000); // the level name has faded
        assertTrue(game().tollStage.noToll);
        Phone.waitFor(() -> (Boolean) Phone.field(game(), "showArrow"), 15000);
        // With noToll set at level 1, LEFT_SOFT leaves the notes straight into play: state 15,
        // with the canvas scene at 300.
        Phone.key(Phone.LEFT_SOFT);
        Phone.expect(15, () -> GardenWarScreen2.state);
        assertEquals(300, Phone.canvas().scene.state);
    }

    @Test @Order(4)
    void playMovesHeroSwitchesWeaponShotsKillAndEnemiesStrikeTheFence() {
        GameScreen2 field = game().tollStage.player;
        int x = GameScreen.heroX;
        // Key 4 (code 52) steps the hero left.
        Phone.key(52);
        Phone.waitFor(() -> GameScreen.heroX < x, 15000); // the hero stepped left
        int left = GameScreen.heroX;
        Phone.press(Phone.RIGHT);
        Phone.frames(8);
        Phone.release(Phone.RIGHT);
        Phone.taken();
        // Holding RIGHT for 8 frames must carry the hero more than 16 pixels past where it stood,
        // so the held key repeats.
        assertTrue(GameScreen.heroX > left + 16, "a held key repeats " + left + " " + GameScreen.heroX);
        Phone.controller().items.selectById(1); // a second weapon (the bow), owned
        ((PetData) Phone.controller().items.activeItems.lastElement()).unequipped = false; // and equipped
        Phone.frames(2);
        // The hero's body frame follows the weapon, so a changed frame shows the switch. Key 8
        // (code 56) picks slot 1 and key 2 (code 50) slot 0.
        int weapon = field.getHero().bodyFrame;
        Phone.key(56);
        Phone.expect(1, () -> GameController.weaponSlot);
        assertNotEquals(weapon, field.getHero().bodyFrame);
        Phone.key(50);
        Phone.expect(0, () -> GameController.weaponSlot);
        int score = GameController.balance.score, live = field.getBattleField().liveEnemyNum;
        long end = System.currentTimeMillis() + 120000;
        // Aims until the live count drops below its start, or fails after 120 seconds.
        while (field.getBattleField().liveEnemyNum >= live) {
            assertTrue(System.currentTimeMillis() < end, "shots kill an enemy");
            aimAtNearestEnemy(field.getBattleField());
        }
        assertTrue(GameController.balance.score > score, "a kill scores");
        int hp = GameController.fence.hp;
        Phone.waitFor(() -> GameController.fence.hp < hp, 60000); // enemies strike the fence
    }

    /** One step of the hero (4/6) toward the enemy nearest the fence, or a short wait when under it. */
    static void aimAtNearestEnemy(StageRenderer field) {
        // The target is the living, not summoned enemy with the largest y. Within 9 pixels of it
        // the hero waits 200 ms, otherwise it takes one step with key 4 or 6.
        Enemy target = null;
        for (int i = 0; i < field.enemies.size(); i++) {
            Enemy e = (Enemy) field.enemies.elementAt(i);
            if (!e.summoned && e.hpNow > 0 && (target == null || e.y > target.y)) target = e;
        }
        if (target != null && Math.abs(target.x - GameScreen.heroX) > 9) Phone.key(target.x < GameScreen.heroX ? 52 : 54);
        else Phone.sleep(200);
    }
}

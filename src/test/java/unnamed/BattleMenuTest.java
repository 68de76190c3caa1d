/*
 * Runs story mode's battle menus against one shared phone, with each test picking up the screen,
 * coins, fence, weapons and squad that the test before it left. Only the first test boots the
 * phone. Helpers read the current scene handler and screen number through Phone, send keys, and
 * wait on flags with time limits. Tests jump to a toll's end by setting GardenWarScreen2's static
 * flags directly. They also set coins, fence values and unlock flags on GameController before
 * buying, so every price and outcome is known in advance. Private fields are reached by reflection
 * where the game does not expose them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Story mode's in-battle menus, in one phone, in order: pause, shop, mercenaries, save and load, results. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleMenuTest {
    static GardenWarScreen2 game() { return Phone.controller().getSceneHandler(); }

    /**
     * Screen numbers as this test reaches them: 300 battle in play, 302 pause, 301 save, 305 the
     * entry below sound, 307 shop, 308 weapon select, 309 slot placement, 310 upgrade pick, 306
     * results, 21 main menu, 22 load slots.
     */
    static int screen() { return Phone.canvas().scene.state; }

    /**
     * Fetched afresh each time, since returning to the main menu leaves a different fence object.
     */
    static EnemyCounter fence() { return game().getLevel().getPlayer().getFence(); }

    /** The dialog's text; then waits until it has closed by itself. */
    static String dialog() throws Exception {
        // MessageBar keeps its wrapped lines private; joining them with no separator lets a phrase
        // that was split across two lines still match contains.
        java.lang.reflect.Field f = MessageBar.class.getDeclaredField("lines");
        f.setAccessible(true);
        String text = String.join("", (String[]) f.get(Phone.controller().getMessageBar()));
        Phone.waitFor(() -> !Phone.controller().getMessageBar().visible, 15000);
        return text;
    }

    /** Picks the item and confirms; waits for the "bought" note to close. */
    static void buy() {
        Phone.keys(Phone.FIRE, Phone.FIRE);
        Phone.waitFor(() -> !Phone.controller().getMessageBar().visible, 15000);
    }

    /** OK through the intro, loading and the toll's dialogs until the battle takes keys (a right soft key that came
     * as play began opened the pause menu: back). */
    static void toPlay() {
        // At most 40 keys are sent. FIRE steps through the intro and dialogs, and the right soft
        // key is sent in state 14 or on screen 302.
        for (int i = 0; i < 40; i++) {
            // Play must still hold after a 1.5 s pause before the loop stops, because the toll's
            // dialogs can still appear after state 15 and screen 300 are first reached.
            if (GardenWarScreen2.state == 15 && screen() == 300) {
                Phone.sleep(1500); // the toll's dialogs may still come
                if (GardenWarScreen2.state == 15 && screen() == 300) break;
            }
            Phone.key(GardenWarScreen2.state == 14 || screen() == 302 ? Phone.RIGHT_SOFT : Phone.FIRE);
        }
        Phone.expect(15, () -> GardenWarScreen2.state);
        Phone.expect(300, BattleMenuTest::screen);
    }

    /** What GardenWarScreen2 signals at a toll's end: the shop opens. */
    static void levelDone() {
        // All three flags are set together so no toll has to be played; two more frames then let
        // the shop settle before any keys arrive.
        GardenWarScreen2.state = 16;
        GardenWarScreen2.levelDone = true;
        GardenWarScreen2.stepDone = true;
        Phone.waitFor(() -> screen() == 307, 10000);
        Phone.frames(2);
    }

    @Test
    @Order(1)
    void pauseMenuResumesSoundHelpAndSaveEntry() {
        // Only this test boots; the later tests run on the state it leaves.
        Display display = Display.getDisplay(Phone.boot());
        Phone.waitFor(() -> display.getCurrent() instanceof SplashScreen, 15000);
        // The right soft key answers no to the sound question, so soundOn starts false.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && screen() == 21, 15000);
        Phone.keys(Phone.FIRE, Phone.FIRE); // start, story
        toPlay();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(302, BattleMenuTest::screen);
        Phone.key(Phone.FIRE); // resume
        Phone.expect(300, BattleMenuTest::screen);
        Phone.key(Phone.RIGHT_SOFT); // the battle takes keys again
        Phone.expect(302, BattleMenuTest::screen);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(300, BattleMenuTest::screen);
        MenuDialogTest.tap(215, 305); // a tap on the right soft key opens it once, and it stays
        Phone.expect(302, BattleMenuTest::screen);
        Phone.frames(3);
        assertEquals(302, screen());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(300, BattleMenuTest::screen);
        Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE); // sound on
        Phone.waitFor(() -> GameController.soundOn, 15000);
        Phone.sleep(1000); // the fight music opens
        // FIRE on the same entry turns sound back off.
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> !GameController.soundOn, 10000);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.expect(305, BattleMenuTest::screen);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(302, BattleMenuTest::screen);
        // The pause cursor is kept after 305 closes, so two ups from that entry land on save,
        // screen 301.
        Phone.keys(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.expect(301, BattleMenuTest::screen);
        // Back from 301 to the pause menu, up to its first entry, resume.
        Phone.keys(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        Phone.expect(300, BattleMenuTest::screen);
    }

    /**
     * Weapons are the PetData in activeItems, with id as the weapon id; equipped counts those that
     * are active and not swapped out.
     */
    static boolean owns(int id) {
        for (Object o : Phone.controller().items.activeItems) if (((PetData) o).id == id) return true;
        return false;
    }

    static int equipped() {
        int n = 0;
        for (Object o : Phone.controller().items.activeItems) if (((PetData) o).active && !((PetData) o).unequipped) n++;
        return n;
    }

    @Test
    @Order(2)
    void shopSellsWeaponsAndFenceUpgradesThenWeaponSelect() throws Exception {
        levelDone();
        // Coins are set before each buy so the charge is exact: weapon 2's price of 200 leaves
        // 1800.
        GameController.balance.setCoins(2000);
        buy(); // weapon id 2, 200 coins
        assertTrue(owns(2));
        assertEquals(1800, GameController.balance.getCoins());
        // With 100 coins, the 300-coin weapon is refused and not added.
        GameController.balance.setCoins(100);
        Phone.keys(Phone.RIGHT, Phone.FIRE); // id 3 costs 300
        assertTrue(dialog().contains("\u91d1\u989d\u4e0d\u8db3"), dialog()); // short of coins
        assertFalse(owns(3));
        GameController.balance.setCoins(5000);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.FIRE); // cursor 6: locked until the melon grows
        assertTrue(dialog().contains("\u91d1\u4e1d\u74dc"), dialog());
        // Setting the unlock flag makes the same entry sellable; FIRE twice then buys it, so three
        // weapons are owned.
        GameController.lightningClampUnlocked = true;
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(3, Phone.controller().items.activeItems.size());

        Phone.keys(Phone.UP, Phone.UP, Phone.UP, Phone.RIGHT, Phone.DOWN); // items tab
        EnemyCounter fence = fence();
        // hp 50 makes the 40 percent heal visible: with maxHp 100 it would reach 90.
        fence.hp = 50;
        int coins = GameController.balance.getCoins();
        buy(); // heal 40 %
        assertEquals(50 + fence.maxHp * 40 / 100, fence.hp);
        Phone.key(Phone.RIGHT);
        buy(); // fence +1 level
        assertEquals(1, fence.level);
        // Level 20 is the cap, so the next upgrade is refused as maxed.
        fence.level = 20;
        Phone.key(Phone.FIRE);
        assertTrue(dialog().contains("\u5df2\u6ee1"), dialog()); // maxed
        Phone.key(Phone.RIGHT);
        buy(); // bricklayer
        assertTrue(fence.bricklayer);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        buy(); // rose wall
        assertEquals(1, fence.type);
        GameController.hasRoseThorns = true; // the thorns were bought in the garden
        Phone.key(Phone.RIGHT);
        buy(); // thorns
        assertEquals(1, fence.thornLevel);
        assertEquals(5, fence.thornDamage);
        // Only the five buys that went through are charged, defense indices 0, 1, 2, 6 and 7; the
        // refused upgrade costs nothing.
        int[] prices = ItemTables.defenseValues;
        assertEquals(coins - prices[0] - prices[1] - prices[2] - prices[6] - prices[7], GameController.balance.getCoins());

        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(308, BattleMenuTest::screen);
        Phone.keys(Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE); // equip 2, then 9 swaps out the first
        // Two weapons are equipped until the new bag adds a slot, so the third equip swaps out the
        // first.
        assertEquals(2, equipped());
        assertTrue(((PetData) Phone.controller().items.activeItems.elementAt(0)).unequipped);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(300, BattleMenuTest::screen);
        // The hero takes the bag on a later frame; waiting on extraSlot keeps the next shop from
        // opening before it has.
        GameController.hasNewBag = true; // the new bag, bought in the garden
        Phone.waitFor(() -> game().getLevel().getPlayer().getHero().extraSlot, 15000);
        levelDone();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(308, BattleMenuTest::screen);
        Phone.key(Phone.FIRE); // cursor 0: weapon 0 again
        // With the extra slot, re-equipping weapon 0 makes three.
        assertEquals(3, equipped());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(15, () -> GardenWarScreen2.state);
        Phone.expect(300, BattleMenuTest::screen);
    }

    @Test
    @Order(3)
    void mercenariesAreBoughtPlacedUpgradedAndFire() throws Exception {
        GardenPlot squad = game().getLevel().getPlayer().getSquad();
        levelDone();
        GameController.balance.setCoins(5000);
        // From the weapons tab to the items tab, then right to defense index 3, the militia.
        Phone.keys(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        buy(); // militia
        Phone.expect(309, BattleMenuTest::screen);
        Phone.keys(Phone.RIGHT, Phone.FIRE); // slot 1
        Phone.expect(307, BattleMenuTest::screen);
        // createUnit stores kind + 1, so the militia (kind 0) reads as 1 and the other unit as 2;
        // slot 1 sits at x = 20 + 40 * 1.
        assertEquals(1, squad.units[1].kind);
        assertEquals(20 + 40, squad.units[1].x);
        Phone.key(Phone.RIGHT);
        buy(); // the other mercenary
        Phone.key(Phone.FIRE); // the next free slot, 2
        assertEquals(2, squad.units[2].kind);
        assertEquals(2, squad.unitCount);
        // Each unit is charged its defense price, at indices 3 and 4.
        assertEquals(5000 - ItemTables.defenseValues[3] - ItemTables.defenseValues[4], GameController.balance.getCoins());

        // refreshUnit gives the other unit cooldown 22 below level 3, 20 at levels 3 and 4, and 18
        // at level 5.
        assertEquals(22, launcher(squad, 2).cooldown); // level 0's cooldown
        Phone.key(Phone.RIGHT);
        // Five upgrades go to the militia in slot 1. refreshUnit sets its range to 50 + 10 *
        // level, so 60 at level 1 up to 100 at level 5.
        for (int level = 1; level <= 5; level++) {
            int range = launcher(squad, 1).range;
            buy();
            Phone.expect(310, BattleMenuTest::screen);
            Phone.key(Phone.FIRE);
            assertEquals(level, squad.units[1].level);
            assertTrue(launcher(squad, 1).range > range, "the militia's range grows");
            Phone.expect(307, BattleMenuTest::screen);
        }
        // A sixth upgrade is refused with the max-level note, charges nothing, and must still
        // leave the pick screen with the right soft key.
        int coins = GameController.balance.getCoins();
        buy();
        Phone.key(Phone.FIRE);
        assertTrue(dialog().contains("\u6ee1\u7ea7"));
        Phone.key(Phone.RIGHT_SOFT); // not stuck
        Phone.expect(307, BattleMenuTest::screen);
        assertEquals(coins, GameController.balance.getCoins());

        // Back in play, at least one unit's shot must become visible within 20 s.
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        Phone.expect(300, BattleMenuTest::screen);
        Phone.waitFor(() -> {
            for (int slot = 1; slot <= 2; slot++)
                for (Object b : squad.unitLaunchers[slot].list) if (((Button) b).visible) return true;
            return false;
        }, 20000);
    }

    /**
     * After refreshUnit, a unit's launcher holds one Button, so element 0 is its weapon.
     */
    static Button launcher(GardenPlot squad, int slot) { return (Button) squad.unitLaunchers[slot].list.elementAt(0); }

    /** Weapon, range and cooldown of the units' launchers in slots 1 and 2. */
    static String launchers(GardenPlot squad) {
        String s = "";
        for (int slot = 1; slot <= 2; slot++) s += launcher(squad, slot).weaponId + "," + launcher(squad, slot).range + "," + launcher(squad, slot).cooldown + ";";
        return s;
    }

    @Test
    @Order(4)
    void saveToASlotAndLoadItFromTheMainMenu() throws Exception {
        EnemyCounter fence = fence();
        fence.maxHp = 300;
        fence.hp = 250; // more than a byte holds
        GameController.balance.setCoins(1234);
        Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.FIRE); // pause, save, slot 1
        assertTrue(dialog().contains("\u4fdd\u5b58\u5b58\u6863\u6210\u529f"));
        assertTrue(GameController.slotUsed[0]);
        // Changing hp between the two saves shows that the overwrite, not the first save, is what
        // gets loaded.
        fence.hp = 260;
        Phone.keys(Phone.FIRE, Phone.FIRE); // the used slot: overwrite it
        assertTrue(dialog().contains("\u8986\u76d6\u5b58\u6863\u6210\u529f"));
        GardenPlot squad = game().getLevel().getPlayer().getSquad();
        // Units' launchers, the weapon list and the toll are recorded here to compare after the
        // load.
        String armed = launchers(squad);
        int toll = game().getLevel().currentToll;
        java.util.List<String> weapons = new java.util.ArrayList<>();
        for (Object o : Phone.controller().items.activeItems) weapons.add(((PetData) o).id + ":" + ((PetData) o).unequipped);

        Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE); // main menu, confirm
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && screen() == 21, 15000);
        assertNotSame(fence, GameController.fence);
        // Coins are zeroed so that 1234 after the load can only come from the save.
        GameController.balance.setCoins(0);
        Phone.turnTo(2);
        Phone.key(Phone.FIRE);
        Phone.expect(22, BattleMenuTest::screen);
        Phone.key(Phone.FIRE); // slot 1
        // Up to 20 FIREs step through the intro and dialogs to play state 15.
        for (int i = 0; i < 20 && GardenWarScreen2.state != 15; i++) Phone.key(Phone.FIRE);
        Phone.expect(300, BattleMenuTest::screen);
        assertEquals(toll, game().getLevel().currentToll);
        assertEquals(1234, GameController.balance.getCoins());
        EnemyCounter loaded = game().getLevel().getPlayer().getFence();
        assertTrue(loaded.hp == 260 || loaded.hp == 261, "" + loaded.hp); // the bricklayer may have added 1 since
        // Fence values set in tests 2 and 4: maxHp 300, level 20, thorn level 1 and damage 5, rose
        // wall type 1, and the bricklayer.
        assertEquals(java.util.List.of(300, 20, 1, 5, 1, 1), java.util.List.of(loaded.maxHp, loaded.level,
                loaded.thornLevel, loaded.thornDamage, (int) loaded.type, loaded.bricklayer ? 1 : 0));
        java.util.List<String> back = new java.util.ArrayList<>();
        for (Object o : Phone.controller().items.activeItems) back.add(((PetData) o).id + ":" + ((PetData) o).unequipped);
        assertEquals(weapons, back);
        GardenPlot again = game().getLevel().getPlayer().getSquad();
        assertEquals(2, again.unitCount);
        // The militia is at level 5 in slot 1 (x 60, y 296); the other unit is at level 0 in slot
        // 2.
        assertEquals(java.util.List.of(1, 5, 60, 296, 2, 0), java.util.List.of(again.units[1].kind, again.units[1].level,
                again.units[1].x, again.units[1].y, again.units[2].kind, again.units[2].level));
        // The two weapon ids are 0 and 1 in either order, since createUnit sets weaponId to the
        // kind index.
        assertEquals(2, again.units[2].weaponId + again.units[1].weaponId + 1);
        // Launchers are armed on a later frame, so wait until both hold a Button.
        Phone.waitFor(() -> again.unitLaunchers[1].list.size() > 0 && again.unitLaunchers[2].list.size() > 0, 15000);
        assertEquals(armed, launchers(again)); // each fires its own weapon at its level
    }

    @Test
    @Order(5)
    void resultsPayTheBonusTheyShow() throws Exception {
        // The loaded game may show dialogs again, so toPlay drives it back into play.
        toPlay();
        TollStage stage = game().getLevel();
        stage.autoStart = stage.bonusEnabled = stage.sound = false; // no tutorial, no notes before the results
        stage.startToll = -1; // the tutorial toll: the bonus is the coins x 10 alone
        // 12 coins make the results bonus 120.
        GameController.balance.setCoins(12);
        GameController.balance.award(50); // the mission score, paid as it was earned
        StageRenderer field = stage.getPlayer().getBattleField(); // the toll is cleared: its last enemy is gone
        // lastSpawned is private; setting it marks the toll's last enemy as already spawned.
        java.lang.reflect.Field lastSpawned = StageRenderer.class.getDeclaredField("lastSpawned");
        lastSpawned.setAccessible(true);
        lastSpawned.setBoolean(field, true);
        Phone.still(() -> {
            field.enemies.removeAllElements();
            field.liveEnemyNum = 1;
        });
        Phone.waitFor(() -> screen() == 306, 10000);
        int score = GameController.balance.score; // kills until now are paid as they happen
        Phone.key(Phone.RIGHT_SOFT);
        // Leaving the results adds 12 x 10 to the score, clears the bonus and moves on to toll 2.
        Phone.expect(score + 12 * 10, () -> GameController.balance.score);
        assertEquals(0, GameController.balance.bonus);
        assertEquals(2, stage.currentToll);
    }
}

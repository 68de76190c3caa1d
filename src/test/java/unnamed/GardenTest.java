/*
 * Drives the garden through key presses on one shared phone, with the tests run in declared order
 * so each starts from the farm, money, tools and plots the previous one left; plot 0 is always the
 * first crop planted in the opening test. Small helpers read the current scene as a GardenScreen,
 * the farm inside it, a plot by index, the message bar's joined text and the farm cursor via
 * Phone.field. On top of them, answer dismisses messages, shopAt steers the shop and cursorTo
 * steers the farm cursor. Tests often write game fields directly (money, timestamps, flags) to
 * jump ahead, then wait for the game's own updates to react.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The garden (jobs 1-7 of issue 10), in order on one phone: each job starts where the last one left the farm. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GardenTest {
    /**
     * The cast fails unless the garden screen is the current scene, so call these helpers only
     * once the garden is open.
     */
    static GardenScreen screen() { return (GardenScreen) Phone.canvas().scene; }
    static FarmScreen farm() { return Phone.controller().getSceneHandler().garden; }
    /**
     * Plots are kept in the order they were added, so indices shift when a plot is removed.
     */
    static GameState plot(int i) { return (GameState) farm().garden.plots.elementAt(i); }
    /**
     * The bar's lines are joined with no separator, which is why the tests match with contains or
     * startsWith rather than per line.
     */
    static String text() { return String.join("", (String[]) Phone.field(screen().messageBar, "lines")); }
    static int cursor(String xy) { return (Integer) Phone.field(farm(), xy); }

    /** A message is up: waits until a refusal (state 2) closes by itself, or closes a notice with OK; returns its text. */
    static String answer() {
        // Waiting first matters: reading the text before the bar is up would return the previous
        // message.
        Phone.waitFor(() -> screen().messageBar.visible, 15000);
        String shown = text();
        // FIRE is sent only when the bar is not in state 2, so no key press is spent on a message
        // that closes by itself.
        if (screen().messageBar.state != 2) Phone.key(Phone.FIRE);
        Phone.waitFor(() -> !screen().messageBar.visible, 15000);
        return shown;
    }

    /** Opens the shop and moves its cursor to the item (tab 0 seeds, 1 tools). */
    static void shopAt(int tab, int item) {
        // State 400 is the farm and 401 the shop; when the shop is already open from an earlier
        // call, no key is sent.
        if (screen().state == 400) Phone.key(Phone.LEFT_SOFT);
        Phone.expect(401, () -> screen().state);
        // Changing tabs climbs with UP until focus is on the tab row (at most four presses), steps
        // RIGHT to tools or LEFT to seeds, then comes back DOWN into the items.
        if ((Integer) Phone.field(screen(), "tabIndex") != tab) {
            for (int i = 0; i < 4 && !(Boolean) Phone.field(screen(), "onTabs"); i++) Phone.key(Phone.UP);
            Phone.keys(tab == 1 ? Phone.RIGHT : Phone.LEFT, Phone.DOWN);
        }
        // At most nine steps; the assertion after it fails the test when the item was never
        // reached.
        for (int i = 0; i < 9 && (Integer) Phone.field(screen(), "cursorIndex") != item; i++) Phone.key(Phone.RIGHT);
        assertEquals(item, Phone.field(screen(), "cursorIndex"));
    }

    /** Moves the farm cursor to the plot's cell. */
    static void cursorTo(GameState p) {
        // The cursor works in cells twice the size of a plot's row and column units, so a plot at
        // row 8, column 6 is reached at cursorY 4, cursorX 3; rows are aligned first, then
        // columns.
        for (int i = 0; i < 6 && cursor("cursorY") != p.row / 2; i++) Phone.key(cursor("cursorY") < p.row / 2 ? Phone.DOWN : Phone.UP);
        for (int i = 0; i < 5 && cursor("cursorX") != p.column / 2; i++) Phone.key(cursor("cursorX") < p.column / 2 ? Phone.RIGHT : Phone.LEFT);
    }

    @Test @Order(1)
    void lockedUntilLevelTenThenIntroStoryModeAndHelp() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.turnTo(1);
        Phone.key(Phone.FIRE);
        BaseScreen2 menu = Phone.canvas().scene;
        assertEquals("\u83dc\u56ed\u672a\u5f00\u542f\uff01", String.join("", (String[]) Phone.field(menu.messageBar, "lines")));
        Phone.waitFor(() -> !menu.messageBar.visible, 15000);
        assertTrue(menu instanceof GardenWarScreen);

        // The unlock flag and garden money are set directly rather than by playing the story.
        GameController.gardenUnlocked = true; // story level 10 reached
        GameController.balance.score = 1000;
        Phone.key(Phone.FIRE);
        // GardenWarScreen2 is in state 16 while the intro or help page is up; the last test
        // expects 15 when no page is shown.
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenScreen && GardenWarScreen2.state == 16, 15000);
        assertTrue(farm().showIntro);
        // Masking with 0xffffff drops alpha, so only the colour of that pixel is compared.
        Phone.expect(13148467, () -> Phone.shot().getRGB(6, 150) & 0xffffff); // the farm's frame behind the intro page
        // FIRE pages through the intro; the cap of 20 stops the loop if the page never closes.
        for (int i = 0; i < 20 && GardenWarScreen2.state == 16; i++) Phone.key(Phone.FIRE);
        assertTrue(farm().storyMode);
        Phone.key(Phone.FIRE);
        assertTrue(answer().startsWith("\u5267\u60c5\u6a21\u5f0f\u4e2d")); // story mode: nothing but the shop
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.UP);
        assertTrue(answer().contains("\u4e0d\u80fd\u8d2d\u4e70\u9053\u5177")); // no tools tab
        Phone.keys(Phone.RIGHT, Phone.FIRE);
        assertTrue(answer().contains("\u4e0d\u80fd\u8d2d\u4e70\u5176\u4ed6\u79cd\u5b50")); // no other seed
        Phone.keys(Phone.LEFT, Phone.FIRE, Phone.FIRE); // buy the cabbage
        Phone.expect(403, () -> screen().state);
        // Buying the first seed costs 10, taking the money from 1000 to 990.
        assertEquals(990, GameController.balance.score);
        Phone.key(Phone.FIRE); // plant it
        Phone.expect(400, () -> screen().state);
        // Planting the first seed ends story mode and brings up the help pages.
        assertFalse(farm().storyMode);
        Phone.waitFor(() -> GardenWarScreen2.state == 16 && farm().showHelp, 15000);
        for (int i = 0; i < 20 && GardenWarScreen2.state == 16; i++) Phone.key(Phone.FIRE);
        assertEquals(1, farm().garden.plots.size());
        assertTrue(plot(0).planted);
        assertEquals(0, plot(0).row);
        assertEquals(0, plot(0).column);
    }

    @Test @Order(2)
    void cursorWrapsOverTheGridAndPicksTools() {
        // Six RIGHTs from (0,0) end at (1,1): moving past the last column wraps to the next row,
        // so each row holds five cells.
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(1, cursor("cursorX"));
        assertEquals(1, cursor("cursorY"));
        // Key codes 52, 56, 49, 51, 55 and 57 are the characters '4', '8', '1', '3', '7' and '9';
        // here two '4' presses go from (1,1) to (0,1), then wrap back to (4,0).
        Phone.keys(52, 52);
        assertEquals(4, cursor("cursorX"));
        assertEquals(0, cursor("cursorY"));
        Phone.keys(56, 56, 56, 56, 56, 56); // past the last row into the tool bar
        assertTrue(farm().actionMode);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(3, farm().selectedAction);
        Phone.key(Phone.FIRE);
        assertFalse(farm().actionMode);
        // Choosing a tool returns the cursor to the top-left cell.
        assertEquals(0, cursor("cursorX") + cursor("cursorY"));
        Phone.key(51);
        assertTrue(answer().contains("\u6e05\u98ce\u626b")); // no broom yet
        Phone.key(55);
        assertTrue(answer().contains("\u9752\u74f7\u58f6")); // no teapot yet
        Phone.key(57);
        assertEquals(3, farm().selectedAction);
        Phone.key(49);
        assertEquals(0, farm().selectedAction);
    }

    @Test @Order(3)
    void shopSellsSeedsAndToolsForTheGardenMoney() throws Exception {
        GameController.balance.score = 5;
        shopAt(0, 0);
        Phone.key(Phone.FIRE);
        assertTrue(answer().contains("\u91d1\u989d\u4e0d\u8db3")); // short of money
        GameController.balance.score = 1000;
        // Both the occupied grid and hasFreeCell are set, so whichever one the screen checks, it
        // sees a full farm.
        boolean[][] occupied = (boolean[][]) Phone.field(screen(), "occupied");
        for (boolean[] row : occupied) java.util.Arrays.fill(row, true); // as after planting the 30th cell
        java.lang.reflect.Field free = GardenScreen.class.getDeclaredField("hasFreeCell");
        free.setAccessible(true);
        free.setBoolean(screen(), false);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue(answer().contains("\u6ca1\u6709\u8db3\u591f\u7684\u5730\u5757")); // no free cell
        // Only the first crop's cell is left marked, which puts the first free cell at cursorX 1.
        for (boolean[] row : occupied) java.util.Arrays.fill(row, false);
        occupied[0][0] = true;

        shopAt(0, 1);
        // RIGHT moves from that free cell to cursorX 2, which the assertion below sees as column
        // 4; seed 1 also costs 10, so 990 becomes 980.
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.RIGHT, Phone.FIRE); // buy seed 1, plant it one cell right of the first free one
        Phone.expect(400, () -> screen().state);
        assertEquals(980, GameController.balance.score);
        assertEquals(1, plot(1).cropType);
        assertEquals(4, plot(1).column);

        shopAt(1, 0);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue(GameController.hasWateringPot);
        answer();
        Phone.key(Phone.FIRE);
        // A second purchase of a tool already owned is refused.
        assertTrue(answer().contains("\u5df2\u7ecf\u62e5\u6709")); // owned already
        shopAt(1, 1);
        Phone.keys(Phone.FIRE, Phone.FIRE); // fertiliser: a pending action on the farm
        Phone.expect(400, () -> screen().state);
        // The fertiliser is not kept as an item: buying it leaves the farm waiting to apply it as
        // action 5, which RIGHT_SOFT drops.
        assertTrue(farm().inAction);
        assertEquals(5, farm().selectedAction);
        Phone.key(Phone.RIGHT_SOFT); // cancelled
        assertFalse(farm().inAction);
        for (int item = 2; item <= 5; item++) {
            shopAt(1, item);
            Phone.keys(Phone.FIRE, Phone.FIRE);
            // Only some purchases raise a message, so it is dismissed only when one is up.
            if (screen().messageBar.visible) answer();
        }
        assertTrue(GameController.hasBroom && GameController.hasNewBag && GameController.hasRoseThorns && GameController.hasBrambles);
        // 980 less the six charges listed leaves 30.
        assertEquals(980 - 100 - 50 - 100 - 300 - 200 - 200, GameController.balance.score);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.expect(400, () -> screen().state);
    }

    @Test @Order(4)
    void careTendsWatersDebugsFertilisesAndRemoves() {
        // Money is restored, since the shop test left only 30.
        GameController.balance.score = 1000;
        GameState cabbage = plot(0);
        cursorTo(cabbage);
        int count = cabbage.growth;
        Phone.keys(49, Phone.FIRE);
        // Tending with tool '1' adds 10 growth; watering with '7' below adds 5 more, so the total
        // becomes count + 15.
        assertEquals(count + 10, cabbage.growth);
        Phone.key(Phone.FIRE);
        assertTrue(answer().contains("\u4e0d\u8981\u592a\u5fc3\u6025")); // tended a moment ago
        assertTrue(cabbage.dry); // dry since planted
        Phone.keys(55, Phone.FIRE);
        assertEquals(count + 15, cabbage.growth);
        assertFalse(cabbage.dry);
        Phone.key(Phone.FIRE);
        assertTrue(answer().contains("\u521a\u521a\u6d47\u8fc7\u6c34")); // watered a moment ago
        Phone.keys(51, Phone.FIRE);
        assertTrue(answer().contains("\u6ca1\u6709\u957f\u866b")); // no bugs
        // Bugs are set by hand; FIRE with the debugging tool, bought in the shop test, clears
        // them.
        cabbage.infested = true;
        Phone.key(Phone.FIRE);
        assertFalse(cabbage.infested);

        // Reaching the first limit raises the level on its own; at the second limit the crop
        // pauses instead of advancing, which is what the fertiliser is for.
        cabbage.growth = cabbage.growthLimits[0]; // full growth: Lv1 by itself, then Lv1's growth full
        Phone.waitFor(() -> cabbage.growthLevel == 1, 15000);
        cabbage.growth = cabbage.growthLimits[1];
        Phone.waitFor(() -> cabbage.paused, 15000);
        shopAt(1, 1);
        // The three presses buy, confirm and apply the fertiliser at the cursor, which is still
        // over the cabbage.
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE); // buy the fertiliser and use it
        Phone.waitFor(() -> cabbage.growthLevel == 2, 15000);
        assertFalse(farm().inAction);

        GameState other = plot(1);
        cursorTo(other);
        Phone.keys(57, Phone.FIRE);
        // Message state 8 asks to confirm removal: RIGHT_SOFT keeps the plot, then the two FIREs
        // ask again and confirm.
        Phone.expect(8, () -> screen().messageBar.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(farm().garden.plots.contains(other));
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertFalse(farm().garden.plots.contains(other));
        // Column 4 halves to cell 2, so the removed plot frees occupied[0][2].
        assertFalse(((boolean[][]) Phone.field(screen(), "occupied"))[0][2]);
        // Tool '1' is selected again, so later tests start from tending.
        Phone.key(49);
    }

    @Test @Order(5)
    void timeGrowsDriesWiltsBringsMoneyAndBugs() {
        GameState cabbage = plot(0);
        cursorTo(cabbage);
        long now = System.currentTimeMillis();
        // 300001 ms is just past five minutes and 600001 ms just past ten; wilting doubles the
        // money cycle from 2 to 4 minutes, and watering restores 2.
        cabbage.waterTime = now - 300001; // five minutes since watering: dry
        Phone.waitFor(() -> cabbage.dry, 15000);
        cabbage.waterTime = now - 600001; // ten: wilting, the money cycle doubles
        Phone.waitFor(() -> cabbage.wilting, 15000);
        assertEquals(4, cabbage.cycleMinutes);
        Phone.keys(55, Phone.FIRE);
        assertEquals(2, cabbage.cycleMinutes);
        assertFalse(cabbage.wilting);

        int money = GameController.balance.score;
        cabbage.harvestRolled = true;
        cabbage.harvestMoment = 1;
        // Backdating the cycle start by 31 s puts the rolled money moment in the past, so the next
        // update makes the crop harvestable.
        cabbage.harvestCycleStart = System.currentTimeMillis() - 31000; // the cycle's money moment has come
        Phone.waitFor(() -> cabbage.harvestable, 15000);
        Phone.waitFor(() -> farm().selectedAction == 4, 15000); // the harvest tool over the money
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> !cabbage.collecting, 15000);
        assertEquals(money + cabbage.yields[1], GameController.balance.score);

        cabbage.bugRolled = true;
        cabbage.bugMoment = 1;
        cabbage.bugCycleStart = System.currentTimeMillis() - 9001; // the bug cycle's moment
        Phone.waitFor(() -> cabbage.infested, 15000);

        GameState melon = farm().garden.createPlot(3), marrow = farm().garden.createPlot(5);
        // Rows 4 and 6 are one cell apart, placing the two new plots next to each other so that
        // the second crop, at level 1, raises the first one's limits.
        melon.row = 4;
        marrow.row = 6;
        melon.planted = marrow.planted = true;
        marrow.growthLevel = 1;
        int threshold = melon.growthLimits[0];
        Phone.waitFor(() -> melon.limitsRaised, 15000); // crop 5 raises its neighbours' thresholds
        assertTrue(melon.growthLimits[0] > threshold);
        melon.growth = melon.growthLimits[0];
        Phone.waitFor(() -> melon.growthLevel == 1, 15000);
        // Jumping to one below the last level with the fertilised flag set lets one update carry
        // the crop to ripeness.
        melon.growthLevel = melon.maxLevel - 1;
        melon.fertilized = true; // fertilised at its last level
        Phone.waitFor(() -> melon.growthLevel == melon.maxLevel, 15000);
        Phone.waitFor(() -> screen().messageBar.visible && text().contains("\u5df2\u6210\u719f"), 15000); // ripe
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> GameController.lightningClampUnlocked, 15000); // ripe crop 3 unlocks its weapon
        assertTrue(answer().contains("\u63a3\u7535\u94b3"));
        // The temporary plots are removed so the crop planted in the next test is the last plot
        // when leaving and coming back is checked.
        farm().garden.plots.removeElement(melon);
        farm().garden.plots.removeElement(marrow);
        if (screen().messageBar.visible) answer();
    }

    @Test @Order(6)
    void dogCollectsMoneyAndMonkeyAlsoWaters() {
        GameState cabbage = plot(0);
        cabbage.infested = false;
        // Moving the cursor off the plot keeps the harvest tool from taking the money, leaving the
        // collection to the pet.
        Phone.key(Phone.DOWN); // the cursor off the plot
        shopAt(1, 6);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(0, farm().scene.getMenuPanel().pet.petType);
        int money = GameController.balance.score;
        cabbage.harvestRolled = true;
        cabbage.harvestMoment = 1;
        cabbage.harvestCycleStart = System.currentTimeMillis() - 31000;
        Phone.waitFor(() -> cabbage.harvestable, 15000);
        Phone.waitFor(() -> !cabbage.harvestable && !cabbage.collecting, 15000);
        assertEquals(money + cabbage.yields[1], GameController.balance.score);

        shopAt(1, 7);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        // Message state 7 asks whether to replace the owned pet; FIRE accepts, switching pet type
        // 0 to 1.
        Phone.expect(7, () -> screen().messageBar.state); // one pet only: replace it?
        Phone.key(Phone.FIRE);
        assertEquals(1, farm().scene.getMenuPanel().pet.petType);
        GameState cress = farm().garden.createPlot(0);
        cress.row = 8;
        cress.column = 6;
        cress.planted = true;
        // The new plot starts dry; the second pet is expected to water it, clearing dry and
        // bringing its growth to 100.
        Phone.waitFor(() -> cress.dry, 15000); // dry when planted
        Phone.waitFor(() -> !cress.dry && cress.growth == 100, 15000);
    }

    @Test @Order(7)
    void leavingSavesAndComingBackRestores() {
        if (screen().messageBar.visible) answer();
        int plots = farm().garden.plots.size(), money = GameController.balance.score;
        GameState cress = plot(plots - 1);
        Phone.key(Phone.RIGHT_SOFT);
        // Message state 6 asks to confirm leaving; cancelling returns to the farm, and the next
        // presses leave for the main menu, state 21.
        Phone.expect(6, () -> screen().messageBar.state);
        Phone.key(Phone.RIGHT_SOFT); // cancel
        Phone.expect(400, () -> screen().state);
        Phone.keys(Phone.RIGHT_SOFT, Phone.FIRE);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);

        // Money and the watering pot are overwritten in memory, so the assertions below can only
        // pass if returning to the garden loads the saved values.
        GameController.balance.score = 0;
        GameController.hasWateringPot = false;
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenScreen, 15000);
        // Two frames let the returning garden settle before its state is read.
        Phone.frames(2);
        assertEquals(15, GardenWarScreen2.state); // no intro again
        assertEquals(money, GameController.balance.score);
        assertTrue(GameController.hasWateringPot);
        assertEquals(plots, farm().garden.plots.size());
        GameState back = plot(plots - 1);
        assertEquals(cress.cropType, back.cropType);
        assertEquals(cress.row, back.row);
        assertEquals(cress.column, back.column);
        assertEquals(cress.growthLevel, back.growthLevel);
        assertEquals(cress.growth, back.growth);
        assertEquals(1, farm().scene.getMenuPanel().pet.petType);
        // The crop planted at row 8, column 6 halves to cell [4][3], which must still be marked
        // occupied.
        assertTrue(((boolean[][]) Phone.field(screen(), "occupied"))[4][3]);
    }
}

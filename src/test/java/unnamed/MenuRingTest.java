package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Job 2: the main menu ring turns both ways through its nine entries, and each entry opens. */
class MenuRingTest {
    static GardenWarScreen menu() { return (GardenWarScreen) Phone.canvas().scene; }

    static int raised() { return ((int[]) Phone.field(menu(), "order"))[3]; }

    /** The main theme's MMAPI player is started (400 = Player.STARTED). */
    static boolean playing(MusicManager music) {
        MidiPlayer p = music.player;
        return p != null && ((javax.microedition.media.Player) Phone.field(p, "player")).getState() == 400;
    }

    static void turn(int key) {
        Phone.key(key);
        Phone.waitFor(() -> !(Boolean) Phone.field(menu(), "spinning"), 15000);
    }

    static void backToRing(int key) {
        Phone.key(key);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);
    }

    @Test
    void ringTurnsAndOpensEachEntry() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> (Integer) Phone.field(menu(), "slidePhase") >= 5, 15000); // the bars slide in
        int[] right = {1, 2, 3, 5, 7, 8, 9, 10, 0};
        for (int e : right) { turn(Phone.RIGHT); assertEquals(e, raised()); }
        int[] left = {10, 9, 8, 7, 5, 3, 2, 1, 0};
        for (int e : left) { turn(Phone.LEFT); assertEquals(e, raised()); }

        // start: the mode menu of scene 3
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenScreen2 && Phone.canvas().scene.state == 304, 15000);
        backToRing(Phone.RIGHT_SOFT);

        // garden: locked at first, it answers with its message
        Phone.turnTo(1);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> menu().messageBar.visible, 15000);
        Phone.waitFor(() -> !menu().messageBar.visible, 15000);

        // load: the three save slots
        Phone.turnTo(2);
        Phone.key(Phone.LEFT_SOFT);
        Phone.expect(22, () -> menu().state);
        backToRing(Phone.RIGHT_SOFT);

        // more games: the warning of scene 5
        Phone.turnTo(3);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof ExitPrompt, 15000);
        assertEquals(2, ((ExitPrompt) Phone.canvas().scene).state);
        backToRing(Phone.RIGHT_SOFT);

        // music on, then off: the main theme starts and stops
        Phone.turnTo(5);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameController.soundOn, 15000);
        MusicManager music = GameController.musicManager;
        // (the menu's update starts the theme once more after a return from another scene)
        Phone.waitFor(() -> (Boolean) Phone.field(menu(), "musicStarted") && "/music/main.mid".equals(music.currentTrack)
                && playing(music), 15000);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !GameController.soundOn && music.player == null, 15000);

        // ranking: the online hub
        Phone.turnTo(7);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GardenWarScreen3.initialized && Phone.field(menu(), "cutscene") != null, 15000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.field(menu(), "cutscene") == null, 15000);
        assertEquals(21, menu().state);

        // help and about: text pages, back with the right soft key
        for (int entry : new int[] {8, 9}) {
            Phone.turnTo(entry);
            Phone.key(Phone.LEFT_SOFT);
            Phone.expect(entry == 8 ? 25 : 26, () -> menu().state);
            Phone.waitFor(() -> Phone.field(menu(), "message") instanceof TextPanel, 15000);
            backToRing(Phone.RIGHT_SOFT);
        }

        // exit: the question of scene 5
        Phone.turnTo(10);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof ExitPrompt, 15000);
        assertEquals(0, ((ExitPrompt) Phone.canvas().scene).state);
        backToRing(Phone.RIGHT_SOFT);
    }
}

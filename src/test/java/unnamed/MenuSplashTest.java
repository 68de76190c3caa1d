package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Job 1: the splash's "yes" to sound turns the music on, and the main menu starts the main theme. (StartTest answers "no".) */
class MenuSplashTest {
    @Test
    void yesToSoundStartsTheMainThemeOnTheMenu() {
        Phone.toMainMenu(Phone.LEFT_SOFT);
        assertTrue(GameController.vibrateEnabled);
        MusicManager music = GameController.messageCache;
        assertTrue(music.enabled);
        assertEquals(50, music.settings[0]);
        Phone.waitFor(() -> "/music/main.mid".equals(music.currentTrack) && MenuRingTest.playing(music), 15000);
    }
}

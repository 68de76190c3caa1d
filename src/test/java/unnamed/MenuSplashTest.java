package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/**
 * Job 1: the splash's "yes" to sound turns the music on, and the main menu starts the main theme. (StartTest answers "no".)
 * A tap on a soft-key corner answers the splash as that key.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuSplashTest {
    @Test
    @Order(1)
    void yesToSoundStartsTheMainThemeOnTheMenu() {
        Phone.toMainMenu(Phone.LEFT_SOFT);
        assertTrue(GameController.soundOn);
        MusicManager music = GameController.musicManager;
        assertTrue(music.enabled);
        assertEquals(50, music.settings[0]);
        Phone.waitFor(() -> "/music/main.mid".equals(music.currentTrack) && MenuRingTest.playing(music), 15000);
    }

    @Test
    @Order(2)
    void tapOnNoAnswersTheSplash() {
        Display display = Display.getDisplay(Phone.midlet);
        new SplashScreen(Phone.midlet); // the splash again, as startApp shows it
        Phone.waitFor(() -> display.getCurrent() instanceof SplashScreen && display.getCurrent().isShown(), 15000);
        MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess().pointerPressed(225, 310); // 否
        Phone.waitFor(() -> display.getCurrent() == Phone.canvas(), 15000);
        assertFalse(GameController.soundOn);
        assertEquals(0, GameController.musicManager.settings[0]); // music level 0
    }
}

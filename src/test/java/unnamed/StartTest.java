/*
 * Boots the phone, declines sound at the splash screen and waits for the main menu. It then
 * samples a screenshot to check that the menu painted and that sound stayed off.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void splashThenMainMenuPaints() {
        Display display = Display.getDisplay(Phone.boot());
        Phone.waitFor(() -> display.getCurrent() instanceof SplashScreen, 15000);
        Phone.key(Phone.RIGHT_SOFT); // no sound
        Phone.waitFor(() -> display.getCurrent() == Phone.canvas(), 15000);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);
        Phone.sleep(500);
        BufferedImage shot = Phone.shot();
        int first = shot.getRGB(0, 0), differing = 0;
        // The 240 by 320 screen sampled every 4 pixels gives 4800 points, and more than 200 unlike
        // the top-left one counts as painted.
        for (int y = 0; y < 320; y += 4)
            for (int x = 0; x < 240; x += 4)
                if (shot.getRGB(x, y) != first) differing++;
        assertTrue(differing > 200, "the main menu has painted");
        assertFalse(GameController.soundOn);
    }
}

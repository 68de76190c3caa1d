/*
 * Checks the main menu's more-games entry (ring entry 3). The left soft key opens the prompt scene
 * in state 2. The right soft key returns to the ring (state 21) without any platform request. A
 * second try, confirmed with the left soft key, ends the MIDlet after exactly one request, the
 * portal link.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Job 4: more games warns first; back returns to the menu; confirm opens the portal link and ends the MIDlet. */
class MenuMoreGamesTest {
    @Test
    void backThenConfirmOpensThePortalAndEnds() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.turnTo(3);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof ExitPrompt, 15000);
        assertEquals(2, ((ExitPrompt) Phone.canvas().scene).state); // "进入更多游戏会退出游戏"
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);
        // Checked before confirming, so the single request seen at the end can only come from the
        // confirm.
        assertTrue(Phone.platformRequests.isEmpty());

        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof ExitPrompt, 15000);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 15000);
        assertEquals(java.util.List.of("http://portal.gamechannel.example/gamecms/go/jpgd"), Phone.platformRequests);
    }
}

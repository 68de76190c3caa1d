package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Job 3: exit asks first; cancel goes back to the menu; on the last page confirm opens the portal link and ends the MIDlet. */
class MenuExitTest {
    static ExitPrompt openExit() {
        Phone.turnTo(10);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof ExitPrompt, 15000);
        return (ExitPrompt) Phone.canvas().scene;
    }

    @Test
    void cancelThenConfirmOpensThePortalAndEnds() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        assertEquals(0, openExit().state); // "确定要退出吗？"
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas().scene instanceof GardenWarScreen && Phone.canvas().scene.state == 21, 15000);

        ExitPrompt prompt = openExit();
        Phone.key(Phone.LEFT_SOFT);
        Phone.expect(1, () -> prompt.state); // the last page
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 15000);
        assertEquals(java.util.List.of("http://portal.gamechannel.example/gamecms/go/jpgd"), Phone.platformRequests);
    }
}

package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Job 3: on the exit prompt's last page, quit ends the MIDlet without opening a link. */
class MenuExitQuitTest {
    @Test
    void quitOnTheLastPageEnds() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        ExitPrompt prompt = MenuExitTest.openExit();
        Phone.key(Phone.LEFT_SOFT);
        Phone.expect(1, () -> prompt.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 15000);
        assertTrue(Phone.platformRequests.isEmpty());
    }
}

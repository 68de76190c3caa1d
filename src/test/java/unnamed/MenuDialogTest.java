package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/**
 * Job 6: pop-up dialogs. The garden's lock message closes by itself after about 1.2 s; the main menu's yes/no
 * question (its exit question in the build without the exit prompt) answers by soft keys and by taps on its
 * buttons; the soft keys answer taps on the bottom bar.
 */
class MenuDialogTest {
    static GardenWarScreen menu() { return (GardenWarScreen) Phone.canvas().scene; }

    /** A tap the way the platform sends it: press, then release a little later. */
    static void tap(int x, int y) {
        Phone.canvas().pointerPressed(x, y);
        Phone.sleep(150);
        Phone.canvas().pointerReleased(x, y);
        Phone.sleep(150);
    }

    static void tap(Rect2 r) { tap(r.x + r.width / 2, r.y + r.height / 2); }

    static MessageBar ask() {
        MessageBar bar = menu().messageBar;
        bar.show(11, "\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f");
        Phone.waitFor(() -> bar.rightButton.width > 0, 2000); // painted with its buttons
        return bar;
    }

    @Test
    void dialogsCloseAnswerAndTap() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        MessageBar bar = menu().messageBar;

        Phone.turnTo(1);
        Phone.key(Phone.LEFT_SOFT);
        long shown = System.currentTimeMillis();
        assertTrue(bar.visible);
        assertEquals(2, bar.state);
        Phone.waitFor(() -> !bar.visible, 3000);
        long open = System.currentTimeMillis() - shown;
        assertTrue(open > 800 && open < 2500, "closed after " + open + " ms");

        ask();
        Phone.sleep(1500);
        assertTrue(bar.visible); // a question waits for its answer
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(bar.visible);
        ask();
        tap(bar.rightButton);
        assertFalse(bar.visible);
        assertEquals(21, menu().state);

        Phone.turnTo(9);
        tap(20, 305); // left soft key: opens the entry
        assertEquals(26, menu().state);
        tap(215, 305); // right soft key: back
        assertEquals(21, menu().state);

        ask();
        tap(bar.leftButton); // yes: leave the game
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 3000);
    }
}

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

    /** A tap the way the platform sends it: press, then release once the game has taken it. */
    static void tap(int x, int y) {
        Phone.canvas().pointerPressed(x, y);
        Phone.taken();
        Phone.canvas().pointerReleased(x, y);
        Phone.taken();
    }

    static void tap(Rect2 r) { tap(r.x + r.width / 2, r.y + r.height / 2); }

    static MessageBar ask() {
        MessageBar bar = menu().messageBar;
        bar.show(11, "\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f");
        Phone.waitFor(() -> bar.rightButton.width > 0, 15000); // painted with its buttons
        return bar;
    }

    @Test
    void dialogsCloseAnswerAndTap() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        MessageBar bar = menu().messageBar;

        Phone.turnTo(1);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> bar.visible, 15000);
        assertEquals(2, bar.state);
        int frames = 0; // the key took two to four of the twelve frames it stays
        for (long last = Phone.frameTime(); bar.visible && frames < 100; Phone.sleep(5))
            if (Phone.frameTime() != last) { frames++; last = Phone.frameTime(); }
        assertTrue(frames >= 6 && frames <= 12, "closed after " + frames + " more frames");

        ask();
        Phone.sleep(1500);
        assertTrue(bar.visible); // a question waits for its answer
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> !bar.visible, 15000);
        ask();
        tap(bar.rightButton);
        Phone.waitFor(() -> !bar.visible, 15000);
        assertEquals(21, menu().state);

        Phone.turnTo(9);
        tap(20, 305); // left soft key: opens the entry
        Phone.expect(26, () -> menu().state);
        tap(215, 305); // right soft key: back
        Phone.expect(21, () -> menu().state);

        ask();
        tap(bar.leftButton); // yes: leave the game
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 15000);
    }
}

package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

/** Job 5: a call hides the canvas: the pause notice shows and the music stops; the left soft key or a tap resumes. */
class MenuPauseTest {
    static final Display display = Display.getDisplay(Phone.boot());

    /** The platform shows another screen (the call), then the canvas again. */
    static void interrupt() {
        display.setCurrent(new Form("call"));
        Phone.waitFor(() -> !Phone.canvas().isShown(), 15000);
        display.setCurrent(Phone.canvas());
        Phone.waitFor(() -> Phone.canvas().isShown(), 15000);
        Phone.frames(2);
    }

    /** The notice is light text on black; the menu is not black. */
    static boolean noticeShown() {
        BufferedImage shot = Phone.shot();
        int black = 0, light = 0;
        for (int y = 0; y < 320; y += 2)
            for (int x = 0; x < 240; x += 2) {
                int rgb = shot.getRGB(x, y) & 0xFFFFFF;
                if (rgb == 0) black++;
                else if ((rgb & 0xFF) > 0x80) light++;
            }
        return black > 18000 && light > 20;
    }

    @Test
    void hiddenCanvasPausesAndResumes() {
        Phone.toMainMenu(Phone.LEFT_SOFT);
        MusicManager music = GameController.musicManager;
        Phone.waitFor(() -> MenuRingTest.playing(music), 15000);

        interrupt();
        assertTrue(noticeShown());
        assertFalse(MenuRingTest.playing(music));
        int slide = (Integer) Phone.field(Phone.canvas().scene, "slidePhase");
        Phone.key(Phone.FIRE); // other keys do not resume
        assertEquals(slide, Phone.field(Phone.canvas().scene, "slidePhase"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> MenuRingTest.playing(music) && !noticeShown(), 15000);

        interrupt();
        assertTrue(noticeShown());
        Phone.canvas().pointerPressed(120, 160);
        Phone.waitFor(() -> MenuRingTest.playing(music) && !noticeShown(), 15000);
        assertEquals(21, Phone.canvas().scene.state);
    }
}

/*
 * Keeps the active screen and its flag, and holds input state in static fields shared by all
 * callers. Static hit tests check a point against three 50 by 30 soft-button areas along y 290 to
 * 320: left at x 0, centre at x 95, right at x 190.
 */
package unnamed;

public final class ScreenManager {
    GameController context;
    /**
     * Static, so every ScreenManager and caller sees the same latest input.
     */
    public static int keyCode = 0;
    public static int eventType = 0;
    public static int pointerX = 0;
    public static int pointerY = 0;
    public static int heldKey = 0;
    public static int frameCounter = 0;
    long lastTime;
    boolean screenActive;
    BaseScreen current;
    MessageBar messageBar;

    public ScreenManager(GameController context) {
        this.context = context;
        this.messageBar = context.getMessageBar();
    }

    public static boolean isLeftButtonHit(int x, int y) {
        return new Rect2(0, 290, 50, 30).contains(x, y);
    }

    public static boolean isRightButtonHit(int x, int y) {
        return new Rect2(190, 290, 50, 30).contains(x, y);
    }

    public static boolean isCenterButtonHit(int x, int y) {
        return new Rect2(95, 290, 50, 30).contains(x, y);
    }

    /**
     * heldKey and frameCounter are left untouched.
     */
    public static void resetState() {
        eventType = 0;
        keyCode = 0;
        pointerX = 0;
        pointerY = 0;
    }

    /**
     * Only records the screen and the screenActive flag; nothing is drawn or released here.
     */
    public final void setScreen(BaseScreen screen, boolean screenActive) {
        this.screenActive = screenActive;
        this.current = screen;
    }
}

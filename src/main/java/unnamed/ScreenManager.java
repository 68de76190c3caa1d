package unnamed;

public final class ScreenManager {
    GameController context;
    public static int menuState = 0;
    public static int actionCount = 0;
    public static int selectedTab = 0;
    public static int pendingCommand = 0;
    public static int pendingScreen = 0;
    public static int frameCounter = 0;
    long lastTime;
    boolean keepPrevious;
    BaseScreen current;
    MessageBar renderer;

    public ScreenManager(GameController context) {
        this.context = context;
        this.renderer = context.getStartScreen();
    }

    /**
     * Soft-button areas are each 50 by 30 at y 290: left at x 0, centre at 95, right at 190.
     */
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
     * pendingScreen and frameCounter are left untouched.
     */
    public static void resetState() {
        actionCount = 0;
        menuState = 0;
        selectedTab = 0;
        pendingCommand = 0;
    }

    /**
     * Only records the screen and the keepPrevious flag; nothing is drawn or released here.
     */
    public final void setScreen(BaseScreen screen, boolean keepPrevious) {
        this.keepPrevious = keepPrevious;
        this.current = screen;
    }
}

package unnamed;

/**
 * Base for screens. It takes the message bar, screen manager and menu renderer from the
 * controller when built.
 */
public abstract class BaseScreen implements InputHandler {
	
    public GameController context;
    public MessageBar messageBar;
    public ScreenManager screenManager;
    public MenuRenderer menuBar;

    public BaseScreen(GameController context) {
        this.context = context;
        this.messageBar = context.getMessageBar();
        this.screenManager = context.getScreenManager();
        this.menuBar = context.getMenuRenderer();
    }

    public abstract void onPointerPressed(int x, int y);

    public abstract void onUpdate();

    public abstract void onKeyPressed(int key);
}

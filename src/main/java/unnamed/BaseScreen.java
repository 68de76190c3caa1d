package unnamed;

/**
 * Base for screens. It takes the start screen, canvas manager and resource manager from the
 * controller when built.
 */
public abstract class BaseScreen implements InputHandler {
	
    public GameController context;
    public MessageBar spriteSet;
    public ScreenManager screenManager;
    public MenuRenderer resources;

    public BaseScreen(GameController context) {
        this.context = context;
        this.spriteSet = context.getStartScreen();
        this.screenManager = context.getGameCanvas();
        this.resources = context.getResourceManager();
    }

    public abstract void onPointerPressed(int x, int y);

    public abstract void onUpdate();

    public abstract void onKeyPressed(int key);
}

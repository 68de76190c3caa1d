package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for the scenes that GameCanvas runs (scenes 1-5). It takes the dialog bar, soft-key
 * renderer and screen manager from the controller when built, as BaseScreen does.
 */
public abstract class BaseScreen2 {

    public GameController controller;
    public MessageBar messageBar;
    public MenuRenderer menuBar;
    public ScreenManager screenManager;
    public int state;
    public int prevState;

    public BaseScreen2(GameController controller) {
        this.controller = controller;
        this.messageBar = controller.getMessageBar();
        this.menuBar = controller.getMenuRenderer();
        this.screenManager = controller.getScreenManager();
    }

    public abstract void init();

    public abstract void release();

    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract void onRelease();

    public abstract void onKey(int key);

    public abstract void onTouch(int x, int y);

    public abstract void onKey(int dialogState, int key);

    public abstract void switchScreen(int id);
}

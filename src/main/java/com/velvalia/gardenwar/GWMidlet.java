package com.velvalia.gardenwar;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameController;
import unnamed.Globals;
import unnamed.SplashScreen;

public class GWMidlet extends MIDlet {
    public GameCanvas gameCanvas;
    private GameController context;

    private GWMidlet midlet;
    private Display display;

    /**
     * The controller is created first because the canvas constructor takes it.
     */
    public GWMidlet() {
        this.midlet = this;
        this.context = new GameController(midlet);
        this.gameCanvas = new GameCanvas(this.context);
        this.display = Display.getDisplay(this);
    }

    public final GameCanvas getGameCanvas() {
        return this.gameCanvas;
    }

    protected void startApp() {
        // With the splash flag set, startApp passes control to SplashScreen; otherwise the canvas
        // is shown directly.
        if (Globals.showSplash) {
            new SplashScreen(this);
        } else {
            this.display.setCurrent(this.gameCanvas);
        }
    }

    protected void pauseApp() {
        // Nothing to do here
    }

    /**
     * Always ends the MIDlet, whatever the unconditional flag says.
     */
    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}

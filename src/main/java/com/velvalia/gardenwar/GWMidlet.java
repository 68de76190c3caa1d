package com.velvalia.gardenwar;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameController;
import unnamed.GameConfig;
import unnamed.SplashScreen;

public class GWMidlet extends MIDlet {
    public GameCanvas gameCanvas;
    private GameController controller;

    private GWMidlet midlet;
    private Display display;
    private boolean started;

    /**
     * The controller is created first because the canvas constructor takes it.
     */
    public GWMidlet() {
        this.midlet = this;
        this.controller = new GameController(midlet);
        this.gameCanvas = new GameCanvas(this.controller);
        this.display = Display.getDisplay(this);
    }

    public final GameCanvas getGameCanvas() {
        return this.gameCanvas;
    }

    protected void startApp() {
        // Runs again after a resume; the canvas thread (which needs the started MIDlet to load
        // resources) and the splash start only once.
        if (started) {
            return;
        }
        started = true;
        this.gameCanvas.start();
        // With the splash flag set, startApp passes control to SplashScreen; otherwise the canvas
        // is shown directly.
        if (GameConfig.showSplash) {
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

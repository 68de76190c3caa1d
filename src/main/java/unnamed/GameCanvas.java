/*
 * Runs the game on its own thread: the input callbacks only store the latest event in
 * ScreenManager fields, and run() consumes it once per frame, sending it to the visible message
 * bar, then to either the active screen or the scene, before repainting and waiting out the frame.
 * run() and paint() share frameCounter as a handshake, so each frame waits until a paint has
 * happened. hideNotify enters a pause in which paint shows a notice and the loop skips updates and
 * input; a -6 key or any tap resumes. setScene must run before the scene is painted, since only it
 * sets sceneReady.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
  public Graphics graphics;
  public BaseScreen2 scene;
  private boolean running;
  private int sceneId;
  private GameController app;
  private boolean sceneReady;
  private boolean initialized;
  private long frameDelay;
  private long lastFrameTime;
  private long elapsed;

  /**
   * -1 means running; only the value 0 is ever tested.
   */
  private int pauseState = -1; // 暂停的时候，为0

  /**
   * Volatile because paint increments it on the UI thread while run() spins waiting for it to
   * leave 0.
   */
  private volatile int frameCounter;
  private ScreenManager screenManager;
  
  public GameCanvas(GameController game) {
    app = game;
    initialized = false;
    running = false;
    // Minimum length of one frame in milliseconds, so the loop runs at most about ten frames per
    // second.
    frameDelay = 100L;
    screenManager = game.getScreenManager();
  }

  /** Starts the frame thread; GWMidlet.startApp calls it once gameCanvas is assigned. */
  public final void start() {
    new Thread(this).start();
  }
  
  protected final void paint(Graphics g) {

    this.graphics = g;
    // Tells the run loop that a paint has happened for the frame it is waiting on.
    frameCounter++;
    // Nothing is drawn until setScene has chosen and initialised a scene.
    if (sceneReady) {
      g.setFont(GameConfig.font);

      if (pauseState == 0) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xF0F0F0);
        // The pause screen assumes a fixed 240x320 display.
        String[] lines = GameUtils.wrapText("游戏暂停\n按左软键返回\n\n如果您在打电话，请在挂断电话后返回游戏！\n", 240);
        for (int m = 0; m < lines.length; m++) {
          // Lines are centred as a block at a 22 px pitch; with 4 lines the first sits at y = (320
          // - 88) / 2 = 116, with anchor 17 (HCENTER | TOP).
          g.drawString(lines[m], 120, (320 - lines.length * 22) / 2 + m * 22, 17);
        }
        return;
      }

      // A failing scene paint is logged and appended to debugTag, so the frame ends without ending
      // the game thread.
      try {
        scene.paint(graphics);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        GameController.debugTag += "paint e:" + ex.getMessage();
      }
    }
  }

  protected final void hideNotify() {
    pauseState = 0;
    // Pausing the music rewinds the player; resumeGame later builds a new player for the track.
    GameController.getMusicManager().pause();
  }

  /**
   * Leaves the pause and, when GameController.soundOn is set, reopens currentTrack and plays it
   * unless the level is 0.
   */
  private void resumeGame() {
    pauseState = -1;
    if (GameController.soundOn && GameController.getMusicManager().currentTrack != null) {
      MusicManager sound = GameController.getMusicManager();
      sound.stop();
      // A fresh player is built from currentTrack after stop() closes the old one, and it plays
      // only when the level in settings[0] is nonzero.
      sound.player = new MidiPlayer(sound.currentTrack, -1);
      if (sound.settings[0] != 0) {
        sound.player.play();
      }
    }
  }

  /**
   * Events are only stored here and handled in run(). eventType 1-4 means key press, key
   * release, tap and tap release. Each event overwrites the previous one.
   */
  protected final void keyPressed(int keyCode) {
    // While paused only -6 resumes; every other key, and all releases, are dropped without being
    // stored.
    if (pauseState == 0) {
      if (keyCode == -6) {
        resumeGame();
        return;
      }
    }
    else {
      // The event waits here for run(); a second event before the next frame replaces it.
      screenManager.keyCode = keyCode;
      screenManager.eventType = 1;
    }
  }

  protected final void keyReleased(int keyCode) {
    if (pauseState != 0) {
      screenManager.keyCode = keyCode;
      screenManager.eventType = 2;
    }
  }

  protected final void pointerPressed(int x, int y) {
    // Any tap while paused only resumes and is not passed on as input.
    if (pauseState == 0) {
      resumeGame();
      return;
    }
    screenManager.pointerX = x;
    screenManager.pointerY = y;
    screenManager.eventType = 3;
  }

  protected final void pointerReleased(int x, int y) {
    if (pauseState != 0) {
      screenManager.pointerX = x;
      screenManager.pointerY = y;
      screenManager.eventType = 4;
    }
  }

  public final void run() {

    // First pass only: full screen, then scene 2 on large screens or scene 1 otherwise, painted at
    // once before the loop starts.
    if (!initialized) {
      setFullScreenMode(true);
      initialized = true;
      running = true;
      if (GameConfig.largeScreen) {
        sceneId = 2;
      }
      else {
        sceneId = 1;
      }
      setScene(sceneId);
      repaint();
      serviceRepaints();

      try {
        Thread.sleep(100L);
      }
      catch(Exception e) {
      }
    }
    while (running) {
      // The whole frame, including the wait for paint, runs holding this canvas's monitor.
      synchronized (this){
        lastFrameTime = System.currentTimeMillis();
        // While paused the loop skips update and input but still repaints, so the pause notice
        // stays drawn.
        if (pauseState != 0) {
          try{
            scene.update();
            // A visible message bar sees the event first, with its state passed to the scene's
            // onKey.
            if (screenManager.messageBar.visible) {
              // States 2 and 10 hide themselves: ScreenManager.frameCounter, reset to 0 by
              // MessageBar.show, must pass 12, so the bar lasts 13 frames, at least 1.3 s at 100
              // ms per frame.
              if (screenManager.messageBar.state == 2 || screenManager.messageBar.state == 10) {
                ScreenManager.frameCounter++;
                if (ScreenManager.frameCounter > 12) {
                  ScreenManager.frameCounter = 0;
                  ScreenManager.resetState();
                  screenManager.messageBar.hide();
                }
              }
              switch (ScreenManager.eventType) {
                case 1:
                  screenManager.lastTime = System.currentTimeMillis();
                  screenManager.context.getGameCanvas().scene.onKey(screenManager.messageBar.state, ScreenManager.keyCode);
                  break;
                case 2:
                  ScreenManager.resetState();
                  break;
                case 3:
                  // The button rectangles are set by MessageBar.drawButtons during paint, and taps
                  // on them become -6 and -7.
                  if (screenManager.messageBar.leftButton.contains(ScreenManager.pointerX, ScreenManager.pointerY)){
                    screenManager.context.getGameCanvas().scene.onKey(screenManager.messageBar.state, -6);
                  }
                  else if (screenManager.messageBar.rightButton.contains(ScreenManager.pointerX, ScreenManager.pointerY)){
                    screenManager.context.getGameCanvas().scene.onKey(screenManager.messageBar.state, -7);
                  }
                  break;
                case 4:
                  ScreenManager.resetState();
              }
              // resetState is called whatever the event type, before the screen or scene branch
              // below runs.
              ScreenManager.resetState();
            }
            // screenActive sends input to screenManager.current instead of the scene.
            if (screenManager.screenActive) {
              switch (ScreenManager.eventType) {
                case 1:
                  screenManager.lastTime = System.currentTimeMillis();
                  screenManager.current.onKeyPressed(ScreenManager.keyCode);
                  ScreenManager.resetState();
                  break;
                case 2:
                  // A release clears heldKey, which stops the repeat below.
                  ScreenManager.heldKey = 0;
                  ScreenManager.resetState();
                  break;
                case 3:
                  // Taps on the left, right and centre soft-key areas become -6, -7 and -5 so
                  // screens handle them like keys; other taps go to onPointerPressed.
                  if (ScreenManager.isLeftButtonHit(ScreenManager.pointerX, ScreenManager.pointerY)) {
                    screenManager.current.onKeyPressed(-6);
                    ScreenManager.resetState();
                  }
                  else if (ScreenManager.isRightButtonHit(ScreenManager.pointerX, ScreenManager.pointerY)) {
                    screenManager.current.onKeyPressed(-7);
                    ScreenManager.resetState();
                  }
                  else if (ScreenManager.isCenterButtonHit(ScreenManager.pointerX, ScreenManager.pointerY)){ 
                    screenManager.current.onKeyPressed(-5);
                    ScreenManager.resetState();
                  }
                  else { 
                    screenManager.current.onPointerPressed(ScreenManager.pointerX, ScreenManager.pointerY);
                    ScreenManager.resetState();
                  }
                  break;
                case 4:
                  ScreenManager.heldKey = 0;
                  ScreenManager.resetState();
                  break;
                default:
                  ScreenManager.resetState();
              }
            }
            else {
              // Scene path: presses go to onKey, and releases clear heldKey and call onRelease;
              // taps are mapped to keys the same way as for screens.
              switch (ScreenManager.eventType) {
                case 1:
                  screenManager.lastTime = System.currentTimeMillis();
                  screenManager.context.getGameCanvas().scene.onKey(ScreenManager.keyCode);
                  break;
                case 2:
                  ScreenManager.heldKey = 0;
                  screenManager.context.getGameCanvas().scene.onRelease();
                  break;
                case 3:
                  if (ScreenManager.isLeftButtonHit(ScreenManager.pointerX, ScreenManager.pointerY)) {
                    screenManager.context.getGameCanvas().scene.onKey(-6);
                  }
                  else if (ScreenManager.isRightButtonHit(ScreenManager.pointerX, ScreenManager.pointerY)) {
                    screenManager.context.getGameCanvas().scene.onKey(-7);
                  }
                  else if (ScreenManager.isCenterButtonHit(ScreenManager.pointerX, ScreenManager.pointerY)) {
                    screenManager.context.getGameCanvas().scene.onKey(-5);
                  }
                  else {
                    screenManager.context.getGameCanvas().scene.onTouch(ScreenManager.pointerX, ScreenManager.pointerY);
                  }
                  break;
                case 4:
                  ScreenManager.resetState();
                  break;
                default:
                  break;
              }
              ScreenManager.resetState();
            }
            // Key repeat: while heldKey is nonzero and over 200 ms have passed since the last
            // press, the key is re-sent on every frame, because lastTime only changes on presses.
            if (ScreenManager.heldKey != 0 && System.currentTimeMillis() - screenManager.lastTime > 200) {
              if (screenManager.screenActive) {
                screenManager.current.onKeyPressed(ScreenManager.heldKey);
              }
              else {
                screenManager.context.getGameCanvas().scene.onKey(ScreenManager.heldKey);
              }
            }
          } catch (Exception e) {
            // An exception from update or input handling is logged and the loop goes on to
            // repaint.
            e.printStackTrace();
            System.out.println("e = " + e.getMessage());
          }
        }

        // Zeroing then spinning until paint bumps frameCounter keeps update and paint in step, one
        // paint per update.
        frameCounter = 0;
        repaint();
        while (frameCounter == 0) {
          Thread.yield();
        }
        // The frame is padded to frameDelay by yielding; if update and paint took 30 ms it spins
        // about 70 ms more, and past 100 ms it does not wait.
        elapsed = System.currentTimeMillis() - lastFrameTime;
        while (elapsed < frameDelay) {
          Thread.yield();
          elapsed = System.currentTimeMillis() - lastFrameTime;
        }
      }
    }
  }
  
  /**
   * A failed platformRequest is only logged; the finally block makes exitAfterOpen exit the app
   * either way.
   */
  public final void openLink(String url, boolean exitAfterOpen) {
    try {
      try {
        app.getMidlet().platformRequest(url);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    finally {
      if (exitAfterOpen) exitApp();
    }
  }
  
  public final void exitApp() {
    try {
      // running is cleared first so the loop stops after its current frame even if destroyApp
      // throws.
      running = false;
      app.getMidlet().destroyApp(true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public final BaseScreen2 getScene() {
    return scene;
  }
  
  public final void setScene(int id) {
    if (scene != null) {
      // The old scene is released before the new one is chosen, and the new one is initialised
      // before sceneReady lets paint draw it.
      scene.release();
    }
    scene = app.selectScene(id);
    scene.init();
    sceneReady = true;
    sceneId = id;
  }
}

/*
 * Runs a stage screen frame by frame from paint. Each frame first checks two end conditions: fence
 * hp at zero, or no coins while the scene handler is in mode 13. Either one triggers a 25-frame
 * fade and then scene state 17. Otherwise paint applies the setup for the current mode, draws the
 * player and, while ready is set, sends the scene to side toll -1 or -2 or on to the next screen.
 * The ready flag is the shared gate: loadToll and both init methods clear it, and only a true
 * value lets a toll load and be acted on. nextToll moves currentToll along, and startLoader runs a
 * StateUpdater on its own thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sets up each toll's enemy count, enemy kinds and limit, and in paint decides when to fade out or hand off to
 * another scene state.
 */
public final class TollStage extends BaseScreen
{
    /**
     * Picks the per-frame setup in paint: 20 loads the current toll, while 21 and 22 run the
     * one-time init methods and set currentToll to 999. This class only reads it.
     */
    int mode;
    public GameScreen2 player;
    /**
     * Starts true. Paint's handoff block runs only while it is true, and loadToll, initModeOne and
     * initModeTwo each set it to false.
     */
    boolean ready;
    
    /**
     * Set on the first paintFade so the fade buffers are built once.
     */
    private boolean imageReady;
    private Image tileImage;
    /**
     * Counts fade frames. Paint keeps fading while it is below 25, so the move to state 17 comes
     * on the 26th frame after an end condition.
     */
    private int fadeStep;
    private int[] tilePixels;
    private int[] fadePixels;
    
    public StateUpdater loader;
    GardenWarScreen2 sceneHandler;
    
    /**
     * Toll number 1 to 30, or -1 and -2 for the side tolls entered from toll 1 and from tolls 10
     * and 20, or 999 after mode 21 or 22 setup.
     */
    public int currentToll;
    /**
     * The toll that was active before a jump to -1 or -2; nextToll resumes at lastToll + 1.
     */
    public int lastToll;
    private boolean modeOneInit;
    private boolean modeTwoInit;
    public boolean hasTicket;
    public boolean hasStarted;
    public boolean weaponCheckSkipped;
    
    int limit;
    public boolean freeToll;
    public boolean hidden, locked;
    public boolean fastLane;
    /**
     * Copy of currentToll taken when loadToll runs, so it keeps the loaded toll after paint or
     * nextToll changes currentToll.
     */
    int startToll;
    
    /**
     * Filled by loadToll or an init method together with enemyKinds. Ordinary tolls use two kinds;
     * side tolls, boss tolls and mode 22 use one.
     */
    int enemyCount;
    int[] enemyKinds;
    
    public boolean autoStart;
    public boolean canRetry;
    public boolean noToll;
    public boolean bonusEnabled;
    
    public String[] menuItems;
    public String[] menuHints;
    public String[] menuIcons;
    public String[] menuNotes;
    
    public boolean sound;
    public boolean vibrate;
    
    /**
     * Starts ready at toll 1, so the first paint in mode 20 loads toll 1. The scene handler is
     * fetched from the controller once and kept.
     */
    public TollStage(GameController gctrl)
    {
        super(gctrl);
        
        ready = true;
        
        currentToll = 1;
        
        player = new GameScreen2(gctrl);
        sceneHandler = gctrl.getSceneHandler();
    }
    
    /**
     * Each call starts a new Thread over the same StateUpdater, which is created only on the first
     * call. The start time and scene state 20 are set before the thread starts.
     */
    public final void startLoader()
    {
        sceneHandler.startTime = System.currentTimeMillis();
        
        GardenWarScreen2.state = 20;
        
        if(loader == null)
        {
            loader = new StateUpdater(this);
        }
        
        new Thread (loader).start();
    }
    
    /**
     * Drops the menu text, the player's loaded data and both fade buffers, and clears the shared
     * sprite cache.
     */
    public final void release()
    {
        menuItems = null;
        menuHints = null;
        menuIcons = null;
        menuNotes = null;
        
        player.unload();
        
        tilePixels = null;
        fadePixels = null;
        SpriteAnimation.clearCache();
    }
    
    public final void onUpdate()
    {
    }
    
    public final void paint(Graphics graphic)
    {
        EnemyCounter fence = player.getFence();
        
        // Fence ran out: fade out, then switch to state 17
        if (fence.hp <= 0)
        {
            screenManager.setScreen(this, false);
            if(fadeStep < 25)
            {
                player.paint(graphic);
                paintFade(graphic);
                return;
            }
            
            // After the 25 faded frames, move to state 17; the return skips all toll handling for
            // this frame.
            sceneHandler.setState(17);
            return;
        }
        
        // In mode 13, running out of coins ends the same way
        if (sceneHandler.mode == 13)
        {
            Balance balance = GameController.balance;
            
            // Same fade and state 17 as a lost fence, but checked only while the scene handler's
            // mode is 13.
            if (balance.coins <= 0)
            {
                screenManager.setScreen(this, false);
                
                if(fadeStep < 25)
                {
                    player.paint(graphic);
                    paintFade(graphic);
                    return;
                }
                
                sceneHandler.setState(17);
                return;
            }
        }
        
        if (mode == 20)
        {
            loadToll();
        }
        else if (mode == 21)
        {
            // Forcing currentToll to 999 every frame in mode 21 or 22 keeps the toll-number checks
            // below from matching, and the init call has already cleared ready.
            initModeOne();
            currentToll = 999;
        }
        else if (mode == 22)
        {
            initModeTwo();
            currentToll = 999;
        }
        
        // Drawn before the handoff checks, so the frame that changes state still shows the
        // battlefield.
        player.paint(graphic);
        
        // Leaves side toll -1 for state 16 once the battlefield counts more than five boss hits,
        // if retry is allowed. Ready is already false here because loadToll cleared it on entering
        // -1.
        if (!ready && currentToll == -1 && player.getBattleField().bossHitCount > 5 && canRetry)
        {
            ready = false;
            sceneHandler.hasThief = true;
            sceneHandler.setState(16);
            return;
        }
        
        if (ready == true)
        {
            // Toll 1 with autoStart detours to side toll -1. lastToll keeps 1, so nextToll later
            // resumes at 2. loadToll is called while ready is still true, so it really loads toll
            // -1, and only then is ready cleared.
            if (currentToll == 1 && autoStart)
            {
                lastToll = currentToll;
                currentToll = -1;
                loadToll();
                ready = false;
                
                player.getBattleField().needsInit = true;
                sceneHandler.hasHelper= true;
                sceneHandler.setState(16);
                return;
            }
            
            // Tolls 10 and 20 with a ticket detour to side toll -2 the same way and go to state
            // 15; from toll 10, nextToll later gives 11. Because this returns first, the garden
            // unlock and weapon grant below are skipped on this frame.
            if((currentToll == 10 || currentToll == 20) && hasTicket)
            {
                lastToll = currentToll;
                currentToll = -2;
                loadToll();
                ready = false;
                
                player.getBattleField().needsInit = true;
                sceneHandler.setState(15);
                return;
            }
            
            if(currentToll == 10 && !GameController.gardenUnlocked)
            {
                GameController.gardenUnlocked = true;
            }
            
            // The global flag limits selecting item 7 to the first time toll 20 gets this far.
            if(currentToll == 20 && !GameController.hasToll20Weapon)
            {
                super.context.items.selectById(7);
                GameController.hasToll20Weapon = true;
            }
            
            // Adds 40 to the fence hp before the screen change below.
            GameController.fence.setHp(GameController.fence.hp + 40);
            screenManager.setScreen(this, false);
            
            // With both bonusEnabled and sound off, the canvas scene goes to screen 306 and the
            // scene state is left as it is. Otherwise the state becomes 16 and screen 300 is
            // shown.
            if (!bonusEnabled && !sound)
            {
                super.context.getGameCanvas().scene.switchScreen(306);
                return;
            }
            
            sceneHandler.setState(16);
            super.context.getGameCanvas().scene.switchScreen(300);
            return;
        }
    }
    
    // Fades the screen by drawing a 10x10 grid of 24x32 blocks
    private void paintFade(Graphics graphic)
    {
        
        if(!imageReady)
        {
            imageReady = true;
            // A new mutable image supplies a 24x32 pixel block. Its colour bits are discarded by
            // the mask below, so only the alpha that the mask keeps matters.
            tileImage = Image.createImage(24, 32);
            
            // 768 is 24 times 32, one int per pixel of the block.
            tilePixels = new int[768];
            fadePixels = new int[768];
            
            tileImage.getRGB(tilePixels, 0, 24, 0, 0, 24, 32);
            tileImage = null;
        }
        
        // Refilled every frame because the masking below overwrites fadePixels. Masking the
        // previous frame's result again would keep only the bits common to all steps.
        System.arraycopy(tilePixels, 0, fadePixels, 0, this.tilePixels.length);
        
        // Rises linearly with fadeStep: step 0 gives 0, step 10 gives 102 and step 24 gives 244.
        int alpha = (fadeStep) * 255 / 25;
        
        int currAlpha = (alpha << 24);
        
        // ANDing with alpha << 24 clears all colour bits and keeps only those alpha bits set in
        // alpha. At step 10, 0xFFFFFFFF becomes 0x66000000, which is black at alpha 102.
        for(int i = 0; i < fadePixels.length; ++i)
        {
            fadePixels[i] &= currAlpha;
        }
        
        // Ten rows and ten columns of 24x32 blocks cover 240 by 320 pixels; row << 5 is row times
        // 32. Alpha blending is on, so each frame darkens more of the drawn battlefield.
        for(int row = 0; row < 10; ++row)
        {
            for(int col = 0; col < 10; ++col)
            {
                graphic.drawRGB(fadePixels, 0, 10, col * 24, row << 5, 24, 32, true);
            }
        }
        
        ++fadeStep;
        
    }
    
    public final void onKeyPressed(int keyCode)
    {
        player.getHero().onKeyPressed(keyCode);
    }
    
    public final void onPointerPressed(int x, int y)
    {
    }
    
    public final int getMode()
    {
        return mode;
    }
    
    public final int getLimit()
    {
        return limit;
    }
    
    public final int getStartToll()
    {
        return startToll;
    }
    
    /**
     * Side tolls -1 and -2 both resume at lastToll + 1, so -2 entered from toll 20 continues at
     * 21. Toll 30 wraps to 1, and any other value, including 999, just goes up by one.
     */
    public final void nextToll()
    {
        if(currentToll == -1)
        {
            currentToll = lastToll + 1;
        }
        else if(currentToll == -2)
        {
            currentToll = lastToll + 1;
        }
        else if(currentToll == 30)
        {
            currentToll = 1;
        }
        else
        {
            ++currentToll;
        }
        
        System.out.println("curToll = " + this.currentToll);
    }
    
    public final GameScreen2 getPlayer()
    {
        return player;
    }
    
    public final void setReady(boolean flag)
    {
        ready = true;
    }
    
    /**
     * The modeOneInit guard lets paint call this every frame while setting 100 enemies of kinds 1
     * and 12 only once. Clearing ready keeps paint's handoff block off.
     */
    void initModeOne()
    {
        if(!modeOneInit)
        {
            modeOneInit = true;
            ready = false;
            
            enemyCount = 100;
            enemyKinds = new int[2];
            enemyKinds[0] = 1;
            enemyKinds[1] = 12;
        }
        
    }
    
    /**
     * Like initModeOne but once only through modeTwoInit: 50 enemies of kind 8, with fastLane
     * turned on. No other method in this class sets fastLane to true.
     */
    void initModeTwo()
    {
        if(!modeTwoInit)
        {
            modeTwoInit = true;
            fastLane = true;
            ready = false;
            
            enemyCount = 50;
            enemyKinds = new int[1];
            enemyKinds[0] = 8;
        }
        
    }
    
    /**
     * Does nothing unless ready is true. It clears ready, so each toll is loaded once until ready
     * is set again. freeToll and fastLane are reset even when currentToll matches no case. In that
     * case enemyCount, enemyKinds and limit keep their old values.
     */
    void loadToll()
    {
        if (ready)
        {
            freeToll = false;
            fastLane = false;
            ready = false;
            
            // Taken before the switch, so startToll matches the toll loaded here even if it is -1
            // or -2.
            startToll = currentToll;
            
            switch (currentToll)
            {
                // Side toll reached from tolls 10 or 20 with a ticket: 20 enemies of kind 8 and
                // limit 0. Unlike -1, it is not free.
                case -2:
                {
                    enemyCount = 20;
                    enemyKinds = new int[1];
                    enemyKinds[0] = 8;
                    limit = 0;
                    break;
                }
                
                // Toll reached from toll 1 when autoStart is on. Like tolls 10, 20 and 30, it is
                // free, has enemyCount 1 and uses a single kind.
                case -1:
                {
                    freeToll = true;
                    enemyCount = 1;
                    enemyKinds = new int[1];
                    enemyKinds[0] = 13;
                    limit = 15;
                    break;
                }
                
                // Ordinary tolls use kind 1 plus a second kind that rises every one or two tolls.
                // enemyCount rises from 16 to 110, and limit steps 15, 25, 40, 50, 75, 100.
                case 1:
                {
                    enemyCount = 16;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 2;
                    limit = 15;
                    break;
                }
                
                case 2:
                {
                    enemyCount = 30;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 3;
                    limit = 15;
                    break;
                }
                
                case 3:
                {
                    enemyCount = 35;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 3;
                    limit = 15;
                    break;
                }
                
                case 4:
                {
                    enemyCount = 35;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 4;
                    limit = 15;
                    break;
                }
                
                case 5:
                {
                    enemyCount = 40;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 4;
                    limit = 15;
                    break;
                }
                
                case 6:
                {
                    enemyCount = 40;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 5;
                    limit = 15;
                    break;
                }
                
                case 7:
                {
                    enemyCount = 45;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 5;
                    limit = 15;
                    break;
                }
                
                case 8:
                {
                    enemyCount = 45;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 6;
                    limit = 15;
                    break;
                }
                
                case 9:
                {
                    enemyCount = 50;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 6;
                    limit = 15;
                    break;
                }
                
                // First boss toll; its limit of 25 carries on through tolls 11 to 18.
                case 10:
                {
                    freeToll = true;
                    enemyCount = 1;
                    enemyKinds = new int[1];
                    enemyKinds[0] = 14;
                    limit = 25;
                    break;
                }
                
                // Tolls 11 and 12 share one setup, as do 16 to 18 further down.
                case 11:
                case 12:
                {
                    enemyCount = 50;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 7;
                    limit = 25;
                    break;
                }
                
                case 13:
                {
                    enemyCount = 50;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 8;
                    limit = 25;
                    break;
                }
                case 14:
                {
                    enemyCount = 55;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 8;
                    limit = 25;
                    break;
                }
                case 15:
                {
                    enemyCount = 55;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 8;
                    limit = 25;
                    break;
                }
                
                case 16:
                case 17:
                case 18:
                {
                    enemyCount = 55;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 9;
                    limit = 25;
                    break;
                }
                // The last ordinary toll before boss toll 20 raises the limit to 40, where it
                // stays until toll 26.
                case 19:
                {
                    enemyCount = 65;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 9;
                    limit = 40;
                    break;
                }
                
                case 20:
                {
                    freeToll = true;
                    enemyCount = 1;
                    enemyKinds = new int[1];
                    enemyKinds[0] = 15;
                    limit = 40;
                    break;
                }
                
                case 21:
                {
                    enemyCount = 65;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 10;
                    limit = 40;
                    break;
                }
                
                case 22:
                {
                    enemyCount = 70;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 10;
                    limit = 40;
                    break;
                }
                case 23:
                {
                    enemyCount = 70;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 11;
                    limit = 40;
                    break;
                }
                case 24:
                {
                    enemyCount = 75;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 11;
                    limit = 40;
                    break;
                }
                case 25:
                {
                    enemyCount = 75;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 12;
                    limit = 40;
                    break;
                }
                case 26:
                {
                    enemyCount = 85;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 12;
                    limit = 40;
                    break;
                }
                case 27:
                {
                    enemyCount = 90;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 12;
                    limit = 50;
                    break;
                }
                case 28:
                {
                    enemyCount = 100;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 12;
                    limit = 75;
                    break;
                }
                case 29:
                {
                    enemyCount = 110;
                    enemyKinds = new int[2];
                    enemyKinds[0] = 1;
                    enemyKinds[1] = 12;
                    limit = 100;
                    break;
                }
                // The last toll in the cycle; nextToll wraps from here back to 1. It has no break,
                // but default only breaks, so the result is the same.
                case 30:
                {
                    freeToll = true;
                    enemyCount = 1;
                    enemyKinds = new int[1];
                    enemyKinds[0] = 16;
                    limit = 0;
                }
                
                default:
                    break;
            }
        }
    }
}

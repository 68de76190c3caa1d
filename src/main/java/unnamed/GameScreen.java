package unnamed;

import java.util.Vector;

/**
 * <p>Menu screen that steps the shared selection and forwards key
 * commands to the scene handler.</p>
 */
public final class GameScreen extends BaseScreen
{
	//-------------------------------------------------------------------------
	// Fields
	
	public Rect stats;
   
	SpriteAnimation bodySprite;
	
	/** The menu instance for this screen. */
	Menu menu; 
	
	Vector weapons;
    int[] slotIds = new int[3];
	
	public boolean extraSlot;
	
	/** The hero's position. */
	public static int heroX, heroY;

	/** Number of selectable entries. */
	public int slotCount;
		
    int selectedId;

    static int pendingMove;
    
    SpriteAnimation legSprite;
    
    boolean leftPressed, rightPressed;
	
	AnimationSet cursorPanel;
    private TollStage settings;

	//-------------------------------------------------------------------------
	// Constructor(s) and initializer(s)

    public GameScreen(GameController context) 
	    {
		super(context);
		// The scene handler's state is read once here, and the mode-20 checks below go through
		// this reference.
		settings = context.getSceneHandler().tollStage;
		
		/****** Initialize screen components ******/ 

		// Load the menu
		menu = new Menu(context);
		menu.animations.index = 0;
        
		// cursorPanel and menu.animations are the same object, so the panel index starts at 0.
		cursorPanel = menu.animations;
		cursorPanel.owner = this;
	}
		
	//-------------------------------------------------------------------------
	// Event management and drawing methods

	public final void onKeyPressed(int key) 
	{
       switch (key) 
       {
           // Each action accepts two key codes.
           case -2:
           case 56:
           {
               // Stepping keeps GameController.weaponSlot in 0..slotCount-1 when slotCount is at
               // least 1. For example, with 4 entries a forward step from 3 goes to 0.
               menu.armed = false;
               // Step the selection forward, wrapping around
               if(++GameController.weaponSlot > slotCount-1) 
                   GameController.weaponSlot = 0;
               break;
           }

           case -1:
           case 50:
    	   {
    		   menu.armed = false;
        	   // Step the selection back, wrapping around
                if(--GameController.weaponSlot < 0) 
                    GameController.weaponSlot = slotCount-1;
        	   break;
           }
           
           
           case -3:
           case 52: 
           {
        	   counter = 1; leftPressed = true;
               // pendingMove takes the sign of the direction: -stats.y for this key and stats.y for
               // the other.
               pendingMove = -stats.y;
               // heldKey receives the key code itself.
               ScreenManager.heldKey = key;
               break;
           }
           case -4:
           case 54:
           {  counter = 1; rightPressed = true;
        	   pendingMove = stats.y;
        	   
              ScreenManager.heldKey = key;
              break;
           }

           case 48: {
        	   // Not available while the stage is in mode 20
        	   if (settings.mode != 20) {
        	   this.screenManager.setScreen(this, false);
        	   super.context.getGameCanvas().scene.switchScreen(308);
        	   }
               break;
           }
           
           case -7:
           {
        	   screenManager.setScreen(this, false);
        	   context.getGameCanvas().scene.switchScreen(302);
               break;
           }
           
          
           case -6: 
           {
        	   if (settings.mode != 20) {
               // The cast below fails with ClassCastException unless the scene handler is a
               // GardenScreen2.
               screenManager.setScreen(this, false);
               ((GardenScreen2) super.context.getGameCanvas().scene).releaseLists();
               super.context.getGameCanvas().scene.switchScreen(307);
        	   }
        	   break;
           }
      }
	}
	
	public final void onUpdate() {
		// The press flags last only until the next update.
		leftPressed = rightPressed = false;
		
	}
	
	public final void onPointerPressed(int x, int y) {

		// A tap inside this region acts like key 48, so the mode-20 check applies to it too. For
		// example, on a 240x320 screen this is Rect2(215, 280, 50, 40).
		Rect2 confirm = new Rect2(heroX - 25,heroY - 40, 50 ,40);
		if (confirm.contains(x, y)) {
			onKeyPressed(48);
		}
	}

	
	public boolean dirty;
	

	int counter = 0;

	public int bodyFrame = 0;


	//-------------------------------------------------------------------------
	// Accessors(s)

	public final Menu getMenu() {
		return menu;
	}


}

/*
 * Builds the shared screen helpers and every scene object once, and hands them out through
 * getters. selectScene maps a scene number to one of those scenes. Much of the game state is
 * static and shared by all instances: the fence, the save slot flags and names, the unlock
 * switches, and the balance and music manager. The last two are created when the class loads.
 */
package unnamed;

import com.velvalia.gardenwar.GWMidlet;

public final class GameController {
   private ScreenManager screenManager;
   private MessageBar messageBar;
   private MenuRenderer menuRenderer;
   private GWMidlet midlet;
   public int introIndex;
   public String[] introSprites = new String[]{"1", "op1", "op2", "op3"};
   public ResourceLoader introLoader;
   private static BaseScreen2 activeScene;
   private SplashScreen2 splashScene;
   private GardenWarScreen mainMenuScene;
   private GardenScreen2 gameScene;
   private GardenScreen gardenScene;
   private ExitPrompt exitScene;
   /**
    * Three save slots, indexed 0 to 2 in both slotUsed and slotNames.
    */
   public static boolean[] slotUsed = new boolean[3];
   public static String[] slotNames = new String[3];
   public static EnemyCounter fence;
   public static int startFenceHp;
   public static String uuid;
   public static int province;
   public static Balance balance;
   public static MusicManager musicManager;
   public ItemList items;
   private GardenWarScreen2 sceneHandler;
   public static boolean hasNewBag;
   public static boolean hasRoseThorns;
   public static boolean hasRoseWall;
   public static boolean hasBrambles;
   public static boolean hasBroom;
   public static boolean hasWateringPot;
   public static boolean soundOn;
   public static boolean hasToll20Weapon;
   public static boolean arenaModeUnlocked;
   public static boolean thiefModeUnlocked;
   public static boolean hasFireGourd;
   public static boolean lightningClampUnlocked;
   public static boolean thunderClampUnlocked;
   public static boolean gardenUnlocked;
   public static boolean nightMap;
   public static boolean startMenuMusic;
   public static int weaponSlot;
   public static String debugTag;

   /**
    * Exactly one of exitScene and splashScene is created, depending on GameConfig.useExitPrompt.
    * The other stays null.
    */
   public GameController(GWMidlet midlet) {
      String[] endNames = new String[]{"end", "end1"};
      this.items = new ItemList();
      this.midlet = midlet;
      this.menuRenderer = new MenuRenderer();
      this.messageBar = new MessageBar(this);
      this.screenManager = new ScreenManager(this);
      // Scenes are built only after the three helpers, because BaseScreen2 copies messageBar,
      // menuRenderer and screenManager through the getters. Before this point those getters would
      // still return null.
      this.gameScene = new GardenScreen2(this);
      this.mainMenuScene = new GardenWarScreen(this);
      this.gardenScene = new GardenScreen(this);
      if(GameConfig.useExitPrompt) {
         this.exitScene = new ExitPrompt(this);
      } else {
         this.splashScene = new SplashScreen2(this);
      }

      this.sceneHandler = new GardenWarScreen2(this);
      // The item lists are initialised after every screen object exists, and the shared game
      // counters are reset last.
      this.items.initLists();
      resetFence();
   }

   /**
    * Replaces the shared EnemyCounter, affecting every GameState. The limit is set both directly
    * and through setLimit.
    */
   public static void resetFence() {
      // Code that still holds the old EnemyCounter keeps it; only later reads of fence see the new
      // one.
      fence = new EnemyCounter();
      // maxHp must be set before setHp, because setHp clamps to maxHp, which is 0 on a new
      // EnemyCounter. In the other order hp would stay at 0.
      fence.maxHp = 200;
      fence.setHp(200);
      fence.type = (byte)0;
      fence.level = 0;
      fence.thornDamage = 0;
   }

   public final GameCanvas getGameCanvas() {
      return this.midlet.gameCanvas;
   }

   public final GWMidlet getMidlet() {
      return this.midlet;
   }

   public final ScreenManager getScreenManager() {
      return this.screenManager;
   }

   public final MessageBar getMessageBar() {
      return this.messageBar;
   }

   public final MenuRenderer getMenuRenderer() {
      return this.menuRenderer;
   }

   public static MusicManager getMusicManager() {
      return musicManager;
   }

   public final ItemList getItems() {
      return this.items;
   }

   public final GardenWarScreen2 getSceneHandler() {
      return this.sceneHandler;
   }

   /**
    * 1 and 5 return null when their scene was not built. Any other value leaves the previous
    * scene selected. activeScene is static, so the choice is shared across instances.
    */
   public final BaseScreen2 selectScene(int sceneId) {
      // activeScene is overwritten even when the chosen field is null. A later call with an
      // unknown id then returns that null.
      switch(sceneId) {
         case 1:
            activeScene = this.splashScene;
            break;
         case 2:
            activeScene = this.mainMenuScene;
            break;
         case 3:
            activeScene = this.gameScene;
            break;
         case 4:
            activeScene = this.gardenScene;
            break;
         case 5:
            activeScene = this.exitScene;
      }

      return activeScene;
   }

   static {
      // Runs once when the class loads, before any constructor, so balance and musicManager
      // already exist when the first scene is built.
      balance = new Balance();
      musicManager = new MusicManager();
      debugTag = "<<DEBUG>>";
   }

}

package unnamed;

import com.velvalia.gardenwar.GWMidlet;

public final class GameController {
   private ScreenManager gameCanvas;
   private MessageBar startScreen;
   private MenuRenderer resourceManager;
   private GWMidlet midlet;
   public int currentScreen;
   public String[] options = new String[]{"1", "op1", "op2", "op3"};
   public ResourceLoader config;
   private static BaseScreen2 activeState;
   private SplashScreen2 menuHandler;
   private GardenWarScreen networkHandler;
   private GardenScreen2 raceHandler;
   private GardenScreen rankHandler;
   private ExitPrompt userHandler;
   public static boolean[] handlerEnabled = new boolean[3];
   public static String[] stateNames = new String[3];
   public static EnemyCounter gameState;
   public static int gameMode;
   public static String errorText;
   public static int frameCounter;
   public static Balance cache;
   public static MusicManager messageCache;
   public ItemList gameTimer;
   private GardenWarScreen2 sceneHandler;
   public static boolean paused;
   public static boolean loading;
   public static boolean connected;
   public static boolean visible;
   public static boolean soundEnabled;
   public static boolean musicEnabled;
   public static boolean vibrateEnabled;
   public static boolean fullScreen;
   public static boolean showHelp;
   public static boolean showScores;
   public static boolean showMenu;
   public static boolean showDialog;
   public static boolean animating;
   public static boolean skipIntro;
   public static boolean debugMode;
   public static boolean keysLocked;
   public static int keyState;
   public static String debugTag;

   /**
    * Exactly one of userHandler and menuHandler is created, depending on GameConfig.useExitPrompt.
    * The other stays null.
    */
   public GameController(GWMidlet midlet) {
      String[] endNames = new String[]{"end", "end1"};
      this.gameTimer = new ItemList();
      this.midlet = midlet;
      this.resourceManager = new MenuRenderer();
      this.startScreen = new MessageBar(this);
      this.gameCanvas = new ScreenManager(this);
      this.raceHandler = new GardenScreen2(this);
      this.networkHandler = new GardenWarScreen(this);
      this.rankHandler = new GardenScreen(this);
      if(GameConfig.useExitPrompt) {
         this.userHandler = new ExitPrompt(this);
      } else {
         this.menuHandler = new SplashScreen2(this);
      }

      this.sceneHandler = new GardenWarScreen2(this);
      // The item lists are initialised after every screen object exists, and the shared game
      // counters are reset last.
      this.gameTimer.initLists();
      initGameState();
   }

   /**
    * Replaces the shared EnemyCounter, affecting every GameState. The limit is set both directly
    * and through setLimit.
    */
   public static void initGameState() {
      gameState = new EnemyCounter();
      gameState.maxHp = 200;
      gameState.setHp(200);
      gameState.type = (byte)0;
      gameState.level = 0;
      gameState.thornDamage = 0;
   }

   public final GameCanvas getGameData() {
      return this.midlet.gameCanvas;
   }

   public final GWMidlet getMidlet() {
      return this.midlet;
   }

   public final ScreenManager getGameCanvas() {
      return this.gameCanvas;
   }

   public final MessageBar getStartScreen() {
      return this.startScreen;
   }

   public final MenuRenderer getResourceManager() {
      return this.resourceManager;
   }

   public static MusicManager getMessageCache() {
      return messageCache;
   }

   public final ItemList getGameTimer() {
      return this.gameTimer;
   }

   public final GardenWarScreen2 getSceneHandler() {
      return this.sceneHandler;
   }

   /**
    * 1 and 5 return null when their handler was not built. Any other value leaves the previous
    * handler selected. activeState is static, so the choice is shared across instances.
    */
   public final BaseScreen2 selectHandler(int aid) {
      switch(aid) {
         case 1:
            activeState = this.menuHandler;
            break;
         case 2:
            activeState = this.networkHandler;
            break;
         case 3:
            activeState = this.raceHandler;
            break;
         case 4:
            activeState = this.rankHandler;
            break;
         case 5:
            activeState = this.userHandler;
      }

      return activeState;
   }

   static {
      cache = new Balance();
      messageCache = new MusicManager();
      debugTag = "<<DEBUG>>";
   }

}

/*
 * Runs the game's front-end screen as a state machine on super.state: 20 plays the intro, 21 is a
 * sliding and rotating main-menu carousel, 22 lists three save slots, 23 is a three-tab library,
 * 24 is a score table with three-letter name entry, and 25 and 26 show a text panel. paint, update
 * and onKey each dispatch on that state. switchScreen frees the images of the state being left and
 * loads those of the next one, so each image field is only valid in the states that load it. While
 * a GardenWarScreen3 cutscene exists and GardenWarScreen3.initialized is set, it takes over
 * painting, ticking and keys. Scores persist in the gardenWar_record store, and handleSelect reads
 * save slots back into the controller's item list, coins and stage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GardenWarScreen extends BaseScreen2 implements CommandListener {
    /**
     * Non-null while a cutscene object exists. paint, update and onKey hand over to it only while
     * GardenWarScreen3.initialized is also true, and onKey drops it once its handleKey returns
     * true.
     */
    private GardenWarScreen3 cutscene = null;
    /**
     * Selected save slot in state 22, wrapping within 0..2. handleSelect appends it to the slot
     * store key and passes it on as sceneHandler.saveIndex.
     */
    private int menuCursor;
    private GardenWarScreen2 sceneHandler;
    /**
     * When false, init forces the menu state 21 over the constructor's choice.
     */
    private static boolean firstEntry = true;
    private Image background;
    private Image menuItem;
    private Image menuBar;
    private Image logo;
    private Image enemyBarIcon;
    private SpriteAnimation selector;
    private Image combineBack;
    private Image letterSheet;
    private Image saveIcon;
    private Image libraryTitle;
    private Image weaponIcon;
    private Image weaponPic;
    private Image animalIcon;
    private Image animalPic;
    private Image vegeIcon;
    private Image vegePic;
    private Image arrow;
    private Image apple;
    private Image numberFont;
    private TextPanel message;
    /**
     * Library tab: 0 animals, 1 weapons, 2 crops. The left and right keys clamp it to that range.
     */
    private int libraryTab;
    /**
     * Index of the first entry in the library's six-row window. It is never larger than list size
     * minus 6.
     */
    private int listOffset;
    private Vector animalList;
    private Vector weaponList;
    private Vector fruitList;
    private TextPanel itemInfo;
    /**
     * Highlighted row within the library window. While the window can still scroll it stays within
     * 1..4, and it reaches 0 or 5 only at the ends of the list.
     */
    private int listCursor;
    private GameController game;
    private boolean loadingDone;
    private SpriteAnimation sceneAnim;
    private SpriteAnimation menuAnim;
    private boolean sceneRunning;
    /**
     * Passed to sceneAnim.draw. It becomes 1 once the last intro resource has finished playing,
     * and onKey needs that value before it leaves state 20 without the '9' key.
     */
    private int sceneMode;
    private boolean lastSceneAdvanced;
    private boolean sceneReloaded;
    private boolean introPending = true;
    /**
     * Starts true, so on first entry update plays the theme only when startMenuMusic is set.
     * release clears it, so the theme restarts on the next menu tick if soundOn is set.
     */
    private boolean musicStarted = true;
    /**
     * True while the new score's name is being entered. It turns the up and down keys from
     * scrolling the table into cycling the letter under curIndex.
     */
    private boolean editing;
    private boolean newRecord;
    private boolean reloadRecords;
    private String emptyText;
    private ItemRecord item;
    /**
     * Position 0..2 in nameChars that the left and right keys move, wrapping at both ends.
     */
    private int curIndex;
    /**
     * Sheet code 0..35 of the character at curIndex. The up and down keys cycle it, and update
     * writes it back into nameChars on every state-24 tick.
     */
    private int charCode;
    private boolean nameChanged;
    private int frameCount;
    private char[] nameChars = new char[]{ 'A', 'A', 'A' };
    private Vector records;
    /**
     * First record row shown in state 24. It only moves when more than ten records exist, and it
     * is limited to 0..recordCount - 10.
     */
    private int scrollOffset;
    private int recordCount;
    /**
     * Row of the new entry after sortRecords. In editing mode only this row is drawn from
     * nameChars; all other rows come from the stored names.
     */
    private int cursorIndex;
    /**
     * Counts state-21 update ticks. Below 5 the menu bars slide up 28 pixels per step. From 5 on
     * they sit at their rest row and can spin.
     */
    private int slidePhase;
    /**
     * Icon frames for the nine carousel positions, left to right. Position 3 is the selected one
     * that handleSelect acts on, and each finished spin rotates the array by one place.
     */
    private int[] order = new int[]{ 8, 9, 10, 0, 1, 2, 3, 5, 7 };
    private boolean spinning;
    private boolean scrollback;
    private boolean spinRight;
    /**
     * Horizontal shift of the carousel during a spin. It moves by 10 per paint, turns around past
     * ±30, then counts back to 0.
     */
    private int spinOffset;
    private boolean rainOn;
    private boolean leavesOn;
    private boolean effect2;
    /**
     * Random roll kept for the lifetime of the screen instance. paint turns it into the rainOn and
     * leavesOn flags on every frame.
     */
    private int effectRoll;
    /**
     * While false, the state-24 update neither reloads nor inserts records, and the -6 key shows
     * no prompt. Message id 14 clears it, and handleSelect and goBack set it again.
     */
    private boolean canSave = true;
    private CloudBackground overlay = null;
    /**
     * Leaf slots for the leaves effect. drawEffects fills and empties them; a null slot means the
     * slot is free.
     */
    private Leaf[] leaves = new Leaf[8];
    /**
     * Raindrop slots for the rain effect. They are recycled the same way as the leaves.
     */
    private Raindrop[] particles = new Raindrop[32];

/**
 * Starts in the menu state 21 on large screens, and otherwise in state 20, the intro sequence.
 */
public GardenWarScreen(GameController controller) {
        super(controller);
        game = controller;
        records = new Vector();
        super.state = GameConfig.largeScreen ? 21 : 20;
        // Runs only when no "gardenWar_uuid" store exists: a new id is generated into
        // GameController.uuid and then saved.
        if (!(SaveStore.hasStore("gardenWar_uuid"))) {
          GameController.uuid = GameUtils.generateId();  SaveStore.saveUuid();
        }
    }

/**
 * Prepares a fresh scoreboard entry named "AAA" whose count is GameController.balance.fuel. The flags
 * make the next state 24 update reload the stored records, insert this entry, sort, and open name
 * editing on it.
 */
public final void reset() {
        recordCount = 0;
        canSave = true;
        editing = true;
        newRecord = true;
        reloadRecords = true;
        item = new ItemRecord( 0, "AAA", GameController.balance.fuel );
        nameChars = new char[]{ 'A', 'A', 'A' };
        records.removeAllElements();
    }

/**
 * Reloads the menu images and rolls a new backdrop effect. It then restores the saved init and
 * mark state, and selects items 7 and 11 when hasToll20Weapon or hasFireGourd are set after that
 * restore.
 */
public final void init() {
        if (!(firstEntry)) {
        super.state = 21;
        }
        background = GameUtils.loadImage("/mainback.png");
        menuAnim = new SpriteAnimation("/garden", "shengchong");
        menuItem = GameUtils.loadImage("/menuitem.png");
        menuBar = GameUtils.loadImage("/menubar.png");
        logo = GameUtils.loadImage("/gameLogo.png");
        // effectRoll picks the backdrop effect in paintScreen: below 10 gives Raindrop
        // particles, 10 to 19 gives Leaf effects, and anything higher gives none.
        effectRoll = GameUtils.randomAtLeast( 0, 50 );
        sceneHandler = game.getSceneHandler();
        // The init store is restored before the mark store, the same order handleSelect uses when
        // it loads a slot.
        if (SaveStore.hasStore("gardenWar_init")) {
            SaveStore.loadInitState();
        }
        if (SaveStore.hasStore("gardenWar_mark")) {
            SaveStore.loadMarkState();
        }
        if (GameController.hasToll20Weapon) { game.items.selectById( 7 ); }
        if (GameController.hasFireGourd) { game.items.selectById( 11 ); }
    }

/**
 * Works out the effect flags from effectRoll on every frame, then draws either the active cutscene
 * or the current state. The message bar is painted last so it lies over the state drawn by the
 * switch. The cutscene path returns before the message bar is painted.
 */
public final void paint(Graphics g) {
        if (effectRoll < 10) {
          rainOn = true; leavesOn = false; effect2 = false;
        } else if (effectRoll < 20) {
          rainOn = false; leavesOn = true; effect2 = false;
        } else {
          rainOn = false; leavesOn = false; effect2 = false;
        }
        if ((cutscene != null) && (GardenWarScreen3.initialized)) {
        cutscene.paint(g);
        return;
        }
        switch (super.state) {
case 22:
    g.drawImage( background, 0, 0, 0 );
    drawEffects( g );
    // All framed list screens use drawPanel centred on the 240-pixel width. The expression (240 -
    // w) >> 1 halves the free space, so a 200-wide panel starts at x 20.
    drawPanel( g, combineBack, ( 240 - combineBack.getWidth() ) >> 1, 28 );
    // In state 22, menuItem holds /menu/mainmenu.png, and its top half is the title strip for this
    // screen.
    GameUtils.drawImageClipped( g, menuItem, 0, 0 * menuItem.getHeight() / 2, menuItem.getWidth(), menuItem.getHeight() / 2, ( 240 - menuItem.getWidth() ) >> 1, 35 );
    // saveIcon holds three stacked frames, one per slot. Slot k's frame goes at y 35 + (2k+3)*h/3
    // with its name one third-height below. With h = 90 the frames sit at y 125, 185 and 245, and
    // the names at 155, 215 and 275.
    GameUtils.drawImageClipped( g, saveIcon, 0, 0 * saveIcon.getHeight() / 3, saveIcon.getWidth(), saveIcon.getHeight() / 3, ( 240 - saveIcon.getWidth() ) >> 1, 35 + 3 * saveIcon.getHeight() / 3 );
    if ( GameController.slotUsed[0] ) { g.drawString( GameController.slotNames[0], 120, 35 + 4 * saveIcon.getHeight() / 3, 17 ); }
    GameUtils.drawImageClipped( g, saveIcon, 0, 1 * saveIcon.getHeight() / 3, saveIcon.getWidth(), saveIcon.getHeight() / 3, ( 240 - saveIcon.getWidth() ) >> 1, 35 + 5 * saveIcon.getHeight() / 3 );
    if ( GameController.slotUsed[1] ) { g.drawString( GameController.slotNames[1], 120, 35 + 6 * saveIcon.getHeight() / 3, 17 ); }
    GameUtils.drawImageClipped( g, saveIcon, 0, 2 * saveIcon.getHeight() / 3, saveIcon.getWidth(), saveIcon.getHeight() / 3, ( 240 - saveIcon.getWidth() ) >> 1, 35 + 7 * saveIcon.getHeight() / 3 );
    if ( GameController.slotUsed[2] ) { g.drawString( GameController.slotNames[2], 120, 35 + 8 * saveIcon.getHeight() / 3, 17 ); }
    // The pointer uses the same formula with menuCursor, so it always lines up with the selected
    // slot's frame. For example, menuCursor 1 gives 35 + 5*h/3, the same as slot 1. It sits 20
    // pixels left of the frames.
    g.drawImage( enemyBarIcon, ( ( 240 - saveIcon.getWidth() ) >> 1 ) - 20, 35 + ( ( menuCursor << 1 ) + 3 ) * saveIcon.getHeight() / 3, 0 );
    super.menuBar.drawItems( g, 2, -1, 4 );
    break;
// Score table. Rows come from records, which update fills from the store and sortRecords orders.
case 24:
    {
    g.drawImage( background, 0, 0, 0 );
    drawEffects( g );
    drawPanel( g, combineBack, ( 240 - combineBack.getWidth() ) >> 1, 28 );
    GameUtils.drawImageClipped( g, menuItem, 0, 1 * menuItem.getHeight() / 4, menuItem.getWidth(), menuItem.getHeight() / 4, ( 240 - menuItem.getWidth() ) >> 1, 35 );
    g.setColor( 0 );
    // The x values are the rank column, the left of the name and the right edge of the score. Rows
    // start just below the title frame and are 22 pixels apart.
    int[] column = { 60, 85, 185 };
    int row = menuItem.getHeight() / 4 + 45;
    // frameCount flips parity on every paint. That drives the 2-pixel arrow bob and the underline
    // blink.
    frameCount++;
    if ( recordCount > 0 ) {
        // The cap applies only to the count used for drawing. records itself is not trimmed here.
        if ( recordCount > 100 ) {       recordCount = 100; }
int limit;
// With more than ten records only rows scrollOffset..scrollOffset+9 are drawn. The arrows show
// where scrolling is still possible: only down at the top, only up at the bottom, and both in
// between. The up arrow is the same image drawn through drawRegion with transform 3.
if ( recordCount > 10 ) {
    limit = scrollOffset + 10;
    if ( scrollOffset == 0 ) {
       if (frameCount % 2 == 0) {
         g.drawImage( arrow, 190, 270, Graphics.LEFT | Graphics.TOP );
       } else {
         g.drawImage( arrow, 190, 272, Graphics.LEFT | Graphics.TOP );
       }
    } else if ( scrollOffset == recordCount-10 ) {
       if (frameCount % 2 == 0) {
         SpriteAnimation.drawRegion( g, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 3, 190, 60, Graphics.LEFT | Graphics.TOP );
       } else {
         SpriteAnimation.drawRegion( g, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 3, 190, 58, Graphics.LEFT | Graphics.TOP );
       }
    } else if ( ( scrollOffset > 0 ) && ( scrollOffset < recordCount-10 ) ) {
       if (frameCount % 2 == 0) {
         SpriteAnimation.drawRegion( g, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 3, 190, 60, Graphics.LEFT | Graphics.TOP );
         g.drawImage( arrow, 190, 270, Graphics.LEFT | Graphics.TOP );
       } else {
         SpriteAnimation.drawRegion( g, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 3, 190, 58, Graphics.LEFT | Graphics.TOP );
         g.drawImage( arrow, 190, 272, Graphics.LEFT | Graphics.TOP );
       }
    }
} else {
    limit = recordCount;
}
// The soft-key bar is redrawn on every row. Outside editing its items depend on canSave; while
// editing they are fixed.
for ( int i = scrollOffset; i < limit; i++ ) {
    if ( !editing ) {
        drawRecordRows( g, column, row, 22, i );
        if (canSave) {
            super.menuBar.drawItems(g, 21, 23, 4);
        } else {
            super.menuBar.drawItems(g, -1, 22, 4);
        }
    } else {
        // Only the new entry's row is editable. Its name comes from nameChars, and an underline blinks
        // under curIndex.
        if ( i == cursorIndex ) {
            for ( int col = 0; col < 3; col++ ) {
                if ( col == 0 ) {
                    if (i >= 9) {
                        // Two-digit ranks (i + 1 >= 10) start one glyph further left so both
                        // digits stay in the column. numberFont holds ten equal-width glyphs, so
                        // one glyph is its width / 10.
                        GameUtils.drawDigits( g, numberFont, i+1 + "", column[col] - numberFont.getWidth() / 10, row + 22 * (i-scrollOffset) );
                    } else {
                        GameUtils.drawDigits( g, numberFont, i+1 + "", column[col], row + 22 * (i-scrollOffset) );
                    }
                } else {
                    if ( col == 1 ) {
                        for ( int n = 0; n < nameChars.length; n++ ) {
                            // letters sit at 0..25 of the sheet, digits follow at 26..35
                            if (nameChars[n]-65 >= 0) {
                              // Glyph n of the name goes 7 pixels left of the column plus n glyph
                              // widths. Each glyph is letterSheet's width / 36, matching the
                              // 36-frame sheet.
                              GameUtils.drawImageClipped( g, letterSheet, ( nameChars[n]-65 ) * letterSheet.getWidth() / 36, 0, letterSheet.getWidth() / 36, letterSheet.getHeight(), column[col] - 7 + n * letterSheet.getWidth() / 36, row + 22 * (i-scrollOffset) );
                            } else {
                              GameUtils.drawImageClipped( g, letterSheet, ( nameChars[n]-22 ) * letterSheet.getWidth() / 36, 0, letterSheet.getWidth() / 36, letterSheet.getHeight(), column[col] - 7 + n * letterSheet.getWidth() / 36, row + 22 * (i-scrollOffset) );
                            }
                        }
                        if ( frameCount % 2 == 0 ) {
                            // The underline runs one glyph wide, 20 pixels below the row top,
                            // starting under glyph curIndex.
                            g.drawLine( column[col] - 7 + curIndex * letterSheet.getWidth() / 36, row + 20 + 22 * (i-scrollOffset), column[col] - 7 + letterSheet.getWidth() / 36 + curIndex * letterSheet.getWidth() / 36, row + 20 + 22 * (i-scrollOffset) );
                        }
                        continue;
   }
   if ( col == 2 ) {
       // The score is right-aligned at x 185. A 4-digit score with 8-pixel glyphs gives space 32
       // and starts at x 153. The 65 cap keeps the start at x 120 or further right.
       String score = ((ItemRecord)records.elementAt( i )).getCount() + "";
       int space = score.length() * ( numberFont.getWidth() / 10 );
       if ( space > 65 ) {
           space = 65;
       }
       GameUtils.drawDigits( g, numberFont, score, column[col] - space, row + 22 * (i-scrollOffset) );
   }
                }
            }
        } else {
            drawRecordRows( g, column, row, 22, i );
        }
        super.menuBar.drawItems( g, -1, 2, 4 );
    }
}
        // When there is at least one record, the switch ends here. So the emptyText and the soft
        // keys below are drawn only when recordCount is 0.
        break;
}
        // emptyText is only set by update, once recordCount is 0 while canSave is true.
        if ( emptyText != null ) {   g.drawString( emptyText, column[0], row, 20 ); }
        super.menuBar.drawItems( g, -1, 23, 4 );
        break;
    }
// Library screen. The keys set libraryTab, listOffset and listCursor, and this case draws the six
// visible icons, the selector and the details of the selected entry.
case 23:
    {
    String info = null;
    g.drawImage( background, 0, 0, 0 );
    drawEffects( g );
    // The title image is centred on the 240 x 320 screen.
    g.drawImage( libraryTitle, ( 240 - libraryTitle.getWidth() ) >> 1, ( 320 - libraryTitle.getHeight() ) >> 1, 0 );
    GameUtils.drawImageClipped( g, menuItem, 0, 1 * menuItem.getHeight() / 2, menuItem.getWidth(), menuItem.getHeight() / 2, ( 240 - menuItem.getWidth() ) >> 1, 3 );
    if ( libraryTab == 0 ) {
        super.menuBar.drawItemsForKey( g, 14, 17, 13, 23 );
        // Each list is built once per screen instance and then reused across tab switches and
        // re-entries.
        if ( animalList == null ) { animalList = ItemList.compactList(game.items.getAnimals()); }
        PetData animal = null;
        // Six rows are shown from listOffset, so each list must hold at least listOffset + 6
        // entries. The detailed entry is the one whose getListIndex() equals listCursor + listOffset.
        // getListIndex() also picks the icon frame, with 16, 12 and 9 frames per sheet.
        for ( int i = listOffset; i < 6+listOffset; i++ ) {
            PetData entry = (PetData)animalList.elementAt( i );
            if ( ( listCursor + listOffset ) == entry.getListIndex() ) {
                animal = entry;
            }
            GameUtils.drawImageClipped( g, animalIcon, entry.getListIndex() * animalIcon.getWidth() / 16, 0, animalIcon.getWidth() / 16, animalIcon.getHeight(), 0, 84 + ( i - listOffset ) * ( 6 + animalIcon.getHeight() ) );
        }
        selector.draw( g, 0, 0, 84 + listCursor * ( 6 + animalIcon.getHeight() ) );
        // The detailed picture is loaded again on every paint, keyed by the selected animal's id.
        // If no visible entry matches listCursor + listOffset, animal stays null here.
        animalPic = GameUtils.loadImage("/library/direntujian-"+animal.getId()+".png");
        info = animal.getTitle();
        g.drawImage( animalPic, 92, 90, 0 );
        g.drawString( animal.getName(), 145, 75, 17 );
        // itemInfo is only rebuilt after a key handler sets it to null, so the description follows
        // the current selection without being recreated every frame.
        if ( itemInfo == null ) { itemInfo = new TextPanel( info, 121, 86 ); }
    } else if ( libraryTab == 1 ) {
        super.menuBar.drawItemsForKey( g, 15, 16, 13, 23 );
        if ( weaponList == null ) {
          weaponList = ItemList.compactList( game.items.getWeapons() );
        }
        PetData weapon = null;
        for ( int i = listOffset; i < 6+listOffset; i++ ) {
            PetData entry = (PetData)weaponList.elementAt( i );
            if ( ( listCursor + listOffset ) == entry.getListIndex() ) {
                weapon = entry;
            }
            GameUtils.drawImageClipped( g, weaponIcon, entry.getListIndex() * weaponIcon.getWidth() / 12, 0, weaponIcon.getWidth() / 12, weaponIcon.getHeight(), 0, 84 + (i-listOffset) * ( 6 + weaponIcon.getHeight() ) );
        }
        selector.draw( g, 0, 0, 84 + listCursor * ( 6 + animalIcon.getHeight() ) );
        // Weapon and crop pictures are numbered from 1 by list index, while animal pictures use
        // the entry id.
        weaponPic = GameUtils.loadImage("/library/wuqitujian-"+(weapon.getListIndex()+1)+".png");
        info = weapon.getTitle();
        g.drawImage( weaponPic, 92, 90, 0 );
        // One fixed placeholder name is shown as another fixed string; every other name is drawn
        // as stored.
        g.drawString( weapon.getName().equals("\uff1f\uff1f\uff1f") ? "\u706b\u846b\u82a6" : weapon.getName(), 145, 75, 17 );
        if ( itemInfo == null ) {
          itemInfo = new TextPanel( info, 121, 86 );
        }
    } else if ( libraryTab == 2 ) {
        super.menuBar.drawItemsForKey( g, 15, 17, 12, 23 );
        if ( fruitList == null ) {
            fruitList = ItemList.compactList(game.items.getCrops());
        }
        PetData fruit = null;
        for ( int i = listOffset; i < 6+listOffset; i++ ) {
            PetData entry = (PetData)fruitList.elementAt( i );
            if ( ( listCursor + listOffset ) == entry.getListIndex() ) {
                fruit = entry;
            }
            GameUtils.drawImageClipped( g, vegeIcon, entry.getListIndex() * vegeIcon.getWidth() / 9, 0, vegeIcon.getWidth() / 9, vegeIcon.getHeight(), 0, 84 + (i-listOffset) * ( 6 + vegeIcon.getHeight() ) );
        }
        selector.draw( g, 0, 0, 84 + listCursor * ( 6 + animalIcon.getHeight() ) );
        vegePic = GameUtils.loadImage("/library/vege-"+(fruit.getListIndex()+1)+".png");
        info = fruit.getTitle();
        g.drawImage( vegePic, 92, 90, 0 );
        g.drawString( fruit.getName(), 145, 75, 17 );
        if ( itemInfo == null ) {
          itemInfo = new TextPanel( info, 121, 86 );
        }
    }
    // The description is drawn only when a title was set this frame, using a fixed RGB colour.
    if ( info!= null ) itemInfo.draw( g, 87, 177, 6826507 );
    super.menuBar.drawItems( g, -1, -1, 4 );
    // The decoration is anchored by its bottom-left corner to the bottom-left of the
    // 320-pixel-high screen.
    g.drawImage( apple, 0, 320, Graphics.BOTTOM | Graphics.LEFT );
    break;
    }
case 25: case 26:
        g.drawImage( background, 0, 0, 0 );
        drawEffects( g );
        // The text panel is drawn in white (16777215 is 0xFFFFFF).
        message.draw( g, 10, 20, 16777215, 0 );
        super.menuBar.drawItems( g, -1, -1, 4 );
        break;
// Intro sequence on a black screen. game.introLoader delivers each resource, and introIndex tracks
// which of game.introSprites is current.
case 20:
        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
    // A finished loader is adopted only while loadingDone is false, so a resource is picked up
    // once per load cycle.
    if (game.introLoader.isLoaded() && !loadingDone) {
    sceneAnim = game.introLoader.getResource();
    sceneRunning = true;
    }
    if (sceneRunning) {
    sceneAnim.setLooping( true );
    int lastScene = game.introSprites.length - 1;
    sceneAnim.draw( g, sceneMode, introPending, 120, 172 );
    // When the current resource stops playing there are four cases. At the last index it is first
    // swapped once for the loader's final resource. Next, sceneMode is raised to 1 once and
    // introPending cleared. After that it keeps drawing unchanged. Before the last index, the
    // finished resource is released and loadingDone is cleared, so a later paint adopts what the
    // loader started.
    if (sceneAnim.isPlaying()) {
    // load the next intro resource while this one plays
    if (!loadingDone) {
      // introIndex is clamped to the last index of game.introSprites, so it never reads past the
      // list.
      loadingDone = true;        game.introIndex++;
        if (game.introIndex <= lastScene) {
        game.introLoader = new ResourceLoader(null, game.introSprites[game.introIndex]);
        game.introLoader.start();
        } else {
        game.introIndex = lastScene;
        }
}
    } else if ( ( game.introIndex == lastScene ) && ( !sceneReloaded ) ) {
    sceneReloaded = true;
    sceneAnim.release();
    // The resource is also removed from ResourceLoader.loadedResources, so a later releaseAll does
    // not touch it again.
    ResourceLoader.loadedResources.removeElement(sceneAnim);
    sceneAnim = game.introLoader.getResource();
    } else if ( ( game.introIndex == lastScene ) && ( !lastSceneAdvanced ) ) {
    lastSceneAdvanced = true;
    sceneMode++;
    introPending = false;
    } else if ( ( game.introIndex == lastScene ) && ( sceneMode == 1 ) ) {
    } else {
    loadingDone = false;
    sceneAnim.release();
    ResourceLoader.loadedResources.removeElement(sceneAnim);
    }
    }
    break;
// Main menu carousel. update advances slidePhase; onKey starts spins, which this case animates by
// changing spinOffset and rotating order.
case 21:
      g.drawImage( background, 0, 0, 0 );
      g.drawImage( logo, ( 240 - logo.getWidth() ) >> 1, 50, 0 );
      drawEffects( g );
      // Slide-in: phase 1 puts the bars at y 292 and phase 4 at y 208. From phase 5 the rest
      // layout takes over at y 181, one pixel below where phase 5 would land (180).
      if ( slidePhase < 5 ) {
        for ( int i = 0; i < 9; i++ ) {
          // order always keeps nine entries, so count always equals i here.
          int count = i >= order.length ? i - order.length : i;
          // Position 3 is the selected slot. It uses the left half of menuBar, its icon sits 30
          // pixels below the bar top instead of 60, and it carries menuAnim.
          if ( i == 3 ) {
            GameUtils.drawImageClipped( g, menuBar, 0, 0, menuBar.getWidth() / 2, menuBar.getHeight(), i * menuBar.getWidth() / 2, 320 - 28 * slidePhase );
            // Entry 5 is the one that toggles GameController.soundOn, so its icon frame follows
            // that flag. The layout below uses the same frames.
            if ( order[count] == 5 ) {
              if ( GameController.soundOn ) {
                GameUtils.drawImageClipped( g, menuItem, 5 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 320 - 28 * slidePhase + 30 );
              } else {
                GameUtils.drawImageClipped( g, menuItem, 6 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 320 - 28 * slidePhase + 30 );
              }
            } else {
              GameUtils.drawImageClipped( g, menuItem, order[count] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 320 - 28 * slidePhase + 30 );
            }
            menuAnim.draw( g, 0, i * menuBar.getWidth() / 2 + 15, 320 - 28 * slidePhase + 11 );
          } else {
            GameUtils.drawImageClipped( g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), i * menuBar.getWidth() / 2, 320 - 28 * slidePhase );
            if ( order[count] == 5 ) {
              if ( GameController.soundOn ) {
                GameUtils.drawImageClipped( g, menuItem, 5 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 320 - 28 * slidePhase + 60 );
              } else {
              GameUtils.drawImageClipped( g, menuItem, 6 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 320 - 28 * slidePhase + 60 );
              }
            } else {
              GameUtils.drawImageClipped( g, menuItem, order[count] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 320 - 28 * slidePhase + 60 );
            }
          }
        }
      } else {
        // A left spin (spinRight false) shifts the bars by -10 per paint until -40. It then
        // rotates order left by one and counts spinOffset back to 0, which ends the spin. A right
        // spin mirrors this with +10 up to 40 and a right rotation.
        if ( spinning ) {
          if ( !spinRight ) {
            if ( scrollback ) {
              spinOffset += 10;
              if ( spinOffset == 0 ) {
                spinning = false;
                scrollback = false;
              }
           } else {
              spinOffset -= 10;
              if ( spinOffset < -30 ) {
                scrollback = true;
                // Left rotation: {8,9,10,0,1,2,3,5,7} becomes {9,10,0,1,2,3,5,7,8}, so the
                // selected frame at position 3 changes from 0 to 1.
                int[] temp = new int[order.length];
                for ( int count = 0; count < temp.length; count++ ) {
                  if ( count == 0 ) {
                    temp[temp.length-1] = order[count];
                  } else {
                    temp[count-1] = order[count];
                  }
                }
                System.arraycopy( temp, 0, order, 0, temp.length );
              }
           }
          } else {
            if ( scrollback ) {
              spinOffset -= 10;
              if ( spinOffset == 0 ) {
                spinning = false;
                scrollback = false;
              }
           } else {
              spinOffset += 10;
              if ( spinOffset > 30 ) {
                scrollback = true;
                // Right rotation: {8,9,10,0,1,2,3,5,7} becomes {7,8,9,10,0,1,2,3,5}, so the
                // selected frame changes from 0 to 10.
                int[] temp = new int[order.length];
                for ( int count = 0; count < temp.length; count++ ) {
                  if ( count == 0 ) {
                    temp[count] = order[temp.length-1];
                  } else {
                    temp[count] = order[count-1];
                  }
                }
                System.arraycopy( temp, 0, order, 0, temp.length );
              }
           }
          }
        }
        for ( int i = 0; i < 9; i++ ) {
          int count2 = i >= order.length ? i - order.length : i;
          if ( i == 3 ) {
            // During the return phase, order has already rotated, so the bars are drawn at rest
            // without spinOffset. Only menuAnim still follows the offset.
            if ( scrollback ) {
              GameUtils.drawImageClipped( g, menuBar, 0, 0, menuBar.getWidth() / 2, menuBar.getHeight(), i * menuBar.getWidth() / 2, 181 );
              if ( order[count2] == 5 ) {
                if ( GameController.soundOn ) {
                  GameUtils.drawImageClipped( g, menuItem, 5 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 211 );
                } else {
                  GameUtils.drawImageClipped( g, menuItem, 6 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 211 );
                }
              } else {
                GameUtils.drawImageClipped( g, menuItem, order[count2] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 211 );
              }
            } else {
              GameUtils.drawImageClipped( g, menuBar, 0, 0, menuBar.getWidth() / 2, menuBar.getHeight(), i * menuBar.getWidth() / 2 + spinOffset, 181 );
              if ( order[count2] == 5 ) {
                if ( GameController.soundOn ) {
                  GameUtils.drawImageClipped( g, menuItem, 5 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5 + spinOffset, 211 );
                } else {
                  GameUtils.drawImageClipped( g, menuItem, 6 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5 + spinOffset, 211 );
                }
              } else {
                GameUtils.drawImageClipped( g, menuItem, order[count2] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5 + spinOffset, 211 );
              }
            }
            // menuAnim rises by |spinOffset|, up to 40 pixels at the turning point, and settles as
            // the offset counts back to 0.
            menuAnim.draw( g, 0, i * menuBar.getWidth() / 2 + 15, 191 - Math.abs( spinOffset ) + 5 );
          } else {
            if ( scrollback ) {
              GameUtils.drawImageClipped( g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), i * menuBar.getWidth() / 2, 181 );
              if ( order[count2] == 5 ) {
                if ( GameController.soundOn ) {
                  GameUtils.drawImageClipped( g, menuItem, 5 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 241 );
                } else {
                  GameUtils.drawImageClipped( g, menuItem, 6 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 241 );
                }
              } else {
                GameUtils.drawImageClipped( g, menuItem, order[count2] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5, 241 );
              }
            } else {
              // Only a right spin needs the extra bar on the left. It fills the gap the bars leave
              // as they shift right before order rotates.
              if ( ( spinRight ) && ( spinning ) ) {
                if ( i == 0 ) {
                  // extra bar entering from the left edge while spinning right
                  GameUtils.drawImageClipped( g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), ( i - 1 ) * menuBar.getWidth() / 2 + spinOffset, 181 );
                  // The icon is the frame one below order[0]. A 0 wraps to frame 9, and a 7 uses
                  // the soundOn frames.
                  if ( order[count2] == 7 ) {
                    if ( GameController.soundOn ) {
                      GameUtils.drawImageClipped( g, menuItem, 5 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), ( i - 1 ) * menuBar.getWidth() / 2 + 5 + spinOffset, 241 );
                    } else {
                      GameUtils.drawImageClipped( g, menuItem, 6 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), ( i - 1 ) * menuBar.getWidth() / 2 + 5 + spinOffset, 241 );
                    }
                  } else if ( order[count2] == 0 ) {
                    GameUtils.drawImageClipped( g, menuItem, 9 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), ( i - 1 ) * menuBar.getWidth() / 2 + 5 + spinOffset, 241 );
                  } else {
                    GameUtils.drawImageClipped( g, menuItem, ( order[count2] - 1 ) * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), ( i - 1 ) * menuBar.getWidth() / 2 + 5 + spinOffset, 241 );
                  }
                }
              }
              // Ordinary positions use the right half of menuBar and follow spinOffset while the
              // spin runs out.
              GameUtils.drawImageClipped( g, menuBar, menuBar.getWidth() / 2, 0, menuBar.getWidth() / 2, menuBar.getHeight(), i * menuBar.getWidth() / 2 + spinOffset, 181 );
              if ( order[count2] == 5 ) {
                if ( GameController.soundOn ) {
                  GameUtils.drawImageClipped( g, menuItem, 5 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5 + spinOffset, 241 );
                } else {
                  GameUtils.drawImageClipped( g, menuItem, 6 * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5 + spinOffset, 241 );
                }
              } else {
                GameUtils.drawImageClipped( g, menuItem, order[count2] * menuItem.getWidth() / 11, 0, menuItem.getWidth() / 11, menuItem.getHeight(), i * menuBar.getWidth() / 2 + 5 + spinOffset, 241 );
              }
            }
          }
        }
      }
      break;
default:
      break;
        }
        // The message bar is checked after every state so prompts shown by onKey or handleSelect
        // lie over the screen.
        if ( super.messageBar.visible ) {
          super.messageBar.paint();
        }
    }

/**
 * Tiles bg's three horizontal bands into a frame eight bands tall: the top band once, the middle
 * band six times and the bottom band once, placed from y 28. With bg 60 pixels high, each band is
 * 20 and the frame spans y 28 to 188.
 */
private static void drawPanel( Graphics g, Image bg, int x, int y ) {
    for ( int n = 0; n < 8; n++ ) {
        if ( n == 0 ) {
            GameUtils.drawImageClipped( g, bg, 0, 0 * bg.getHeight() / 3, bg.getWidth(), bg.getHeight() / 3, x, 28 );
        } else if ( n == 7 ) {
            GameUtils.drawImageClipped( g, bg, 0, 2 * bg.getHeight() / 3, bg.getWidth(), bg.getHeight() / 3, x, 28 + 7 * bg.getHeight() / 3 );
        } else {
            GameUtils.drawImageClipped( g, bg, 0, 1 * bg.getHeight() / 3, bg.getWidth(), bg.getHeight() / 3, x, 28 + n * bg.getHeight() / 3 );
        }
    }
}

/**
 * Draws stored record i in window row i - scrollOffset, with rank, name glyphs and a right-aligned
 * score, in the same layout paint uses for the editable row. Indices past the end of records draw
 * nothing. handleSelect can leave recordCount above the number of records it loaded, so those
 * indices can occur.
 */
private void drawRecordRows( Graphics g, int[] column, int y, int pad, int i ) {
        if ( i <= records.size() - 1 ) {
            for ( int col = 0; col < 3; col++ ) {
                if ( col == 0 ) {
                    if (i >= 9) {
                        GameUtils.drawDigits( g, numberFont, i+1 + "", column[col] - numberFont.getWidth() / 10, y + ( pad * (i-scrollOffset) ) );
                    } else {
                        GameUtils.drawDigits( g, numberFont, i+1 + "", column[col], y + ( pad * (i-scrollOffset) ) );
                    }
                } else {
            // Name glyphs map 'A'..'Z' to frames 0..25 and '0'..'9' to 26..35. For example, 'B'
            // (66) gives frame 1 and '7' (55) gives frame 33.
            if ( col == 1 ) { ItemRecord entry = (ItemRecord)records.elementAt( i ); char[] chars = entry.name.toCharArray(); for ( int n = 0; n < chars.length; n++ ) {       if ( chars[n]-65 >= 0 ) {        GameUtils.drawImageClipped( g, letterSheet, ( chars[n]-65 ) * letterSheet.getWidth() / 36, 0, letterSheet.getWidth() / 36, letterSheet.getHeight(), column[col] - 7 + n * letterSheet.getWidth() / 36, y + ( pad * (i-scrollOffset) ) );      } else {         GameUtils.drawImageClipped( g, letterSheet, ( chars[n]-22 ) * letterSheet.getWidth() / 36, 0, letterSheet.getWidth() / 36, letterSheet.getHeight(), column[col] - 7 + n * letterSheet.getWidth() / 36, y + ( pad * (i-scrollOffset) ) );      }}
} else if ( col == 2 ) {
    ItemRecord entry = (ItemRecord)records.elementAt( i );
    String score = entry.count + "";
    int space = score.length() * ( numberFont.getWidth() / 10 );
    if ( space > 65 ) {
        space = 65;
    }
    GameUtils.drawDigits( g, numberFont, score, column[col] - space, y + ( pad * (i-scrollOffset) ) );
                }
            }
            }
        }
   }

/**
 * Drops the menu and list images, releases menuAnim and resets to the menu state. musicStarted is
 * cleared so the next state-21 update plays the theme again if soundOn is set.
 */
public final void release() {
        GameUtils.logMessage("mainScreen", "onRelease");
        background = null;
        menuItem = null;
        menuBar = null;
        if (menuAnim != null) {
        menuAnim.release();
        menuAnim = null;
        }
        overlay = null;
        musicStarted = false;
        combineBack = null;
        saveIcon = null;
        enemyBarIcon = null;
        logo = null;
        super.state = 21;
    }

/**
 * Advances one tick. A running cutscene gets the tick instead. Otherwise the menu slide phase and
 * music are handled in state 21, and record loading, insertion and name-letter updates in state
 * 24.
 */
public final void update() {
        if ( ( cutscene != null ) && ( GardenWarScreen3.initialized ) ) {
            cutscene.advanceTick();
        return;
        }
if ( super.state == 21 ) {
    slidePhase++;
    // Music starts once when soundOn is on and has not started yet, or whenever startMenuMusic
    // is set. startMenuMusic is cleared here.
    if ( ( ( GameController.soundOn ) && ( ! musicStarted ) ) || GameController.startMenuMusic ) {
        GameController.startMenuMusic = false;
      GameController.musicManager.playMainTheme(); musicStarted = true;
    }
}
// canSave gates all record work in this tick, including the letter write-back below.
if ( super.state == 24 && canSave ) {
            if ( reloadRecords && SaveStore.hasStore("gardenWar_record") ) {
                    try {
                        // Store layout: an int count, then a UTF name and an int count for each
                        // record. Record ids 1..n are given in load order.
                        byte[] rstBytes = SaveStore.loadRecord("gardenWar_record", 1);
                        ByteArrayInputStream bais = new ByteArrayInputStream(rstBytes);
                        DataInputStream dis = new DataInputStream(bais);
                        recordCount = dis.readInt();
                        // No more than ten stored records are ever read back here.
                        if ( recordCount > 10 ) {
                            recordCount = 10;
                        }
                    if ( recordCount > 0 ) {
                      records.removeAllElements();
                      for ( int n = 0; n < recordCount; n++ ) {
                            String loadedName = dis.readUTF();
                            int loadedCount = dis.readInt();
                            ItemRecord loaded = new ItemRecord( n + 1, loadedName, loadedCount );
                            records.addElement( loaded );
                      }
                    }
                    dis.close();
                    } catch( Exception e ) {
                        e.printStackTrace();}
                    // reloadRecords is cleared even after a read failure, so a failing store is
                    // not read again on every tick.
                    reloadRecords = false;
            }
            // The new entry gets recordId one past the number of loaded records, for example 11
            // after ten were loaded. That makes it differ from every loaded id, and sortRecords
            // finds its sorted row by that id.
            if ( newRecord ) {
                newRecord = false;
                item.recordId = records.size() + 1;
                records.addElement( item );
                recordCount++;
                records = sortRecords( records );
            }
            // This must run before the write-back below. After the cursor moves, charCode is first
            // taken from the character now under it; otherwise the previous letter's code would
            // overwrite the new position.
            if ( nameChanged ) {
                nameChanged = false;
                if (nameChars[ curIndex ] - 65 >= 0) {
                    charCode = nameChars[ curIndex ] - 65;
                } else {
                    charCode = nameChars[ curIndex ] - 22;
                }
                for ( int i = 0; i < nameChars.length; i++ ) {
                  System.out.println("name["+i+"] = "+nameChars[i]);
                }
            }
            // codes 0..25 are letters, 26..35 are the digits '0'..'9'
            if ( charCode > 25 ) {
                // For example, charCode 29 becomes (char) 51, which is '3', and charCode 2 in the
                // other branch becomes 'C'.
                nameChars[ curIndex ] = (char)( 22 + charCode );
            } else {
                nameChars[ curIndex ] = (char)( 65 + charCode );
            }
            if (recordCount == 0) {
            emptyText = "\u60a8\u7684\u6e38\u620f\u8bb0\u5f55\u4e3a\u7a7a\u3002";
            }
}
}

/**
 * Rewrites the gardenWar_record store in the layout update and handleSelect read. The int header
 * is records.size(), followed by the first ten entries only.
 */
private void saveRecords() {
           try {
            // The old store is deleted first, so saveRecord writes the new bytes into an empty
            // store.
            SaveStore.deleteStore("gardenWar_record");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt( records.size() );
            if ( records.size() > 0 ) {
                for ( int i = 0; i < records.size() && i <= 9; i++ ) {
                            ItemRecord r = (ItemRecord)records.elementAt( i );
                            dos.writeUTF( r.name );
                            dos.writeInt( r.count );
                }
            }
            SaveStore.saveRecord( "gardenWar_record", baos.toByteArray() );
            baos.close();
            dos.close();
          } catch( Exception e ) { e.printStackTrace(); }
}

    /**
     * Sorts by count, highest first, by swapping any later entry with a higher count into slot i.
     * Counts 5, 9, 7 become 9, 5, 7 after i = 0 and 9, 7, 5 after i = 1. The vector passed in is
     * emptied, refilled in sorted order and returned. cursorIndex is set to the row whose recordId
     * matches item's, so item must be non-null.
     */
    private Vector sortRecords( Vector vector ) {
        ItemRecord[] r = new ItemRecord[vector.size()];
        vector.copyInto( r );
        vector.removeAllElements();
        for ( int i = 0; i < r.length-1; i++ ) {
            int index = i;
            for ( int j = i+1; j < r.length; j++ ) {
                if ( r[j].count > r[i].count ) {
                    index = j;
                }
                if ( i != index ) {
                    ItemRecord temp = r[i].copy();
                    r[i] = r[index].copy();
                    r[index] = temp.copy();
                    // index goes back to i so the next swap test only fires for a new, larger
                    // count.
                    index = i;
                }
            }
        }
        for ( int i = 0; i < r.length; i++ ) {
            if ( r[i].recordId == item.recordId ) {
                cursorIndex = i;
            }
            vector.addElement( r[i] );
        }
        return vector;
    }

/**
 * Routes a key press first to an active cutscene, then to the intro, then to the handler of the
 * current state. Up and down move cursors, left and right spin or switch tabs, and the select
 * codes call handleSelect.
 */
public final void onKey(int key) {
        if ( ( ( cutscene != null ) && ( GardenWarScreen3.initialized ) ) ) {
        // When the cutscene reports it is finished, the menu background and logo that
        // switchScreen(24) dropped are reloaded before the cutscene is released.
        if ( cutscene.handleKey( key ) ) {
        background = GameUtils.loadImage("/mainback.png");
        logo = GameUtils.loadImage("/gameLogo.png");
        GardenWarScreen3.initialized = false;
        cutscene.release();
        cutscene = null;
        }
        return;
        }
        if ( super.state == 20 ) {
    // Any key leaves the intro once the last resource has reached sceneMode 1; the '9' key leaves
    // it at once. In both cases all loaded intro resources are released before the menu state
    // loads.
    if ( ( ( game.introIndex == game.introSprites.length - 1) && ( sceneMode == 1 ) ) || ( key == '9' ) ) {
      ResourceLoader.releaseAll();switchScreen( 21 );}
    return;
      }
        switch (super.state) {
case 21:
    switch ( key ) {
        case -7: goBack(); break;
        case -6: case -5: case '5': handleSelect(); break;
        // -4 or '6' starts a left rotation and -3 or '4' a right one. A key pressed while a spin
        // is still running is ignored, so the carousel moves one place per spin.
        case -4: case '6':
        if ( !spinning ) {
        spinning = true;
        spinRight = false;
        }
        break;
        case -3: case '4':
        if ( !spinning ) {
        spinning = true;
        spinRight = true;
        }
        break;
    }
    return;
case 22:
    switch ( key ) {
        case -6: case -5: case '5': handleSelect(); break;
        case -7: goBack(); break;
        case -2: case '8':
        //move cursor down
        menuCursor += 1;
        if ( menuCursor > 2 ) {
        menuCursor = 0;
        }
        break;
        case -1: case '2':
        //move cursor up
        menuCursor -= 1;
        if ( menuCursor < 0 ) {
        menuCursor = 2;
        }
        break;
    }
    return;
case 23:
    switch ( key ) {
    case -7:
        animalPic = null;
        weaponPic = null;
        vegePic = null; goBack();
        break;
        case -2: case '8':
        //move cursor down
        ScreenManager.heldKey = -2;
        itemInfo = null;
        listCursor++;
        // At the fourth row the window scrolls instead of the cursor moving. When it can no longer
        // scroll, the cursor steps to row 5, the last visible entry. With 10 entries the offset
        // stops at 4, and the final press selects entry 4 + 5 = 9.
        if ( listCursor > 4 ) {
        listCursor = 4;
        if ( libraryTab == 0 ) {
            // The middle branch pulls an offset that is beyond size - 6 back to that limit.
            if ( listOffset < animalList.size() - 6 ) {        listOffset++;        } else if ( listOffset > animalList.size() - 6 ) {        listOffset = animalList.size() - 6;      } else { listCursor = 5;    }
        } else if ( libraryTab == 1 ) {
            if ( listOffset < weaponList.size() - 6 ) {        listOffset++;        } else if ( listOffset > weaponList.size() - 6 ) {        listOffset = weaponList.size() - 6;      } else { listCursor = 5;    }
        } else {
            if ( listOffset < fruitList.size() - 6 ) {        listOffset++;        } else if ( listOffset > fruitList.size() - 6 ) {        listOffset = fruitList.size() - 6;      } else { listCursor = 5;    }
        }
        }
        break;
        case -1: case '2':
        //move cursor up
        ScreenManager.heldKey = -1;
        itemInfo = null;
        listCursor--;
        if ( listCursor < 0 ) {
        listCursor = 0;
        }
        // Moving up keeps the cursor on row 1 while the window can still scroll. Only at offset 0
        // does it reach row 0, the first entry.
        if ( listCursor < 1 ) {
        listCursor = 1;
        if ( listOffset > 0 ) {
        listOffset--;
        } else if ( listOffset < 0 ) {
        listOffset = 0;
        } else {
        listCursor = 0;
        }
        }
        break;
        case -4: case '6':
        // Changing tab resets the window and clears the cached pictures and description, so the
        // new tab starts at its first entry.
        itemInfo = null;
        listOffset = 0;
        listCursor = 0;
        animalPic = null;
        weaponPic = null;
        vegePic = null;
        libraryTab += 1;
        if ( libraryTab > 2 ) {
                libraryTab = 2;
        }
        break;
        case -3: case '4':
        itemInfo = null;
        listOffset = 0;
        listCursor = 0;
        animalPic = null;
        weaponPic = null;
        vegePic = null;
        libraryTab -= 1;
        if ( libraryTab < 0 ) {
        libraryTab = 0;
        }
        break;
    }
    return;
case 24:
    switch( key ) {
        // The upload prompt depends on whether a gardenWar_province store exists. Without one,
        // message id 16 is shown, and answering it leads to state 27.
        case -6:
            if ( canSave ) {
                if (!(SaveStore.hasStore("gardenWar_province"))) {
                super.messageBar.show(16, "\u5728\u4e0a\u4f20\u79ef\u5206\u4e4b\u524d\u8bf7\u60a8\u8bbe\u7f6e\u4e0b\u60a8\u6240\u5728\u7684\u7701\u4efd\uff0c\u65b9\u4fbf\u8bb0\u5f55\u4fe1\u606f\u3002\u5b8c\u6210\u8bbe\u7f6e\u4e4b\u540e\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20\u79ef\u5206\uff01");
                } else {
                super.messageBar.show(12, "\u662f\u5426\u4e0a\u4f20\u8bb0\u5f55\u81f3\u7f51\u7edc\u4e0e\u5176\u4ed6\u73a9\u5bb6\u4e00\u6bd4\u9ad8\u4e0b\uff1f");
                }
            }
        break;
        case -7:
            goBack();
        break;
        case -5: case '5':
            handleSelect();
        break;
        case -1: case '2':
            // Letter codes wrap, so 0 and 35 follow each other in both directions.
            if ( editing ) { charCode--;     if ( charCode < 0 ) {       charCode = 35;    }
            } else {       scrollOffset--;     if ( scrollOffset < 0 ) {       scrollOffset = 0;    }
            }ScreenManager.heldKey = -1;
            break;
        case -4: case '6':
            // nameChanged makes the next update take charCode from the character now under the
            // cursor.
            if ( editing ) { nameChanged = true; curIndex++;   if ( curIndex > 2 ) { curIndex = 0; } }
        break;
        case -3: case '4':
            if ( editing ) { nameChanged = true; curIndex--;     if ( curIndex < 0 ) {       curIndex = 2;     } }
            break;
        case -2: case '8':
            // Scrolling down only applies to more than ten records and stops at recordCount - 10.
            if ( editing ) {   charCode++;     if ( charCode > 35 ) {       charCode = 0;    }  } else {        if ( recordCount > 10 ) { scrollOffset++;     if ( scrollOffset > recordCount-10 ) {       scrollOffset = recordCount-10;    }} }
            ScreenManager.heldKey = -2;
            break;
}
return;
case 25:
    case 26:
        switch ( key ) {
            case -7:
                goBack();
            break;
        }
    break;
case 27:
    return;
}
    }

public final void onRelease() {}

public final void onTouch( int x, int y ) {}

/**
 * Handles the answers to message bar prompts, keyed by the id given to messageBar.show. -7
 * dismisses most prompts, and -5 or -6 confirms them.
 */
public final void onKey( int id, int key ) {
    if ( id == 11 ) {
    switch ( key ) {
    case -5: case -6:
    // On exit confirmation, the init and mark state are saved before the app closes.
    SaveStore.saveInitState();
    SaveStore.saveMarkState();
    game.getGameCanvas().exitApp();
    break;
    case -7:
    super.messageBar.hide();
    }
    }
    if ( id == 15 ) {
    switch ( key ) {
    case -6:
    super.messageBar.hide();
    // After the province is saved, the score flow is entered again through switchScreen(24) with
    // GardenWarScreen3.finalScore reset to 0.
    SaveStore.saveProvince();
    GardenWarScreen3.finalScore = 0;
    switchScreen(24);
    break;
    case -7:
    super.messageBar.hide();
    }
    }
    if ( id == 16 ) {
    switch ( key ) {
    case -6:
    super.messageBar.hide();
    switchScreen(27);
    break;
    case -7:
    super.messageBar.hide();
    }
    }
    if ( id == 13 ) {
      switch ( key ) {
        case -7:
        super.messageBar.hide();
        break;
      }
    }
    if ( id == 14 ) {
      switch ( key ) {
        case -5: case -6:
        // Declining through prompt 14 stops the state-24 record work until handleSelect or goBack
        // sets canSave again.
        canSave = false;
        super.messageBar.hide();
        break;
        case -7:
        super.messageBar.hide();
        break;
      }
    }
    if ( ( id == 2 ) || ( id == 21 ) ) {
      switch ( key ) {
        case -6: case -5:
        super.messageBar.hide();
        break;
      }
    }
}

/**
 * Moves to another state. It frees the images the old state loaded, records prevState, then loads
 * what the new state draws. A request for the current state does nothing, and state 24 takes its
 * own path below.
 */
public final void switchScreen( int stateId ) {
    if ( super.state == stateId ) {
        return;
    }
    // State 24 is not entered here. A GardenWarScreen3 cutscene is created instead and the
    // background and logo are dropped, and onKey reloads both when the cutscene finishes.
    // super.state and prevState are left unchanged.
    if ( stateId == 24 ) {
    cutscene = new GardenWarScreen3(game.getGameCanvas());
    background = null;
    logo = null;
    return;
    }
    GameUtils.logMessage( "mainScreen", "onNextState|state = " + stateId );
    // The old state's images are set to null before the new ones load. Any field shared by both
    // states, such as menuItem or background, is loaded fresh afterwards.
    super.prevState = super.state;
    switch (super.prevState) {
      case 21:
        background = null;
        menuAnim.release();
        menuAnim = null;
        menuItem = null;
        menuBar = null;
        logo = null;
        break;
      case 22:
        combineBack = null;
        saveIcon = null;
        enemyBarIcon = null;
        menuItem = null;
        break;
      case 23:
        libraryTitle = null;
        enemyBarIcon = null;
        selector.release();
        menuItem = null;
        animalIcon = null;
        weaponIcon = null;
        vegeIcon = null;
        arrow = null;
        apple = null;
        break;
      case 24:
        combineBack = null;
        letterSheet = null;
        numberFont = null;
        arrow = null;
        menuItem = null;
        break;
      case 27:
        combineBack = null;
        break;
    }
    // The new state is set before loading, so paint sees it even if a load in the switch below is
    // slow.
    super.state = stateId;
    switch (super.state) {
case 21:
background = GameUtils.loadImage("/mainback.png");
menuAnim = new SpriteAnimation("/garden", "shengchong");
menuItem = GameUtils.loadImage("/menuitem.png");
menuBar = GameUtils.loadImage("/menubar.png");
logo = GameUtils.loadImage("/gameLogo.png");
return;
case 22:
background = GameUtils.loadImage("/mainback.png");
combineBack = GameUtils.loadImage("/menu/combineback2.png");
saveIcon = GameUtils.loadImage("/save.png");
enemyBarIcon = GameUtils.loadImage("/enemybaricon.png");
menuItem = GameUtils.loadImage("/menu/mainmenu.png");
return;
case 23:
libraryTitle = GameUtils.loadImage("/menu/lib.png");
enemyBarIcon = GameUtils.loadImage("/enemybaricon.png");
selector = new SpriteAnimation( "/", "xuanzekuang" );
menuItem = GameUtils.loadImage("/menu/mainmenu.png");
animalIcon = GameUtils.loadImage("/menu/animalicon.png");
weaponIcon = GameUtils.loadImage("/menu/wuqiicon.png");
vegeIcon = GameUtils.loadImage("/menu/vegesicon.png");
arrow = GameUtils.loadImage("/garden/arrow.png");
apple = GameUtils.loadImage("/apple.png");
// falls through to load the background as well
case 25: case 26:
background = GameUtils.loadImage("/mainback.png");
break;
case 24:
background = GameUtils.loadImage("/mainback.png");
combineBack = GameUtils.loadImage("/menu/combineback2.png");
letterSheet = GameUtils.loadImage("/menu/abc.png");
// In state 24, menuItem is the title sheet, which paint cuts into quarters.
menuItem = GameUtils.loadImage("/title.png");
numberFont = GameUtils.loadImage("/num3.png");
arrow = GameUtils.loadImage("/arrow.png");
return;
case 27:
background = GameUtils.loadImage("/mainback.png");
return;
}
}

/**
 * Acts on the select key for the current state. In the menu it runs the entry at order[3]. In the
 * slot list it loads the chosen save. In the score table it either commits the typed name or
 * reloads the stored records.
 */
private void handleSelect() {
        switch (super.state) {
        case 21:
      // Frame 5 and its alternate frame 6 are the sound entry, so one case covers both icons.
      switch ( order[3] ) {
        case 0:
          game.getGameCanvas().setScene(3);
          break;
        case 1:
          // With the garden closed, message id 2 is shown, and -5 or -6 in onKey dismisses it.
          if ( GameController.gardenUnlocked ) {
            game.getGameCanvas().setScene(4);
          } else {
            super.messageBar.show(2, "\u83dc\u56ed\u672a\u5f00\u542f\uff01");
          }
          break;
        case 2:
          switchScreen(22);
          break;
        case 3:
          game.getGameCanvas().setScene(5);
          ((ExitPrompt) game.getGameCanvas().scene).state = (byte) 2;
          break;
        case 4:
          switchScreen(23);
          break;
        case 5:
          if ( GameController.soundOn ) {
            GameController.soundOn = false;
            GameController.musicManager.stop();
          } else {
            GameController.soundOn = true;
            // A disabled music manager is enabled before the theme is played.
            if ( !GameController.musicManager.enabled ) {
              GameController.musicManager.setEnabled(true);
              GameController.musicManager.playMainTheme();
            } else {
              GameController.musicManager.playMainTheme();
            }
          }
          break;
        case 7:
          // reloadRecords makes the next state-24 update read the stored scores again.
          reloadRecords = true;
          GardenWarScreen3.finalScore = 0;
          switchScreen(24);
          break;
        case 8:
          message = new TextPanel( GameConfig.infoTexts[1], 220, 280 );
          switchScreen(25);
          break;
        case 9:
          message = new TextPanel( GameConfig.infoTexts[0], 220, 280 );
          switchScreen(26);
          break;
        case 10:
          // Large screens go straight to the exit scene, stopping music first when sound is on.
          // Other screens ask for confirmation through message id 11.
          if ( GameConfig.largeScreen ) {
            if ( GameController.soundOn ) {
              GameController.musicManager.stop();
            }
            game.getGameCanvas().setScene(5);
            ((ExitPrompt) game.getGameCanvas().scene).state = (byte) 0;
          } else {
            super.messageBar.show(11, "\u786e\u5b9a\u8981\u9000\u51fa\u83dc\u56ed\u4fdd\u536b\u6218\uff1f");
          }
          break;
      }
      break;
        case 22:
      // A slot without a store does nothing, and the screen stays in state 22.
      if ( SaveStore.hasStore( "gardenWar_plotSave_start_"+menuCursor ) ) {
           // The scene handler is put into load mode and the canvas switched to scene 3 before the
           // slot bytes are read. The reads below then fill the item list, coins and stage of that
           // scene.
           sceneHandler.mode = 11;
           sceneHandler.enterState();
           sceneHandler.setState(15);
           game.getGameCanvas().setScene(3);
           game.getGameCanvas().scene.switchScreen( 300 );
           //load from record store
            try {
            byte[] bytes = SaveStore.loadRecord( "gardenWar_plotSave_start_"+menuCursor, 1 );
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            sceneHandler.flagLost = true;
            // Slot layout, read in this order: a short item count, one byte item id per item, one
            // boolean per active item, a short for GameController.balance, then the stage and weather
            // bytes. The reads must keep this order because DataInputStream has no field markers.
            short itemCount = dis.readShort();
            // A zero item count keeps the current active items; otherwise they are replaced by the
            // saved ids in saved order.
            if ( itemCount != 0 ) {
                game.items.activeItems.removeAllElements();
            }
              for (int n=0; n < itemCount;n++) {
                game.items.selectById( dis.readByte() );
              }
              // The unequipped flags read for ids 7 and 11 are kept. They are reapplied through
              // setSelected after the init and mark state are loaded below.
              boolean ready7 = true;
              boolean ready11 = true;
          // One boolean is read for each active item, in list order.
          for (int i=0; i<game.items.activeItems.size(); i++) {
            PetData entry = (PetData)game.items.activeItems.elementAt( i );
            if ( entry.id == 7 ) {
                boolean temp = dis.readBoolean();
                ready7 = temp;
                entry.unequipped = temp;
            } else if ( entry.id == 11 ) {
                boolean temp = dis.readBoolean();
                ready11 = temp;
                entry.unequipped = temp;
            } else {
            entry.unequipped = dis.readBoolean();
            }
            // Removing and inserting at the same index keeps each entry in its place in
            // activeItems.
            game.items.activeItems.removeElementAt(i);
            game.items.activeItems.insertElementAt( entry, i );
          }

                if (SaveStore.hasStore("gardenWar_init")) { SaveStore.loadInitState(); }
                if (SaveStore.hasStore("gardenWar_mark")) { SaveStore.loadMarkState(); }
                // Reapplying after the init and mark stores restores the slot's own flags for
                // items 7 and 11. A flag not present in the slot stays true.
                if (GameController.hasToll20Weapon) { game.items.setSelected( 7, ready7 ); }
                if (GameController.hasFireGourd) { game.items.setSelected( 11, ready11 ); }
                // The coin value is stored as a short, so it is limited to -32768..32767.
                GameController.balance.setCoins(dis.readShort());
              sceneHandler.tollStage.currentToll =  dis.readByte();
              sceneHandler.tollStage.lastToll = dis.readByte();
            dis.close();
            } catch( Exception e ) { e.printStackTrace(); }
           // The slot number and loadMode 1 are set before startLoader, which starts the stage
           // load.
           sceneHandler.saveIndex = menuCursor;
           sceneHandler.loadMode = 1;
           sceneHandler.tollStage.startLoader();
           return;
      }
      break;
      case 24:
    // Commits nameChars to the entry matching item's recordId, then leaves edit mode and saves.
    if ( editing ) { int counter = 0;      while ( counter < records.size() ) {        ItemRecord entry = (ItemRecord)records.elementAt( counter );   if ( entry.recordId == this.item.recordId ) {     String newName = new String( nameChars );     System.out.println("name = "+newName);     entry.name = newName;     records.removeElementAt( counter );     records.insertElementAt( entry, counter );
     break;    } else {        counter++;    } }
    // Leaving edit mode before saving means the next select takes the reload branch below.
    editing = false;
    saveRecords();
    } else {
        // This reload does not cap recordCount, but it reads at most ten records.
        canSave = true;
        if (SaveStore.hasStore("gardenWar_record")) {
                    try {
                        byte[] rstBytes = SaveStore.loadRecord("gardenWar_record", 1);
                        ByteArrayInputStream bais = new ByteArrayInputStream(rstBytes);
                        DataInputStream dis = new DataInputStream(bais);
                        recordCount = dis.readInt();
                    if ( recordCount > 0 ) {
                      records.removeAllElements();
                      for ( int n = 0; n < recordCount && n <= 9; n++ ) {
                            String loadedName = dis.readUTF();
                            int loadedCount = dis.readInt();
                            ItemRecord loaded = new ItemRecord( n + 1, loadedName, loadedCount );
                            records.addElement( loaded );
                    }
                    }
                    dis.close();
                    } catch( Exception e ) {
                        e.printStackTrace();}
        } else {
            recordCount = 0;
            records.removeAllElements();
        }
    }
   // The letter state is reset after either branch, so the next name entry starts at 'A' in
   // position 0.
   charCode = 0;
   curIndex = 0;
        break;
        }
    }

/**
 * Returns from the slot, library, score and text screens to the menu state 21. States 20, 21 and
 * 27 ignore it.
 */
private void goBack() {
      switch (super.state) {
      case 21:
      return;
      case 22: case 23: case 24:
            // Any unsaved new score is dropped: its entry and the loaded records are cleared, and
            // canSave is set again.
            editing = false;
            newRecord = false;
            if (item != null) {
            item = null;
            }
            if (!canSave) {
            canSave = true;
            }
            records.removeAllElements();
            recordCount = 0;
            charCode = 0;
            curIndex = 0;
            switchScreen( 21 );
            return;
      case 25: case 26:
            menuCursor = 0;
            switchScreen( 21 );
            break;
      }
    }

/**
 * Keeps the chosen backdrop effect running. A slot is filled on one frame and drawn on later ones.
 * When render or paint returns true the slot is emptied and refilled on the next frame, so the 32
 * raindrops or 8 leaves keep recycling. With no effect, leaves and overlay are dropped.
 */
private void drawEffects( Graphics g ) {
        if ( rainOn ) {
            for ( int i = 0; i < particles.length; i++ ) {
                if ( particles[i] == null ) {
                    particles[i] = new Raindrop();
                } else {
                        if ( particles[i].render(g) ) {
                            particles[i] = null;
                        }
                }
            }
        } else if ( leavesOn ) {
            for ( int i = 0; i < leaves.length; i++ ) {
                if ( leaves[i] == null ) {
                    leaves[i] = new Leaf();
                } else {
                    if ( leaves[i].paint(g) ) {        leaves[i]= null;      }
                }
            }
        } else {
            for ( int i = 0; i < leaves.length; i++ ) {
              if ( leaves[i] != null ) {
                leaves[i] = null;
              }
            }
            if ( overlay != null ) {
              overlay = null;
            }
        }
    }

public final void commandAction(Command command, Displayable displayable) { }
}

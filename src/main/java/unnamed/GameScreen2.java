/*
 * Draws and runs one screen that shows either a pet garden (stage 41) or a fence-defence battle,
 * and frees that screen's assets afterwards. setStage must come first, because load, unload and
 * drawScene all branch on stage. load builds battle assets only for stage 42 and garden assets for
 * any other stage, while unload and drawScene treat 41 as the garden and every other value as
 * battle. Each paint goes through drawScene, which draws the background, battlefield, trap screen,
 * fence, hero, squad units, one weather effect, an optional night pass and the HUD, in that order.
 * State is shared with other code through GameController statics (fence, nightMap, the rose and
 * bramble flags, balance, weaponSlot) and through GameScreen's static hero position and
 * pendingMove.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends BaseScreen {

    /**
     * 41 selects the garden branch in unload and drawScene, and 42 selects the battle branch in
     * load, so the same value must be set before load and kept until unload.
     */
    private int stage;
    /**
     * Static, so it applies to every instance. When set, load creates a 240x320 off-screen image
     * and paint draws the scene into it before copying it to the screen.
     */
    private static boolean bufferEnabled = false;
    private Graphics bufferGraphics;
    private Image buffer;
    private StageScreen trapScreen;
    private GameScreen hero;
    private StageRenderer battleField;
    private GardenPlot squad;
    private PetGardenScreen menuPanel;
    private GardenScene garden;
    private GardenWarScreen2 sceneHandler;
    /**
     * Garden ground piece, tiled five across and six down by drawGarden.
     */
    public Image tile;
    private Image topBar;
    private SpriteAnimation zhalanSprite;
    private Image enemyCountImage;
    private Image enemyBarIcon;
    private Image bloodBar;
    private Image digitFontImage;
    public Image numberImage;
    private Image digitImage;
    private SpriteAnimation hammerSprite;
    /**
     * Its hp selects the fence frame in drawFence and sets the width of the HUD bar. It is public,
     * so code elsewhere can change it during play.
     */
    public EnemyCounter fence;
    /**
     * Both coordinates are written on every battle frame by drawScene, before drawFence and
     * getFenceTop read them.
     */
    private int fenceX = 0;
    private int fenceY = 0;
    /**
     * A request that lasts one frame. startShake sets it, and the buffered paint path uses it and
     * clears it.
     */
    private boolean shakeScreen;
    /**
     * Incremented once per paint. The HUD uses it to blink the fence bar and resets it past 100
     * only while fence hp is below 15.
     */
    private int frameCounter;
    private int hammerTimer;
    /**
     * Offset added to every fence frame index: 5 for thorns and 10 for the rose wall.
     */
    private int fenceShift;
    /**
     * 1 or 2. It picks the background map file, and 2 also turns on the night map.
     */
    private int mapVariant;
    public Image rankImage;
    private Image nightOverlay;
    private boolean sparkMode;
    private boolean rainMode;
    private boolean leafMode;
    private boolean unusedMode;
    private boolean treeMode;
    private Image mrIcon;
    /**
     * Number of buffer copies drawn during a shake frame.
     */
    private int repeatCount;
    private TileMap backgroundMap;
    /**
     * The effect arrays act as slot pools. A null slot gets a new object on the next frame, and a
     * slot is cleared when its draw call returns true, so each slot refills one frame after its
     * effect ends.
     */
    private Sparkle[] sparks = new Sparkle[32];
    private CloudBackground clouds;
    private TreeRenderer trees;
    private Leaf[] leaves = new Leaf[8];
    private Raindrop[] raindrops = new Raindrop[32];

    /**
     * The fence starts as the shared GameController.fence, and load may replace it outside
     * mode 11.
     */
    public GameScreen2(GameController context) {
        super(context);
        // Supplies the mode and tollStage that load, paint and drawHud read.
        this.sceneHandler = context.getSceneHandler();
        this.fence = GameController.fence;
    }

    public final void load() {
        if (GameScreen2.bufferEnabled) {
            // The image matches the 240x320 screen size that the drawing code assumes throughout.
            this.buffer = Image.createImage(240, 320);
            this.bufferGraphics = this.buffer.getGraphics();
            this.bufferGraphics.setFont(GameConfig.font);
        }
        if (this.stage == 42) {
            // one roll picks the weather effect for this stage
            final int roll = GameUtils.randomAtLeast(0, 100);
            // Roll bands: under 10 gives sparks, 10 to 19 rain, 20 to 29 leaves, 40 to 49 trees,
            // and any other roll no effect. For example, a roll of 45 sets only treeMode, and a
            // roll of 35 clears all five flags.
            if (roll < 10) {
                this.sparkMode = true;
                this.rainMode = false;
                this.leafMode = false;
                this.unusedMode = false;
                this.treeMode = false;
            } else if (roll < 20) {
                this.sparkMode = false;
                this.rainMode = true;
                this.leafMode = false;
                this.unusedMode = false;
                this.treeMode = false;
            } else if (roll < 30) {
                this.sparkMode = false;
                this.rainMode = false;
                this.leafMode = true;
                this.unusedMode = false;
                this.treeMode = false;
            } else if (roll >= 40 && roll < 50) {
                this.sparkMode = false;
                this.rainMode = false;
                this.leafMode = false;
                this.unusedMode = false;
                this.treeMode = true;
            } else {
                this.sparkMode = false;
                this.rainMode = false;
                this.leafMode = false;
                this.unusedMode = false;
                this.treeMode = false;
            }
            // A random map variant is drawn only in mode 11 when the toll is not free and the
            // current toll is not 1. Every other case uses map 1.
            if (this.sceneHandler.mode == 11 && !this.sceneHandler.tollStage.freeToll && this.sceneHandler.tollStage.currentToll != 1) {
                this.mapVariant = GameUtils.randomAtLeast(1, 2);
            } else {
                this.mapVariant = 1;
            }
            // The file name comes from the variant, so variant 2 loads "/backgroud2.map".
            this.backgroundMap = new TileMap(new StringBuffer().append("/backgroud").append(this.mapVariant).append(".map").toString(), 240, 320, false);
            // GameController.nightMap set here picks the "zhalan-ye" fence and makes drawScene
            // add nightOverlay and a second enemy pass.
            if (this.mapVariant == 2) {
                GameController.nightMap = true;
                this.nightOverlay = GameUtils.loadImage("/night.png");
            } else {
                // treeMode is cleared here only when the variant is neither 1 nor 2.
                if (this.mapVariant != 1) {
                    this.treeMode = false;
                }
                GameController.nightMap = false;
                this.nightOverlay = null;
            }
            // Outside mode 11, a fresh fence replaces the shared one from the constructor and
            // starts full at 100 of 100.
            if (this.sceneHandler.mode != 11) {
                this.fence = new EnemyCounter();
                this.fence.maxHp = 100;
                this.fence.setHp(100);
                this.fence.type = 0;
                this.fence.level = 0;
                this.fence.thornDamage = 0;
                if (GameController.nightMap) {
                    this.zhalanSprite = new SpriteAnimation("/", "zhalan-ye");
                } else {
                    this.zhalanSprite = new SpriteAnimation("/", "zhalan");
                }
                this.enemyCountImage = GameUtils.loadImage("/menu/enemytotalnumber1.png");
            } else {
                // Mode 11 keeps the constructor's shared fence, so its hp carries across loads.
                // Only the sprite and the count image are chosen again.
                if (GameController.nightMap) {
                    this.zhalanSprite = new SpriteAnimation("/", "zhalan-ye");
                } else {
                    this.zhalanSprite = new SpriteAnimation("/", "zhalan");
                }
                this.enemyCountImage = GameUtils.loadImage("/menu/enemytotalnumber.png");
            }
            // These HUD images and the hammer sprite are loaded in both modes.
            this.enemyBarIcon = GameUtils.loadImage("/enemybaricon.png");
            this.bloodBar = GameUtils.loadImage("/menu/bloodbar.png");
            this.digitFontImage = GameUtils.loadImage("/num1.png");
            this.numberImage = GameUtils.loadImage("/num4.png");
            this.rankImage = GameUtils.loadImage("/rank.png");
            this.hammerSprite = new SpriteAnimation("/actor", "xiuqiangchui");
            this.battleField = new StageRenderer(this.context);
            // The renderer's digit font is taken from its own field's numberImage.
            this.battleField.fontImage = this.battleField.field.numberImage;
            this.battleField.loopNum = 0;
            this.hero = new GameScreen(this.context);
            this.hero.bodySprite = new SpriteAnimation("/actor", "zhujue");
            // The Rect is built from the body sprite, then overwritten. stats.x = 6 becomes the
            // per-frame step of hero movement in drawScene, and half of it, 3, becomes the edge
            // margin.
            this.hero.stats = new Rect(this.hero.bodySprite);
            this.hero.stats.height = 0;
            this.hero.stats.width = 0;
            this.hero.stats.y = 16;
            this.hero.stats.x = 6;
            // The static hero position is reset to bottom centre on every battle load.
            GameScreen.heroX = 120;
            GameScreen.heroY = 285;
            this.hero.legSprite = new SpriteAnimation("/actor", "zhujuetui");
            this.hero.menu.reset();
            // In mode 11 an existing squad is kept and re-initialised, so the same GardenPlot
            // object survives between stages. Other modes always build a new one.
            if (this.sceneHandler.mode == 11) {
                if (this.squad == null) {
                    this.squad = new GardenPlot(this.context);
                }
                this.squad.init();
            } else {
                this.squad = new GardenPlot(this.context);
                this.squad.init();
            }
            // Replaced on every battle load, so the bramble trap that drawScene adds belongs to
            // this stage's trap screen.
            this.trapScreen = new StageScreen(this.context);
        } else {
            // Every stage other than 42 loads only the garden assets.
            this.digitImage = GameUtils.loadImage("/num3.png");
            this.mrIcon = GameUtils.loadImage("/menu/mricon.png");
            this.tile = GameUtils.loadImage("/garden/piece.png");
            this.topBar = GameUtils.loadImage("/menu/top.png");
            this.garden = new GardenScene(this.context);
            this.menuPanel = new PetGardenScreen(this.context);
            this.garden.bugSprite = new SpriteAnimation("/garden", "shengchong");
            this.garden.moneySprite = new SpriteAnimation("/garden", "qian");
            this.garden.seedImage = GameUtils.loadImage("/garden/seed.png");
            this.garden.numberImage = GameUtils.loadImage("/num4.png");
        }
    }

    /**
     * Releases what load created. The leaf pass runs first because leafMode is still set from
     * load.
     */
    public final void unload() {
        if (GameScreen2.bufferEnabled) {
            this.buffer = null;
        }
        // Leaf.releaseImage is static and is called once for each live leaf slot.
        if (this.leafMode) {
            for (int i = 0; i < this.leaves.length; ++i) {
                if (this.leaves[i] != null) {
                    Leaf.releaseImage();
                    this.leaves[i] = null;
                }
            }
        }
        // Stage 41 frees the garden assets, which requires load to have built garden and
        // menuPanel. Every other stage frees battle assets and requires backgroundMap, hero,
        // squad, battleField and trapScreen.
        if (this.stage == 41) {
            this.tile = null;
            this.topBar = null;
            this.mrIcon = null;
            this.digitImage = null;
            // The pet's image is released before the pet is dropped, so the next garden load
            // starts without it.
            if (this.menuPanel.pet != null) {
                this.menuPanel.pet.image.release();
                this.menuPanel.pet = null;
            }
            this.garden.seedImage = null;
            this.garden.numberImage = null;
            this.garden.newPlot = null;
            if (this.garden.bugSprite != null) {
                this.garden.bugSprite.release();
                this.garden.bugSprite = null;
            }
            if (this.garden.moneySprite != null) {
                this.garden.moneySprite.release();
                this.garden.moneySprite = null;
            }
            for (int i = 0; i < this.garden.plots.size(); ++i) {
                this.garden.plots.elementAt(i);
                this.garden.plots.removeElementAt(i);
            }
            for (int i = 0; i < this.garden.frontPlots.size(); ++i) {
                this.garden.frontPlots.elementAt(i);
                this.garden.frontPlots.removeElementAt(i);
            }
            for (int i = 0; i < this.garden.backPlots.size(); ++i) {
                this.garden.backPlots.elementAt(i);
                this.garden.backPlots.removeElementAt(i);
            }
            // The plot lists are nulled, so the garden cannot be drawn again until load has
            // rebuilt it.
            this.garden.plots = null;
            this.garden.frontPlots = null;
            this.garden.backPlots = null;
        } else {
            this.tile = null;
            // Called without a null check, so load's battle branch must have run.
            this.backgroundMap.release();
            if (this.zhalanSprite != null) {
                this.zhalanSprite.release();
                this.zhalanSprite = null;
            }
            this.enemyCountImage = null;
            this.enemyBarIcon = null;
            this.bloodBar = null;
            this.digitFontImage = null;
            this.numberImage = null;
            this.rankImage = null;
            this.nightOverlay = null;
            if (this.hammerSprite != null) {
                this.hammerSprite.release();
                this.hammerSprite = null;
            }
            if (this.hero.bodySprite != null) {
                this.hero.bodySprite.release();
                this.hero.bodySprite = null;
            }
            if (this.hero.legSprite != null) {
                this.hero.legSprite.release();
                this.hero.legSprite = null;
            }
            // Releases the shot sprite of each button in the hero menu's animation group. Null
            // entries and buttons without a sprite are skipped.
            final AnimationSet set = this.hero.menu.animations;
            for (int i = 0; i < set.group.list.size(); ++i) {
                final Button button;
                if ((button = (Button)set.group.list.elementAt(i)) != null) {
                    if (button.shot.sprite != null) {
                        button.shot.sprite.release();
                    }
                }
            }
            // These renderer and squad references are only dropped, not released.
            this.squad.cursor = null;
            this.battleField.fontImage = null;
            this.battleField.warnImage = null;
            this.battleField.currentEnemy = null;
            this.battleField.enemies = null;
            if (this.trapScreen.trap != null) {
                this.trapScreen.trap.sprite.release();
                this.trapScreen.trap = null;
            }
        }
    }

    /**
     * frameCounter is advanced before any drawing, so the HUD blink sees the new value on this
     * frame.
     */
    public final void paint(final Graphics graphics) {
        ++this.frameCounter;
        if (bufferEnabled) {
            this.drawScene(this.bufferGraphics);
            if (this.stage != 41) {
                // A shake copies the buffer four times at y offsets of (i - 1) << 1, which gives
                // -2, 0, 2 and 4 px.
                if (this.shakeScreen) {
                    this.repeatCount = 4;
                    for (int i = 0; i < this.repeatCount; ++i) {
                        graphics.drawImage(this.buffer, 0, i - 1 << 1, 0);
                    }
                    // Clearing the flag limits the shake to this one frame unless startShake is
                    // called again.
                    this.shakeScreen = false;
                    return;
                }
                // The buffer reaches the screen only when the toll stage is neither hidden nor
                // locked.
                if (!this.sceneHandler.tollStage.hidden && !this.sceneHandler.tollStage.locked) {
                    graphics.drawImage(this.buffer, 0, 0, 0);
                    return;
                }
            }
        } else {
            // Without the buffer, the scene is drawn straight onto the screen graphics.
            this.drawScene(graphics);
        }
    }

    /**
     * Draws the garden panel, the tile grid, the menu bar, four tool icons with fixed labels, and
     * the score.
     */
    public final void drawGarden(final Graphics graphics) {
        graphics.setColor(13148467);
        graphics.fillRoundRect(4, 4, 232, 315, 15, 15);
        graphics.setColor(0);
        // The grid is six rows by five columns, starting at (10, 9) and spaced by the tile's own
        // width and height.
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 5; ++j) {
                graphics.drawImage(this.tile, 10 + this.tile.getWidth() * j, 9 + this.tile.getHeight() * i, 0);
            }
        }
        SpriteAnimation.drawRegion(graphics, this.menuBar.midImage, 0, 0, this.menuBar.midImage.getWidth(), this.menuBar.midImage.getHeight(), 0, 120, 320, 33);
        SpriteAnimation.drawRegion(graphics, this.topBar, 0, 0, this.topBar.getWidth(), this.topBar.getHeight(), 0, 2, 270, 0);
        SpriteAnimation.drawRegion(graphics, this.topBar, 0, 0, this.topBar.getWidth(), this.topBar.getHeight(), 2, 2 + this.topBar.getWidth(), 270, 0);
        // Only the top half of each tool image is drawn (height >> 1), followed by its fixed digit
        // label 15 px to the right.
        GameUtils.drawImageClipped(graphics, this.sceneHandler.garden.sproutImage, 0, 0, this.sceneHandler.garden.sproutImage.getWidth(), this.sceneHandler.garden.sproutImage.getHeight() >> 1, 30, 265);
        GameUtils.drawDigits(graphics, this.digitImage, "1", 45, 275);
        GameUtils.drawImageClipped(graphics, this.sceneHandler.garden.insectImage, 0, 0, this.sceneHandler.garden.insectImage.getWidth(), this.sceneHandler.garden.insectImage.getHeight() >> 1, 80, 265);
        GameUtils.drawDigits(graphics, this.digitImage, "3", 95, 275);
        GameUtils.drawImageClipped(graphics, this.sceneHandler.garden.waterImage, 0, 0, this.sceneHandler.garden.waterImage.getWidth(), this.sceneHandler.garden.waterImage.getHeight() >> 1, 130, 265);
        GameUtils.drawDigits(graphics, this.digitImage, "7", 145, 275);
        GameUtils.drawImageClipped(graphics, this.sceneHandler.garden.shovelImage, 0, 0, this.sceneHandler.garden.shovelImage.getWidth(), this.sceneHandler.garden.shovelImage.getHeight() >> 1, 180, 265);
        GameUtils.drawDigits(graphics, this.digitImage, "9", 195, 275);
        // The source rectangle starts at half height, so this draws the bottom half of mrIcon.
        GameUtils.drawImageClipped(graphics, this.mrIcon, 0, this.mrIcon.getHeight() >> 1, this.mrIcon.getWidth(), this.mrIcon.getHeight() >> 1, 75, 300);
        GameUtils.drawDigits(graphics, this.digitImage, new StringBuffer().append("").append(GameController.balance.score).toString(), 90, 300);
        this.menuBar.drawItems(graphics, 7, -1, 4);
    }

    /**
     * Stage 41 draws only the garden. Any other stage draws the battle, and later steps paint over
     * earlier ones.
     */
    private void drawScene(final Graphics graphics) {
        if (this.stage == 41) {
            this.drawGarden(graphics);
            return;
        }
        this.drawBackground(graphics);
        // The fence is drawn at (120, 282), and getFenceTop reports 40 px above that, 242.
        this.fenceX = 120;
        this.fenceY = 282;
        // fenceShift is added to the fence frame index, so 5 or 10 selects a different frame set.
        // The type goes from 0 to 1 only once, so the rose wall adds 25 thorn damage a single time.
        if (this.fence.thornLevel > 0 && GameController.hasRoseThorns) {
            this.fenceShift = 5;
        }
        if (this.fence.type == 0 && GameController.hasRoseWall) {
            this.fence.type = 1;
            this.fence.thornDamage += 25;
            this.fenceShift = 10;
        } else if (this.fence.type == 1 && GameController.hasRoseWall) {
            this.fenceShift = 10;
        }
        // The active flag makes sure the trap is created and added to animals only
        // once.
        if (GameController.hasBrambles && !this.trapScreen.active) {
            this.trapScreen.active = true;
            this.trapScreen.trap = new Animal();
            this.trapScreen.trap.state = 0;
            this.trapScreen.trap.sprite = new SpriteAnimation("/arm", "laoshuzhuang");
            this.trapScreen.trap.bounds = new Rect2(0, 0, 64, 16);
            this.trapScreen.animals.addElement(this.trapScreen.trap);
        }
        // When paintUnder is set, the trap screen is painted under the battlefield, and otherwise over
        // it.
        if (!this.trapScreen.animals.isEmpty()) {
            if (!this.trapScreen.paintUnder) {
                this.battleField.draw(graphics);
                this.trapScreen.paint(graphics);
            } else {
                this.trapScreen.paint(graphics);
                this.battleField.draw(graphics);
            }
        } else {
            this.battleField.draw(graphics);
        }
        this.drawFence(graphics);
        // Works on the hero's screen state directly, then calls its onUpdate.
        final GameScreen heroScreen = this.hero;
        heroScreen.cursorPanel.update(heroScreen, true);
        // The weapon list comes from the context's active items on every frame, so equipment
        // changes show at once.
        heroScreen.weapons = heroScreen.context.getItems().activeItems;
        heroScreen.slotCount = 0;
        // collect usable weapon ids into the hero's slots
        int slot = 0;
        for (int i = 0; i < heroScreen.weapons.size(); ++i) {
            final PetData weapon = (PetData)heroScreen.weapons.elementAt(i);
            if (weapon.active && !weapon.unequipped) {
                heroScreen.slotIds[slot] = weapon.id;
                ++heroScreen.slotCount;
                ++slot;
                if (heroScreen.extraSlot) {
                    if (slot > 2) {
                        slot = 2;
                    }
                } else if (slot > 1) {
                    slot = 1;
                }
            }
        }
        // When the hero is dirty, weaponSlot moves to the first slot that holds selectedId. If no
        // slot matches, it keeps its value.
        if (heroScreen.dirty) {
            heroScreen.dirty = false;
            for (int i = 0; i < heroScreen.slotIds.length; ++i) {
                if (heroScreen.slotIds[i] == heroScreen.selectedId) {
                    GameController.weaponSlot = i;
                    break;
                }
            }
        }
        // The flag is set after this frame's slot pass, so the third slot is used from the next
        // frame on.
        if (GameController.hasNewBag) {
            heroScreen.extraSlot = true;
        }
        // move the hero step by step and keep it inside the screen
        if (GameScreen.pendingMove < 0) {
            // The hero moves 6 px (stats.x) per frame until pendingMove is used up. For example,
            // pendingMove -10 moves heroX 6 px left and leaves -4. The next frame moves another 6
            // px and clamps pendingMove to 0, so the total move is 12 px. heroX stays between 3
            // and 237.
            GameScreen.heroX -= heroScreen.stats.x;
            if ((GameScreen.pendingMove += heroScreen.stats.x) > 0) {
                GameScreen.pendingMove = 0;
            }
            if (GameScreen.heroX <= heroScreen.stats.x >> 1) {
                GameScreen.heroX = heroScreen.stats.x >> 1;
            }
        } else if (GameScreen.pendingMove > 0) {
            GameScreen.heroX += heroScreen.stats.x;
            if ((GameScreen.pendingMove -= heroScreen.stats.x) < 0) {
                GameScreen.pendingMove = 0;
            }
            if (GameScreen.heroX >= 240 - (heroScreen.stats.x >> 1)) {
                GameScreen.heroX = 240 - (heroScreen.stats.x >> 1);
            }
        }
        // A counter of 1 returns to 0 here on each frame.
        if (heroScreen.counter == 1) {
            heroScreen.counter = 0;
        }
        // The body frame is the selected weapon id plus one, and the same id picks the launcher
        // drawn 35 px above the hero.
        heroScreen.bodyFrame = heroScreen.slotIds[GameController.weaponSlot] + 1;
        heroScreen.menu.place(heroScreen.slotIds[GameController.weaponSlot], GameScreen.heroX, GameScreen.heroY - 35);
        heroScreen.menu.draw(graphics);
        heroScreen.bodySprite.draw(graphics, heroScreen.bodyFrame, GameScreen.heroX, GameScreen.heroY);
        // Leg frame 2 is shown while left is held, 1 while right is held and 0 otherwise, drawn 15
        // px below the body.
        if (heroScreen.leftPressed) {
            heroScreen.legSprite.draw(graphics, 2, GameScreen.heroX, GameScreen.heroY + 15);
        } else if (heroScreen.rightPressed) {
            heroScreen.legSprite.draw(graphics, 1, GameScreen.heroX, GameScreen.heroY + 15);
        } else {
            heroScreen.legSprite.draw(graphics, 0, GameScreen.heroX, GameScreen.heroY + 15);
        }
        heroScreen.onUpdate();
        // Each of the six unit slots is handled separately. A unit that is no longer alive is
        // removed and the selection is cleared, while a live unit has its launcher placed 37 px
        // above it and its body drawn.
        if (this.squad.unitCount > 0) {
            final GardenPlot plot = this.squad;
            for (int i = 0; i < 6; ++i) {
                if (plot.units[i] != null) {
                    if (!plot.units[i].alive) {
                        plot.removeUnit(plot.units[i]);
                        plot.selectedUnit = null;
                    } else {
                        plot.unitLaunchers[i].place(plot.units[i].weaponId, plot.units[i].x, plot.units[i].y - 37);
                        // Weapon 1 picks its body by variant and level: variant 1 uses altSprite
                        // frame 0, level under 3 frame 1, levels 3 to 4 frame 2 and level 5 or
                        // more frame 3. Every other weapon uses frame 0.
                        if (plot.units[i].weaponId == 1) {
                            if (plot.units[i].variant == 1) {
                                plot.units[i].altSprite.draw(graphics, 0, plot.units[i].getX(), plot.units[i].getY());
                            } else if (plot.units[i].getLevel() < 3) {
                                plot.units[i].getBody().draw(graphics, 1, plot.units[i].getX(), plot.units[i].getY());
                            } else if (plot.units[i].getLevel() < 5) {
                                plot.units[i].getBody().draw(graphics, 2, plot.units[i].getX(), plot.units[i].getY());
                            } else {
                                plot.units[i].getBody().draw(graphics, 3, plot.units[i].getX(), plot.units[i].getY());
                            }
                        } else {
                            plot.units[i].getBody().draw(graphics, 0, plot.units[i].getX(), plot.units[i].getY());
                        }
                        plot.drawUnitInfo(graphics, i);
                    }
                    plot.unitLaunchers[i].draw(graphics);
                }
            }
        }
        // The else-if chain lets only one weather effect run per frame, in the order sparks, rain,
        // leaves, trees.
        if (this.sparkMode) {
            for (int i = 0; i < this.sparks.length; ++i) {
                if (this.sparks[i] == null) {
                    this.sparks[i] = new Sparkle();
                } else if (this.sparks[i].drawStep(graphics)) {
                    this.sparks[i] = null;
                }
            }
        } else if (this.rainMode) {
            for (int j = 0; j < this.raindrops.length; ++j) {
                if (this.raindrops[j] == null) {
                    this.raindrops[j] = new Raindrop();
                } else if (this.raindrops[j].render(graphics)) {
                    this.raindrops[j] = null;
                }
            }
        } else if (this.leafMode) {
            for (int k = 0; k < this.leaves.length; ++k) {
                if (this.leaves[k] == null) {
                    this.leaves[k] = new Leaf();
                } else if (this.leaves[k].paint(graphics)) {
                    this.leaves[k] = null;
                }
            }
        } else if (this.treeMode) {
            if (this.trees == null) {
                this.trees = new TreeRenderer();
            }
            this.trees.draw(graphics);
        } else {
            // When no weather effect is active, the leaf, cloud and tree objects are
            // dropped so they are not kept between stages.
            for (int l = 0; l < this.leaves.length; ++l) {
                if (this.leaves[l] != null) {
                    this.leaves[l] = null;
                }
            }
            if (this.clouds != null) {
                this.clouds = null;
            }
            if (this.trees != null) {
                this.trees = null;
            }
        }
        // The overlay is tiled ten times at 24 px steps across the 240 px width, with anchor 20
        // (TOP | LEFT).
        if (GameController.nightMap) {
            for (int n = 0; n < 10; ++n) {
                graphics.drawImage(this.nightOverlay, n * 24, 0, 20);
            }
            // nightPass is set only around this second enemy pass and cleared afterwards, so the
            // renderer can tell the two passes apart.
            this.battleField.nightPass = true;
            final StageRenderer renderer = this.battleField;
            if (!renderer.stage.freeToll) {
                for (int i = 0; i < renderer.enemies.size(); ++i) {
                    final Enemy enemy;
                    if ((enemy = (Enemy)renderer.enemies.elementAt(i)).twoBars) {
                        // Both update calls return the index the loop continues from, which lets
                        // an update remove an enemy from the list during the loop.
                        i = renderer.updateEnemy(enemy, graphics, i);
                    } else {
                        i = renderer.updateEnemyState(enemy, graphics, i);
                    }
                }
            } else {
                // With a free toll, only the enemy at activeIndex is drawn. Once its hp reaches 0,
                // its death frame keeps showing while stateTick stays below 22.
                renderer.activeEnemy = (Enemy)renderer.enemies.elementAt(renderer.activeIndex);
                if (renderer.activeEnemy.getHp() > 0) {
                    renderer.drawEnemies(graphics);
                    renderer.drawProjectiles(graphics);
                } else if (renderer.activeEnemy.stateTick() < 22) {
                    renderer.activeEnemy.anim()
                            .drawFrame(graphics, 7 + renderer.activeEnemy.anim().frameCount() / 2, renderer.activeEnemy.anim().frame(), renderer.activeEnemy.getX(),
                            renderer.activeEnemy.getY());
                }
            }
            this.battleField.nightPass = false;
        }
        // The HUD comes last so it sits over the whole scene.
        this.drawHud(graphics);
    }

    /**
     * Clears the whole 240x320 area first, because the map may not cover every pixel.
     */
    public final void drawBackground(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.backgroundMap.draw(graphics, 0, 0);
    }

    public final void drawFence(final Graphics graphics) {
        // Fence hp above 75 gives frame 0, 51-75 frame 1, 26-50 frame 2, 1-25 frame 3, and 0
        // or less frame 4. Each is shifted by fenceShift.
        if (this.fence.hp > 75) {
            this.zhalanSprite.draw(graphics, 0 + this.fenceShift, this.fenceX, this.fenceY);
        } else if (this.fence.hp > 50) {
            this.zhalanSprite.draw(graphics, 1 + this.fenceShift, this.fenceX, this.fenceY);
        } else if (this.fence.hp > 25) {
            this.zhalanSprite.draw(graphics, 2 + this.fenceShift, this.fenceX, this.fenceY);
        } else if (this.fence.hp > 0) {
            this.zhalanSprite.draw(graphics, 3 + this.fenceShift, this.fenceX, this.fenceY);
        } else {
            this.zhalanSprite.draw(graphics, 4 + this.fenceShift, this.fenceX, this.fenceY);
        }
        // While bricklayer is set, the hammer is drawn at x 220, 30 px above the fence, and the
        // repair timer runs.
        if (this.fence.bricklayer) {
            this.hammerSprite.draw(graphics, 0, 220, this.fenceY - 30);
            // The timer must pass 60, so the fence gains 1 every 61 frames while ready is set.
            ++this.hammerTimer;
            if (this.hammerTimer > 60) {
                this.hammerTimer = 0;
                this.fence.setHp(this.fence.hp + 1);
            }
        }
    }

    public final void drawHud(final Graphics graphics) {
        // The bar width scales hp to 76 px, so 50 of 100 hp gives 38 px. maxHp must not be 0.
        final int fenceBarWidth = this.fence.hp * 76 / this.fence.maxHp;
        graphics.drawImage(this.bloodBar, 0, 0, 0);
        graphics.setColor(16711680);
        // Below 15 hp the bar blinks: it is skipped on every frame whose counter is a multiple of
        // 3.
        if (this.fence.hp < 15) {
            if (this.frameCounter % 3 != 0) {
                graphics.fillRect(33, 3, fenceBarWidth, 6);
            }
            if (this.frameCounter > 100) {
                this.frameCounter = 0;
            }
        } else {
            graphics.fillRect(33, 3, fenceBarWidth, 6);
        }
        graphics.setColor(0);
        int toll = 0;
        if (this.sceneHandler.mode == 11) {
            // A current toll of -1 is shown as 1, and -2 is replaced by lastToll.
            toll = ((this.sceneHandler.tollStage.currentToll == -1) ? 1 : this.sceneHandler.tollStage.currentToll);
            if (toll == -2) {
                toll = this.sceneHandler.tollStage.lastToll;
            }
            final int tens;
            // Toll 1 to 9 reads "1-N", so 7 gives "1-7". Any other toll reads "(tens +
            // 1)-(units)", so 23 gives "3-3". An exact multiple of ten instead shows tens copies
            // of the last fifth of rankImage, spaced one fifth of its width plus 1 px apart.
            if ((tens = toll / 10) == 0) {
                GameUtils.drawSignedNumber(graphics, this.numberImage, new StringBuffer().append("1-").append(toll % 10).toString(), 116, 0, false);
            } else if (toll % 10 == 0) {
                for (int i = 0; i < tens; ++i) {
                    GameUtils.drawImageClipped(graphics, this.rankImage, 4 * this.rankImage.getWidth() / 5, 0, this.rankImage.getWidth() / 5, this.rankImage.getHeight(), 116 + i * (1 + this.rankImage.getWidth() / 5), 0);
                }
            } else {
                GameUtils.drawSignedNumber(graphics, this.numberImage, new StringBuffer().append(tens + 1).append("-").append(toll % 10).toString(), 116, 0, false);
            }
        }
        // Coins are drawn in the top right on every mode.
        GameUtils.drawNumber(graphics, this.digitFontImage, new Integer(GameController.balance.coins).toString(), 188, 2, false, 20);
        // Modes 12 and 13 show fuel or reserve beside the count image, which is shifted 5 px left,
        // and return before the kill bar. Anchor 36 is BOTTOM | LEFT.
        if (this.sceneHandler.mode == 12) {
            graphics.drawImage(this.enemyCountImage, -5, 320, 36);
            GameUtils.drawNumber(graphics, this.digitFontImage, new Integer(GameController.balance.fuel).toString(), 85, 309, false, 20);
            this.menuBar.drawItems(graphics, 8, -1, 11);
            return;
        }
        if (this.sceneHandler.mode == 13) {
            graphics.drawImage(this.enemyCountImage, -5, 320, 36);
            GameUtils.drawNumber(graphics, this.digitFontImage, new Integer(GameController.balance.reserve).toString(), 85, 309, false, 20);
            this.menuBar.drawItems(graphics, 8, -1, 11);
            return;
        }
        graphics.drawImage(this.enemyCountImage, 0, 320, 36);
        // Other modes show the score and then the kill progress bar.
        GameUtils.drawNumber(graphics, this.digitFontImage, new Integer(GameController.balance.score).toString(), 16, 309, false, 20);
        this.menuBar.drawItems(graphics, -1, -1, 11);
        // The killed share scales to 68 px and the bar grows leftward, ending at x 171. For
        // example, 10 of 40 killed gives 17 px, from x 154 to 171, with the icon 5 px left of its
        // start. Before the field's first frame (enemyNum 0) the bar is empty.
        final int killedWidth = this.battleField.enemyNum == 0 ? 0 : (this.battleField.enemyNum - this.battleField.liveEnemyNum) * 68 / this.battleField.enemyNum;
        graphics.setColor(16738091);
        graphics.fillRect(68 - killedWidth + 103, 310, killedWidth, 6);
        graphics.setColor(0);
        graphics.drawImage(this.enemyBarIcon, 68 - killedWidth + 103 - 5, 313, 36);
    }

    /**
     * These handlers do nothing. Per-frame movement and state changes happen inside drawScene
     * during paint.
     */
    public final void onKeyPressed(final int keyCode) {
    }

    public final void onUpdate() {
    }

    public final void onPointerPressed(final int x, final int y) {
    }

    /**
     * Must be called before load, and the value must stay the same until unload.
     */
    public final void setStage(final int stage) {
        this.stage = stage;
    }

    public static boolean isBufferEnabled() {
        return GameScreen2.bufferEnabled;
    }

    /**
     * Always turns buffering off for every instance; the argument is not read.
     */
    public static void disableBuffer(final boolean bufferEnabled) {
        GameScreen2.bufferEnabled = false;
    }

    public final Graphics getBufferGraphics() {
        return this.bufferGraphics;
    }

    public final StageRenderer getBattleField() {
        return this.battleField;
    }

    public final PetGardenScreen getMenuPanel() {
        return this.menuPanel;
    }

    public final GameScreen getHero() {
        return this.hero;
    }

    public final GardenScene getGarden() {
        return this.garden;
    }

    public final GardenPlot getSquad() {
        return this.squad;
    }

    public final EnemyCounter getFence() {
        return this.fence;
    }

    /**
     * Before the first battle frame fenceY is still 0, so this returns -40.
     */
    public final int getFenceTop() {
        return this.fenceY - 40;
    }

    /**
     * Always sets the flag; the argument is not read. The shake shows only on the buffered paint
     * path and lasts one frame.
     */
    public final void startShake(final boolean shakeScreen) {
        this.shakeScreen = true;
    }
}

/*
 * Runs the menu layer around the garden battle: a mode chooser, a pause menu, save slots, a level
 * result, a two-column shop, a weapon loadout grid, and two slot pickers for placing and upgrading
 * units. The int state picks which screen paint and onKey serve. switchScreen records prevState,
 * calls releaseScreenImages to free the images of the screen being left, and loads the new
 * screen's images. update polls static flags that GardenWarScreen2 raises and moves between
 * screens when a game step completes. Purchases, saves and leaving are confirmed through
 * message-bar dialogs whose keys arrive in onKey(int, int), which charges coins, changes fence,
 * hero or squad state, or writes the two save records of a slot.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In-game menus selected by state 300 to 310. Screen 300 draws the game itself. Each other
 * screen loads its images in switchScreen and frees them when it is left.
 */
public final class GardenScreen2 extends BaseScreen2 {
	/**
	 * Battle scene taken from the controller in init. Nearly every screen draws its player's
	 * background, fence and HUD under the menu, so init must run before paint or onKey.
	 */
	private GardenWarScreen2 game;
	private int tick;
	/**
	 * Snapshot of GardenWarScreen2.state taken at the start of each update. It is static, so every
	 * instance shares it.
	 */
	private static int warState;
	/**
	 * Highlighted row on the pause menu (0 to 4) and on the mode chooser (0 to 2). Both screens
	 * share it, which is why resuming from the pause menu and leaving through dialog 6 set it back
	 * to 0.
	 */
	private int selectedIndex;
	/**
	 * Save slot highlighted on screen 301, kept in 0 to 2 by the up and down keys. The overwrite
	 * dialog also writes to this slot.
	 */
	private int slotIndex;
	/**
	 * Outcome of the last save or overwrite. It ends true only when both the start record and the
	 * end record of the slot were written.
	 */
	private boolean saveOk;
	private Image mainBack;
	private Image menuBack;
	private Image msgTop;
	private Image msgMiddle;
	private Image msgBottom;
	private Image topBar;
	private Image arrowImage;
	private Image moneyIcon;
	private Image digitsSmall;
	private Image digitsMedium;
	private Image digitsLarge;
	private Image titleImage;
	private Image titleBar;
	private Image gameModeImage;
	private Image gameMenuImage;
	private Image saveImage;
	/**
	 * Marker image beside the highlighted row on screens 301, 302 and 304. Screen 308 loads a
	 * different image into the same field and draws it over equipped weapons.
	 */
	private Image markerIcon;
	private SpriteAnimation selector;
	private Image shijiImage;
	private Image weaponIcon;
	private Image weaponIconSelected;
	private Image mrIcon;
	/**
	 * Active weapons for screen 308. paint reads them again from the item store on every frame,
	 * and the key handler and performSelection work on that same vector.
	 */
	private Vector weapons;
	/**
	 * Weapon shop entries for column 0 of screen 307. They are built on the first shop paint and
	 * kept until releaseLists sets the field to null.
	 */
	private Vector shopItems;
	/**
	 * Defensive items for column 1 of screen 307, built once from getDefenses on the first paint
	 * of that column.
	 */
	private Vector soldierItems;
	private TextPanel textBox;
	/**
	 * Grid cursor shared by screens 307 and 308. On 307 it indexes the list of the current column
	 * and is matched against getListIndex. On 308 it is matched against each weapon's slot.
	 */
	private int cursor;
	/**
	 * Description panel for the entry under the cursor. The key handlers set it to null so that
	 * the next paint builds a new panel from the title of the newly selected entry.
	 */
	private TextPanel descBox;
	/**
	 * True while focus sits on the column tabs of the shop header instead of the item grid.
	 */
	private boolean tabSelected;
	/**
	 * Shop column: 0 shows weapons and 1 shows defensive items. Only the left and right keys
	 * change it, and only while the tabs have focus, clamped to 0 and 1.
	 */
	private int column;
	/**
	 * Squad slot, 0 to 5, on the placement screen 309 and the upgrade screen 310.
	 */
	private int slotCursor;
	/**
	 * Unit waiting to be placed. It is set by createUnit when a unit purchase is confirmed, and
	 * again from the squad on each paint of screen 309.
	 */
	private MailInfo pendingUnit;
	/**
	 * Screen position of the slot under slotCursor. paint of 309 and 310 writes it, and confirming
	 * a placement reads it, so the value comes from the last frame drawn.
	 */
	private int unitX;
	private int unitY;
	/**
	 * Frame count for the bouncing tab arrow. It advances on each shop paint while the tabs have
	 * focus.
	 */
	private int blinkTimer;
	private GameController data;
	/**
	 * Price of a unit upgrade. It is stored when the purchase is confirmed and charged only when a
	 * unit below maximum level is picked on screen 310.
	 */
	private int upgradePrice;

	/**
	 * Keeps the controller. The scene handler is fetched later, in init.
	 */
	public GardenScreen2(GameController data) {
		super(data);
		this.data = data;
	}

	/**
	 * Dropping the weapon shop list and its description makes the next shop paint rebuild both
	 * from the current item store.
	 */
	public final void releaseLists() {
		this.shopItems = null;
		this.descBox = null;
	}

	/**
	 * The first screen, 304, loads its images here instead of through switchScreen, so
	 * prevState is not changed.
	 */
	public final void init() {
		this.game = this.data.getSceneHandler();
		this.mainBack = GameUtils.loadImage("/mainback.png");
		this.menuBack = GameUtils.loadImage("/menu/combineback2.png");
		this.gameModeImage = GameUtils.loadImage("/gamemode.png");
		this.markerIcon = GameUtils.loadImage("/enemybaricon.png");
		// The images loaded above match what switchScreen loads for 304, plus mainBack, which only
		// 304 draws.
		super.state = 304;
	}

	/**
	 * Stacks eight slices, each a third of the image tall. Row 0 uses the top third, row 7 the
	 * bottom third, and rows 1 to 6 repeat the middle third. Every row is placed from a top of 28.
	 * For an image 60 tall, the slices are 20 tall, row 7 starts at 28 + 140 = 168, and the panel
	 * ends at 188.
	 */
	private static void drawTiledPanel(Graphics graphics, Image image, int x, int y) {
		for (int row = 0; row < 8; ++row) {
			if (row == 0) {
				GameUtils.drawImageClipped(graphics, image, 0, 0 * image.getHeight() / 3, image.getWidth(),
						image.getHeight() / 3, x, 28);
			} else if (row == 7) {
				GameUtils.drawImageClipped(graphics, image, 0, 2 * image.getHeight() / 3, image.getWidth(),
						image.getHeight() / 3, x, 28 + 7 * image.getHeight() / 3);
			} else {
				GameUtils.drawImageClipped(graphics, image, 0, 1 * image.getHeight() / 3, image.getWidth(),
						image.getHeight() / 3, x, 28 + row * image.getHeight() / 3);
			}
		}
	}

	/**
	 * Draws the screen chosen by state. The message bar is painted last, so an open dialog covers
	 * every screen.
	 */
	public final void paint(Graphics graphics) {
		int row = 0;
		int col = 0;
		String title = null;
		switch (super.state) {
		case 300:
			this.game.render(graphics);
			break;

		case 301:
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			this.game.getLevel().getPlayer().drawHud(graphics);
			// Subtraction binds tighter than the shift, so 240 - w >> 1 centres an image w wide on
			// the 240-pixel screen. For w 200 this gives x 20.
			drawTiledPanel(graphics, this.menuBack, 240 - this.menuBack.getWidth() >> 1, 28);
			// Slice 1 of the six horizontal slices in gameMenuImage serves as this screen's
			// heading at y 35.
			GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 1 * this.gameMenuImage.getHeight() / 6,
					this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
					240 - this.gameMenuImage.getWidth() >> 1, 35);
			// The three save slots sit on rows 3, 5 and 7, counted in thirds of the save image
			// height below y 35. Each used slot's name goes on the row beneath it, at x 120 with
			// anchor 17, which is top and horizontal centre.
			GameUtils.drawImageClipped(graphics, this.saveImage, 0, 0 * this.saveImage.getHeight() / 3,
					this.saveImage.getWidth(), this.saveImage.getHeight() / 3,
					240 - this.saveImage.getWidth() >> 1, 35 + 3 * this.saveImage.getHeight() / 3);
			if (GameController.slotUsed[0]) {
				graphics.drawString(GameController.slotNames[0], 120, 35 + 4 * this.saveImage.getHeight() / 3, 17);
			}

			GameUtils.drawImageClipped(graphics, this.saveImage, 0, 1 * this.saveImage.getHeight() / 3,
					this.saveImage.getWidth(), this.saveImage.getHeight() / 3,
					240 - this.saveImage.getWidth() >> 1, 35 + 5 * this.saveImage.getHeight() / 3);
			if (GameController.slotUsed[1]) {
				graphics.drawString(GameController.slotNames[1], 120, 35 + 6 * this.saveImage.getHeight() / 3, 17);
			}

			GameUtils.drawImageClipped(graphics, this.saveImage, 0, 2 * this.saveImage.getHeight() / 3,
					this.saveImage.getWidth(), this.saveImage.getHeight() / 3,
					240 - this.saveImage.getWidth() >> 1, 35 + 7 * this.saveImage.getHeight() / 3);
			if (GameController.slotUsed[2]) {
				graphics.drawString(GameController.slotNames[2], 120, 35 + 8 * this.saveImage.getHeight() / 3, 17);
			}

			// The marker row 2 * slotIndex + 3 lines up with the slot images. For slotIndex 2 it
			// is row 7, that is y 35 + 7h/3, placed 20 pixels left of the image column.
			graphics.drawImage(this.markerIcon, (240 - this.saveImage.getWidth() >> 1) - 20,
					35 + ((this.slotIndex << 1) + 3) * this.saveImage.getHeight() / 3, 0);
			this.menuBar.drawItems(graphics, 2, -1, 4);
			break;

		case 302:
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			this.game.getLevel().getPlayer().drawHud(graphics);
			drawTiledPanel(graphics, this.menuBack, 240 - this.menuBack.getWidth() >> 1, 28);
			// The five entries sit on odd rows 1, 3, 5, 7 and 9, counted in sixths of the image
			// height below y 45. Row 5 shows slice 2 or slice 3 depending on soundOn.
			GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 0 * this.gameMenuImage.getHeight() / 6,
					this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
					240 - this.gameMenuImage.getWidth() >> 1, 45 + this.gameMenuImage.getHeight() / 6);
			GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 1 * this.gameMenuImage.getHeight() / 6,
					this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
					240 - this.gameMenuImage.getWidth() >> 1, 45 + 3 * this.gameMenuImage.getHeight() / 6);
			if (GameController.soundOn) {
				GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 2 * this.gameMenuImage.getHeight() / 6,
						this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
						240 - this.gameMenuImage.getWidth() >> 1, 45 + 5 * this.gameMenuImage.getHeight() / 6);
			} else {
				GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 3 * this.gameMenuImage.getHeight() / 6,
						this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
						240 - this.gameMenuImage.getWidth() >> 1, 45 + 5 * this.gameMenuImage.getHeight() / 6);
			}

			GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 4 * this.gameMenuImage.getHeight() / 6,
					this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
					240 - this.gameMenuImage.getWidth() >> 1, 45 + 7 * this.gameMenuImage.getHeight() / 6);
			GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 5 * this.gameMenuImage.getHeight() / 6,
					this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
					240 - this.gameMenuImage.getWidth() >> 1, 45 + 9 * this.gameMenuImage.getHeight() / 6);
			// The marker row 2 * selectedIndex + 1 lines up with those entries. For selectedIndex
			// 4 it is row 9.
			graphics.drawImage(this.markerIcon, (240 - this.gameMenuImage.getWidth() >> 1) - 20,
					45 + ((this.selectedIndex << 1) + 1) * this.gameMenuImage.getHeight() / 6, 0);
			this.menuBar.drawItems(graphics, 2, -1, 4);
			break;

		case 304:
			graphics.drawImage(this.mainBack, 0, 0, 0);
			drawTiledPanel(graphics, this.menuBack, 240 - this.menuBack.getWidth() >> 1, 28);
			// Slice 0 is the heading at y 35. The three modes sit on rows 3, 5 and 7, counted in
			// quarter heights, and the marker row is 2 * selectedIndex + 3.
			GameUtils.drawImageClipped(graphics, this.gameModeImage, 0, 0 * this.gameModeImage.getHeight() / 4,
					this.gameModeImage.getWidth(), this.gameModeImage.getHeight() / 4,
					240 - this.gameModeImage.getWidth() >> 1, 35);
			GameUtils.drawImageClipped(graphics, this.gameModeImage, 0, 1 * this.gameModeImage.getHeight() / 4,
					this.gameModeImage.getWidth(), this.gameModeImage.getHeight() / 4,
					240 - this.gameModeImage.getWidth() >> 1, 35 + 3 * this.gameModeImage.getHeight() / 4);
			GameUtils.drawImageClipped(graphics, this.gameModeImage, 0, 2 * this.gameModeImage.getHeight() / 4,
					this.gameModeImage.getWidth(), this.gameModeImage.getHeight() / 4,
					240 - this.gameModeImage.getWidth() >> 1, 35 + 5 * this.gameModeImage.getHeight() / 4);
			GameUtils.drawImageClipped(graphics, this.gameModeImage, 0, 3 * this.gameModeImage.getHeight() / 4,
					this.gameModeImage.getWidth(), this.gameModeImage.getHeight() / 4,
					240 - this.gameModeImage.getWidth() >> 1, 35 + 7 * this.gameModeImage.getHeight() / 4);
			graphics.drawImage(this.markerIcon, (240 - this.gameModeImage.getWidth() >> 1) - 20,
					35 + ((this.selectedIndex << 1) + 3) * this.gameModeImage.getHeight() / 4, 0);
			this.menuBar.drawItems(graphics, 2, -1, 4);
			break;

		case 305:
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			this.game.getLevel().getPlayer().drawHud(graphics);
			drawTiledPanel(graphics, this.menuBack, 240 - this.menuBack.getWidth() >> 1, 28);
			GameUtils.drawImageClipped(graphics, this.gameMenuImage, 0, 4 * this.gameMenuImage.getHeight() / 6,
					this.gameMenuImage.getWidth(), this.gameMenuImage.getHeight() / 6,
					240 - this.gameMenuImage.getWidth() >> 1, 35);
			// The help text is drawn in white (16777215 is 0xFFFFFF).
			this.textBox.draw(graphics, 55, 65, 16777215, 0);
			this.menuBar.drawItems(graphics, -1, -1, 4);
			break;

		case 306: {
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			this.game.getLevel().getPlayer().drawHud(graphics);
			this.drawMessageBox(graphics, 6);
			graphics.drawImage(this.menuBack, 240 - this.menuBack.getWidth() >> 1, 30, 0);
			// The mission score is read from balance.bonus. The second figure is coins × 10, plus
			// start toll × 100 when a start toll is set. With 12 coins and start toll 3, that is
			// 120 + 300 = 420, and the total adds the mission score. onKey uses the same formula
			// for pendingBonus, so the figure shown is the one collected.
			int missionScore = GameController.balance.bonus;
			int bonus;
			if (this.game.getLevel().getStartToll() == -1) {
				bonus = GameController.balance.getCoins() * 10;
			} else {
				bonus = GameController.balance.getCoins() * 10 + this.game.getLevel().getStartToll() * 100;
			}

			GameUtils.drawOutlinedText(graphics, "\u4efb\u52a1\u5206\u6570", 30, 82, 16777215,
					5212746, 20, 8);
			GameUtils.drawDigits(graphics, this.digitsMedium, "" + missionScore, 120, 82);
			GameUtils.drawOutlinedText(graphics, "\u5956\u52b1\u5206\u6570", 30, 124, 16777215,
					5212746, 20, 8);
			GameUtils.drawDigits(graphics, this.digitsMedium, "" + bonus, 120, 124);
			GameUtils.drawOutlinedText(graphics, "\u603b\u5206\u6570", 30, 165, 16777215,
					5212746, 20, 8);
			GameUtils.drawDigits(graphics, this.digitsMedium, "" + (missionScore + bonus), 120, 165);
			GameUtils.drawOutlinedText(graphics, "\u83b7\u5f97\u91d1\u5e01", 30, 210, 16777215,
					5212746, 20, 8);
			// This is getLimit of the level, the amount that the -7 key adds to coins when the
			// result screen is left.
			GameUtils.drawDigits(graphics, this.digitsMedium, "" + this.game.getLevel().getLimit(), 120, 210);
			this.menuBar.drawItems(graphics, -1, -1, 20);
			break;
		}

		case 307:
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			this.game.getLevel().getPlayer().drawHud(graphics);
			this.drawWindowFrame(graphics, this.menuBack);
			GameUtils.drawImageClipped(graphics, this.titleImage, 0, 2 * this.titleImage.getHeight() / 4,
					this.titleImage.getWidth(), this.titleImage.getHeight() / 4,
					240 - this.titleImage.getWidth() >> 1, 3);
			GameUtils.drawImageClipped(graphics, this.mrIcon, 0, 0, this.mrIcon.getWidth(),
					this.mrIcon.getHeight() >> 1, 70, 30);
			GameUtils.drawDigits(graphics, this.digitsLarge, "" + GameController.balance.getCoins(), 90, 30);
			// blinkTimer % 4 > 1 holds on two of every four frames, so the arrow alternates
			// between bottom y 25 and 20 every two paints. It sits at x 30 above the left tab and
			// at x 205 above the right tab.
			if (this.tabSelected) {
				++this.blinkTimer;
				if (this.column == 0) {
					if (this.blinkTimer % 4 > 1) {
						graphics.drawImage(this.arrowImage, 30, 25, 33);
					} else {
						graphics.drawImage(this.arrowImage, 30, 20, 33);
					}
				} else if (this.column == 1) {
					if (this.blinkTimer % 4 > 1) {
						graphics.drawImage(this.arrowImage, 205, 25, 33);
					} else {
						graphics.drawImage(this.arrowImage, 205, 20, 33);
					}
				}
			}

			if (this.column == 0) {
				this.menuBar.drawItemsForKey(graphics, 16, -1, 19, 307);
				// The list is built lazily on the first frame of column 0, so releaseLists is
				// enough to have it rebuilt.
				if (this.shopItems == null) {
					this.shopItems = new Vector();

					for (int index = 0; index < this.data.items.getWeapons().size(); ++index) {
						PetData item = (PetData) this.data.items.getWeapons().elementAt(index);
						this.shopItems.addElement(item);
					}

					// Items with ids 0, 1, 7 and 11 have their listed flag cleared. The reinsert at
					// the same index keeps the list order unchanged.
					for (int index = 0; index < this.shopItems.size(); ++index) {
						PetData item;
						if ((item = (PetData) this.shopItems.elementAt(index)).getId() == 0
								|| item.getId() == 1
								|| item.getId() == 7
								|| item.getId() == 11) {
							item.setListed(false);
							this.shopItems.removeElementAt(index);
							this.shopItems.insertElementAt(item, index);
						}
					}

					// From here on, the grid position of an entry is compared through
					// getListIndex, not through its index in the vector.
					this.shopItems = ItemList.compactList(this.shopItems);
				}

				// Levels are recomputed on every frame: active and not unequipped gives 1, active and
				// unequipped gives 2, inactive gives 3. Levels 1 and 2 draw the same highlighted icon.
				// Level 3 is highlighted only under the cursor.
				for (int index = 0; index < this.shopItems.size(); ++index) {
					PetData item;
					if ((item = (PetData) this.shopItems.elementAt(index)).getActive()) {
						if (!item.getUnequipped()) {
							item.setLevel(1);
						} else {
							item.setLevel(2);
						}
					} else {
						item.setLevel(3);
					}

					switch (item.getLevel()) {
					case 1:
						// The icon strips hold twelve frames side by side, and the weapon id picks
						// the frame. Both strips are cut with the width of weaponIcon.
						GameUtils.drawImageClipped(graphics, this.weaponIconSelected,
								item.getId() * this.weaponIcon.getWidth() / 12, 0,
								this.weaponIcon.getWidth() / 12, this.weaponIcon.getHeight(), 48 + col * 55,
								55 + row * 42);
						break;

					case 2:
						GameUtils.drawImageClipped(graphics, this.weaponIconSelected,
								item.getId() * this.weaponIcon.getWidth() / 12, 0,
								this.weaponIcon.getWidth() / 12, this.weaponIcon.getHeight(), 48 + col * 55,
								55 + row * 42);
						break;

					case 3:
						if (this.cursor == item.getListIndex()) {
							GameUtils.drawImageClipped(graphics, this.weaponIconSelected,
									item.getId() * this.weaponIcon.getWidth() / 12, 0,
									this.weaponIcon.getWidth() / 12, this.weaponIcon.getHeight(), 48 + col * 55,
									55 + row * 42);
						} else {
							GameUtils.drawImageClipped(graphics, this.weaponIcon,
									item.getId() * this.weaponIcon.getWidth() / 12, 0,
									this.weaponIcon.getWidth() / 12, this.weaponIcon.getHeight(), 48 + col * 55,
									55 + row * 42);
						}
						break;

					default:
						break;
					}

					// The price sits under each icon at y 82 + row × 42. col wraps after three, so
					// the k-th entry is at column k % 3 and row k / 3. For k = 5, that is x 158
					// and y 97.
					graphics.drawImage(this.moneyIcon, 48 + col * 55, 82 + row * 42, 20);
					GameUtils.drawNumber(graphics, this.digitsSmall, "" + item.getPrice(), 52 + col * 55,
							82 + row * 42, false, 20);
					++col;
					if (col > 2) {
						col = 0;
						++row;
					}

					// The selector is placed from the cursor with the same grid formula. Cursor 4
					// gives x 103 and y 97. The name is centred at y 190, inside the rounded box
					// that drawWindowFrame draws.
					if (this.cursor == item.getListIndex()) {
						if (!this.tabSelected) {
							this.selector.draw(graphics, 0, 48 + this.cursor % 3 * 55,
									55 + 42 * (this.cursor / 3));
							graphics.setColor(0);
							graphics.drawString(item.getName(), 120, 190, 17);
						}

						title = item.getTitle();
						// The panel is created only when null, so it survives across frames until
						// a key handler clears it.
						if (this.descBox == null) {
							this.descBox = new TextPanel(title, 164, 56);
						}
					}

					this.menuBar.drawItems(graphics, 9, -1, 3);
				}
			} else {
				// The defensive column uses a strip of nine frames indexed by item id. Its prices
				// are drawn 3 pixels further right than in the weapon column.
				if (this.soldierItems == null) {
					this.soldierItems = ItemList.compactList(this.data.items.getDefenses());
				}

				for (int index = 0; index < this.soldierItems.size(); ++index) {
					PetData item = (PetData) this.soldierItems.elementAt(index);
					GameUtils.drawImageClipped(graphics, this.shijiImage,
							item.getId() * this.shijiImage.getWidth() / 9, 0, this.shijiImage.getWidth() / 9,
							this.shijiImage.getHeight(), 48 + col * 55, 55 + row * 42);
					graphics.drawImage(this.moneyIcon, 48 + col * 55, 82 + row * 42, 20);
					GameUtils.drawNumber(graphics, this.digitsSmall, "" + item.getPrice(), 55 + col * 55,
							82 + row * 42, false, 20);
					++col;
					if (col > 2) {
						col = 0;
						++row;
					}

					if (this.cursor == item.getListIndex()) {
						if (!this.tabSelected) {
							this.selector.draw(graphics, 0, 48 + this.cursor % 3 * 55,
									55 + 42 * (this.cursor / 3));
							graphics.setColor(0);
							graphics.drawString(item.getName(), 120, 190, 17);
						}

						title = item.getTitle();
						if (this.descBox == null) {
							this.descBox = new TextPanel(title, 164, 56);
						}
					}
				}

				this.menuBar.drawItemsForKey(graphics, 17, -1, 18, 307);
				this.menuBar.drawItems(graphics, 9, -1, 3);
			}

			// title is set only when some entry matched the cursor. The description is hidden
			// while the tabs have focus.
			if (title != null && !this.tabSelected) {
				this.descBox.draw(graphics, 35, 213, 6826507);
			}
			break;

		case 308:
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			this.game.getLevel().getPlayer().drawHud(graphics);
			this.drawWindowFrame(graphics, this.menuBack);
			GameUtils.drawImageClipped(graphics, this.titleBar, 0, 0 * this.titleBar.getHeight() / 4,
					this.titleBar.getWidth(), this.titleBar.getHeight() / 4,
					240 - this.titleBar.getWidth() >> 1, 3);
			// The list is read again every frame, so equip toggles made by performSelection show
			// on the next paint.
			this.weapons = this.data.items.getActive();

			// Rows here are 30 pixels apart instead of 42, and the cursor is compared with
			// getSlot.
			for (int index = 0; index < this.weapons.size(); ++index) {
				PetData weapon = (PetData) this.weapons.elementAt(index);
				if (this.cursor == weapon.getSlot()) {
					GameUtils.drawImageClipped(graphics, this.weaponIconSelected,
							weapon.getId() * this.weaponIcon.getWidth() / 12, 0,
							this.weaponIcon.getWidth() / 12, this.weaponIcon.getHeight(), 48 + col * 55,
							55 + row * 30);
					this.selector.draw(graphics, 0, 48 + this.cursor % 3 * 55, 55 + 30 * (this.cursor / 3));
					graphics.setColor(0);
					graphics.drawString(weapon.getName(), 120, 190, 17);
					// A weapon with unequipped false is equipped. It is marked with the overlay icon,
					// which this screen loads from select.png.
					if (!weapon.getUnequipped()) {
						graphics.drawImage(this.markerIcon, 48 + col * 55, 55 + row * 30, 0);
						// The second argument to drawItems differs for an equipped weapon (6) and
						// an unequipped one (5) under the cursor.
						this.menuBar.drawItems(graphics, -1, 6, 3);
					} else {
						this.menuBar.drawItems(graphics, -1, 5, 3);
					}
				} else if (!weapon.getUnequipped()) {
					GameUtils.drawImageClipped(graphics, this.weaponIconSelected,
							weapon.getId() * this.weaponIcon.getWidth() / 12, 0,
							this.weaponIcon.getWidth() / 12, this.weaponIcon.getHeight(), 48 + col * 55,
							55 + row * 30);
					graphics.drawImage(this.markerIcon, 48 + col * 55, 55 + row * 30, 0);
				} else {
					GameUtils.drawImageClipped(graphics, this.weaponIcon,
							weapon.getId() * this.weaponIcon.getWidth() / 12, 0,
							this.weaponIcon.getWidth() / 12, this.weaponIcon.getHeight(), 48 + col * 55,
							55 + row * 30);
				}

				++col;
				if (col > 2) {
					col = 0;
					++row;
				}

				if (this.cursor == weapon.getSlot()) {
					title = weapon.getTitle();
					if (this.descBox == null) {
						this.descBox = new TextPanel(title, 164, 56);
					}
				}
			}

			if (title != null) {
				this.descBox.draw(graphics, 35, 213, 6826507);
			}
			break;

		case 309: {
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			GardenPlot plot;
			// Units already placed are drawn at their own x and y with their info. Empty slots are
			// skipped.
			if ((plot = this.game.getLevel().getPlayer().getSquad()).units != null) {
				for (int index = 0; index < plot.units.length; ++index) {
					if (plot.units[index] != null) {
						plot.units[index].getBody().drawFrame(graphics, 0, 0, plot.units[index].getX(),
								plot.units[index].getY());
						plot.drawUnitInfo(graphics, index);
					}
				}
			}

			this.pendingUnit = plot.pendingUnit;
			// The pending unit is previewed at the slot under slotCursor. Slot 3 gives x 140, and
			// y is always 296. The green outline (65280 is 0x00FF00) spans x - 12 to x + 13 and y
			// - 25 to y + 25.
			this.unitX = 20 + 40 * this.slotCursor;
			this.unitY = 296;
			this.pendingUnit.getBody().drawFrame(graphics, 0, 0, this.unitX, this.unitY);
			graphics.setColor(65280);
			graphics.drawRect(this.unitX - 12, this.unitY - 25, 25, 50);
			graphics.setColor(0);
			// The HUD is drawn after the units, so it stays on top of them.
			this.game.getLevel().getPlayer().drawHud(graphics);
			break;
		}

		case 310: {
			this.game.getLevel().getPlayer().drawBackground(graphics);
			this.game.getLevel().getPlayer().drawFence(graphics);
			GardenPlot plot;
			if ((plot = this.game.getLevel().getPlayer().getSquad()).units != null) {
				for (int index = 0; index < plot.units.length; ++index) {
					if (plot.units[index] != null) {
						plot.units[index].getBody().drawFrame(graphics, 0, 0, plot.units[index].getX(),
								plot.units[index].getY());
						plot.drawUnitInfo(graphics, index);
					}
				}
			}

			// The upgrade picker draws the same outline around the chosen slot but shows no
			// pending unit.
			this.unitX = 20 + 40 * this.slotCursor;
			this.unitY = 296;
			graphics.setColor(65280);
			graphics.drawRect(this.unitX - 12, this.unitY - 25, 25, 50);
			graphics.setColor(0);
			this.game.getLevel().getPlayer().drawHud(graphics);
			break;
		}

		default:
			break;
		}

		if (this.messageBar.visible) {
			this.messageBar.paint();
		}

	}

	/**
	 * The top piece, six middle pieces and the bottom piece are stacked, and the stack is centred
	 * vertically in 320 pixels. With heights of 10, 20 and 10, the stack is 140 tall and starts at
	 * y 90.
	 */
	private void drawMessageBox(Graphics graphics, int count) {
		int top = 320 - (this.msgTop.getHeight() + this.msgMiddle.getHeight() * 6 + this.msgBottom.getHeight())
				>> 1;
		graphics.drawImage(this.msgTop, 0, top, 0);
		int offset = 0 + this.msgTop.getHeight();

		for (int index = 0; index < 6; ++index) {
			graphics.drawImage(this.msgMiddle, 0, top + offset, 0);
			offset += this.msgMiddle.getHeight();
		}

		graphics.drawImage(this.msgBottom, 0, top + offset, 0);
	}

	/**
	 * Draws the shop and loadout frame: a top bar drawn twice side by side (the second with
	 * transform 2), a header strip with side caps and a centre piece, and two panels built from
	 * thirds of the image.
	 */
	private void drawWindowFrame(Graphics graphics, Image image) {
		SpriteAnimation.drawRegion(graphics, this.topBar, 0, 0, this.topBar.getWidth(),
				this.topBar.getHeight(), 0, 0, 0, 0);
		SpriteAnimation.drawRegion(graphics, this.topBar, 0, 0, this.topBar.getWidth(),
				this.topBar.getHeight(), 2, 0 + this.topBar.getWidth(), 0, 0);
		int y = 0 + this.topBar.getHeight();
		SpriteAnimation.drawRegion(graphics, this.menuBar.leftImage, 0, 0,
				this.menuBar.leftImage.getWidth(), this.menuBar.leftImage.getHeight(), 0, 6,
				y + 0, 20);
		SpriteAnimation.drawRegion(graphics, this.menuBar.leftImage, 0, 0,
				this.menuBar.leftImage.getWidth(), this.menuBar.leftImage.getHeight(), 2, 234,
				y + 0, 24);
		graphics.drawImage(this.menuBar.midImage, 120, y + 0, 17);
		y += 26;

		// Rows 0 and 4 use the top third, rows 3 and 6 the bottom third, and the others the middle
		// third. Rows from 4 on are shifted 10 pixels down, so two separate panels appear: rows 0
		// to 3 and rows 4 to 6.
		for (int row = 0; row < 7; ++row) {
			int gap = 0;
			if (row > 3) {
				gap = 10;
			}

			if (row != 0 && row != 4) {
				if (row != 3 && row != 6) {
					GameUtils.drawImageClipped(graphics, image, 0, 1 * image.getHeight() / 3, image.getWidth(),
							image.getHeight() / 3, 0, y + 0 + gap + row * image.getHeight() / 3);
				} else {
					GameUtils.drawImageClipped(graphics, image, 0, 2 * image.getHeight() / 3, image.getWidth(),
							image.getHeight() / 3, 0, y + 0 + gap + row * image.getHeight() / 3);
				}
			} else {
				GameUtils.drawImageClipped(graphics, image, 0, 0, image.getWidth(),
						image.getHeight() / 3, 0, y + 0 + gap + row * image.getHeight() / 3);
			}
		}

		graphics.drawImage(this.menuBar.midImage, 120, 210, 33);
		// The white rounded box with a red border (16711680 is 0xFF0000) is where the paint code
		// centres the selected entry's name at y 190.
		graphics.setColor(16777215);
		graphics.fillRoundRect(75, 191, 90, 13, 12, 12);
		graphics.setColor(16711680);
		graphics.drawRoundRect(74, 190, 92, 15, 12, 12);
		SpriteAnimation.drawRegion(graphics, this.menuBar.leftImage, 0, 0,
				this.menuBar.leftImage.getWidth(), this.menuBar.leftImage.getHeight(), 0, 0, 320, 36);
		SpriteAnimation.drawRegion(graphics, this.menuBar.leftImage, 0, 0,
				this.menuBar.leftImage.getWidth(), this.menuBar.leftImage.getHeight(), 2, 240, 320, 40);
		graphics.drawImage(this.menuBar.midImage, 120, 320, 33);
	}

	/**
	 * Called every frame. Nothing happens unless the game has raised stepDone since the last call.
	 */
	public final void update() {
		++this.tick;
		warState = GardenWarScreen2.state;
		// stepDone is cleared before acting, so each signal from the game runs its transition
		// once. warState mirrors the game's current state.
		if (GardenWarScreen2.stepDone) {
			GardenWarScreen2.stepDone = false;
			this.game.setState(warState);
			switch (warState) {
			// State 14 starts the stage loader with loadMode 0 and returns at once.
			case 14:
				this.game.loadMode = 0;
				this.game.tollStage.startLoader();
				return;

			case 16:
				if (GardenWarScreen2.pendingExit) {
					GardenWarScreen2.pendingExit = false;
					this.game.setState(15);
				}

				if (GardenWarScreen2.levelDone) {
					GardenWarScreen2.levelDone = false;
					// When a level is finished, the shop opens between levels.
					this.screenManager.setScreen(this.game, false);
					this.switchScreen(307);
					return;
				}
				break;

			case 17:
				this.screenManager.setScreen(this.game, false);
				this.data.getGameCanvas().setScene(2);
				// In mode 12 the scene switches to screen 24 of the next scene, carrying the fuel
				// balance as the final score, and that scene is reset.
				if (this.game.mode == 12) {
					GardenWarScreen3.finalScore = GameController.balance.fuel;
					this.data.getGameCanvas().scene.switchScreen(24);
					((GardenWarScreen) this.data.getGameCanvas().scene).reset();
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Frees the four images that init loaded. The images of the other screens are freed through
	 * releaseScreenImages.
	 */
	public final void release() {
		this.mainBack = null;
		this.menuBack = null;
		this.gameModeImage = null;
		this.markerIcon = null;
	}

	/**
	 * The digit codes 50, 52, 53, 54 and 56 are the keypad keys 2, 4, 5, 6 and 8. They act as up,
	 * left, select, right and down next to the negative codes. Keys on the game screen 300 are not
	 * handled here.
	 */
	public final void onKey(int keyCode) {
		GameUtils.logMessage("gameScreen", new StringBuffer()
				.append("onKeyPressed|keyCode = ").append(keyCode).toString());
		switch (super.state) {
		case 300:
			return;

		case 301:
			switch (keyCode) {
			// -7 goes back from the save slots to the pause menu.
			case -7:
				this.switchScreen(302);
				break;

			case -6:
			case -5:
			case 53:
				this.savePlot(this.slotIndex);
				break;

			case -4:
			case -3:
				break;

			case -2:
			case 56:
				// Down and up wrap over the three slots, so down from slot 2 goes to 0 and up from
				// 0 goes to 2.
				++this.slotIndex;
				if (this.slotIndex > 2) {
					this.slotIndex = 0;
				}
				break;

			case -1:
			case 50:
				--this.slotIndex;
				if (this.slotIndex < 0) {
					this.slotIndex = 2;
				}
				break;

			default:
				break;
			}

			return;

		case 302:
			switch (keyCode) {
			// -7 and entry 0 both resume play: game state 15 and screen 300.
			case -7:
				this.game.setState(15);
				this.switchScreen(300);
				break;

			case -6:
			case -5:
			case 53:
				switch (this.selectedIndex) {
				case 0:
					this.selectedIndex = 0;
					this.game.setState(15);
					this.switchScreen(300);
					break;

				case 1:
					// Saving is offered only when the game type is 11. Other types show a message
					// instead.
					if (this.game.getType() == 11) {
						this.switchScreen(301);
					} else {
						this.messageBar.show(2, "\u5f53\u524d\u6a21\u5f0f\u4e0d\u80fd\u4fdd\u5b58\uff01");
					}
					break;

				case 2:
					// Turning sound on enables the music manager first if it is disabled, then
					// plays the fight theme either way.
					if (GameController.soundOn) {
						GameController.soundOn = false;
						GameController.musicManager.stop();
					} else {
						GameController.soundOn = true;
						if (!GameController.musicManager.enabled) {
							GameController.musicManager.setEnabled(true);
							GameController.musicManager.playFightTheme(false);
						} else {
							GameController.musicManager.playFightTheme(false);
						}
					}
					break;

				case 3:
					this.switchScreen(305);
					break;

				// Entry 4 only opens dialog 6, with a text that depends on the game type. The
				// answer is handled in onKey(int, int).
				case 4:
					if (this.game.getType() == 11) {
						this.messageBar.show(6, "\u82e5\u6e38\u620f\u672a\u4fdd\u5b58\u5219\u4f1a\u5931\u53bb\u5f53\u524d\u8fdb\u5ea6\uff0c\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f");
					} else {
						this.messageBar.show(6, "\u786e\u5b9a\u8981\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f");
					}
					break;

				default:
					break;
				}
				break;

			case -4:
			case -3:
				break;

			case -2:
			case 56:
				++this.selectedIndex;
				if (this.selectedIndex > 4) {
					this.selectedIndex = 0;
				}
				break;

			case -1:
			case 50:
				--this.selectedIndex;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 4;
				}
				break;

			default:
				break;
			}

			return;

		case 304:
			switch (keyCode) {
			case -7:
				// -7 on the mode chooser leaves for scene 2.
				this.data.getGameCanvas().setScene(2);
				break;

			case -6:
			case -5:
			case 53:
				this.performSelection(304, this.selectedIndex);
				break;

			case -2:
			case 56:
				++this.selectedIndex;
				if (this.selectedIndex > 2) {
					this.selectedIndex = 0;
				}
				break;

			case -1:
			case 50:
				--this.selectedIndex;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 2;
				}
				break;

			default:
				break;
			}

			return;

		case 305:
			// Only -7 is handled on the help screen, and it returns to the pause menu.
			if (keyCode == -7) {
				this.switchScreen(302);
			}

			return;

		case 306:
			switch (keyCode) {
			case -7:
				if (this.game.saveOk) {
					this.game.saveOk = false;
				}

				// The bonus shown is stored and collected (the mission score was awarded as it was
				// earned), and the level limit is added to the coins, before the level is torn
				// down. pendingExit makes update switch the game to state 15.
				GameController.balance.pendingBonus = (this.game.getLevel().getStartToll() == -1 ? 0
						: this.game.getLevel().getStartToll() * 100) + 10 * GameController.balance.getCoins();
				GameController.balance.bonus = 0;
				System.out.println(new StringBuffer().append(" \u52a0\u94b1 \uff1a ")
						.append(this.game.getLevel().getLimit()).toString());
				GameController.balance.addCoins(this.game.getLevel().getLimit());
				GameController.balance.collectBonus();
				GardenWarScreen2.pendingExit = true;
				// After level 30 the game goes to state 18 without starting a loader. Other levels
				// advance and reload with loadMode 2.
				if (this.game.getLevel().currentToll == 30) {
					this.game.getLevel().nextToll();
					this.game.getLevel().release();
					this.game.setState(18);
					this.switchScreen(300);
					return;
				}

				this.game.getLevel().nextToll();
				this.game.getLevel().release();
				this.game.loadMode = 2;
				this.switchScreen(300);
				// loadMode 2 is set before startLoader, and the screen returns to 300 first.
				this.game.getLevel().startLoader();
				break;

			default:
				break;
			}

			return;

		case 307:
			switch (keyCode) {
			case -7:
				// Leaving the shop resets the cursor and the description. Mode 20 goes on to the
				// loadout screen, and modes 21 and 22 resume play. Any other mode keeps the shop
				// open.
				this.cursor = 0;
				this.descBox = null;
				if (this.game.getLevel().getMode() == 20) {
					this.switchScreen(308);
					return;
				}

				if (this.game.getLevel().getMode() != 21 && this.game.getLevel().getMode() != 22) {
					return;
				}

				this.game.setState(15);
				this.switchScreen(300);
				return;

			case -6:
			case -5:
			case 53:
				// Selecting does nothing while the tabs have focus.
				if (!this.tabSelected) {
					if (this.column == 0) {
						PetData item = (PetData) this.shopItems.elementAt(this.cursor);
						// Shop items 6 and 7 cannot be bought until lightningClampUnlocked and thunderClampUnlocked are
						// set, respectively.
						if (this.cursor == 6 && !GameController.lightningClampUnlocked
								|| this.cursor == 7 && !GameController.thunderClampUnlocked) {
							if (this.cursor == 6) {
								this.messageBar.show(2, new StringBuffer()
										.append(item.getName())
										.append("\u6ca1\u6709\u5f00\u542f\uff0c\u5feb\u53bb\u79cd\u690d\u91d1\u4e1d\u74dc\u80fd\u5f00\u542f\u6b64\u6b66\u5668\uff01")
										.toString());
								return;
							}

							this.messageBar.show(2, new StringBuffer()
									.append(item.getName())
									.append("\u6ca1\u6709\u5f00\u542f\uff0c\u5feb\u53bb\u79cd\u690d\u82a6\u7b0b\u80fd\u5f00\u542f\u6b64\u6b66\u5668\uff01")
									.toString());
							return;
						}

						// No coins are taken here. Dialog 3 asks for confirmation, and its handler
						// deducts the price. The two texts differ only by game type.
						if (item.getPrice() <= GameController.balance.getCoins()) {
							if (this.game.getType() == 11) {
								this.messageBar.show(3, new StringBuffer()
										.append("\u60a8\u786e\u5b9a\u8981\u8d2d\u4e70").append(item.getName())
										.append("\uff1f").toString());
								return;
							}

							this.messageBar.show(3, new StringBuffer()
									.append("\u60a8\u786e\u5b9a\u8981\u8d2d\u4e70").append(item.getName())
									.append("\uff1f\u8d2d\u4e70\u540e\u53ef\u63090\u952e\u8fdb\u884c\u6b66\u5668\u9009\u62e9\u3002")
									.toString());
							return;
						}

						this.messageBar.show(2, "\u60a8\u7684\u91d1\u989d\u4e0d\u8db3\uff01\u7ee7\u7eed\u52a0\u6cb9\uff01");
						return;
					}

					// Column 1 checks per item before the price: wall level cap 20, bricklayer
					// already owned, units required for item 5, flower wall already bought, and
					// for item 7 wall type 1, the hasRoseThorns flag and thorn level cap 10.
					if (this.cursor == 1 && this.game.getLevel().getPlayer().fence.getLevel() == 20) {
						this.messageBar.show(2, "\u56f4\u5899\u7b49\u7ea7\u5df2\u6ee1\uff0c\u4e0d\u80fd\u518d\u5347\u7ea7\uff01");
						return;
					}

					if (this.cursor == 2 && this.game.getLevel().getPlayer().getFence().isBricklayer()) {
						this.messageBar.show(2, "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u7816\u74e6\u5320\uff01");
						return;
					}

					if (this.cursor == 5 && this.game.getLevel().getPlayer().getSquad().unitCount == 0) {
						this.messageBar.show(2, "\u60a8\u8fd8\u6ca1\u6709\u8d2d\u4e70\u96c7\u4f63\u5175\uff01");
						return;
					}

					if (this.cursor == 6 && GameController.hasRoseWall) {
						this.messageBar.show(2, "\u5df2\u7ecf\u662f\u8537\u8587\u82b1\u5899\uff0c\u4e0d\u7528\u518d\u8d2d\u4e70\uff01");
						return;
					}

					if (this.cursor == 7) {
						if (this.game.getLevel().getPlayer().fence.getType() != 1) {
							this.messageBar.show(2, "\u60a8\u5fc5\u987b\u5148\u8d2d\u4e70\u8537\u8587\u82b1\u5899\u624d\u80fd\u5347\u7ea7\u8537\u8587\u82b1\u523a\u3002");
							return;
						}

						if (!GameController.hasRoseThorns) {
							this.messageBar.show(2, "\u60a8\u8fd8\u6ca1\u6709\u8537\u8587\u82b1\u523a\uff0c\u4e0d\u80fd\u5347\u7ea7\u8537\u8587\u82b1\u523a\uff01\u5feb\u53bb\u83dc\u56ed\u91cc\u7684\u6742\u8d27\u5e97\u8d2d\u4e70\u8537\u8587\u82b1\u523a\u6765\u5f00\u542f\u8be5\u529f\u80fd\uff01");
							return;
						}

						if (this.game.getLevel().getPlayer().fence.getThornLevel() == 10) {
							this.messageBar.show(2, "\u82b1\u523a\u7b49\u7ea7\u5df2\u6ee1\uff0c\u4e0d\u80fd\u518d\u5347\u7ea7\uff01");
							return;
						}
					}

					// An affordable defensive item opens dialog 5, whose handler charges it, or
					// defers the charge for upgrades.
					PetData item = (PetData) this.soldierItems.elementAt(this.cursor);
					if (item.getPrice() <= GameController.balance.getCoins()) {
						this.messageBar.show(5, new StringBuffer().append("\u60a8\u786e\u5b9a\u8981\u8d2d\u4e70")
								.append(item.getName()).append("\uff1f").toString());
						return;
					}

					this.messageBar.show(2, "\u60a8\u7684\u91d1\u989d\u4e0d\u8db3\uff01\u7ee7\u7eed\u52a0\u6cb9\uff01");
					return;
				}
				break;

			case -4:
			case 54:
				// With the tabs focused, right moves to column 1 and stays there.
				if (this.tabSelected) {
					++this.column;
					if (this.column > 1) {
						this.column = 1;
					}
					return;
				}

				// Right in the grid wraps from the last entry to the first.
				this.descBox = null;
				if (this.column == 0) {
					++this.cursor;
					if (this.cursor > this.shopItems.size() - 1) {
						this.cursor = 0;
					}
					return;
				}

				++this.cursor;
				if (this.cursor > this.soldierItems.size() - 1) {
					this.cursor = 0;
				}
				break;

			case -3:
			case 52:
				if (this.tabSelected) {
					--this.column;
					if (this.column < 0) {
						this.column = 0;
					}
					return;
				}

				this.descBox = null;
				if (this.column == 0) {
					--this.cursor;
					if (this.cursor < 0) {
						this.cursor = this.shopItems.size() - 1;
					}
					return;
				}

				--this.cursor;
				if (this.cursor < 0) {
					this.cursor = this.soldierItems.size() - 1;
				}
				break;

			case -2:
			case 56:
				if (this.tabSelected) {
					this.tabSelected = false;
					this.cursor = 0;
					this.descBox = null;
					return;
				}

				this.descBox = null;
				if (this.column == 0) {
					// Down moves one row of three. If that passes the end, the cursor stays. With
					// eight entries, cursor 6 would become 9, which is past index 7, so it stays
					// at 6.
					this.cursor += 3;
					if (this.cursor > this.shopItems.size() - 1) {
						this.cursor -= 3;
					}
					return;
				}

				this.cursor += 3;
				if (this.cursor > this.soldierItems.size() - 1) {
					this.cursor -= 3;
				}
				break;

			case -1:
			case 50:
				// moving up past the first row switches to the tab header
				if (!this.tabSelected) {
					this.descBox = null;
					// For example, cursor 1 becomes -2, is restored to 1, and the tab header takes
					// focus.
					this.cursor -= 3;
					if (this.cursor < 0) {
						this.cursor += 3;
						this.tabSelected = true;
					}
				}
				break;

			default:
				break;
			}

			return;

		case 308:
			switch (keyCode) {
			case -7: {
				this.game.getLevel().getPlayer().getHero().getMenu().armed = false;
				// Outside game type 11, leaving the loadout marks the hero dirty and goes back to
				// the previous screen without the weapon checks.
				if (this.game.getType() != 11) {
					this.game.getLevel().getPlayer().getHero().dirty = true;
					this.game.setState(15);
					this.switchScreen(super.prevState);
					return;
				}

				boolean hasWeapon = false;
				boolean hasBow = false;

				for (int index = 0; index < this.weapons.size(); ++index) {
					PetData weapon = (PetData) this.weapons.elementAt(index);
					// Without a start toll, the weapon with id 1 must be equipped unless
					// weaponCheckSkipped is set. While the check holds, an equipped weapon counts
					// only once that weapon has been seen, at or before it in list order.
					if (this.game.getLevel().getStartToll() == -1) {
						if (weapon.getId() == 1 && !weapon.getUnequipped()) {
							this.game.getLevel().getPlayer().getHero().dirty = true;
							hasBow = true;
						}

						if ((hasBow || this.game.getLevel().weaponCheckSkipped) && weapon.getActive()
								&& !weapon.getUnequipped()) {
							hasWeapon = true;
						}
					} else if (weapon.getActive() && !weapon.getUnequipped()) {
						hasWeapon = true;
					}
				}

				// Without a start toll and without the skip flag, the weapon with id 1 must be
				// equipped before play can start.
				if (this.game.getLevel().getStartToll() == -1 && !hasBow
						&& !this.game.getLevel().weaponCheckSkipped) {
					this.messageBar.show(2, "\u5fc5\u987b\u88c5\u5907\u786c\u5f13\u624d\u80fd\u6253\u8d25\u5927\u8c6a\u732a\uff01");
					return;
				}

				if (hasWeapon) {
					this.cursor = 0;
					this.game.getLevel().getPlayer().getHero().getMenu().armed = false;
					// The first time the level starts, the intro is marked done and no longer
					// pending.
					if (!this.game.getLevel().hasStarted && !this.game.introDone) {
						this.game.introPending = false;
						this.game.introDone = true;
					}

					this.game.setState(15);
					this.switchScreen(300);
					return;
				}

				this.messageBar.show(2, "\u81f3\u5c11\u9700\u8981\u9009\u62e9\u4e00\u628a\u6b66\u5668\u624d\u80fd\u8fdb\u5165\u6e38\u620f\uff01");
				break;
			}

			case -6:
			case -5:
			case 53:
				// Select toggles the weapon under the cursor through performSelection(308, …).
				this.performSelection(308, this.cursor);
				break;

			case -4:
			case 54:
				this.descBox = null;
				++this.cursor;
				// Right and left wrap over the whole list. Down and up move by three and stay put
				// when the move would leave the list.
				if (this.cursor > this.weapons.size() - 1) {
					this.cursor = 0;
				}
				break;

			case -3:
			case 52:
				this.descBox = null;
				--this.cursor;
				if (this.cursor < 0) {
					this.cursor = this.weapons.size() - 1;
				}
				break;

			case -2:
			case 56:
				this.descBox = null;
				this.cursor += 3;
				if (this.cursor > this.weapons.size() - 1) {
					this.cursor -= 3;
				}
				break;

			case -1:
			case 50:
				this.descBox = null;
				this.cursor -= 3;
				if (this.cursor < 0) {
					this.cursor += 3;
				}
				break;

			default:
				break;
			}

			return;

		case 309: {
			GardenPlot plot = this.game.getLevel().getPlayer().getSquad();
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// Select tries to place the pending unit in the slot under slotCursor.
				this.performSelection(309, this.slotCursor);
				break;

			case -4:
			case 54:
				// Right wraps from slot 5 to slot 0, then keeps going until it reaches a free
				// slot.
				++this.slotCursor;
				if (this.slotCursor > 5) {
					this.slotCursor = 0;
				}

				// skip slots that already hold a unit
				while (plot.isOccupied(this.slotCursor)) {
					++this.slotCursor;
					if (this.slotCursor > 5) {
						this.slotCursor = 0;
					}
				}
				break;

			case -3:
			case 52:
				--this.slotCursor;
				if (this.slotCursor < 0) {
					this.slotCursor = 5;
				}

				while (plot.isOccupied(this.slotCursor)) {
					--this.slotCursor;
					if (this.slotCursor < 0) {
						this.slotCursor = 5;
					}
				}
				break;

			default:
				break;
			}

			return;
		}

		case 310: {
			GardenPlot plot = this.game.getLevel().getPlayer().getSquad();
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// Select tries to upgrade the unit in the slot under slotCursor.
				this.performSelection(310, this.slotCursor);
				return;

			// dialog 10 ("already max level") closes by itself, so -7 leads back to the shop
			case -7:
				this.switchScreen(307);
				return;

			case -4:
			case 54:
				++this.slotCursor;
				if (this.slotCursor > 5) {
					this.slotCursor = 0;
				}

				// skip empty slots
				while (!plot.isOccupied(this.slotCursor)) {
					++this.slotCursor;
					if (this.slotCursor > 5) {
						this.slotCursor = 0;
					}
				}
				break;

			case -3:
			case 52:
				--this.slotCursor;
				if (this.slotCursor < 0) {
					this.slotCursor = 5;
				}

				while (!plot.isOccupied(this.slotCursor)) {
					--this.slotCursor;
					if (this.slotCursor < 0) {
						this.slotCursor = 5;
					}
				}
				return;

			default:
				break;
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * A used slot only opens overwrite dialog 9. Otherwise the slot is marked used before either
	 * record is written, and then both records are written.
	 */
	private void savePlot(int slot) {
		if (GameController.slotUsed[slot]) {
			this.messageBar.show(9, "\u662f\u5426\u8986\u76d6\u539f\u6709\u7684\u5b58\u6863\uff1f");
			return;
		}

		GameController.slotUsed[slot] = true;

		try {
			this.saveOk = false;
			// The old store of this slot is deleted before the new start record is saved under the
			// same name.
			SaveStore.deleteStore("gardenWar_plotSave_start_" + slot);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			TollStage stage = this.game.tollStage;
			// Start record layout: a short with the weapon count, one byte per weapon id, one
			// boolean per weapon's unequipped flag, a short with the coins, a stage byte (the level
			// when stageIndex is -2), and then a level byte. writeShort keeps the low 16 bits and
			// writeByte the low 8 bits, so larger values do not survive.
			out.writeShort(this.data.items.activeItems.size());

			for (int index = 0; index < this.data.items.activeItems.size(); ++index) {
				PetData weapon = (PetData) this.data.items.activeItems.elementAt(index);
				out.writeByte(weapon.id);
			}

			for (int index = 0; index < this.data.items.activeItems.size(); ++index) {
				PetData weapon = (PetData) this.data.items.activeItems.elementAt(index);
				out.writeBoolean(weapon.unequipped);
			}

			out.writeShort(GameController.balance.coins);
			if (stage.currentToll == -2) {
				out.writeByte(stage.lastToll);
			} else {
				out.writeByte(stage.currentToll);
			}

			out.writeByte(stage.lastToll);
			byte[] bytes = stream.toByteArray();
			SaveStore.saveRecord("gardenWar_plotSave_start_" + slot, bytes);
			stream.close();
			out.close();
			this.saveOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The start record's result is kept here. After both blocks saveOk reflects whether
			// both records were written.
			boolean startSaved = this.saveOk;
			this.saveOk = false;
			SaveStore.deleteStore("gardenWar_plotSave_end_" + slot);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			TollStage stage = this.game.tollStage;
			GameScreen hero = stage.player.getHero();
			GardenPlot plot = stage.player.getSquad();
			// End record layout: in game mode 11, the fence fields come first as byte level, short
			// hp, short maxHp, byte thornLevel, short thornDamage, byte type and a boolean
			// bricklayer. Then come a short hero stat and a byte unit count. When the count is
			// nonzero, there is one kind byte per slot (0 for empty), then seven fields for each
			// present unit: six shorts and a boolean. Readers must follow this order.
			if (this.game.mode == 11) {
				out.writeByte(GameController.fence.level);
				out.writeShort(GameController.fence.hp);
				out.writeShort(GameController.fence.maxHp);
				out.writeByte(GameController.fence.thornLevel);
				out.writeShort(GameController.fence.thornDamage);
				out.writeByte(GameController.fence.type);
				out.writeBoolean(GameController.fence.bricklayer);
			}

			out.writeShort(hero.stats.width);
			out.writeByte(plot.unitCount);
			if (plot.unitCount != 0) {
				for (int index = 0; index < plot.units.length; ++index) {
					if (plot.units[index] != null) {
						out.writeByte(plot.units[index].kind);
					} else {
						out.writeByte(0);
					}
				}

				for (int index = 0; index < plot.units.length; ++index) {
					if (plot.units[index] != null) {
						out.writeShort(plot.units[index].level);
						out.writeShort(plot.units[index].x);
						out.writeShort(plot.units[index].y);
						out.writeShort(plot.units[index].kindIndex);
						out.writeShort(plot.units[index].slot);
						out.writeShort(plot.units[index].weaponId);
						out.writeBoolean(plot.units[index].alive);
					}
				}
			}

			byte[] bytes = stream.toByteArray();
			SaveStore.saveRecord("gardenWar_plotSave_end_" + slot, bytes);
			stream.close();
			out.close();
			this.saveOk = startSaved;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.saveOk) {
			this.messageBar.show(2, "\u4fdd\u5b58\u5b58\u6863\u6210\u529f\uff01");
			int stageNumber;
			// The slot label comes from the stage number. -1 becomes 1, and -2 is replaced by
			// lastToll. Stage 7 gives a label whose prefix ends in "1-" followed by 7. Stage 20
			// gives STAGE-2. Stage 23 gives chapter + 1 = 3, a dash, and 3.
			if ((stageNumber = this.game.tollStage.currentToll) == -1) {
				stageNumber = 1;
			}

			if (stageNumber == -2) {
				stageNumber = this.game.tollStage.lastToll;
			}

			int chapter = stageNumber / 10;
			int part = stageNumber % 10;
			if (chapter == 0) {
				GameController.slotNames[slot] = new StringBuffer()
						.append("\u7b2c1-").append(part)
						.append("\u5173").toString();
			} else if (part == 0) {
				GameController.slotNames[slot] = new StringBuffer()
						.append("STAGE-").append(chapter)
						.toString();
			} else {
				GameController.slotNames[slot] = new StringBuffer()
						.append("\u7b2c").append(chapter + 1)
						.append("-").append(part).append("\u5173")
						.toString();
			}
		} else {
			this.messageBar.show(2, "\u4fdd\u5b58\u5b58\u6863\u5931\u8d25\uff01");
		}

		// Both state stores are saved whether the save succeeded or failed.
		SaveStore.saveInitState();
		SaveStore.saveMarkState();
	}

	public final void onRelease() {
	}

	public final void onTouch(int x, int y) {
	}

	/**
	 * Handles keys for open dialogs. Each dialog id is tested in turn, and the id passed in stays
	 * fixed, so a dialog opened inside one branch does not trigger a later branch in the same
	 * call.
	 */
	public final void onKey(int dialogId, int keyCode) {
		// Dialog 9 confirms overwriting the slot chosen on screen 301. -7 only closes it.
		if (dialogId == 9) {
			switch (keyCode) {
			case -7:
				this.messageBar.hide();
				break;

			case -6:
			case -5:
				try {
					this.saveOk = false;
					SaveStore.deleteStore("gardenWar_plotSave_start_" + this.slotIndex);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(stream);
					// The record layout matches savePlot, but the values are read through getters,
					// the level comes from getLevel, and the fence branch tests getType.
					TollStage stage = this.game.getLevel();
					out.writeShort(this.data.items.getActive().size());

					for (int index = 0; index < this.data.items.getActive().size(); ++index) {
						out.writeByte(((PetData) this.data.items.getActive().elementAt(index)).getId());
					}

					for (int index = 0; index < this.data.items.getActive().size(); ++index) {
						out.writeBoolean(((PetData) this.data.items.getActive().elementAt(index)).getUnequipped());
					}

					out.writeShort(GameController.balance.getCoins());
					if (stage.currentToll == -2) {
						out.writeByte(stage.lastToll);
					} else {
						out.writeByte(stage.currentToll);
					}

					out.writeByte(stage.lastToll);
					byte[] bytes = stream.toByteArray();
					SaveStore.saveRecord("gardenWar_plotSave_start_" + this.slotIndex, bytes);
					stream.close();
					out.close();
					this.saveOk = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// As in savePlot, the start record's result is kept, so the result message
					// depends on both records.
					boolean startSaved = this.saveOk;
					this.saveOk = false;
					SaveStore.deleteStore("gardenWar_plotSave_end_" + this.slotIndex);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(stream);
					TollStage stage;
					GameScreen hero = (stage = this.game.getLevel()).getPlayer().getHero();
					GardenPlot plot = stage.getPlayer().getSquad();
					if (this.game.getType() == 11) {
						out.writeByte(GameController.fence.getLevel());
						out.writeShort(GameController.fence.getHp());
						out.writeShort(GameController.fence.getMaxHp());
						out.writeByte(GameController.fence.getThornLevel());
						out.writeShort(GameController.fence.getThornDamage());
						out.writeByte(GameController.fence.getType());
						out.writeBoolean(GameController.fence.isBricklayer());
					}

					out.writeShort(hero.stats.getWidth());
					out.writeByte(plot.unitCount);
					if (plot.unitCount != 0) {
						for (int index = 0; index < plot.units.length; ++index) {
							if (plot.units[index] != null) {
								out.writeByte(plot.units[index].getKind());
							} else {
								out.writeByte(0);
							}
						}

						for (int index = 0; index < plot.units.length; ++index) {
							if (plot.units[index] != null) {
								out.writeShort(plot.units[index].getLevel());
								out.writeShort(plot.units[index].getX());
								out.writeShort(plot.units[index].getY());
								out.writeShort(plot.units[index].getKindIndex());
								out.writeShort(plot.units[index].getSlot());
								out.writeShort(plot.units[index].getWeaponId());
								out.writeBoolean(plot.units[index].isAlive());
							}
						}
					}

					byte[] bytes = stream.toByteArray();
					SaveStore.saveRecord("gardenWar_plotSave_end_" + this.slotIndex, bytes);
					stream.close();
					out.close();
					this.saveOk = startSaved;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The confirmation dialog is closed before the result message opens.
				this.messageBar.hide();
				if (this.saveOk) {
					this.messageBar.show(2, "\u8986\u76d6\u5b58\u6863\u6210\u529f\uff01");
					int stageNumber;
					if ((stageNumber = this.game.getLevel().currentToll) == -1) {
						stageNumber = 1;
					}

					if (stageNumber == -2) {
						stageNumber = this.game.getLevel().lastToll;
					}

					int chapter = stageNumber / 10;
					int part = stageNumber % 10;
					if (chapter == 0) {
						GameController.slotNames[this.slotIndex] = new StringBuffer()
								.append("\u7b2c1-").append(part)
								.append("\u5173").toString();
					} else if (part == 0) {
						GameController.slotNames[this.slotIndex] = new StringBuffer()
								.append("STAGE-").append(chapter)
								.toString();
					} else {
						GameController.slotNames[this.slotIndex] = new StringBuffer()
								.append("\u7b2c").append(chapter + 1)
								.append("-").append(part)
								.append("\u5173").toString();
					}
				} else {
					this.messageBar.show(2, "\u8986\u76d6\u5b58\u6863\u5931\u8d25\uff01");
				}

				SaveStore.saveInitState();
				SaveStore.saveMarkState();
				break;

			default:
				break;
			}
		}

		// Dialog 1: -7 goes to the result screen 306, and select resumes play with game state 16
		// and the bar marked ready.
		if (dialogId == 1) {
			switch (keyCode) {
			case -7:
				this.messageBar.hide();
				this.screenManager.setScreen(this.game, false);
				this.switchScreen(306);
				break;

			case -6:
			case -5:
				this.messageBar.hide();
				this.messageBar.ready = true;
				this.game.setState(16);
				this.switchScreen(300);
				break;

			default:
				break;
			}
		}

		// Dialog 2 is a plain notice that only select or fire dismisses.
		if (dialogId == 2) {
			switch (keyCode) {
			case -6:
			case -5:
				this.messageBar.hide();
				break;

			default:
				break;
			}
		}

		// Dialog 10 returns to play instead of the shop once it is dismissed.
		if (dialogId == 10) {
			switch (keyCode) {
			case -6:
			case -5:
				this.messageBar.hide();
				this.game.setState(15);
				this.switchScreen(300);
				break;

			default:
				break;
			}
		}

		// Dialog 3 confirms a weapon purchase for the entry under the shop cursor.
		if (dialogId == 3) {
			switch (keyCode) {
			case -7:
				this.messageBar.hide();
				break;

			case -6:
			case -5: {
				PetData item = (PetData) this.shopItems.elementAt(this.cursor);
				// A weapon already in the active list is not bought again and costs nothing.
				if (this.data.items.getActive().contains(item)) {
					this.messageBar.show(2, "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u8be5\u6b66\u5668\uff01");
					return;
				}

				// The weapon is selected into the active list before its price is deducted. The
				// hero's weapon menu is disarmed and marked dirty so it reflects the new weapon.
				this.data.items.selectById(item.getId());
				GameController.balance.deductCoins(item.getPrice());
				this.game.getLevel().getPlayer().getHero().getMenu().armed = false;
				this.game.getLevel().getPlayer().getHero().dirty = true;
				this.messageBar.hide();
				break;
			}

			default:
				break;
			}
		}

		// Dialog 5 confirms a defensive purchase. The branch follows the shop cursor position, 0
		// to 8, not the item id.
		if (dialogId == 5) {
			switch (keyCode) {
			case -7:
				this.messageBar.hide();
				break;

			case -6:
			case -5: {
				PetData item = (PetData) this.soldierItems.elementAt(this.cursor);
				// bumpDefense runs for every confirmed purchase, before the per-item branch below.
				this.data.items.bumpDefense(item.getId());
				this.messageBar.hide();
				switch (this.cursor) {
				case 0:
					GameController.balance.deductCoins(item.getPrice());
					// Repair adds 40% of maximum HP, using integer arithmetic. With maxHp 250, hp
					// rises by 250 × 40 / 100 = 100.
					this.game.getLevel().getPlayer().fence.setHp(this.game.getLevel().getPlayer().fence.getHp()
							+ this.game.getLevel().getPlayer().fence.getMaxHp() * 40 / 100);
					this.messageBar.show(2, "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
					break;

				case 1:
					GameController.balance.deductCoins(item.getPrice());
					// A wall upgrade raises the level by one and adds 10 to both maximum HP and
					// current HP.
					this.game.getLevel().getPlayer().fence.setLevel(this.game.getLevel().getPlayer().fence.getLevel() + 1);
					this.game.getLevel().getPlayer().fence.setMaxHp(this.game.getLevel().getPlayer().fence.getMaxHp() + 10);
					this.game.getLevel().getPlayer().fence.setHp(this.game.getLevel().getPlayer().fence.getHp() + 10);
					this.messageBar.show(2, "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
					break;

				case 2:
					GameController.balance.deductCoins(item.getPrice());
					this.game.getLevel().getPlayer().fence.setBricklayer(true);
					this.messageBar.show(2, "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
					break;

				case 3:
					this.pendingUnit = null;
					// createUnit returns null when no unit can be added, which leads to the
					// full-squad message below.
					this.pendingUnit = this.game.getLevel().getPlayer().getSquad().createUnit(0);
					if (this.pendingUnit != null) {
						GardenPlot plot = this.game.getLevel().getPlayer().getSquad();

						// This advances to the first free slot from the current cursor.
						// createUnit returned a unit, so screen 309 is opened with the cursor on
						// a free slot.
						while (plot.isOccupied(this.slotCursor)) {
							++this.slotCursor;
							if (this.slotCursor > 5) {
								this.slotCursor = 0;
							}
						}

						// Units are charged only after createUnit succeeds. When no slot is
						// free, the full-slots message is shown and no coins are taken.
						GameController.balance.deductCoins(item.getPrice());
						this.switchScreen(309);
						break;
					}

					this.messageBar.show(2, "\u96c7\u4f63\u5175\u5df2\u6ee1\uff0c\u60a8\u4e0d\u80fd\u53ec\u96c6\u66f4\u591a\u7684\u96c7\u4f63\u5175\uff01");
					return;

				case 4:
					this.pendingUnit = null;
					this.pendingUnit = this.game.getLevel().getPlayer().getSquad().createUnit(1);
					if (this.pendingUnit != null) {
						GardenPlot plot = this.game.getLevel().getPlayer().getSquad();

						while (plot.isOccupied(this.slotCursor)) {
							++this.slotCursor;
							if (this.slotCursor > 5) {
								this.slotCursor = 0;
							}
						}

						GameController.balance.deductCoins(item.getPrice());
						this.switchScreen(309);
						break;
					}

					this.messageBar.show(2, "\u96c7\u4f63\u5175\u5df2\u6ee1\uff0c\u60a8\u4e0d\u80fd\u53ec\u96c6\u66f4\u591a\u7684\u96c7\u4f63\u5175\uff01");
					return;

				case 5: {
					GardenPlot plot = this.game.getLevel().getPlayer().getSquad();
					int steps = 0;
					// An out-of-range cursor is first set to 0, then at most five steps look for
					// an occupied slot.
					if (this.slotCursor > 5 || this.slotCursor < 0) {
						this.slotCursor = 0;
					}

					// move the cursor to the first occupied slot
					while (steps != 5 && !plot.isOccupied(this.slotCursor)) {
						++this.slotCursor;
						++steps;
						if (this.slotCursor > 5) {
							this.slotCursor = 0;
						}
					}

					// Nothing is charged yet. The stored price is deducted on screen 310 only when
					// a unit below level 5 is chosen.
					this.upgradePrice = item.getPrice();
					this.switchScreen(310);
					break;
				}

				case 6:
					GameController.balance.deductCoins(item.getPrice());
					GameController.hasRoseWall = true;
					// Setting fence type 1 is what the cursor-7 check in onKey requires before
					// thorns can be upgraded.
					this.game.getLevel().getPlayer().fence.setType((byte) 1);
					this.messageBar.show(2, "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
					break;

				case 7:
					GameController.balance.deductCoins(item.getPrice());
					// A thorn upgrade raises the thorn level by one and the thorn damage by 5.
					this.game.getLevel().getPlayer().fence.setThornLevel(this.game.getLevel().getPlayer().fence.getThornLevel() + 1);
					this.game.getLevel().getPlayer().fence.setThornDamage(this.game.getLevel().getPlayer().fence.getThornDamage() + 5);
					this.messageBar.show(2, "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
					break;

				case 8: {
					GameController.balance.deductCoins(item.getPrice());
					GameScreen hero;
					(hero = this.game.getLevel().getPlayer().getHero()).stats
							.setHeight(hero.stats.getHeight() + 1);
					hero.stats.setWidth(hero.stats.getWidth() + 10);
					this.messageBar.show(2, "\u8d2d\u4e70\u9053\u5177\u6210\u529f\uff01");
					break;
				}

				default:
					break;
				}
				break;
			}

			default:
				break;
			}
		}

		// Dialog 6 returns to the main menu. -7 returns at once, leaving the dialog open.
		if (dialogId == 6) {
			switch (keyCode) {
			case -7:
				break;

			case -6:
			case -5:
				// Mode 11 also closes the store and resets GameController. Both branches rebuild the
				// lists and reselect ids 7 and 11 according to the hasToll20Weapon and hasFireGourd flags.
				if (this.game.getType() == 11) {
					// Both branches rebuild the item lists before reselecting ids 7 and 11, so the
					// reselection is applied to the fresh lists.
					SaveStore.saveInitState();
					SaveStore.saveMarkState();
					this.data.items.initLists();
					GameController.resetFence();
					if (GameController.hasToll20Weapon) {
						this.data.items.selectById(7);
					}

					if (GameController.hasFireGourd) {
						this.data.items.selectById(11);
					}
				} else {
					SaveStore.saveMarkState();
					this.data.items.initLists();
					if (GameController.hasToll20Weapon) {
						this.data.items.selectById(7);
					}

					if (GameController.hasFireGourd) {
						this.data.items.selectById(11);
					}
				}

				this.selectedIndex = 0;
				// Setting prevState to the current screen makes releaseScreenImages free this
				// screen's images before the game is reset.
				super.prevState = super.state;
				this.releaseScreenImages();
				this.game.exit();
				this.data.getGameCanvas().setScene(2);
				break;

			default:
				return;
			}

			this.messageBar.hide();
		}
	}

	/**
	 * Switching to the current screen does nothing, so images are never freed and reloaded for the
	 * same state.
	 */
	public final void switchScreen(int screen) {
		if (super.state == screen) {
			return;
		}

		// prevState must be set before releaseScreenImages, which frees the images of the
		// screen being left.
		super.prevState = super.state;
		this.releaseScreenImages();
		super.state = screen;
		// Each screen loads only the images its paint case uses. Screens 300, 309 and 310 load
		// none, because they draw the scene's own graphics.
		switch (super.state) {
		case 300:
			return;

		case 301:
			this.menuBack = GameUtils.loadImage("/menu/combineback2.png");
			this.gameMenuImage = GameUtils.loadImage("/gamemenu.png");
			this.saveImage = GameUtils.loadImage("/save.png");
			this.markerIcon = GameUtils.loadImage("/enemybaricon.png");
			return;

		case 302:
			this.menuBack = GameUtils.loadImage("/menu/combineback2.png");
			this.gameMenuImage = GameUtils.loadImage("/gamemenu.png");
			this.markerIcon = GameUtils.loadImage("/enemybaricon.png");
			return;

		case 304:
			this.menuBack = GameUtils.loadImage("/menu/combineback2.png");
			this.gameModeImage = GameUtils.loadImage("/gamemode.png");
			this.markerIcon = GameUtils.loadImage("/enemybaricon.png");
			return;

		case 305:
			this.menuBack = GameUtils.loadImage("/menu/combineback2.png");
			this.gameMenuImage = GameUtils.loadImage("/gamemenu.png");
			// Help screen 305 gets a fresh panel holding the first help text each time it is
			// entered.
			this.textBox = new TextPanel(GameConfig.helpTexts[0], 120, 205);
			break;

		case 306:
			this.menuBack = GameUtils.loadImage("/menu/success.png");
			this.msgTop = GameUtils.loadImage("/menu/msgbar1.png");
			this.msgMiddle = GameUtils.loadImage("/menu/msgbar2.png");
			this.msgBottom = GameUtils.loadImage("/menu/msgbar3.png");
			this.digitsMedium = GameUtils.loadImage("/num2.png");
			return;

		case 307:
			this.menuBack = GameUtils.loadImage("/menu/combineback.png");
			this.topBar = GameUtils.loadImage("/menu/top.png");
			this.titleImage = GameUtils.loadImage("/title.png");
			// Screens 307 and 308 each create their own selector, and releaseScreenImages releases
			// it when that screen is left.
			this.selector = new SpriteAnimation("/", "xuanzekuang");
			this.shijiImage = GameUtils.loadImage("/menu/shiji.png");
			this.weaponIcon = GameUtils.loadImage("/menu/wuqiicon.png");
			this.weaponIconSelected = GameUtils.loadImage("/menu/wuqiicon1.png");
			this.digitsSmall = GameUtils.loadImage("/num1.png");
			this.digitsLarge = GameUtils.loadImage("/num3.png");
			this.moneyIcon = GameUtils.loadImage("/menu/money.png");
			this.arrowImage = GameUtils.loadImage("/garden/arrow.png");
			this.mrIcon = GameUtils.loadImage("/menu/mricon.png");
			return;

		case 308:
			this.menuBack = GameUtils.loadImage("/menu/combineback.png");
			this.topBar = GameUtils.loadImage("/menu/top.png");
			this.titleBar = GameUtils.loadImage("/title.png");
			this.selector = new SpriteAnimation("/", "xuanzekuang");
			// On 308 the marker field holds a different image than on the menu screens. The menu
			// screens load their own image again when entered.
			this.markerIcon = GameUtils.loadImage("/select.png");
			this.weaponIcon = GameUtils.loadImage("/menu/wuqiicon.png");
			this.weaponIconSelected = GameUtils.loadImage("/menu/wuqiicon1.png");
			return;

		case 309:
		case 310:
			return;

		default:
			break;
		}
	}

	/**
	 * This frees the images of prevState, meaning the screen just left. For 307 and 308 it
	 * also releases the selector, which switchScreen creates for those screens.
	 */
	private void releaseScreenImages() {
		// Keyed on prevState, so switchScreen must set prevState before calling this, as the
		// comment there notes.
		switch (super.prevState) {
		case 300:
			return;

		case 301:
			this.mainBack = null;
			this.menuBack = null;
			this.gameMenuImage = null;
			this.saveImage = null;
			this.markerIcon = null;
			return;

		case 302:
			this.mainBack = null;
			this.menuBack = null;
			this.gameMenuImage = null;
			this.markerIcon = null;
			return;

		case 304:
			this.mainBack = null;
			this.menuBack = null;
			this.gameModeImage = null;
			this.markerIcon = null;
			return;

		case 305:
			this.mainBack = null;
			this.menuBack = null;
			this.gameMenuImage = null;
			this.textBox = null;
			break;

		case 306:
			this.mainBack = null;
			this.menuBack = null;
			this.digitsMedium = null;
			this.msgTop = null;
			this.msgMiddle = null;
			this.msgBottom = null;
			return;

		case 307:
			this.mainBack = null;
			this.menuBack = null;
			this.topBar = null;
			this.titleImage = null;
			// The selector exists only while 307 or 308 is showing, because switchScreen creates
			// it on entry.
			this.selector.release();
			this.shijiImage = null;
			this.weaponIcon = null;
			this.weaponIconSelected = null;
			this.digitsSmall = null;
			this.digitsLarge = null;
			this.moneyIcon = null;
			this.arrowImage = null;
			this.mrIcon = null;
			return;

		case 308:
			this.mainBack = null;
			this.menuBack = null;
			this.topBar = null;
			this.titleBar = null;
			this.selector.release();
			this.markerIcon = null;
			this.weaponIcon = null;
			this.weaponIconSelected = null;
			return;

		case 309:
		case 310:
			this.mainBack = null;
			return;

		default:
			break;
		}

	}

	/**
	 * Applies a select on screens that need more than one step: starting a mode, toggling a
	 * weapon, placing a unit, or upgrading one.
	 */
	private void performSelection(int screen, int choice) {
		switch (screen) {
		case 302:
			return;

		case 304:
			// Choice 0 sets mode 11 unconditionally. Choice 1 (mode 12) requires
			// arenaModeUnlocked. Choice 2 (mode 13) requires thiefModeUnlocked.
			if (choice == 0) {
				// Each mode sets the mode, enters the game state, moves to state 14 (which update
				// turns into a loader start) and shows the game screen. The three choice values
				// are exclusive, so only one block runs.
				this.game.mode = 11;
				this.game.enterState();
				this.game.setState(14);
				this.switchScreen(300);
			}

			if (choice == 1) {
				if (!GameController.arenaModeUnlocked) {
					this.messageBar.show(2, "\u5f00\u542f\u7ade\u6280\u6a21\u5f0f\u9700\u8981\u901a\u8fc7\u5173\u5361\u6a21\u5f0f\u7684\u6240\u6709\u5173\u5361\uff01");
				} else {
					this.game.mode = 12;
					this.game.enterState();
					this.game.setState(14);
					this.switchScreen(300);
				}
			}

			if (choice == 2) {
				if (!GameController.thiefModeUnlocked) {
					this.messageBar.show(2, "\u5f00\u542f\u5c0f\u5077\u6a21\u5f0f\u9700\u8981\u901a\u8fc7\u5173\u5361\u6a21\u5f0f\u7684\u6240\u6709\u5173\u5361\uff01");
					return;
				}

				this.game.mode = 13;
				this.game.enterState();
				this.game.setState(14);
				this.switchScreen(300);
			}
			break;

		case 307:
			return;

		case 308: {
			// Two passes over the weapon list. The first counts equipped weapons, meaning active
			// with unequipped false, and records the slot of the first one in list order. The second
			// pass applies the toggle to the weapon whose slot matches the cursor. The count is
			// not refreshed between the passes.
			int firstEquippedSlot = 0;
			int equippedCount = 0;
			boolean foundFirst = false;

			for (int index = 0; index < this.weapons.size(); ++index) {
				PetData weapon = (PetData) this.weapons.elementAt(index);
				if (weapon.active && !weapon.unequipped) {
					++equippedCount;
					if (!foundFirst) {
						foundFirst = true;
						firstEquippedSlot = weapon.slot;
					}
				}
			}

			for (int index = 0; index < this.weapons.size(); ++index) {
				PetData weapon = (PetData) this.weapons.elementAt(index);
				if (weapon.slot == this.cursor) {
					if (!weapon.unequipped) {
						if (equippedCount == 1) {
							this.messageBar.show(2, "\u4e0d\u80fd\u5378\u4e0b\u8fd9\u628a\u6b66\u5668\uff0c\u60a8\u9700\u8981\u4e00\u628a\u6b66\u5668\u6765\u4fdd\u536b\u83dc\u56ed\u3002");
							return;
						}

						weapon.unequipped = true;
						this.weapons.removeElementAt(index);
						this.weapons.insertElementAt(weapon, index);
					} else {
						int maxEquipped;
						// Two weapons may be equipped, or three when the hero's extraSlot is set.
						if (this.game.tollStage.player.getHero().extraSlot) {
							maxEquipped = 3;
						} else {
							maxEquipped = 2;
						}

						// Example: limit 2, weapons in slots 0 and 3 equipped, cursor on slot 4.
						// Slot 4 becomes equipped and selected, and slot 0, the first equipped in
						// list order, is unequipped.
						if (equippedCount >= maxEquipped) {
							// equipping beyond the limit unequips the first equipped weapon
							weapon.unequipped = false;
							this.game.tollStage.player.getHero().selectedId = weapon.id;
							this.weapons.removeElementAt(index);
							this.weapons.insertElementAt(weapon, index);

							for (int other = 0; other < this.weapons.size(); ++other) {
								PetData previous = (PetData) this.weapons.elementAt(other);
								if (previous.slot == firstEquippedSlot) {
									previous.unequipped = true;
									this.weapons.removeElementAt(other);
									this.weapons.insertElementAt(previous, other);
								}
							}
							continue;
						}

						weapon.unequipped = false;
						this.game.tollStage.player.getHero().selectedId = weapon.id;
						this.weapons.removeElementAt(index);
						this.weapons.insertElementAt(weapon, index);
					}
				}
			}
			return;
		}

		case 309: {
			GardenPlot plot = this.game.tollStage.player.getSquad();
			// A placement needs a slot from 0 to 5 that is empty. Otherwise a hint is shown and
			// nothing changes.
			if (this.slotCursor >= 0 && this.slotCursor <= 5 && plot.units[this.slotCursor] == null) {
				// The chosen slot's x and y are stored in x and y, and the slot index
				// in slot. Case 310 later reads the same fields back to rebuild the squad.
				this.pendingUnit.x = this.unitX;
				this.pendingUnit.y = this.unitY;
				this.pendingUnit.slot = this.slotCursor;
				MailInfo source = this.pendingUnit;
				MailInfo copy = new MailInfo();
				copy.kind = source.kind;
				copy.alive = source.alive;
				copy.weaponId = source.weaponId;
				copy.slot = source.slot;
				copy.body = source.body;
				copy.level = source.level;
				copy.kindIndex = source.kindIndex;
				copy.x = source.x;
				copy.y = source.y;
				plot.units[this.slotCursor] = copy;
				// The cursor moves to the next slot, wrapping from 5 to 0, so a following
				// placement does not start on the slot just filled.
				++this.slotCursor;
				if (this.slotCursor > 5) {
					this.slotCursor = 0;
				}

				// The squad array holds the field-by-field copy, while addUnit and refreshUnit
				// receive the original pending unit object.
				plot.addUnit(this.pendingUnit);
				plot.refreshUnit(this.pendingUnit);
				this.switchScreen(307);
				return;
			}

			this.messageBar.show(2, "\u8bf7\u6309\u5de6\u53f3\u952e\u9009\u62e9\u6c11\u5175\u653e\u7f6e\u7684\u4f4d\u7f6e\uff01");
			return;
		}

		case 310: {
			GardenPlot plot = this.game.tollStage.player.getSquad();
			// A level of 5 or more counts as maximum level. Dialog 10 returns to game state 15
			// after it is dismissed.
			if (this.slotCursor >= 0 && plot.units[this.slotCursor] != null) {
				// A unit at level 5 or above opens dialog 10 and is not charged.
				if (plot.units[this.slotCursor].level >= 5) {
					this.messageBar.show(10, "\u5df2\u7ecf\u6ee1\u7ea7\uff0c\u4e0d\u7528\u518d\u5347\u7ea7\uff01");
					return;
				}

				// The upgrade price was stored in upgradePrice when the purchase was confirmed,
				// and it is only charged here. If the selected unit is already at maximum level,
				// no coins are taken.
				GameController.balance.deductCoins(this.upgradePrice);
				// The screen switches back to the shop before the rebuild. The rebuild uses the
				// slot copied into a local.
				this.switchScreen(307);
				int slot = this.slotCursor;
				// The launcher for this slot is rebuilt from scratch. It is deactivated, emptied, and
				// given one new entry at the unit's stored x and its stored y minus 37. For a unit
				// placed at slot 2, that is x 100 and y 296 - 37 = 259.
				plot.unitLaunchers[slot].active = false;
				plot.unitLaunchers[slot].list.removeAllElements();
				plot.unitLaunchers[slot].add(plot.units[slot].weaponId, plot.units[slot].x,
						plot.units[slot].y - 37);
				// The unit's level is raised only after its launcher entry has been rebuilt.
				plot.units[slot].level = plot.units[slot].level + 1;
				Menu launcher = plot.unitLaunchers[slot];
				MailInfo unit = plot.units[slot];
				Button button = (Button) launcher.list.elementAt(0);
				// The level has already been raised, so it is between 1 and 5 here. Units with
				// kindIndex 0 get range = 50 + 10 * level, for example 80 at level 3. The others get a
				// cooldown of 22 up to level 2, 20 at levels 3 and 4, and 18 at level 5.
				if (unit.kindIndex == 0) {
					switch (unit.level) {
					case 0:
						button.range = 50;
						break;

					case 1:
						button.range = 60;
						break;

					case 2:
						button.range = 70;
						break;

					case 3:
						button.range = 80;
						break;

					case 4:
						button.range = 90;
						break;

					case 5:
						button.range = 100;
						break;

					default:
						break;
					}
				} else {
					switch (unit.level) {
					case 0:
					case 1:
					case 2:
						button.cooldown = 22;
						break;

					case 3:
					case 4:
						button.cooldown = 20;
						break;

					case 5:
						button.cooldown = 18;
						break;

					default:
						break;
					}
				}

				// The first list entry with the same weaponId value is replaced by the rebuilt
				// button, and then the method returns.
				for (int index = 0; index < launcher.list.size(); ++index) {
					Button other = (Button) launcher.list.elementAt(index);
					if (button.weaponId == other.weaponId) {
						launcher.list.removeElementAt(index);
						launcher.list.insertElementAt(button, index);
						return;
					}
				}
				return;
			}

			this.messageBar.show(2, "\u8bf7\u6309\u5de6\u53f3\u952e\u9009\u62e9\u5347\u7ea7\u7684\u6c11\u5175\uff01");
			return;
		}

		default:
			break;
		}

	}
}

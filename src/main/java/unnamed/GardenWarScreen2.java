/*
 * Runs one of four screen modes (10 to 13) through a static state number: 14 intro dialog, 15
 * play, 16 interlude between stages, 17 game over, 18 ending and 20 loading. enterState builds the
 * mode's sub-stage, either a FarmScreen grid for mode 10 or a TollStage for the others. render
 * then draws by mode and state and moves between states through setState, while onKeyPressed
 * advances dialog text or forwards keys to the active stage. Dialog pages are "code|text" strings
 * that drawDialog parses, drawOptionBox types out frame by frame with bracketed spans in red, and
 * advanceText pages through two lines at a time. Per-state images are loaded lazily and dropped
 * when setState leaves that state; stepDone and levelDone report finished steps outside the
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GardenWarScreen2
		extends BaseScreen {
	/**
	 * Static, so every instance shares one state; render, key handling and image loading all
	 * branch on it.
	 */
	public static int state;
	/**
	 * Raised when a dialog, loading step or end screen finishes; setState clears it, and several
	 * key handlers consume it by clearing it themselves.
	 */
	public static boolean stepDone;
	/**
	 * Set together with stepDone when a stage's title fade or hint dialog ends with no further
	 * dialog pending.
	 */
	public static boolean levelDone;
	public static boolean pendingExit;
	/**
	 * Selects the branch taken in every method; the shown values are 10 to 13, and enterState
	 * reads it, so it must be set before that call.
	 */
	public int mode;
	/**
	 * Created by enterState for modes 11 to 13 only; the mode 10 paths never read it.
	 */
	public TollStage tollStage;
	/**
	 * Gates the autoStart hint dialog in drawLevel and in the state-16 key handling.
	 */
	public boolean hasHelper;
	/**
	 * Gates the canRetry dialog in drawLevel and in the state-16 key handling.
	 */
	public boolean hasThief;
	/**
	 * Frame counter shared by the stage-title fade in drawLevel and the style-0 caption fade in
	 * drawDialog; each resets it to 0 once it reaches GameConfig.fadeFrames.
	 */
	private int fadeTimer;
	/**
	 * Scrolling text shown in state 14 for modes 11 and 12; once its finished flag is set, mode 11
	 * switches to the paged intro dialog.
	 */
	private TextPanel dialog;
	private Image backgroundImage;
	private Image arrowImage;
	private Image overlayImage;
	/**
	 * Created on the first loadStateImages(20) call and released and nulled when loading ends, so
	 * the next load builds a fresh animation.
	 */
	private SpriteAnimation loadingAnim;
	/**
	 * Outside mode 10, a non-null image is tiled over the interlude instead of the stage
	 * background; state 17 sets it to the player's tile.
	 */
	private Image pieceImage;
	/**
	 * True once both visible lines are fully typed; the next confirm press then moves on instead
	 * of finishing the typing.
	 */
	private boolean showArrow;
	/**
	 * Cycles from 0 to 11 while the arrow shows; frames 0–1 of each group of four draw the arrow
	 * at y 310, frames 2–3 at y 315.
	 */
	private int arrowFrame;
	/**
	 * Typewriter phase: 0 types the first line, 1 types the second line, 2 shows both lines in
	 * full.
	 */
	private int textPhase;
	/**
	 * Reward answer pages chosen once per prompt in drawLevel; optionGood records whether the good
	 * set was picked, and that later doubles or halves the limit.
	 */
	private String[] options;
	private boolean optionGood;
	/**
	 * Current page wrapped to width 190; lineIndex is the first of the two lines shown and
	 * charIndex is the typing cursor within the line being typed.
	 */
	private String[] lines;
	private int lineIndex;
	private int charIndex;
	/**
	 * Keeps the reward answer set from being re-rolled every frame; it is cleared only when that
	 * dialog is dismissed.
	 */
	private boolean optionsShown;
	private int textIndex;
	/**
	 * pageCount is refreshed from the page array on every drawDialog call, so advanceText compares
	 * pageIndex against the array drawn most recently.
	 */
	private int pageIndex;
	private int pageCount;
	/**
	 * Number before the '|' of the current page: 0 marks a full-screen fading caption, and any
	 * other value selects the speaker label roleNames[styleCode - 1].
	 */
	private int styleCode;
	public boolean flagWon;
	public boolean flagLost;
	public boolean saveOk;
	public boolean introDone;
	public boolean introPending;
	public FarmScreen garden;
	/**
	 * drawEndScreen sets it to 51, and the state-17 confirm handlers act only on 51 and then reset
	 * it to 0. A press before the end screen has drawn once is therefore ignored.
	 */
	private int menuKey;
	/**
	 * Speaker labels indexed by styleCode - 1, so a style code must lie between 1 and 6.
	 */
	private String[] roleNames = new String[]{
			"\u90d1\u8001\u7239",
			"\u90d1    \u6c0f",
			"\u90d1\u632f\u534e",
			"\u5458    \u5916",
			"\u5458    \u5916",
			"\u90d1\u632f\u534e"
	};
	/**
	 * Set in mode 11 when the bonus dialog of toll 10 reaches page index 2; after that,
	 * loadStateImages(16) loads the tiled piece image for interludes.
	 */
	public boolean hasSeenHint;
	/**
	 * Makes tollStage.release run once per game over even though the state-17 branch runs on every
	 * frame.
	 */
	private boolean endReleased;
	/**
	 * Read only to log how long loading has taken.
	 */
	public long startTime;
	/**
	 * Colour flag read by drawSegment; drawColoredText leaves it at the last segment's value, and
	 * drawLineHighlight reuses that value for a following line that has no brackets.
	 */
	private boolean highlight = false;
	/**
	 * Eight particle slots for the end screen: an empty slot gets a new Leaf, and a Leaf whose
	 * paint returns true is removed.
	 */
	private Leaf[] particles = new Leaf[8];
	/**
	 * confirmPressed, wasLoading and loadTicks together gate the end of loading in state 20;
	 * loadMode picks the follow-up: 0 plain, 1 restore the save record, 2 raise stepDone.
	 */
	public boolean confirmPressed;
	private boolean wasLoading;
	private int loadTicks;
	public int loadMode;
	/**
	 * Appended to the save record name read when loadMode is 1.
	 */
	public int saveIndex;

	public GardenWarScreen2(GameController context) {
		super(context);
	}

	/**
	 * Registers this screen first, then builds the mode's content. Mode 10 hands drawing and input
	 * to a new FarmScreen; modes 11, 12 and 13 create a TollStage with modes 20, 21 and 22 and
	 * apply that code to the balance settings.
	 */
	public final void enterState() {
		super.screenManager.setScreen(this, true);
		if (mode == 10) {
			garden = new FarmScreen(super.context);
			garden.frameCount = 0;
			garden.scene.setStage(41);
			// The buffer is disabled before the scene loads, and the garden and offscreen graphics
			// are read only after load().
			GameScreen2.disableBuffer(false);
			garden.scene.load();
			garden.garden = garden.scene.getGarden();
			garden.offscreen = garden.scene.getBufferGraphics();
			// Tile (row, col) sits at originX + col * stepX, originY + row * stepY. For example,
			// row 2, col 3 is at gridX + 3 * gridStepX across.
			FarmScreen.tiles = new Cell[12][10];
			int originX = garden.gridX;
			int originY = garden.gridY;
			int stepX = garden.gridStepX;
			int stepY = garden.gridStepY;
			for (int row = 0; row < 12; ++row) {
				for (int col = 0; col < 10; ++col) {
					FarmScreen.tiles[row][col] = new Cell();
					FarmScreen.tiles[row][col].x = originX + col * stepX;
					FarmScreen.tiles[row][col].y = originY + row * stepY;
				}
			}
			// Weather starts as a random value; images loaded below are nulled again in exit for
			// mode 10.
			garden.weather = GameUtils.randomAtLeast(0, 50);
			garden.fertilizerImage = GameUtils.loadImage("/garden/fertilizer.png");
			garden.sproutImage = GameUtils.loadImage("/garden/cut.png");
			garden.insectImage = GameUtils.loadImage("/garden/worm.png");
			garden.harvestImage = GameUtils.loadImage("/garden/collect.png");
			garden.waterImage = GameUtils.loadImage("/garden/water.png");
			garden.shovelImage = GameUtils.loadImage("/garden/remove.png");
			garden.arrowImage = GameUtils.loadImage("/garden/arrow.png");
			// The garden becomes the active screen only after its grid and images are in place.
			garden.screenManager.setScreen(garden, true);
			return;
		}
		if (mode == 11) {
			this.dialog = new TextPanel("    \u660e\u671d\u521d\u5e74\uff0c\u5728\u6dee\u9633\u53bf\u751f\u6d3b\u7740\u4e00\u5bb6\u730e\u6237\u592b\u5987\uff0c\u7537\u5b50\u7ec8\u65e5\u6253\u730e\u4e3a\u751f\uff0c\u4eba\u79f0\u90d1\u8001\u7239\uff0c\u4e0e\u90d1\u6c0f\u4e8c\u4eba\u76f8\u4f9d\u4e3a\u547d\uff0c40\u5c81\u4e0a\u624d\u751f\u4e00\u5b50\u53d6\u540d\u4e3a\u90d1\u632f\u534e\uff0c\u751f\u957f\u5728\u871c\u7f50\u4e2d\u7684\u90d1\u632f\u534e\u867d\u7136\u5fc3\u5730\u826f\u5584\uff0c\u4f46\u7531\u4e8e\u5e38\u5e74\u6e38\u624b\u597d\u95f2\uff0c\u76f4\u523020\u5c81\u4ecd\u8d4b\u95f2\u5728\u5bb6\uff0c\u90d1\u5bb6\u4e8c\u8001\u751a\u662f\u7740\u6025\u3002\u4e0d\u4e45\u540e\uff0c\u90d1\u8001\u7239\u7ec8\u56e0\u5e74\u4e8b\u5df2\u9ad8\uff0c\u5367\u5e8a\u4e0d\u8d77\uff0c\u5f25\u7559\u4e4b\u9645\u5c06\u592b\u4eba\u4e0e\u513f\u5b50\u53eb\u5230\u4e86\u5e8a\u524d\u2026\u2026", 190, 160);
			this.tollStage = new TollStage(super.context);
			this.tollStage.mode = 20;
			// The balance code always matches the new stage's mode, here 20.
			GameController.balance.applyCode(this.tollStage.mode);
			return;
		}
		if (mode == 12) {
			this.dialog = new TextPanel("\u6b22\u8fce\u6765\u5230\u7ade\u6280\u6a21\u5f0f\u7684\u5927\u8d5b\u573a\uff01\u8fd9\u91cc\u662f\u5f3a\u8005\u7684\u4e16\u754c\uff0c\u8fd9\u91cc\u662f\u9ad8\u624b\u7684\u6d77\u6d0b\uff01\u53ea\u8981\u4f60\u6709\u4fe1\u5fc3\uff0c\u53ea\u8981\u4f60\u6709\u5b9e\u529b\uff0c\u4f60\u7684\u540d\u5b57\uff0c\u5c06\u4f1a\u8ba9\u6240\u6709\u4eba\u90fd\u77e5\u9053\uff0c\u5728\u8fd9\u91cc\uff0c\u4f60\u4f1a\u4e0e\u6765\u81ea\u5168\u56fd\u5404\u5730\u7684\u73a9\u5bb6\u540c\u53f0\u7ade\u6280\uff0c\u8fd9\u662f\u4e00\u573a\u516c\u5e73\u3001\u516c\u6b63\u3001\u516c\u5f00\u7684\u6bd4\u8d5b\uff01\u8fd8\u7b49\u4ec0\u4e48\uff1f\u8981\u4ece\u4f17\u591a\u9009\u624b\u4e2d\u8131\u9896\u800c\u51fa\uff0c\u8d76\u7d27\u62ff\u8d77\u6b66\u5668\uff0c\u521b\u4e0b\u8bb0\u5f55\uff0c\u4e0a\u4f20\u81ea\u5df1\u7684\u79ef\u5206\uff0c\u4e0e\u5176\u4ed6\u73a9\u5bb6\u6bd4\u4e00\u6bd4\uff0c\u5230\u5e95\u8c01\u624d\u662f\u771f\u6b63\u7684\u51a0\u519b\uff01", 190, 160);
			this.tollStage = new TollStage(super.context);
			this.tollStage.mode = 21;
			GameController.balance.applyCode(this.tollStage.mode);
			super.context.items.selectById(1);
			return;
		}
		if (mode == 13) {
			this.tollStage = new TollStage(super.context);
			this.tollStage.mode = 22;
			GameController.balance.applyCode(this.tollStage.mode);
			super.context.items.selectById(1);
		}
	}

	/**
	 * Draws one frame for the current mode and state. Some state changes happen here: loading ends
	 * into state 15, and a stage that raises vibrate or noToll while painting moves to interlude
	 * state 16.
	 */
	public final void render(Graphics graphics) {
		if (mode == 10) {
			switch (state) {
				case 15: {
					garden.paint(graphics);
					break;
				}
				case 16: {
					// In mode 10 this clears pieceImage, so drawLevel falls back to drawing the
					// garden scene.
					loadStateImages(16);
					drawLevel(graphics);
				}
			}
			return;
		}
		if (mode == 11) {
			switch (state) {
				case 14: {
					// After the scrolling text is finished, mode 11 shows the paged intro dialog
					// over the background in its place.
					if (dialog.finished) {
						graphics.setColor(0);
						graphics.fillRect(0, 0, 240, 320);
						graphics.drawImage(this.backgroundImage, 0, 0, 0);
						this.drawDialog(graphics, GameConfig.introLines);
						super.menuBar.drawItems(graphics, -1, -1, 20);
						break;
					}
					loadStateImages(14);
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.drawImage(this.backgroundImage, 0, 0, 0);
					this.dialog.draw(graphics, 30, 80, 16777215, 0);
					super.menuBar.drawItems(graphics, -1, -1, 20);
					break;
				}
				case 20: {
					// Loading ends only after confirmPressed is set, drawLoading has seen it
					// (wasLoading), and more than 20 frames have been drawn. For example, with a
					// press at tick 5, the state changes on the first frame where loadTicks is 21.
					if (loadMode == 0) {
						if (confirmPressed && wasLoading && loadTicks > 20) {
							wasLoading = false;
							confirmPressed = false;
							loadTicks = 0;
							tollStage.loader = null;
							// The animation is released and nulled so the next load creates it
							// again.
							loadingAnim.release();
							loadingAnim = null;
							setState(15);
							break;
						}
					} else if (loadMode == 1) {
						if (confirmPressed && wasLoading && loadTicks > 20) {
							wasLoading = false;
							confirmPressed = false;
							loadTicks = 0;
							tollStage.loader = null;
							loadingAnim.release();
							loadingAnim = null;
							// Restore the plot progress kept in the save record
							try {
								// The record is read strictly in write order: in mode 11 the fence's
								// level (byte), hp (short), maxHp (short), thornLevel (byte),
								// thornDamage (short), type (byte) and bricklayer; then a short
								// hero width, a byte mail state and, when that is nonzero, one
								// kind byte per mail slot, followed by six shorts and a boolean
								// for each nonzero kind. Reordering any read shifts every later
								// field.
								byte[] record = SaveStore.loadRecord(new StringBuffer().append("gardenWar_plotSave_end_").append(saveIndex).toString(), 1);
								ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
								DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
								// A toll of -1 restores into fixed dialog flags and uses the
								// restored notes and icons pages.
								if (tollStage.currentToll == -1) {
									tollStage.vibrate = false;
									tollStage.noToll = false;
									tollStage.autoStart = false;
									tollStage.canRetry = true;
									tollStage.bonusEnabled = true;
									tollStage.menuNotes = GameConfig.restoredNotes;
									tollStage.menuIcons = GameConfig.restoredIcons;
								}
								if (mode == 11) {
									if (tollStage.currentToll == -1) {
										for (int n = 0; n < super.context.items.activeItems.size(); ++n) {
											PetData pet = (PetData) super.context.items.activeItems.elementAt(n);
											if (pet.id == 1) {
												super.context.items.activeItems.removeElementAt(n);
											}
										}
									}
									GameController.fence.level = dataInputStream.readByte();
									GameController.fence.hp = dataInputStream.readShort();
									GameController.fence.maxHp = dataInputStream.readShort();
									GameController.fence.thornLevel = dataInputStream.readByte();
									GameController.fence.thornDamage = dataInputStream.readShort();
									GameController.fence.type = dataInputStream.readByte();
									GameController.fence.bricklayer = dataInputStream.readBoolean();
								}
								tollStage.player.getHero().stats.width = dataInputStream.readShort();
								GardenPlot squad = tollStage.player.getSquad();
								squad.unitCount = dataInputStream.readByte();
								if (squad.unitCount != 0) {
									// All slot kinds are read before any slot details; a slot
									// whose kind is 0 reads nothing more and is left as it was.
									int[] kinds = new int[6];
									for (int i = 0; i < squad.units.length; ++i) {
										kinds[i] = dataInputStream.readByte();
									}
									for (int i = 0; i < kinds.length; ++i) {
										if (kinds[i] == 0) continue;
										squad.units[i] = new MailInfo();
										squad.units[i].kind = kinds[i];
										squad.units[i].level = dataInputStream.readShort();
										squad.units[i].x = dataInputStream.readShort();
										squad.units[i].y = dataInputStream.readShort();
										squad.units[i].kindIndex = dataInputStream.readShort();
										squad.units[i].slot = dataInputStream.readShort();
										squad.units[i].weaponId = dataInputStream.readShort();
										squad.units[i].alive = dataInputStream.readBoolean();
										// A weapon id of 0 selects the first sprite set; any other
										// id selects the second.
										if (squad.units[i].weaponId == 0) {
											squad.units[i].body = new SpriteAnimation("/actor", "yongbing");
										} else {
											squad.units[i].body = new SpriteAnimation("/actor", "langyantoushou");
										}
										// Each rebuilt unit is added to the squad and then
										// refreshed, in that order.
										squad.addUnit(squad.units[i]);
										squad.refreshUnit(squad.units[i]);
									}
								}
								dataInputStream.close();
							} catch (Exception exception) {
								exception.printStackTrace();
							}
							setState(15);
							break;
						}
					} else if (loadMode == 2 && confirmPressed && wasLoading && loadTicks > 20) {
						wasLoading = false;
						confirmPressed = false;
						loadTicks = 0;
						tollStage.loader = null;
						loadingAnim.release();
						loadingAnim = null;
						stepDone = true;
						setState(15);
						break;
					}
					this.drawLoading(graphics);
					break;
				}
				case 15: {
					tollStage.paint(graphics);
					// Once painting the stage raises vibrate or noToll, the frame is blacked out
					// and the interlude takes over.
					if (tollStage.vibrate || tollStage.noToll) {
						graphics.setColor(0);
						graphics.fillRect(0, 0, 240, 320);
						setState(16);
					}
					break;
				}
				case 16: {
					loadStateImages(16);
					drawLevel(graphics);
					break;
				}
				case 17: {
					System.out.println("destroy1");
					// endReleased makes release run once per game-over screen; in mode 11 the
					// confirm handler clears it.
					if (!endReleased) {
						endReleased = true;
						tollStage.release();
					}
					loadStateImages(17);
					drawEndScreen(graphics);
					break;
				}
				case 18: {
					loadStateImages(18);
					drawEndScreen(graphics);
					break;
				}
			}
			return;
		}
		// Mode 13 has no scrolling text panel; state 14 goes straight to the paged help dialog.
		if (mode == 13) {
			switch (state) {
				case 14: {
					loadStateImages(14);
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.drawImage(this.backgroundImage, 0, 0, 0);
					this.drawDialog(graphics, GameConfig.helpLines);
					super.menuBar.drawItems(graphics, -1, -1, 20);
					break;
				}
				case 15: {
					tollStage.paint(graphics);
					break;
				}
				case 17: {
					System.out.println("destroy0");
					if (!endReleased) {
						endReleased = true;
						tollStage.release();
					}
					loadStateImages(17);
					drawEndScreen(graphics);
					break;
				}
				case 20: {
					if (confirmPressed && wasLoading && loadTicks > 20) {
						wasLoading = false;
						confirmPressed = false;
						loadTicks = 0;
						tollStage.loader = null;
						loadingAnim.release();
						loadingAnim = null;
						setState(15);
						break;
					}
					this.drawLoading(graphics);
					break;
				}
			}
			return;
		}
		if (mode == 12) {
			switch (state) {
				case 14: {
					// When the scrolling text is finished, mode 12 only raises stepDone and draws
					// nothing more this frame.
					if (dialog.finished) {
						stepDone = true;
						break;
					}
					loadStateImages(14);
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.drawImage(this.backgroundImage, 0, 0, 0);
					this.dialog.draw(graphics, 30, 80, 16777215, 0);
					super.menuBar.drawItems(graphics, -1, -1, 20);
					break;
				}
				case 15: {
					tollStage.paint(graphics);
					break;
				}
				case 17: {
					// Blacked out before release so nothing of the released stage is drawn this
					// frame.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					if (!this.endReleased) {
						this.endReleased = true;
						System.out.println("destroy2");
						this.tollStage.release();
					}
					this.loadStateImages(17);
					this.drawEndScreen(graphics);
					break;
				}
				case 20: {
					if (this.confirmPressed && this.wasLoading && this.loadTicks > 20) {
						this.wasLoading = false;
						this.confirmPressed = false;
						this.loadTicks = 0;
						this.tollStage.loader = null;
						this.loadingAnim.release();
						this.loadingAnim = null;
						this.setState(15);
						break;
					}
					this.drawLoading(graphics);
					break;
				}
			}
		}
	}

	/**
	 * Draws the loading screen and counts its frames. A confirm press seen here sets wasLoading,
	 * which render requires before loading may end. After 10 frames a second status line is added
	 * above the first.
	 */
	private void drawLoading(Graphics graphics) {
		this.loadStateImages(20);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		if (this.confirmPressed) {
			this.wasLoading = true;
		}
		if (this.loadTicks < 10) {
			graphics.drawString("\u6b63\u5728\u52a0\u8f7d\u5173\u5361\u8d44\u6e90...", 10, 270, 20);
		} else {
			graphics.drawString("\u6b63\u5728\u52a0\u8f7d\u5173\u5361\u8d44\u6e90...", 10, 250, 20);
			graphics.drawString("\u6b63\u5728\u52a0\u8f7d\u5730\u56fe\u8d44\u6e90...", 10, 270, 20);
		}
		this.loadingAnim.draw(graphics, 0, 120, 160);
		++this.loadTicks;
		System.out.println(new StringBuffer().append("loadTime = ").append(this.loadTicks).toString());
		System.out.println(new StringBuffer().append("Loading..!").append(System.currentTimeMillis() - this.startTime).toString());
	}

	/**
	 * Frees the mode's resources. Mode 10 drops every garden image and unloads the scene and
	 * sprite cache; the other modes release the stage.
	 */
	public final void exit() {
		if (mode == 10) {
			garden.sceneImage = null;
			garden.fertilizerImage = null;
			garden.sproutImage = null;
			garden.insectImage = null;
			garden.harvestImage = null;
			garden.waterImage = null;
			garden.shovelImage = null;
			garden.arrowImage = null;
			garden.scene.unload();
			SpriteAnimation.clearCache();
			return;
		}
		if (mode == 11) {
			System.out.println("destroy3");
			tollStage.release();
			return;
		}
		if (mode == 12) {
			System.out.println("destroy4");
			tollStage.release();
			return;
		}
		if (mode == 13) {
			System.out.println("destroy5");
			tollStage.release();
		}
	}

	/**
	 * Changes state: it releases the leaving state's images, re-registers the screen, switches
	 * music when sound is on, then stores the state and clears stepDone.
	 */
	public final void setState(int newState) {
		this.releaseStateImages(state);
		super.screenManager.setScreen(this, true);
		if (GameController.soundOn) {
			// Music changes only while soundOn is set. Mode 10 has garden and plot tracks
			// for states 15 and 16. Other modes play the fight track for 15, plot for mode 11's
			// state 14, and the game-over track for 17.
			if (mode != 12 && mode != 11 && (mode != 13)) {
				if (newState == 15) {
					GameController.musicManager.playTrack("/music/garden.mid");
				} else if (newState == 16) {
					GameController.musicManager.playTrack("/music/plot.mid");
				}
			} else if (newState == 15) {
				GameController.musicManager.playTrack("/music/fight.mid");
			} else if (mode == 11 && newState == 14) {
				GameController.musicManager.playTrack("/music/plot.mid");
			} else if (newState == 17) {
				GameController.musicManager.playTrack("/music/gameover.mid");
			}
		}
		// The state field is static, so this change is seen by every instance.
		state = newState;
		GardenWarScreen2.stepDone = false;
	}

	/**
	 * Draws the end overlay centred on a 240×320 screen: shift binds looser than minus, so a
	 * 200-wide image lands at x (240-200)>>1 = 20. It then animates the leaf particles and arms
	 * confirm through menuKey.
	 */
	private void drawEndScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(this.overlayImage, 240 - this.overlayImage.getWidth() >> 1, 320 - this.overlayImage.getHeight() >> 1, 20);
		this.menuKey = 51;
		for (int i = 0; i < particles.length; i++) {
			if (particles[i] == null) {
				particles[i] = new Leaf();
			} else if (particles[i].paint(graphics)) {
				particles[i] = null;
			}
		}
		super.menuBar.drawItems(graphics, 3, -1, -1);
	}

	/**
	 * Draws the interlude between stages and resolves its pending flags in a fixed priority: title
	 * fade (vibrate), then noToll, helper hints, thief retry, bonus notes, and last the reward
	 * prompt (sound). The key handlers check the same order, so both must stay in step.
	 */
	private void drawLevel(Graphics graphics) {
		if (mode == 10) {
			if (pieceImage != null) {
				graphics.drawImage(this.pieceImage, 0, 0, 0);
			} else {
				garden.scene.drawGarden(graphics);
			}
			if (garden.showIntro || garden.showHelp) {
				this.drawDialog(graphics, garden.messages);
				super.menuBar.drawItems(graphics, -1, -1, 20);
			}
			return;
		}
		// Tiles the piece image in 5 columns and 6 rows from (10, 9); with a 44×50 image, column j
		// sits at x 10 + 44j and row i at y 9 + 50i.
		if (pieceImage != null) {
			graphics.setColor(13148467);
			graphics.fillRoundRect(4, 4, 232, 315, 15, 15);
			graphics.setColor(0);
			for (int i = 0; i < 6; ++i) {
				for (int j = 0; j < 5; ++j) {
					graphics.drawImage(this.pieceImage, 10 + this.pieceImage.getWidth() * j, 9 + this.pieceImage.getHeight() * i, 0);
				}
			}
		} else {
			tollStage.player.drawBackground(graphics);
			tollStage.player.drawFence(graphics);
			tollStage.player.drawHud(graphics);
		}
		if (tollStage.vibrate) {
			// Toll names are indexed by startToll - 1, so startToll counts from 1.
			String tollName = GameConfig.tollNames[tollStage.startToll - 1];
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			++this.fadeTimer;
			// When the fade completes, the level is marked done only if no dialog flag is still
			// pending; otherwise the next frame shows that dialog.
			if (this.fadeTimer >= GameConfig.fadeFrames) {
				this.fadeTimer = 0;
				tollStage.vibrate = false;
				if (!tollStage.noToll && (!tollStage.autoStart) && (!tollStage.canRetry)) {
					GardenWarScreen2.stepDone = true;
					GardenWarScreen2.levelDone = true;
				}
				return;
			}
			// The grey level falls from 255 toward 0 as the timer rises: with fadeFrames 20 and
			// timer 5, it is (20 - 5) * 255 / 20 = 191.
			graphics.setColor((GameConfig.fadeFrames - this.fadeTimer) * 255 / GameConfig.fadeFrames, (GameConfig.fadeFrames - this.fadeTimer) * 255 / GameConfig.fadeFrames, (GameConfig.fadeFrames - this.fadeTimer) * 255 / GameConfig.fadeFrames);
			GameUtils.drawCenteredText(graphics, tollName, 190);
			return;
		}
		if (tollStage.noToll) {
			this.drawDialog(graphics, tollStage.menuItems);
			super.menuBar.drawItems(graphics, -1, -1, 20);
			return;
		}
		if (hasHelper && tollStage.autoStart) {
			this.drawDialog(graphics, tollStage.menuHints);
			// Without a retry pending, completion is flagged at once, while the hints keep being
			// drawn.
			if (!tollStage.canRetry) {
				GardenWarScreen2.stepDone = true;
				GardenWarScreen2.levelDone = true;
			}
			super.menuBar.drawItems(graphics, -1, -1, 20);
			return;
		}
		if (hasThief && tollStage.canRetry) {
			this.drawDialog(graphics, tollStage.menuIcons);
			super.menuBar.drawItems(graphics, -1, -1, 20);
			return;
		}
		if (tollStage.bonusEnabled) {
			this.drawDialog(graphics, tollStage.menuNotes);
			super.menuBar.drawItems(graphics, -1, -1, 20);
			return;
		}
		if (tollStage.sound) {
			// Keeps showing the message bar prompt each frame until the bar reports ready; only
			// then are the answer pages picked.
			if (super.messageBar.ready) {
				if (!optionsShown) {
					optionsShown = true;
					int variant = GameUtils.randomAtLeast(0, 2);
					int kills = tollStage.player.getFence().hp;
					int total = tollStage.player.getFence().maxHp;
					optionGood = false;
					int roll = GameUtils.randomAtLeast(0, 9);
					// The more enemies are left, the less likely a good answer
					if (total - kills > 50) {
						if ((roll == 0) || (roll == 1) || (roll == 2) || (roll == 3)) {
							optionGood = true;
						}
					} else if (total - kills > 0) {
						if ((roll != 0) && (roll != 1) && (roll != 2)) {
							optionGood = true;
						}
					} else if (total - kills == 0) {
						optionGood = true;
					}
					// The variant picks one of three pairs of answer sets, and optionGood picks
					// the good or bad set within the pair.
					switch (variant) {
						case 0: {
							if (optionGood) {
								options = GameConfig.optsAYes;
								break;
							}
							options = GameConfig.optsANo;
							break;
						}
						case 1: {
							if (optionGood) {
								options = GameConfig.optsBYes;
								break;
							}
							options = GameConfig.optsBNo;
							break;
						}
						case 2: {
							if (optionGood) {
								options = GameConfig.optsCYes;
								break;
							}
							options = GameConfig.optsCNo;
							break;
						}
					}
				}
				this.drawDialog(graphics, options);
				return;
			}
			super.messageBar.show(1, "\u603b\u7b97\u662f\u5b8c\u6210\u4efb\u52a1\u4e86\uff0c\u5411\u8001\u677f\u8ba8\u70b9\u8d4f\u94b1\uff1f");
		}
	}

	/**
	 * Parses and draws the current page. A page "3|text" gives styleCode 3 and a speaker label
	 * from roleNames[2]. The text is re-wrapped to width 190 on every call. Style-0 pages fade by
	 * themselves and advance without input; other styles go to the typed option box.
	 */
	private void drawDialog(Graphics graphics, String[] pages) {
		pageCount = pages.length;
		String page = pages[pageIndex];
		int separator = page.indexOf("|");
		styleCode = Integer.parseInt(page.substring(0, separator));
		int textStart = separator + 1;
		if (arrowImage == null) {
			arrowImage = GameUtils.loadImage("/arrow.png");
		}
		this.lines = GameUtils.wrapText(page.substring(textStart), 190);
		// A style-0 caption fades from white to black over fadeFrames frames, then advances the
		// page on its own.
		if (styleCode == 0) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			++this.fadeTimer;
			if (this.fadeTimer < GameConfig.fadeFrames) {
				graphics.setColor((GameConfig.fadeFrames - this.fadeTimer) * 255 / GameConfig.fadeFrames, (GameConfig.fadeFrames - this.fadeTimer) * 255 / GameConfig.fadeFrames, (GameConfig.fadeFrames - this.fadeTimer) * 255 / GameConfig.fadeFrames);
				GameUtils.drawCenteredText(graphics, page.substring(textStart), 190);
				return;
			}
			++this.pageIndex;
			this.fadeTimer = 0;
			// After the last page, state 14 just raises stepDone. Other states clear the first
			// pending flag in drawLevel's priority order and act on it, just as the matching key
			// handlers do.
			if (this.pageIndex >= this.pageCount) {
				this.pageIndex = 0;
				this.textIndex = 0;
				if (state == 14) {
					GardenWarScreen2.stepDone = true;
					return;
				}
				if (this.tollStage.noToll) {
					GardenWarScreen2.stepDone = false;
					this.tollStage.noToll = false;
					super.screenManager.setScreen(this, false);
					// Toll 1 returns to play marked as lost instead of switching scene.
					if (this.tollStage.currentToll == 1) {
						this.flagWon = false;
						this.flagLost = true;
						this.setState(15);
						return;
					}
					super.context.getGameCanvas().scene.switchScreen(307);
					return;
				}
				if (this.hasHelper && this.tollStage.autoStart) {
					GardenWarScreen2.stepDone = false;
					this.tollStage.autoStart = false;
					this.setState(15);
					return;
				}
				if (this.hasThief && this.tollStage.canRetry) {
					GardenWarScreen2.stepDone = false;
					this.tollStage.canRetry = false;
					super.context.items.selectById(1);
					super.screenManager.setScreen(this, false);
					super.context.getGameCanvas().scene.switchScreen(308);
					return;
				}
				if (this.tollStage.bonusEnabled) {
					GardenWarScreen2.stepDone = false;
					this.tollStage.bonusEnabled = false;
					super.screenManager.setScreen(this, false);
					super.context.getGameCanvas().scene.switchScreen(306);
					return;
				}
				if (this.tollStage.sound && (!super.messageBar.visible)) {
					GardenWarScreen2.stepDone = false;
					this.tollStage.sound = false;
					super.messageBar.ready = false;
					this.optionsShown = false;
					super.screenManager.setScreen(this, false);
					if (this.optionGood) {
						// Worked example: a limit of 30 becomes 60 with a good answer and 15 with
						// a bad one.
						this.tollStage.limit <<= 1;
					} else {
						this.tollStage.limit /= 2;
					}
					super.context.getGameCanvas().scene.switchScreen(306);
					return;
				}
			}
		} else {
			if (styleCode == 5) {
				++this.fadeTimer;
				graphics.setColor(65280);
			}
			graphics.setColor(0);
			this.drawOptionBox(graphics);
		}
	}

	/**
	 * Routes a key by mode and state. Key -7 skips: it finishes the scrolling text or ends whole
	 * dialogs at once. Keys 53 (MIDP KEY_NUM5), -6 and -5 confirm and advance text page by page.
	 * The other digit keys and -1 to -4 reach the stage only in play state 15.
	 */
	public final void onKeyPressed(int key) {
		System.out.println(new StringBuffer().append("type = ").append(mode).toString());
		System.out.println(new StringBuffer().append("state = ").append(state).toString());
		switch (key) {
			case -7: {
				if (state == 15) {
					if (mode != 10) {
						tollStage.onKeyPressed(key);
						break;
					}
					this.garden.onKeyPressed(key);
					break;
				}
				if (state == 14) {
					// A first skip press finishes the scrolling panel; once it is finished, or
					// always in mode 13, a press ends the intro state.
					if (mode != 13 && (!this.dialog.finished)) {
						this.dialog.finished = true;
						break;
					}
					stepDone = true;
					textPhase = 0;
					lineIndex = 0;
					pageIndex = 0;
					textIndex = 0;
					charIndex = 0;
					break;
				}
				if (state != 16) break;
				if (this.mode == 10) {
					// Skipping the mode 10 intro also clears help and enters play in story mode.
					if (this.garden.showIntro) {
						textPhase = 0;
						lineIndex = 0;
						pageIndex = 0;
						textIndex = 0;
						charIndex = 0;
						garden.showIntro = false;
						garden.showHelp = false;
						this.garden.storyMode = true;
						this.setState(15);
					}
					if (!this.garden.showHelp) break;
					textPhase = 0;
					lineIndex = 0;
					pageIndex = 0;
					textIndex = 0;
					charIndex = 0;
					garden.showHelp = false;
					this.setState(15);
					break;
				}
				// Skip presses do nothing while the stage title is still fading.
				if ((this.tollStage.vibrate)) break;
				// Skip resolves the same flag order as drawLevel, but jumps past every remaining
				// page.
				if (tollStage.noToll) {
					textPhase = 0;
					lineIndex = 0;
					pageIndex = 0;
					textIndex = 0;
					charIndex = 0;
					tollStage.noToll = false;
					super.screenManager.setScreen(this, false);
					if (tollStage.currentToll == 1) {
						flagWon = false;
						flagLost = true;
						setState(15);
						break;
					}
					super.context.getGameCanvas().getScene().switchScreen(307);
					break;
				}
				if ((hasHelper)
						&& (tollStage.autoStart)) {
					textPhase = 0;
					lineIndex = 0;
					pageIndex = 0;
					textIndex = 0;
					charIndex = 0;
					tollStage.autoStart = false;
					setState(15);
					break;
				}
				if ((hasThief)
						&& (tollStage.canRetry)) {
					textPhase = 0;
					lineIndex = 0;
					pageIndex = 0;
					textIndex = 0;
					charIndex = 0;
					tollStage.canRetry = false;
					super.context.items.selectById(1);
					super.screenManager.setScreen(this, false);
					super.context.getGameCanvas().getScene().switchScreen(308);
					break;
				}
				if (!tollStage.bonusEnabled) break;
				textPhase = 0;
				lineIndex = 0;
				pageIndex = 0;
				textIndex = 0;
				charIndex = 0;
				tollStage.bonusEnabled = false;
				super.screenManager.setScreen(this, false);
				super.context.getGameCanvas().getScene().switchScreen(306);
				break;
			}
			case 53:
			case -6:
			case -5: {
				switch (mode) {
					case 10: {
						switch (state) {
							case 15: {
								garden.onKeyPressed(key);
								break;
							}
							case 16: {
								// Each confirm press advances the intro text; when the last page
								// passes, stepDone is consumed here and the garden takes over
								// again in play.
								if (garden.showIntro) {
									this.advanceText();
									if (GardenWarScreen2.stepDone) {
										GardenWarScreen2.stepDone = false;
										garden.showIntro = false;
										garden.storyMode = true;
										garden.screenManager.setScreen(garden, true);
										this.setState(15);
									}
								}
								if (!garden.showHelp) break;
								this.advanceText();
								if (!GardenWarScreen2.stepDone) break;
								GardenWarScreen2.stepDone = false;
								garden.showHelp = false;
								this.setState(15);
							}
						}
						break;
					}
					case 13: {
						switch (state) {
							case 15: {
								tollStage.onKeyPressed(key);
								break;
							}
							case 14: {
								// Style-0 captions advance by themselves, so confirm presses are
								// ignored on them.
								if (styleCode == 0) break;
								this.advanceText();
								break;
							}
							case 17: {
								if (menuKey == 51) {
									super.context.items.initLists();
									((GardenScreen2) super.context.getGameCanvas().getScene()).releaseLists();
									menuKey = 0;
									GardenWarScreen2.stepDone = true;
								}
								break;
							}
						}
						break;
					}
					case 12: {
						switch (state) {
							case 15: {
								tollStage.onKeyPressed(key);
								break;
							}
							case 17: {
								if (menuKey != 51) break;
								super.context.items.initLists();
								((GardenScreen2) super.context.getGameCanvas().getScene()).releaseLists();
								this.menuKey = 0;
								GardenWarScreen2.stepDone = true;
								break;
							}
						}
						break;
					}
					case 11: {
						switch (state) {
							case 14: {
								// In mode 11, confirm presses are ignored until the scrolling
								// panel is finished, which only the skip key does.
								if ((!this.dialog.finished) || this.styleCode == 0) break;
								this.advanceText();
								break;
							}
							case 15: {
								tollStage.onKeyPressed(key);
								// In mode 11 play, every confirm press also raises stepDone.
								stepDone = true;
								break;
							}
							case 16: {
								// Presses are ignored on self-advancing captions and during the
								// title fade.
								if (styleCode == 0 || this.tollStage.vibrate) break;
								if (tollStage.noToll) {
									advanceText();
									if (stepDone) {
										stepDone = false;
										tollStage.noToll = false;
										super.screenManager.setScreen(this, false);
										if (tollStage.currentToll == 1) {
											flagWon = false;
											flagLost = true;
											setState(15);
											break;
										}
										super.context.getGameCanvas().scene.switchScreen(307);
									}
									break;
								}
								if ((hasHelper)
										&& (tollStage.autoStart)) {
									advanceText();
									if (stepDone) {
										stepDone = false;
										tollStage.autoStart = false;
										setState(15);
									}
									break;
								}
								if ((hasThief)
										&& (tollStage.canRetry)) {
									advanceText();
									if (stepDone) {
										stepDone = false;
										tollStage.canRetry = false;
										super.context.items.selectById(1);
										super.screenManager.setScreen(this, false);
										super.context.getGameCanvas().scene.switchScreen(308);
									}
									break;
								}
								if (tollStage.bonusEnabled) {
									// Reaching page index 2 of toll 10's bonus dialog unlocks the
									// tiled interlude image.
									if (((tollStage.currentToll) == 10)
											&& (pageIndex == 2)) {
										this.hasSeenHint = true;
									}
									advanceText();
									if (stepDone) {
										stepDone = false;
										tollStage.bonusEnabled = false;
										super.screenManager.setScreen(this, false);
										super.context.getGameCanvas().scene.switchScreen(306);
									}
									break;
								}
								if ((!tollStage.sound)
										|| (super.messageBar.visible)) {
									break;
								}
								advanceText();
								if (stepDone) {
									stepDone = false;
									tollStage.sound = false;
									super.messageBar.ready = false;
									optionsShown = false;
									super.screenManager.setScreen(this, false);
									if (optionGood) {
										tollStage.limit <<= 1;
									} else {
										tollStage.limit /= 2;
									}
									super.context.getGameCanvas().scene.switchScreen(306);
								}
								break;
							}
							case 17: {
								if (menuKey == 51) {
									// Toll -1 drops active pets with id 1 before the lists are
									// rebuilt.
									if (tollStage.currentToll == -1) {
										for (int n = 0; n < super.context.items.getActive().size(); ++n) {
											PetData pet = (PetData) super.context.items.activeItems.elementAt(n);
											if (pet.getId() != 1) continue;
											super.context.items.getActive().removeElementAt(n);
										}
									}
									super.context.items.initLists();
									((GardenScreen2) super.context.getGameCanvas().getScene()).releaseLists();
									// The game-over confirm saves, re-arms endReleased so the next
									// game over releases again, and resets the fence before
									// raising stepDone.
									SaveStore.saveMarkState();
									this.endReleased = false;
									this.menuKey = 0;
									GameController.resetFence();
									stepDone = true;
								}
								break;
							}
							// Ending confirm unlocks both extra modes, saves that, and switches
							// the canvas to scene 2.
							case 18: {
								this.releaseStateImages(18);
								super.screenManager.setScreen(this, false);
								GameController.arenaModeUnlocked = true;
								GameController.thiefModeUnlocked = true;
								SaveStore.saveInitState();
								super.context.getGameCanvas().setScene(2);
								super.context.getGameCanvas().getScene().switchScreen(21);
							}
						}
						break;
					}
				}
				break;
			}
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 54:
			case 55:
			case 56:
			case 57:
			case -4:
			case -3:
			case -2:
			case -1: {
				if (state != 15) break;
				if (mode != 10) {
					tollStage.onKeyPressed(key);
					break;
				}
				this.garden.onKeyPressed(key);
				break;
			}
		}
	}

	public final void onUpdate() {
	}

	/**
	 * Pointer input reaches only the garden, and only in mode 10 play.
	 */
	public final void onPointerPressed(int x, int y) {
		switch (mode) {
			case 10: {
				switch (state) {
					case 15: {
						garden.onPointerPressed(x, y);
					}
				}
			}
		}
	}

	public final TollStage getLevel() {
		return tollStage;
	}

	public final int getType() {
		return mode;
	}

	public final FarmScreen getGarden() {
		return garden;
	}

	/**
	 * Draws the speaker tag box at (0, 225) and the 240×70 text box below it, then types the
	 * current two lines one step per frame. Phases run 0 to 2; advanceText can jump straight to
	 * the end phase.
	 */
	private void drawOptionBox(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRoundRect(0, 225, 80, 25, 12, 12);
		graphics.setColor(5212746);
		graphics.drawRoundRect(0, 225, 80, 25, 12, 12);
		graphics.setColor(16777215);
		graphics.fillRoundRect(0, 250, 240, 70, 12, 12);
		graphics.setColor(5212746);
		graphics.drawRoundRect(0, 250, 240, 70, 12, 12);
		GameUtils.drawOutlinedText(graphics, roleNames[styleCode - 1], 20, 230, 16777215, 5212746, 20, 8);
		if (this.showArrow) {
			++this.arrowFrame;
			if (this.arrowFrame % 4 < 2) {
				GardenWarScreen2.drawImageAt(graphics, this.arrowImage, 120, 310);
			} else {
				GardenWarScreen2.drawImageAt(graphics, this.arrowImage, 120, 315);
			}
			if (this.arrowFrame > 11) {
				this.arrowFrame = 0;
			}
		}
		// Phase 0 grows the first line by one character per frame; once the cursor passes its end,
		// it resets for the second line.
		if (this.textPhase == 0) {
			int n = this.lines[this.lineIndex].length();
			if (this.charIndex <= n - 1) {
				// A bracket and the character after it appear together
				if (((this.lines[this.lineIndex].substring(this.charIndex, this.charIndex + 1).equals("[")) || (this.lines[this.lineIndex].substring(this.charIndex, this.charIndex + 1).equals("]"))) && (this.charIndex + 2 < this.lines[this.lineIndex].length())) {
					// Example: in "ab[cd" with charIndex 2, the '[' is followed by room, so
					// charIndex jumps to 4 and "ab[c" is shown.
					this.charIndex += 2;
				} else {
					++this.charIndex;
				}
				this.drawColoredText(graphics, this.lines[this.lineIndex].substring(0, this.charIndex), 20, 260);
			} else {
				++this.textPhase;
				this.charIndex = 0;
			}
		}
		if (this.textPhase == 1) {
			// The two indexes can only match when both are -1, meaning the line has no bracket;
			// such a line takes its colour from drawLineHighlight.
			if (this.lines[this.lineIndex].indexOf(91) == this.lines[this.lineIndex].indexOf(93)) {
				this.drawLineHighlight(graphics, this.lines[this.lineIndex], 20, 260);
			} else {
				this.drawColoredText(graphics, this.lines[this.lineIndex], 20, 260);
			}
			// When only one line is left on the page, the page ends after it and the arrow
			// appears.
			if (this.lines.length - this.lineIndex < 2) {
				this.showArrow = true;
				return;
			}
			int n = this.lines[this.lineIndex + 1].length();
			if (this.charIndex <= n - 1) {
				if (((this.lines[this.lineIndex + 1].substring(this.charIndex, this.charIndex + 1).equals("[")) || (this.lines[this.lineIndex + 1].substring(this.charIndex, this.charIndex + 1).equals("]"))) && (this.charIndex + 2 < this.lines[this.lineIndex + 1].length())) {
					this.charIndex += 2;
				} else {
					++this.charIndex;
				}
				// The second line is drawn one row lower, 18 pixels down, at y 278.
				this.drawColoredText(graphics, this.lines[this.lineIndex + 1].substring(0, this.charIndex), 20, 260 + (this.lineIndex + 1 - this.lineIndex) * 18);
			} else {
				++this.textPhase;
				this.charIndex = 0;
			}
		}
		if (this.textPhase == 2) {
			this.showArrow = true;
			// Here the first line has no brackets and the second does; the first line's colour is
			// taken from the second line's bracket order before the second is drawn.
			if ((this.lines[this.lineIndex].indexOf(91) == this.lines[this.lineIndex].indexOf(93)) && (this.lines[this.lineIndex + 1].indexOf(91) != this.lines[this.lineIndex + 1].indexOf(93))) {
				this.drawLineHighlight(graphics, this.lines[this.lineIndex], 20, 260);
				this.drawColoredText(graphics, this.lines[this.lineIndex + 1], 20, 278);
				return;
			}
			for (int i = 0; i < 2; ++i) {
				this.drawColoredText(graphics, this.lines[this.lineIndex + i], 20, 260 + i * 18);
			}
		}
	}

	private static void drawImageAt(Graphics graphics, Image image, int x, int y) {
		if (image != null) {
			graphics.drawImage(image, 120, y, 20);
		}
	}

	// Colors a bracket-free line by whether it lies inside a highlighted span continued on the next line
	private void drawLineHighlight(Graphics graphics, String text, int x, int y) {
		// On the last line, or before a bracket-free line, the colour left by the previous
		// drawColoredText is kept. A next line with only ']' means this line is inside a span, so
		// it is red. A next line where ']' comes before '[' is also red; otherwise black.
		if (this.lineIndex + 1 == this.lines.length) {
			if (this.highlight) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}
		} else if (this.lines[this.lineIndex + 1].indexOf(91) == this.lines[this.lineIndex + 1].indexOf(93)) {
			if (this.highlight) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}
		} else if (this.lines[this.lineIndex + 1].indexOf(91) == -1) {
			graphics.setColor(16711680);
		} else if ((!(this.lines[this.lineIndex + 1].indexOf(93) != -1))
				|| (this.lines[this.lineIndex + 1].indexOf(91) <= this.lines[this.lineIndex + 1].indexOf(93))) {
			graphics.setColor(0);
		} else {
			graphics.setColor(16711680);
		}
		graphics.drawString(text.toString(), 20, 260, 20);
	}

	// Draws text whose parts between '[' and ']' are red; the bracket widths are taken off the x offset
	private void drawColoredText(Graphics graphics, String text, int x, int y) {
		// Four layouts are handled: more '[' than ']' (the line ends inside a span), more ']' (it
		// starts inside one), or equal counts with '[' first or ']' first. Each segment's x is the
		// width of the text before it minus the brackets already skipped.
		int openCount = GardenWarScreen2.countChar(text, '[');
		int closeCount = GardenWarScreen2.countChar(text, ']');
		if (openCount == 0 && closeCount == 0) {
			this.drawSegment(graphics, text, 20, y);
			return;
		}
		int bracketWidth = GameConfig.font.charWidth('[');
		// Example: "ab[cd]ef[gh" draws "ab" black, "cd" red, "ef" black, then "gh" red to the end
		// of the line.
		if (openCount > closeCount) {
			int start = 0;
			int end = 0;
			for (int i = 0; i < closeCount; ++i) {
				if (end != 0) {
					start = end + 1;
				}
				int open = text.indexOf('[', start);
				this.highlight = false;
				this.drawSegment(graphics, text.substring(start, open), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - (i << 1) * bracketWidth, y);
				start = open + 1;
				end = text.indexOf(']', start);
				this.highlight = true;
				this.drawSegment(graphics, text.substring(start, end), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - ((i << 1) + 1) * bracketWidth, y);
			}
			if (end != 0) {
				start = end + 1;
			}
			int open = text.indexOf('[', start);
			this.highlight = false;
			this.drawSegment(graphics, text.substring(start, open), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - (closeCount << 1) * bracketWidth, y);
			int rest = open + 1;
			int length = text.length();
			this.highlight = true;
			this.drawSegment(graphics, text.substring(rest, length), 20 + GameConfig.font.stringWidth(text.substring(0, rest)) - ((closeCount << 1) + 1) * bracketWidth, y);
			return;
		}
		// Example: "ab]cd[ef]gh" draws "ab" red, "cd" black, "ef" red, then "gh" black.
		if (openCount < closeCount) {
			int start = 0;
			int end = 0;
			for (int i = 0; i < openCount; ++i) {
				if (end != 0) {
					start = end + 1;
				}
				int close = text.indexOf(']', start);
				this.highlight = true;
				this.drawSegment(graphics, text.substring(start, close), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - (i << 1) * bracketWidth, y);
				start = close + 1;
				end = text.indexOf('[', start);
				this.highlight = false;
				this.drawSegment(graphics, text.substring(start, end), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - ((i << 1) + 1) * bracketWidth, y);
			}
			if (end != 0) {
				start = end + 1;
			}
			int close = text.indexOf(']', start);
			this.highlight = true;
			this.drawSegment(graphics, text.substring(start, close), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - (openCount << 1) * bracketWidth, y);
			int rest = close + 1;
			int length = text.length();
			this.highlight = false;
			this.drawSegment(graphics, text.substring(rest, length), 20 + GameConfig.font.stringWidth(text.substring(0, rest)) - ((openCount << 1) + 1) * bracketWidth, y);
			return;
		}
		// Example: "ab[cd]ef" draws "ab" black at x 20, "cd" red at 20 + width("ab[") -
		// bracketWidth, and "ef" black at 20 + width("ab[cd]") - 2 * bracketWidth.
		if (text.indexOf('[') < text.indexOf(']')) {
			int start = 0;
			int end = 0;
			for (int i = 0; i < closeCount; ++i) {
				if (end != 0) {
					start = end + 1;
				}
				int open = text.indexOf(91, start);
				this.highlight = false;
				this.drawSegment(graphics, text.substring(start, open), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - (i << 1) * bracketWidth, y);
				start = open + 1;
				end = text.indexOf(93, start);
				this.highlight = true;
				this.drawSegment(graphics, text.substring(start, end), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - ((i << 1) + 1) * bracketWidth, y);
			}
			int rest = end + 1;
			int length = text.length();
			this.highlight = false;
			this.drawSegment(graphics, text.substring(rest, length), 20 + GameConfig.font.stringWidth(text.substring(0, rest)) - (closeCount << 1) * bracketWidth, y);
			return;
		}
		// Equal counts with ']' first mean the line begins and ends inside spans, so the first and
		// last segments are red.
		int start = 0;
		int end = 0;
		for (int i = 0; i < openCount; ++i) {
			if (end != 0) {
				start = end + 1;
			}
			int close = text.indexOf(93, start);
			this.highlight = true;
			this.drawSegment(graphics, text.substring(start, close), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - (i << 1) * bracketWidth, y);
			start = close + 1;
			end = text.indexOf(91, start);
			this.highlight = false;
			this.drawSegment(graphics, text.substring(start, end), 20 + GameConfig.font.stringWidth(text.substring(0, start)) - ((i << 1) + 1) * bracketWidth, y);
		}
		int rest = end + 1;
		int length = text.length();
		this.highlight = true;
		this.drawSegment(graphics, text.substring(rest, length), 20 + GameConfig.font.stringWidth(text.substring(0, rest)) - (openCount << 1) * bracketWidth, y);
	}

	private void drawSegment(Graphics graphics, String text, int x, int y) {
		if (this.highlight) {
			graphics.setColor(16711680);
		} else {
			graphics.setColor(0);
		}
		graphics.drawString(text.toString(), x, y, 20);
	}

	/**
	 * Counts occurrences by repeated indexOf; for example, "a[b[c" with '[' gives 2.
	 */
	private static int countChar(String text, char c) {
		int count = 0;
		for (int index = text.indexOf(c); index >= 0; index = text.indexOf(c, index + 1)) {
			++count;
		}
		return count;
	}

	/**
	 * Called on every frame of its state. States 14 and 20 load only when the field is still null;
	 * states 16, 17 and 18 assign their images on each call.
	 */
	private void loadStateImages(int screenState) {
		switch (screenState) {
			case 14: {
				if (this.backgroundImage != null) break;
				this.backgroundImage = GameUtils.loadImage("/mainback.png");
				break;
			}
			case 16: {
				if (mode == 10) {
					pieceImage = null;
					break;
				}
				if (this.hasSeenHint) {
					pieceImage = GameUtils.loadImage("/garden/piece.png");
					break;
				}
				pieceImage = null;
				break;
			}
			case 17: {
				pieceImage = tollStage.player.tile;
				overlayImage = GameUtils.loadImage("/menu/gameover.png");
				break;
			}
			case 18: {
				overlayImage = GameUtils.loadImage("/menu/theEnd.png");
				break;
			}
			case 20: {
				if (this.loadingAnim != null) break;
				this.loadingAnim = new SpriteAnimation("/", "loading");
				break;
			}
		}
	}

	/**
	 * Drops the images tied to the state being left; the loading animation is not touched here
	 * because render releases it when loading ends.
	 */
	public final void releaseStateImages(int screenState) {
		switch (screenState) {
			case 14: {
				this.pieceImage = null;
				this.backgroundImage = null;
				this.arrowImage = null;
				break;
			}
			case 16: {
				this.pieceImage = null;
				this.backgroundImage = null;
				this.arrowImage = null;
				break;
			}
			case 17: {
				this.pieceImage = null;
				this.overlayImage = null;
				break;
			}
			case 18: {
				this.overlayImage = null;
				break;
			}
			case 20: {
				break;
			}
		}
	}

	/**
	 * The first press while typing completes the page's visible lines at once (phase 2 if two
	 * lines remain, else 1). The next press moves down two lines. Example with 5 lines: lineIndex
	 * goes 0, 2, 4, then 6, which passes the end and turns to the next page. Passing the last page
	 * resets every text cursor and raises stepDone.
	 */
	private void advanceText() {
		if (!this.showArrow) {
			this.showArrow = true;
			if (this.lines.length - this.lineIndex >= 2) {
				this.textPhase = 2;
				return;
			}
			this.textPhase = 1;
			return;
		}
		this.showArrow = false;
		this.lineIndex += 2;
		this.textPhase = 0;
		this.charIndex = 0;
		if (this.lineIndex >= this.lines.length) {
			this.lineIndex = 0;
			++this.pageIndex;
			if (this.pageIndex >= this.pageCount) {
				this.textPhase = 0;
				this.lineIndex = 0;
				this.pageIndex = 0;
				this.textIndex = 0;
				this.charIndex = 0;
				GardenWarScreen2.stepDone = true;
			}
			// Collection runs after each page change, when the previous page's wrapped lines are
			// no longer used.
			System.gc();
		}
	}
}

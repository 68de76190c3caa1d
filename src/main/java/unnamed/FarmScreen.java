/*
 * Runs the farm screen. paint draws the scene, the garden plots, weather particles, the tool
 * cursor and any running burst effects. onKeyPressed moves a cursor over a 5 by 6 plot grid, or
 * along a bar of tool icons in action mode, and applies the selected tool to the plot under the
 * cursor. Plots are GameState entries in garden.plots, matched to the cursor at doubled
 * coordinates, and the static tiles grid gives their screen positions. Key handling sets
 * animating, inAction and the saved selection, which the next drawScene calls read and reset.
 * garden, tiles and the tool images are assigned outside the constructor and must be set before
 * the first paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen extends BaseScreen {
	/**
	 * Draws the background and owns the garden and menu panel that drawScene layers.
	 */
	public GameScreen2 scene;
	GardenScene garden;
	/**
	 * Incremented once per paint; it drives the bobbing of the action bar arrow.
	 */
	public int frameCount;
	public int gridX = 32;
	public int gridY = 29;
	public int gridStepX = 22;
	public int gridStepY = 22;
	public boolean showIntro;
	public boolean showHelp;
	/**
	 * Lines handed on with scene handler state 16, set to the intro lines or the help lines.
	 */
	public String[] messages;
	/**
	 * Indexed [row][column] at doubled cursor coordinates, so cursor (4,5) reads tiles[10][8] and
	 * the grid needs at least 11 rows and 9 columns.
	 */
	static Cell[][] tiles;
	/**
	 * When buffering is enabled, drawScene draws into this, and the frame shown is then taken from
	 * scene.tile.
	 */
	Graphics offscreen;
	public Image sceneImage;
	public Image sproutImage;
	public Image insectImage;
	Image harvestImage;
	public Image waterImage;
	public Image shovelImage;
	Image arrowImage;
	Image fertilizerImage;
	/**
	 * Column from 0 to 4; cursorY runs from 0 to 5.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * True once the cursor has moved below the last grid row onto the tool bar, where left and
	 * right change selectedAction instead.
	 */
	public boolean actionMode;
	/**
	 * While true, the number shortcuts and the right soft key are ignored, and -7 only cancels it.
	 */
	public boolean inAction;
	/**
	 * Set by the fire key; drawScene shows the pressed half of the tool icon until the second
	 * paint after the press.
	 */
	private boolean animating;
	private int animTicks;
	/**
	 * 0 tend, 1 remove bugs, 2 water, 3 shovel, 4 harvest, 5 fertilize; this picks both the cursor
	 * icon and what the fire key does.
	 */
	public int selectedAction;
	/**
	 * -1 means none; it is restored into selectedAction when inAction ends.
	 */
	public int defaultAction = -1;
	/**
	 * Holds the tool chosen before a harvestable plot under the cursor forced selection 4.
	 */
	private int savedSelection = -1;
	private boolean hasSavedSelection;
	/**
	 * Plot chosen by the shovel, kept while the confirmation message (mode 8) is shown.
	 */
	public GameState targetPlant;
	public Vector effects;
	public boolean firstFrame = true;
	public boolean storyMode;
	private boolean raining;
	private boolean leavesFalling;
	private boolean tickIdle;
	/**
	 * Below 10 gives rain, 10 to 19 gives falling leaves, and 20 or more gives neither.
	 */
	int weather;
	private CloudBackground overlay = null;
	/**
	 * Fixed pools: a null slot gets a new particle on the next drawScene.
	 */
	private Leaf[] leaves = new Leaf[8];
	private Raindrop[] particles = new Raindrop[32];

	public FarmScreen(GameController controller) {
		super(controller);
		this.scene = new GameScreen2(controller);
		this.effects = new Vector();
	}

	public final void paint(Graphics g) {
		++this.frameCount;
		g.setColor(12110636);
		g.fillRect(0, 0, 240, 320);
		// With buffering, the scene is composed offscreen and copied to g in one drawImage.
		if (GameScreen2.isBufferEnabled()) {
			this.drawScene(this.offscreen);
			this.sceneImage = this.scene.tile;
			g.drawImage(this.sceneImage, 0, 0, 0);
		} else {
			this.drawScene(g);
		}

		// On the first frame the scene is still drawn, but the intro is then opened and effects
		// are skipped for that frame.
		if (this.firstFrame) {
			this.firstFrame = false;
			this.showIntro = true;
			messages = GameConfig.introLines;
			super.context.getSceneHandler().setState(16);
			return;
		}

		if (this.showHelp) {
			messages = GameConfig.helpLines;
			super.context.getSceneHandler().setState(16);
			return;
		}

		// A finished effect is stopped and removed, and i = -1 restarts the scan at index 0 so no
		// element is skipped after the removal shifts the vector.
		for (int i = 0; i < this.effects.size(); ++i) {
			BurstEffect effect;
			if (!(effect = (BurstEffect) this.effects.elementAt(i)).finished) {
				effect.render(g);
			} else {
				effect.stop();
				this.effects.removeElement(effect);
				i = -1;
			}
		}

	}

	void drawScene(Graphics g) {
		scene.paint(g);
		// Both the garden and the panel are pointed at the same static tiles grid before drawing.
		if (this.scene.getMenuPanel().pet != null) {
			this.scene.getGarden().cellGrid = tiles;
			this.scene.getMenuPanel().tiles = tiles;
			int layer;
			// Row 12 draws the garden once under the panel; otherwise the garden is drawn twice,
			// once before and once after the panel.
			if ((layer = this.scene.getMenuPanel().pet.row) == 12) {
				this.scene.getGarden().cullRow = 12;
				this.scene.getGarden().drawPlots(g);
				this.scene.getMenuPanel().drawScene(g);
			} else {
				this.scene.getGarden().cullRow = layer;
				this.scene.getGarden().splitDraw = true;
				this.scene.getGarden().drawPlots(g);
				this.scene.getMenuPanel().drawScene(g);
				this.scene.getGarden().splitDraw = false;
				this.scene.getGarden().drawPlots(g);
			}
		} else {
			this.scene.getGarden().cellGrid = tiles;
			this.scene.getGarden().drawPlots(g);
		}

		if (this.weather < 10) {
			this.raining = true;
			this.leavesFalling = false;
			this.tickIdle = false;
		} else if (this.weather < 20) {
			this.raining = false;
			this.leavesFalling = true;
			this.tickIdle = false;
		} else {
			this.raining = false;
			this.leavesFalling = false;
			this.tickIdle = false;
		}

		// When render or paint returns true the slot is freed, so that particle is replaced one
		// frame later.
		if (this.raining) {
			for (int i = 0; i < this.particles.length; ++i) {
				if (this.particles[i] == null) {
					this.particles[i] = new Raindrop();
				} else if (this.particles[i].render(g)) {
					this.particles[i] = null;
				}
			}
		} else if (this.leavesFalling) {
			for (int i = 0; i < this.leaves.length; ++i) {
				if (this.leaves[i] == null) {
					this.leaves[i] = new Leaf();
				} else if (this.leaves[i].paint(g)) {
					this.leaves[i] = null;
				}
			}
		} else {
			for (int i = 0; i < this.leaves.length; ++i) {
				if (this.leaves[i] != null) {
					this.leaves[i] = null;
				}
			}

			if (this.overlay != null) {
				this.overlay = null;
			}
		}

		if (this.actionMode) {
			// frameCount % 4 is 2 or 3 for y 265 and 0 or 1 for y 270, so the arrow moves every
			// two frames; tool 2 is drawn at x 2*52+45 = 149.
			if (this.frameCount % 4 > 1) {
				g.drawImage(this.arrowImage, this.selectedAction * 52 + 45, 265, 3);
			} else {
				g.drawImage(this.arrowImage, this.selectedAction * 52 + 45, 270, 3);
			}

		} else {
			// plots store their position at twice the cursor resolution
			for (int i = 0; i < this.garden.plots.size(); ++i) {
				GameState plot = (GameState) this.garden.plots.elementAt(i);
				if (plot.row == this.cursorY << 1 && plot.column == this.cursorX << 1 && plot.harvestable) {
					if (!this.hasSavedSelection) {
						this.hasSavedSelection = true;
						this.savedSelection = this.selectedAction;
					}

					this.selectedAction = 4;
					break;
				}
				// When a non-matching plot is visited while nothing is animating or in action, the
				// saved tool comes back, so moving off the harvestable plot restores it.
				if (!this.animating && !this.inAction && this.savedSelection != -1 && this.hasSavedSelection) {
					this.hasSavedSelection = false;
					this.selectedAction = this.savedSelection;
				}
			}

			Image image = null;
			int offsetX = 0;
			int offsetY = 0;
			// Each tool icon has its own offset from the tile position.
			switch (this.selectedAction) {
			case 0:
				image = this.sproutImage;
				offsetX = 14;
				offsetY = 0;
				break;
			case 1:
				image = this.insectImage;
				offsetX = 0;
				offsetY = 0;
				break;
			case 2:
				image = this.waterImage;
				offsetX = 15;
				offsetY = 0;
				break;
			case 3:
				image = this.shovelImage;
				offsetX = 5;
				offsetY = -5;
				break;
			case 4:
				image = this.harvestImage;
				offsetX = 10;
				offsetY = 10;
				break;
			case 5:
				image = this.fertilizerImage;
				break;
			}

			// The icon is centred on the tile and raised by a quarter of its height: a 30 by 40
			// icon at tile (100,80) with offset 14 lands at (99,70).
			int x = tiles[this.cursorY << 1][this.cursorX << 1].x - (image.getWidth() >> 1) + offsetX;
			int y = tiles[this.cursorY << 1][this.cursorX << 1].y - (image.getHeight() >> 2) + offsetY;
			// Icons are two frames stacked vertically, with the top half at rest and the bottom
			// half pressed; animTicks passes 1 on the second paint after the key press.
			if (this.animating) {
				++this.animTicks;
				if (this.animTicks > 1) {
					this.animating = false;
					// When the animation ends, a running action returns to defaultAction;
					// otherwise any tool saved for harvest is restored and cleared.
					if (this.inAction) {
						this.inAction = false;
						if (this.defaultAction != -1) {
							this.selectedAction = this.defaultAction;
							this.defaultAction = -1;
						}
					} else if ((this.savedSelection != -1) && this.hasSavedSelection) {
						this.selectedAction = this.savedSelection;
						this.hasSavedSelection = false;
						this.savedSelection = -1;
					}
				}

				GameUtils.drawImageClipped(g, image, 0, image.getHeight() >> 1,
						image.getWidth(), image.getHeight() >> 1, x, y);
			} else {
				GameUtils.drawImageClipped(g, image, 0, 0, image.getWidth(),
						image.getHeight() >> 1, x, y);
			}
		}
	}

	/**
	 * A plot whose name is the placeholder ？？？ is called by a generic phrase in messages.
	 */
	private static String displayName(GameState plot) {
		return plot.getName().equals("？？？") ? "该作物" : plot.getName();
	}

	/**
	 * Negative codes share cases with number keys: -1 with 2, -2 with 8, -3 with 4, -4 with 6 and
	 * -5 with 5.
	 */
	public final void onKeyPressed(int key) {
		// Story mode blocks only the fire keys; the cursor can still move.
		if (storyMode && (key == -5 || key == Canvas.KEY_NUM5)) {
			messageBar.show(2, "剧情模式中，不能进行其他操作！请在杂货店购买大白菜完成剧情！");
			return;
		}
		switch (key) {
		// This cancels a running action first; only when none is running does it open the
		// confirmation for returning to the main menu.
		case -7:
			if (inAction) {
				if (defaultAction != -1) {
					selectedAction = defaultAction;
					defaultAction = -1;
				}
				inAction = false;
				return;
			}
			screenManager.setScreen(this, false);
			super.context.getGameCanvas().getScene().switchScreen(402);
			messageBar.show(6, "确定要返回主菜单？");
			return;
		case -6:
			if (inAction) {
				return;
			}
			screenManager.setScreen(this, false);
			super.context.getGameCanvas().getScene().switchScreen(401);
			return;
		case -5:
		case Canvas.KEY_NUM5:
			// Fire on the tool bar goes back to the grid and puts the cursor at its top-left cell.
			if (actionMode) {
				actionMode = false;
				cursorX = 0;
				cursorY = 0;
				break;
			}
			// The pressed animation starts before the plot lookup; only case 5 cancels it when
			// nothing applies.
			this.animating = true;
			this.animTicks = 0;
			switch (selectedAction) {
			case 0:
				for (int i = 0; i < garden.plots.size(); i++) {
					GameState plot = (GameState) garden.plots.elementAt(i);
					if (plot.getRow() == cursorY << 1 && plot.getColumn() == cursorX << 1) {
						long now = System.currentTimeMillis();
						// The first tend always applies. Later tends need 2000 ms since the last
						// one and a level below max, so tending again after 1500 ms only shows the
						// wait message.
						if (plot.getTendTime() == 0L) {
							applyCare(plot, 0, now);
						} else if (now - plot.getTendTime() < 2000L) {
							messageBar.show(2, "静静等待它成长吧，不要太心急！");
						} else if (plot.getGrowthLevel() != plot.getMaxLevel()) {
							applyCare(plot, 0, now);
						} else {
							messageBar.show(2, new StringBuffer().append(displayName(plot))
									.append("已经成熟了，不用再护理了！").toString());
						}
						return;
					}
				}
				return;
			case 1:
				if (!GameController.hasBroom) {
					messageBar.show(2, "没有购买清风扫，不能进行除虫操作！");
					return;
				}
				for (int i = 0; i < garden.plots.size(); i++) {
					GameState plot = (GameState) garden.plots.elementAt(i);
					if (plot.getRow() == cursorY << 1 && plot.getColumn() == cursorX << 1) {
						// Bug removal restarts the bug cycle from now.
						if (plot.isInfested()) {
							plot.setInfested(false);
							plot.setBugCycleStart(System.currentTimeMillis());
							// Removing the plot and inserting it again at the same index puts the
							// same object back, so the order of plots stays the same.
							garden.plots.removeElementAt(i);
							garden.plots.insertElementAt(plot, i);
							effects.addElement(new BurstEffect(5, (byte) 3,
									tiles[cursorY << 1][cursorX << 1].getX(),
									tiles[cursorY << 1][cursorX << 1].getY()));
						} else {
							messageBar.show(2, new StringBuffer().append(displayName(plot))
									.append("没有长虫，不需要除虫护理！").toString());
						}
						return;
					}
				}
				return;
			case 2:
				if (!GameController.hasWateringPot) {
					messageBar.show(2, "没有购买青瓷壶，不能进行浇水操作！");
					return;
				}
				for (int i = 0; i < garden.plots.size(); i++) {
					GameState plot = (GameState) garden.plots.elementAt(i);
					if (plot.getRow() == cursorY << 1 && plot.getColumn() == cursorX << 1) {
						long now = System.currentTimeMillis();
						// Watering applies only to a plot that is dry or wilting.
						if (!plot.isDry() && !plot.isWilting()) {
							messageBar.show(2, "刚刚浇过水了，再浇水根会烂掉的。");
						} else {
							applyCare(plot, 1, now);
						}
						return;
					}
				}
				return;
			case 3:
				for (int i = 0; i < garden.plots.size(); i++) {
					GameState plot = (GameState) garden.plots.elementAt(i);
					if (plot.getRow() == cursorY << 1 && plot.getColumn() == cursorX << 1) {
						// The shovel removes nothing here; it records the plot and asks for
						// confirmation.
						targetPlant = plot;
						messageBar.show(8, "确定要铲除地上的菜？");
						return;
					}
				}
				return;
			case 4:
				for (int i = 0; i < garden.plots.size(); i++) {
					GameState plot = (GameState) garden.plots.elementAt(i);
					if (plot.getRow() == cursorY << 1 && plot.getColumn() == cursorX << 1) {
						// Harvesting clears harvestable, shows burst type 0 and marks the plot as
						// collecting.
						if (plot.isHarvestable()) {
							plot.setHarvestable(false);
							effects.addElement(new BurstEffect(5, (byte) 0,
									tiles[cursorY << 1][cursorX << 1].getX(),
									tiles[cursorY << 1][cursorX << 1].getY()));
							plot.setCollecting(true);
						} else {
							messageBar.show(2, "没有获得任何东西！");
						}
						return;
					}
				}
				return;
			case 5:
				for (int i = 0; i < garden.plots.size(); i++) {
					GameState plot = (GameState) garden.plots.elementAt(i);
					if (plot.getRow() == cursorY << 1 && plot.getColumn() == cursorX << 1) {
						// The checks run in order: maturity first, then infestation, which shows a
						// message and changes no state, and only then a paused plot, which is
						// fertilized and resumed.
						if (plot.getGrowthLevel() == plot.getMaxLevel()) {
							animating = false;
							selectedAction = defaultAction;
							inAction = false;
							messageBar.show(2, new StringBuffer().append(displayName(plot))
									.append("已经成熟，不需要施肥！").toString());
						} else if (plot.isInfested()) {
							messageBar.show(2, "哎呀，长虫子了，这次肥料白白浪费了。");
						} else if (plot.isPaused()) {
							plot.setFertilized(true);
							plot.setPaused(false);
							effects.addElement(new BurstEffect(5, (byte) 1,
									tiles[cursorY << 1][cursorX << 1].getX(),
									tiles[cursorY << 1][cursorX << 1].getY()));
						} else {
							messageBar.show(2, new StringBuffer().append(displayName(plot))
									.append("现在不需要施肥！").toString());
						}
						return;
					}
				}
				// With no plot under the cursor the pressed animation is cancelled.
				animating = false;
				return;
			default:
				return;
			}
		case -4:
		case Canvas.KEY_NUM6:
			// Arrow keys reach tools 0 to 3 only; harvest and fertilizer are chosen by other
			// paths.
			if (actionMode) {
				selectedAction++;
				if (selectedAction > 3) {
					selectedAction = 3;
					return;
				}
				break;
			} else {
				// Moving right past column 4 wraps to column 0 of the next row, and past row 5
				// back to row 0, so (4,2) becomes (0,3).
				Scroller.lastDirection = -4;
				cursorX++;
				if (cursorX > 4) {
					cursorY++;
					if (cursorY > 5) {
						cursorY = 0;
					}
					cursorX = 0;
					return;
				}
				break;
			}
		case -3:
		case Canvas.KEY_NUM4:
			if (actionMode) {
				selectedAction--;
				if (selectedAction < 0) {
					selectedAction = 0;
					return;
				}
				break;
			} else {
				// Moving left past column 0 wraps to column 4 of the row above, and above row 0 to
				// row 5.
				Scroller.lastDirection = -3;
				cursorX--;
				if (cursorX < 0) {
					cursorY--;
					if (cursorY < 0) {
						cursorY = 5;
					}
					cursorX = 4;
					return;
				}
				break;
			}
		case -2:
		case Canvas.KEY_NUM8:
			if (actionMode) break;
			Scroller.lastDirection = -2;
			cursorY++;
			// Moving down from the bottom row enters the tool bar at tool 0, unless an action is
			// running, in which case the cursor just stays on row 5.
			if (cursorY > 5) {
				cursorY = 5;
				if (this.inAction) {
					break;
				}
				selectedAction = 0;
				actionMode = true;
				hasSavedSelection = false;
				return;
			}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			// Up from the tool bar returns to the grid at the same cursor cell.
			if (actionMode) {
				actionMode = false;
				return;
			}
			Scroller.lastDirection = -1;
			cursorY--;
			if (cursorY < 0) {
				cursorY = 0;
				return;
			}
			break;
		// Keys 1, 3, 7 and 9 pick tools 0 to 3 directly; bug removal needs the broom and watering
		// needs the pot.
		case Canvas.KEY_NUM1:
			if (inAction) {
				return;
			}
			selectedAction = 0;
			return;
		case Canvas.KEY_NUM3:
			if (inAction) {
				return;
			}
			if (!GameController.hasBroom) {
				messageBar.show(2, "没有购买清风扫，不能进行除虫操作！");
				return;
			}
			selectedAction = 1;
			return;
		case Canvas.KEY_NUM7:
			if (inAction) {
				return;
			}
			if (!GameController.hasWateringPot) {
				messageBar.show(2, "没有购买青瓷壶，不能进行浇水操作！");
				return;
			}
			selectedAction = 2;
			return;
		case Canvas.KEY_NUM9:
			if (inAction) {
				return;
			}
			selectedAction = 3;
			return;
		default:
			break;
		}
	}

	// action 0 tends the plant, action 1 waters it
	private void applyCare(GameState plot, int action, long time) {
		// Tending adds 10 growth and watering adds 5.
		int growthStep = 0;
		if (action == 0) growthStep = 10;
		else if (action == 1) growthStep = 5;
		// A fully grown plant only updates its timestamps. Watering while thirsty halves cycleMinutes
		// with integer division, so 5 becomes 2.
		if (plot.growthLevel == plot.maxLevel) {
			if (action == 1) {
				plot.waterTime = time;
				if (plot.wilting) {
					plot.cycleMinutes /= 2;
					plot.wilting = false;
					return;
				}
			} else {
				plot.tendTime = time;
			}
			return;
		}
		// growthLimits needs an entry for every level below maxLevel. The growth may overshoot:
		// 25 with limit 30 becomes 35 after tending.
		if (plot.growth < plot.growthLimits[plot.growthLevel]) {
			if (action == 0) {
				plot.tendTime = time;
				effects.addElement(new BurstEffect(5, (byte) 2,
						tiles[cursorY << 1][cursorX << 1].x,
						tiles[cursorY << 1][cursorX << 1].y));
			} else if (action == 1) {
				plot.waterTime = time;
				plot.dry = false;
				if (plot.wilting) {
					plot.cycleMinutes /= 2;
					plot.wilting = false;
				}
				effects.addElement(new BurstEffect(5, (byte) 2,
						tiles[cursorY << 1][cursorX << 1].x,
						tiles[cursorY << 1][cursorX << 1].y));
			}
			plot.growth += growthStep;
			return;
		}
		// A level 0 plant with full growth advances to level 1 without fertilizer.
		if (plot.growthLevel == 0) {
			if (action == 0) {
				plot.tendTime = time;
				effects.addElement(new BurstEffect(5, (byte) 2,
						tiles[cursorY << 1][cursorX << 1].x,
						tiles[cursorY << 1][cursorX << 1].y));
			} else if (action == 1) {
				plot.waterTime = time;
				effects.addElement(new BurstEffect(5, (byte) 2,
						tiles[cursorY << 1][cursorX << 1].x,
						tiles[cursorY << 1][cursorX << 1].y));
			}
			// Growth is not reset here; only the level moves to 1.
			plot.growthLevel = 1;
			return;
		}
		// From level 1 up, full growth changes nothing, and the message points the player to
		// fertilizer.
		messageBar.show(2, "成长值已经满了，快去施肥让它提升等级吧！");
	}

	/**
	 * Adds a burst at (x,y) and nine more stepping toward (120,300). For x=220 and y=100 the steps
	 * are 10 and -20, giving (210,120) for i=1 and (130,280) for i=9. Each trailing burst takes -i
	 * as its last argument.
	 */
	public final void spawnSparkles(int x, int y) {
		this.effects.addElement(new BurstEffect(8, x, y));
		int stepX = (x - 120) / 10;
		int stepY = (y - 300) / 10;

		for (int i = 1; i < 10; ++i) {
			this.effects.addElement(new BurstEffect(8, Math.abs(x - i * stepX), Math.abs(y - i * stepY), -i));
		}
	}

	/**
	 * No per-tick work; all state advances in paint and key handling.
	 */
	public final void onUpdate() {
	}

	/**
	 * Four 30 by 30 buttons at y 265, starting at x 30, 80, 130 and 180, stand for keys 1, 3, 7
	 * and 9, so a tap at (95,280) acts as KEY_NUM3; taps elsewhere do nothing.
	 */
	public final void onPointerPressed(int x, int y) {
		int key = (new Rect2(30, 265, 30, 30)).contains(x, y)
				? 1
				: ((new Rect2(80, 265, 30, 30)).contains(x, y)
						? 3
						: ((new Rect2(130, 265, 30, 30)).contains(x, y)
								? 7
								: ((new Rect2(180, 265, 30, 30)).contains(x, y) ? 9 : 0)));
		switch (key) {
		case 1:
			this.onKeyPressed(Canvas.KEY_NUM1);
			break;
		case 3:
			this.onKeyPressed(Canvas.KEY_NUM3);
			break;
		case 7:
			this.onKeyPressed(Canvas.KEY_NUM7);
			break;
		case 9:
			this.onKeyPressed(Canvas.KEY_NUM9);
			break;
		}
	}

	public final GameScreen2 getScene() {
		return this.scene;
	}

}

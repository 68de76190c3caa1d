package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Garden screen that keeps every crop plot, draws them at their grid cells and runs their growth,
 * neighbour effects, timed events and yield pickup each frame.
 */
public final class GardenScene extends BaseScreen {

    // Cached grid references
    public Cell[][] cellGrid;

    // All plots, and the two draw lists they are split into
    public Vector plots = new Vector();
    /**
     * Rebuilt from plots on every drawPlots call. Entries are the same objects as in plots, so
     * changes made through these lists show up there too.
     */
    Vector frontPlots = new Vector();
    Vector backPlots = new Vector();

    // Garden assets
    public Image seedImage;
    public Image numberImage;
    SpriteAnimation bugSprite;
    SpriteAnimation moneySprite;

    // Row that splits plots into the two draw lists
    public int cullRow;

    // Plot most recently created by createPlot
    public GameState newPlot;

    // Animation timer
    private int animTick;

    // When set, only plots in rows before cullRow are drawn
    public boolean splitDraw;

    public GardenScene(GameController controller) {
        super(controller);
    }

    // Constructs plot metadata based on vegetable type
    public final GameState createPlot(int cropType) {
        newPlot = new GameState();
        newPlot.cropType = cropType;
        newPlot.title = GameConfig.names[cropType];
        newPlot.createTime = System.currentTimeMillis();
        newPlot.growth = 0;
        newPlot.growthLevel = 0;

        switch (cropType) {
            case 0:
                newPlot.maxLevel = 3;
                newPlot.growthLimits = new int[]{20, 50, 100};
                newPlot.yields = new int[]{6, 10, 15};
                newPlot.cycleMinutes = 2;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais1.png"),
                    GameUtils.loadImage("/garden/cai1.png")
                };
                break;

            case 1:
                newPlot.maxLevel = 3;
                newPlot.growthLimits = new int[]{30, 80, 150};
                newPlot.yields = new int[]{12, 18, 26};
                newPlot.cycleMinutes = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais2.png"),
                    GameUtils.loadImage("/garden/cai2.png")
                };
                break;

            case 2:
                newPlot.maxLevel = 3;
                newPlot.growthLimits = new int[]{40, 90, 170};
                newPlot.yields = new int[]{20, 30, 40};
                newPlot.cycleMinutes = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais3.png"),
                    GameUtils.loadImage("/garden/cai3.png")
                };
                break;

            case 3:
                newPlot.maxLevel = 4;
                newPlot.growthLimits = new int[]{60, 160, 310, 530};
                newPlot.yields = new int[]{30, 40, 50, 60};
                newPlot.cycleMinutes = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais4.png"),
                    GameUtils.loadImage("/garden/cai4.png")
                };
                break;

            case 4:
                newPlot.maxLevel = 4;
                newPlot.growthLimits = new int[]{80, 200, 370, 620};
                newPlot.yields = new int[]{40, 50, 70, 90};
                newPlot.cycleMinutes = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais5.png"),
                    GameUtils.loadImage("/garden/cai5.png")
                };
                break;

            case 5:
                newPlot.maxLevel = 3;
                newPlot.growthLimits = new int[]{60, 160, 320};
                newPlot.yields = new int[]{0};
                // Percentages added to neighbouring plots' thresholds, chosen by this plot's growthLevel
                // (1-3). At growthLevel 2, a limit of 160 becomes 160 * 120 / 100 = 192.
                newPlot.limitBonus = new int[]{10, 20, 30};
                newPlot.cycleMinutes = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais6.png"),
                    GameUtils.loadImage("/garden/cai6.png")
                };
                break;

            case 6:
                newPlot.maxLevel = 3;
                newPlot.growthLimits = new int[]{60, 160, 320};
                newPlot.yields = new int[]{6, 10, 15};
                // Percentages added to neighbouring plots' yields. Integer division rounds down,
                // so a yield of 6 at +10% stays 6 * 110 / 100 = 6.
                newPlot.yieldBonus = new int[]{10, 20, 30};
                newPlot.cycleMinutes = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais7.png"),
                    GameUtils.loadImage("/garden/cai7.png")
                };
                break;

            case 7:
                newPlot.maxLevel = 3;
                newPlot.growthLimits = new int[]{20, 50, 100};
                newPlot.hidden = true;
                newPlot.yields = new int[]{0};
                newPlot.cycleMinutes = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais8.png"),
                    GameUtils.loadImage("/garden/cai8.png")
                };
                break;

            case 8:
                newPlot.maxLevel = 5;
                newPlot.growthLimits = new int[]{100, 350, 800, 1500, 2500};
                newPlot.yields = new int[]{0, 0, 0, 0, 0};
                newPlot.cycleMinutes = 10;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais9.png"),
                    GameUtils.loadImage("/garden/cai9.png")
                };
                break;
        }

        plots.addElement(newPlot);
        return newPlot;
    }

    // Renders plots, splitting between front and back rows
    public final void drawPlots(Graphics g) {
        // Split plots by their row against the cull row
        frontPlots.removeAllElements();
        backPlots.removeAllElements();

        for (int i = 0; i < plots.size(); i++) {
            GameState plot = (GameState) plots.elementAt(i);
            // row and column index cellGrid. Both must be in range, or the lookups below
            // throw.
            if (plot.row < cullRow) {
                backPlots.addElement(plot);
            } else {
                frontPlots.addElement(plot);
            }
        }

        // This branch returns before updatePlots runs. While splitDraw is set, growth levels never
        // advance, neighbour effects are not applied and the floating yield is never collected.
        if (splitDraw) {
            // Draw only plots in rows before the cull row
            for (int i = 0; i < backPlots.size(); i++) {
                GameState plot = (GameState) backPlots.elementAt(i);
                // Screen position is refreshed before drawing. updatePlots reads x and y
                // for highlights and sprites, so it must run after this step.
                plot.x = cellGrid[plot.row][plot.column].x;
                plot.y = cellGrid[plot.row][plot.column].y;
                if (plot.growthLevel == 0) {
                    if (!plot.planted) {
                        // An unplanted level-0 plot draws nothing, not even its label.
                        continue;
                    }
                    // Seed crop
                    g.drawImage(seedImage, plot.x, plot.y, 3);
                } else if (plot.growthLevel == plot.maxLevel) {
                    // Mature plant
                    g.drawImage(plot.images[1], plot.x, plot.y - 7, 3);
                } else {
                    // In-growth
                    g.drawImage(plot.images[0], plot.x, plot.y - 7, 3);
                }
                // Crop label
                g.setColor(65280);
                // Anchor 20 places the label by its top-left corner. Colour 65280 is pure green.
                g.drawString("Lv:" + plot.growthLevel, plot.x - 7, plot.y + 7, 20);
                g.setColor(0);
            }
            return;
        }

        // Draw only front plots
        for (int i = 0; i < frontPlots.size(); i++) {
            GameState plot = (GameState) frontPlots.elementAt(i);
            plot.x = cellGrid[plot.row][plot.column].x;
            plot.y = cellGrid[plot.row][plot.column].y;
            if (plot.growthLevel == 0) {
                if (!plot.planted) {
                    continue;
                }
                g.drawImage(seedImage, plot.x, plot.y, 3);
            } else if (plot.growthLevel == plot.maxLevel) {
                g.drawImage(plot.images[1], plot.x, plot.y - 7, 3);
            } else {
                g.drawImage(plot.images[0], plot.x, plot.y - 7, 3);
            }
            g.setColor(65280);
            g.drawString("Lv:" + plot.growthLevel, plot.x - 7, plot.y + 7, 20);
            g.setColor(0);
        }

        // Update and finalize crop logic
        updatePlots(g);
    }

    // State-and-timer logic for each crop
    private void updatePlots(Graphics g) {
        for (int i = 0; i < plots.size(); i++) {
            GameState plot = (GameState) plots.elementAt(i);
            // Read once per plot, so all timer checks for one plot compare against the same
            // instant.
            long now = System.currentTimeMillis();

            // Apply multipliers for special crop types
            if (plot.getGrowthLevel() != 0) {
                switch (plot.getCropType()) {
                    // The neighbour test covers a 3x3 block of cells spaced 2 apart in both row
                    // and column, and it includes the plot's own cell. The limitsRaised flag makes the
                    // scaling a one-time change per plot. Without it, thresholds would grow again
                    // on every frame.
                    case 5: // Scale neighbours' thresholds
                        for (int j = 0; j < plots.size(); j++) {
                            GameState adj;
                            if ((adj = (GameState) plots.elementAt(j)).isLimitsRaised()) {
                                continue;
                            }
                            if ((adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn() + 2) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn() + 2) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn() + 2)) {
                                int[] limits = adj.getGrowthLimits();
                                for (int k = 0; k < adj.getGrowthLimits().length; k++) {
                                    // Scale by a percentage
                                    limits[k] = limits[k] * (100 + plot.getLimitBonus()[plot.getGrowthLevel() - 1]) / 100;
                                }
                                adj.setGrowthLimits(limits);
                                adj.setLimitsRaised(true);
                                // Highlight the affected plot
                                g.setColor(65280);
                                g.drawRect(adj.getX(), adj.getY(), 10, 10);
                                g.setColor(0);
                            }
                        }
                        break;
                    // yieldsRaised makes this a one-time change per plot, just as limitsRaised does
                    // above. Plots of crop 5 and 7 are never scaled.
                    case 6: // Scale neighbours' yields
                        for (int j = 0; j < plots.size(); j++) {
                            GameState adj;
                            if ((adj = (GameState) plots.elementAt(j)).isYieldsRaised() || adj.getCropType() == 5 || adj.getCropType() == 7) {
                                continue;
                            }
                            if ((adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn() + 2) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn() + 2) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn() + 2)) {
                                int[] yields = adj.getYields();
                                for (int k = 0; k < adj.getYields().length; k++) {
                                    // Scale by a percentage
                                    yields[k] = yields[k] * (100 + plot.getYieldBonus()[plot.getGrowthLevel() - 1]) / 100;
                                }
                                adj.setYields(yields);
                                adj.setYieldsRaised(true);
                            }
                        }
                        break;
                    // No flag guards this, since setting hidden again changes nothing. The plot
                    // also hides itself.
                    case 7: // Hide adjacent crops
                        for (int j = 0; j < plots.size(); j++) {
                            GameState adj = (GameState) plots.elementAt(j);
                            if ((adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() - 2 && adj.getColumn() == plot.getColumn() + 2) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() && adj.getColumn() == plot.getColumn() + 2) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn() - 2) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn()) || (adj.getRow() == plot.getRow() + 2 && adj.getColumn() == plot.getColumn() + 2)) {
                                adj.setHidden(true);
                            }
                        }
                        break;
                }
            }

            // Dispatch growth state behavior
            if (plot.getGrowthLevel() == plot.getMaxLevel()) {
                plot.setGrown(true);
                // Special unlock messages
                if (plot.getCropType() == 8 && !GameController.hasFireGourd) {
                    messageBar.show(21, "恭喜你！获得神秘武器——火葫芦！");
                    GameController.hasFireGourd = true;
                }
                if (!messageBar.visible) {
                    if (plot.getCropType() == 3 && !GameController.lightningClampUnlocked) {
                        messageBar.show(21, "恭喜您开启了掣电钳，您可以在保卫菜园时购买使用了！");
                        GameController.lightningClampUnlocked = true;
                    }
                    if (plot.getCropType() == 4 && !GameController.thunderClampUnlocked) {
                        messageBar.show(21, "恭喜您开启了迅雷钳，您可以在保卫菜园时购买使用了！");
                        GameController.thunderClampUnlocked = true;
                    }
                }
            } else if (plot.getGrowth() < plot.getGrowthLimits()[plot.getGrowthLevel()] || plot.getGrowthLevel() == plot.getMaxLevel()) {
                plot.setPaused(false);
            } else if (plot.getGrowthLevel() == 0) {
                plot.setFertilized(false);
                plot.setGrowthLevel(1);
            } else {
                // startTime and harvestCycleStart are recorded only the first time a threshold is
                // reached. That harvestCycleStart begins the event cycle below.
                if (plot.getStartTime() == 0L) {
                    plot.setStartTime(now);
                    plot.setHarvestCycleStart(now);
                }
                plot.setGrown(true);
                plot.setPaused(true);
            }

            // Growth level advance
            if (plot.isFertilized()) {
                plot.setFertilized(false);
                plot.setGrowthLevel(plot.getGrowthLevel() + 1);
                // The placeholder name is replaced with a generic word in the message.
                if (plot.getGrowthLevel() == plot.getMaxLevel() && plot.getCropType() < 5) {
                    // Crop ripe message
                    messageBar.show(21, new StringBuffer().append(plot.getName().equals("？？？") ? "该作物" : plot.getName()).append("已成熟，持续浇水可以保持其产量。").toString());
                }
                // Keeps growthLevel from passing maxLevel, since growthLimits[growthLevel] is indexed
                // only while growthLevel < maxLevel.
                if (plot.getGrowthLevel() > plot.getMaxLevel()) {
                    plot.setGrowthLevel(plot.getMaxLevel());
                }
            }

            // Five- and ten-minute timers
            if (plot.isDry()) {
                if (now - plot.getWaterTime() >= 600000L && !plot.isWilting()) {
                    plot.setWilting(true);
                    plot.setCycleMinutes(plot.getCycleMinutes() << 1);
                }
            } else if (plot.getWaterTime() == 0L) {
                plot.setWaterTime(now);
                plot.setDry(true);
            } else if (now - plot.getWaterTime() > 300000L) {
                plot.setDry(true);
            }

            if (plot.isGrown()) {
                // Randomly timed events
                if (plot.getCropType() < 5 && !plot.isInfested()) {
                    // The cycle length is cycleMinutes minutes, so 3 gives 180000 ms. At the end of
                    // a cycle, a cycle with no roll sets harvestable, while a cycle that rolled
                    // clears harvestRolled so the next cycle rolls again.
                    if (now - plot.getHarvestCycleStart() >= plot.getCycleMinutes() * 60000) {
                        if (!plot.isHarvestRolled()) {
                            plot.setHarvestable(true);
                        } else {
                            plot.setHarvestRolled(false);
                        }
                        plot.setHarvestCycleStart(now);
                    } else {
                        if (!plot.isHarvestRolled()) {
                            // Rolled once per cycle. The event fires harvestMoment * 30000 ms into the
                            // cycle.
                            plot.setHarvestMoment((short) GameUtils.randomAtLeast(1, plot.getCycleMinutes() << 1));
                            plot.setHarvestRolled(true);
                        }
                        if (now - plot.getHarvestCycleStart() - plot.getHarvestMoment() * 60000 / 2 >= 0L) {
                            // Raising harvestMoment to cycleMinutes * 2 moves the trigger to the full
                            // cycle length: with cycleMinutes 3, harvestMoment 6 gives 6 * 60000 / 2 = 180000 ms.
                            plot.setHarvestMoment((short) (plot.getCycleMinutes() << 1));
                            plot.setHarvestable(true);
                        }
                    }
                }
                if (plot.isHarvestable()) {
                    // The marker is shown only until one minute before the cycle ends. With
                    // cycleMinutes 3, it is cleared after 120000 ms.
                    if (now - plot.getHarvestCycleStart() > plot.getCycleMinutes() * 60000 - 60000) {
                        plot.setHarvestable(false);
                    } else if (now - plot.getHarvestCycleStart() > plot.getCycleMinutes() * 60000 - 20000) {
                        animTick++;
                        if (animTick % 4 <= 1) {
                            plot.getPainter().draw(g, 0, plot.getX() + 10, plot.getY() + 15);
                        } else {
                            plot.getPainter().draw(g, 0, plot.getX() + 10, plot.getY() + 10);
                        }
                    } else {
                        if (plot.getPainter() == null) {
                            plot.setPainter(moneySprite);
                        }
                        plot.getPainter().draw(g, 0, plot.getX() + 10, plot.getY() + 10);
                    }
                }
                // Hidden plots and plots already infested never start this 30-minute cycle. While
                // infested, the random events above are also skipped for crops below 5.
                if (!plot.isHidden() && !plot.isInfested()) {
                    if (plot.getBugCycleStart() == 0L) {
                        plot.setBugCycleStart(now);
                    } else if (now - plot.getBugCycleStart() >= 1800000L) {
                        if (!plot.isBugRolled()) {
                            plot.setInfested(true);
                        } else {
                            plot.setBugRolled(false);
                        }
                        plot.setBugCycleStart(now);
                    } else {
                        if (!plot.isBugRolled()) {
                            // The trigger falls at bugMoment * 9000 ms into the cycle. 20 gives
                            // 180000 ms, which is 3 minutes.
                            plot.setBugMoment((short) GameUtils.randomAtLeast(1, 20));
                            plot.setBugRolled(true);
                        }
                        if (now - plot.getBugCycleStart() - plot.getBugMoment() * 180000 / 20 >= 0L) {
                            plot.setBugMoment((short) 20);
                            plot.setInfested(true);
                        }
                    }
                }
            }

            if (plot.isInfested()) {
                bugSprite.draw(g, 0, plot.getX(), plot.getY());
            }
            //当该作物获得资源时，有一个向上浮动效果
            if (plot.isCollecting() && plot.getGrowthLevel() != 0) {
                // floatTicks counts frames. The number rises 1 px per frame for 9 frames before the
                // yield, yields[growthLevel - 1], is added to the cache. A crop-6 neighbour may
                // already have raised that value.
                plot.setFloatTicks(plot.getFloatTicks() + 1);
                if (plot.getFloatTicks() < 10) {
                    GameUtils.drawSignedNumber(g, numberImage, new StringBuffer().append("").append(plot.getYields()[plot.getGrowthLevel() - 1]).toString(), plot.getX() - 5, plot.getY() - 10 - plot.getFloatTicks(), true);
                } else {
                    //这时才真正获得资源
                    GameController.balance.award(plot.getYields()[plot.getGrowthLevel() - 1]);
                    plot.setFloatTicks(0);
                    plot.setCollecting(false);
                }
            }
        }
    }

    public final void onUpdate() {
    }

    public final void onKeyPressed(int code) {
    }

    public final void onPointerPressed(int mouseX, int mouseY) {
    }
}

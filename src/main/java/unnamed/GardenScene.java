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
    Vector visiblePlots = new Vector();
    Vector hiddenPlots = new Vector();

    // Garden assets
    public Image soilImage;
    public Image numberImage;
    SpriteAnimation effectSprite;
    SpriteAnimation defaultSprite;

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
    public final GameState createPlot(int level) {
        newPlot = new GameState();
        newPlot.level = level;
        newPlot.title = GameConfig.names[level];
        newPlot.timer = System.currentTimeMillis();
        newPlot.count = 0;
        newPlot.frame = 0;

        switch (level) {
            case 0:
                newPlot.timeLeft = 3;
                newPlot.tiles = new int[]{20, 50, 100};
                newPlot.palette = new int[]{6, 10, 15};
                newPlot.lives = 2;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais1.png"),
                    GameUtils.loadImage("/garden/cai1.png")
                };
                break;

            case 1:
                newPlot.timeLeft = 3;
                newPlot.tiles = new int[]{30, 80, 150};
                newPlot.palette = new int[]{12, 18, 26};
                newPlot.lives = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais2.png"),
                    GameUtils.loadImage("/garden/cai2.png")
                };
                break;

            case 2:
                newPlot.timeLeft = 3;
                newPlot.tiles = new int[]{40, 90, 170};
                newPlot.palette = new int[]{20, 30, 40};
                newPlot.lives = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais3.png"),
                    GameUtils.loadImage("/garden/cai3.png")
                };
                break;

            case 3:
                newPlot.timeLeft = 4;
                newPlot.tiles = new int[]{60, 160, 310, 530};
                newPlot.palette = new int[]{30, 40, 50, 60};
                newPlot.lives = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais4.png"),
                    GameUtils.loadImage("/garden/cai4.png")
                };
                break;

            case 4:
                newPlot.timeLeft = 4;
                newPlot.tiles = new int[]{80, 200, 370, 620};
                newPlot.palette = new int[]{40, 50, 70, 90};
                newPlot.lives = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais5.png"),
                    GameUtils.loadImage("/garden/cai5.png")
                };
                break;

            case 5:
                newPlot.timeLeft = 3;
                newPlot.tiles = new int[]{60, 160, 320};
                newPlot.palette = new int[]{0};
                // Percentages added to neighbouring plots' thresholds, chosen by this plot's frame
                // (1-3). At frame 2, a tile of 160 becomes 160 * 120 / 100 = 192.
                newPlot.sprites = new int[]{10, 20, 30};
                newPlot.lives = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais6.png"),
                    GameUtils.loadImage("/garden/cai6.png")
                };
                break;

            case 6:
                newPlot.timeLeft = 3;
                newPlot.tiles = new int[]{60, 160, 320};
                newPlot.palette = new int[]{6, 10, 15};
                // Percentages added to neighbouring plots' yields. Integer division rounds down,
                // so a yield of 6 at +10% stays 6 * 110 / 100 = 6.
                newPlot.offsets = new int[]{10, 20, 30};
                newPlot.lives = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais7.png"),
                    GameUtils.loadImage("/garden/cai7.png")
                };
                break;

            case 7:
                newPlot.timeLeft = 3;
                newPlot.tiles = new int[]{20, 50, 100};
                newPlot.hidden = true;
                newPlot.palette = new int[]{0};
                newPlot.lives = 3;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais8.png"),
                    GameUtils.loadImage("/garden/cai8.png")
                };
                break;

            case 8:
                newPlot.timeLeft = 5;
                newPlot.tiles = new int[]{100, 350, 800, 1500, 2500};
                newPlot.palette = new int[]{0, 0, 0, 0, 0};
                newPlot.lives = 10;
                newPlot.images = new Image[]{
                    GameUtils.loadImage("/garden/cais9.png"),
                    GameUtils.loadImage("/garden/cai9.png")
                };
                break;
        }

        plots.addElement(newPlot);
        return newPlot;
    }

    // Renders plots, splitting between visible and hidden rows
    public final void drawPlots(Graphics g) {
        // Split plots by their row against the cull row
        visiblePlots.removeAllElements();
        hiddenPlots.removeAllElements();

        for (int i = 0; i < plots.size(); i++) {
            GameState tile = (GameState) plots.elementAt(i);
            // health is the row and index is the column in cellGrid. Both must be in range, or the
            // lookups below throw.
            if (tile.health < cullRow) {
                hiddenPlots.addElement(tile);
            } else {
                visiblePlots.addElement(tile);
            }
        }

        // This branch returns before updatePlots runs. While splitDraw is set, frames never
        // advance, neighbour effects are not applied and the floating yield is never collected.
        if (splitDraw) {
            // Draw only plots in rows before the cull row
            for (int i = 0; i < hiddenPlots.size(); i++) {
                GameState plot = (GameState) hiddenPlots.elementAt(i);
                // Screen position is refreshed before drawing. updatePlots reads width and depth
                // for highlights and sprites, so it must run after this step.
                plot.width = cellGrid[plot.health][plot.index].x;
                plot.depth = cellGrid[plot.health][plot.index].y;
                if (plot.frame == 0) {
                    if (!plot.flagged) {
                        // An unseeded frame-0 plot draws nothing, not even its label.
                        continue;
                    }
                    // Seed crop
                    g.drawImage(soilImage, plot.width, plot.depth, 3);
                } else if (plot.frame == plot.timeLeft) {
                    // Mature plant
                    g.drawImage(plot.images[1], plot.width, plot.depth - 7, 3);
                } else {
                    // In-growth
                    g.drawImage(plot.images[0], plot.width, plot.depth - 7, 3);
                }
                // Crop label
                g.setColor(65280);
                // Anchor 20 places the label by its top-left corner. Colour 65280 is pure green.
                g.drawString("Lv:" + plot.frame, plot.width - 7, plot.depth + 7, 20);
                g.setColor(0);
            }
            return;
        }

        // Draw only visible plots
        for (int i = 0; i < visiblePlots.size(); i++) {
            GameState plot = (GameState) visiblePlots.elementAt(i);
            plot.width = cellGrid[plot.health][plot.index].x;
            plot.depth = cellGrid[plot.health][plot.index].y;
            if (plot.frame == 0) {
                if (!plot.flagged) {
                    continue;
                }
                g.drawImage(soilImage, plot.width, plot.depth, 3);
            } else if (plot.frame == plot.timeLeft) {
                g.drawImage(plot.images[1], plot.width, plot.depth - 7, 3);
            } else {
                g.drawImage(plot.images[0], plot.width, plot.depth - 7, 3);
            }
            g.setColor(65280);
            g.drawString("Lv:" + plot.frame, plot.width - 7, plot.depth + 7, 20);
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
            if (plot.getFrame() != 0) {
                switch (plot.getLevel()) {
                    // The neighbour test covers a 3x3 block of cells spaced 2 apart in both row
                    // and column, and it includes the plot's own cell. The locked flag makes the
                    // scaling a one-time change per plot. Without it, thresholds would grow again
                    // on every frame.
                    case 5: // Scale neighbours' thresholds
                        for (int j = 0; j < plots.size(); j++) {
                            GameState adj;
                            if ((adj = (GameState) plots.elementAt(j)).isLocked()) {
                                continue;
                            }
                            if ((adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex() + 2) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex() + 2) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex() + 2)) {
                                int[] times = adj.getTiles();
                                for (int k = 0; k < adj.getTiles().length; k++) {
                                    // Scale by a percentage
                                    times[k] = times[k] * (100 + plot.getSprites()[plot.getFrame() - 1]) / 100;
                                }
                                adj.setTiles(times);
                                adj.setLocked(true);
                                // Highlight the affected plot
                                g.setColor(65280);
                                g.drawRect(adj.getWidth(), adj.getDepth(), 10, 10);
                                g.setColor(0);
                            }
                        }
                        break;
                    // hit makes this a one-time change per plot, just as locked does above. Plots
                    // of level 5 and 7 are never scaled.
                    case 6: // Scale neighbours' yields
                        for (int j = 0; j < plots.size(); j++) {
                            GameState adj;
                            if ((adj = (GameState) plots.elementAt(j)).isHit() || adj.getLevel() == 5 || adj.getLevel() == 7) {
                                continue;
                            }
                            if ((adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex() + 2) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex() + 2) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex() + 2)) {
                                int[] adjust = adj.getPalette();
                                for (int k = 0; k < adj.getPalette().length; k++) {
                                    // Scale by a percentage
                                    adjust[k] = adjust[k] * (100 + plot.getOffsets()[plot.getFrame() - 1]) / 100;
                                }
                                adj.setPalette(adjust);
                                adj.setHit(true);
                            }
                        }
                        break;
                    // No flag guards this, since setting hidden again changes nothing. The plot
                    // also hides itself.
                    case 7: // Hide adjacent crops
                        for (int j = 0; j < plots.size(); j++) {
                            GameState adj = (GameState) plots.elementAt(j);
                            if ((adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() - 2 && adj.getIndex() == plot.getIndex() + 2) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() && adj.getIndex() == plot.getIndex() + 2) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex() - 2) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex()) || (adj.getHealth() == plot.getHealth() + 2 && adj.getIndex() == plot.getIndex() + 2)) {
                                adj.setHidden(true);
                            }
                        }
                        break;
                }
            }

            // Dispatch growth state behavior
            if (plot.getFrame() == plot.getTime()) {
                plot.setDirty(true);
                // Special unlock messages
                if (plot.getLevel() == 8 && !GameController.hasFireGourd) {
                    messageBar.show(21, "恭喜你！获得神秘武器——火葫芦！");
                    GameController.hasFireGourd = true;
                }
                if (!messageBar.visible) {
                    if (plot.getLevel() == 3 && !GameController.lightningClampUnlocked) {
                        messageBar.show(21, "恭喜您开启了掣电钳，您可以在保卫菜园时购买使用了！");
                        GameController.lightningClampUnlocked = true;
                    }
                    if (plot.getLevel() == 4 && !GameController.thunderClampUnlocked) {
                        messageBar.show(21, "恭喜您开启了迅雷钳，您可以在保卫菜园时购买使用了！");
                        GameController.thunderClampUnlocked = true;
                    }
                }
            } else if (plot.getCounter() < plot.getTiles()[plot.getFrame()] || plot.getFrame() == plot.getTime()) {
                plot.setPaused(false);
            } else if (plot.getFrame() == 0) {
                plot.setDead(false);
                plot.setFrame(1);
            } else {
                // Start and pause times are recorded only the first time a threshold is reached.
                // That pause time begins the event cycle below.
                if (plot.getStartTime() == 0L) {
                    plot.setStartTime(now);
                    plot.setPauseTime(now);
                }
                plot.setDirty(true);
                plot.setPaused(true);
            }

            // Frame advance
            if (plot.isDead()) {
                plot.setDead(false);
                plot.setFrame(plot.getFrame() + 1);
                // The placeholder name is replaced with a generic word in the message.
                if (plot.getFrame() == plot.getTime() && plot.getLevel() < 5) {
                    // Crop ripe message
                    messageBar.show(21, new StringBuffer().append(plot.getName().equals("？？？") ? "该作物" : plot.getName()).append("已成熟，持续浇水可以保持其产量。").toString());
                }
                // Keeps frame from passing time, since tiles[frame] is indexed only while frame <
                // time.
                if (plot.getFrame() > plot.getTime()) {
                    plot.setFrame(plot.getTime());
                }
            }

            // Five- and ten-minute timers
            if (plot.isFocused()) {
                if (now - plot.getEndTime() >= 600000L && !plot.isVisible()) {
                    plot.setVisible(true);
                    plot.setLives(plot.getLives() << 1);
                }
            } else if (plot.getEndTime() == 0L) {
                plot.setEndTime(now);
                plot.setFocused(true);
            } else if (now - plot.getEndTime() > 300000L) {
                plot.setFocused(true);
            }

            if (plot.isDirty()) {
                // Randomly timed events
                if (plot.getLevel() < 5 && !plot.isActive()) {
                    // The cycle length is lives minutes, so lives 3 gives 180000 ms. At the end of
                    // a cycle, a cycle with no roll sets selected, while a cycle that rolled
                    // clears enabled so the next cycle rolls again.
                    if (now - plot.getPauseTime() >= plot.getLives() * 60000) {
                        if (!plot.isEnabled()) {
                            plot.setSelected(true);
                        } else {
                            plot.setEnabled(false);
                        }
                        plot.setPauseTime(now);
                    } else {
                        if (!plot.isEnabled()) {
                            // Rolled once per cycle. The event fires kind * 30000 ms into the
                            // cycle.
                            plot.setKind((short) GameUtils.randomAtLeast(1, plot.getLives() << 1));
                            plot.setEnabled(true);
                        }
                        if (now - plot.getPauseTime() - plot.getKind() * 60000 / 2 >= 0L) {
                            // Raising kind to lives * 2 moves the trigger to the full cycle
                            // length: with lives 3, kind 6 gives 6 * 60000 / 2 = 180000 ms.
                            plot.setKind((short) (plot.getLives() << 1));
                            plot.setSelected(true);
                        }
                    }
                }
                if (plot.isSelected()) {
                    // The marker is shown only until one minute before the cycle ends. With lives
                    // 3, it is cleared after 120000 ms.
                    if (now - plot.getPauseTime() > plot.getLives() * 60000 - 60000) {
                        plot.setSelected(false);
                    } else if (now - plot.getPauseTime() > plot.getLives() * 60000 - 20000) {
                        animTick++;
                        if (animTick % 4 <= 1) {
                            plot.getPainter().draw(g, 0, plot.getWidth() + 10, plot.getDepth() + 15);
                        } else {
                            plot.getPainter().draw(g, 0, plot.getWidth() + 10, plot.getDepth() + 10);
                        }
                    } else {
                        if (plot.getPainter() == null) {
                            plot.setPainter(defaultSprite);
                        }
                        plot.getPainter().draw(g, 0, plot.getWidth() + 10, plot.getDepth() + 10);
                    }
                }
                // Hidden plots and plots already active never start this 30-minute cycle. While
                // active, the random events above are also skipped for levels below 5.
                if (!plot.isHidden() && !plot.isActive()) {
                    if (plot.getDeadline() == 0L) {
                        plot.setDeadline(now);
                    } else if (now - plot.getDeadline() >= 1800000L) {
                        if (!plot.isReady()) {
                            plot.setActive(true);
                        } else {
                            plot.setReady(false);
                        }
                        plot.setDeadline(now);
                    } else {
                        if (!plot.isReady()) {
                            // The trigger falls at mode * 9000 ms into the cycle. Mode 20 gives
                            // 180000 ms, which is 3 minutes.
                            plot.setMode((short) GameUtils.randomAtLeast(1, 20));
                            plot.setReady(true);
                        }
                        if (now - plot.getDeadline() - plot.getMode() * 180000 / 20 >= 0L) {
                            plot.setMode((short) 20);
                            plot.setActive(true);
                        }
                    }
                }
            }

            if (plot.isActive()) {
                effectSprite.draw(g, 0, plot.getWidth(), plot.getDepth());
            }
            //当该作物获得资源时，有一个向上浮动效果
            if (plot.isLoaded() && plot.getFrame() != 0) {
                // power counts frames. The number rises 1 px per frame for 9 frames before the
                // yield, palette[frame - 1], is added to the cache. A level-6 neighbour may
                // already have raised that value.
                plot.setPower(plot.getPower() + 1);
                if (plot.getPower() < 10) {
                    GameUtils.drawSignedNumber(g, numberImage, new StringBuffer().append("").append(plot.getPalette()[plot.getFrame() - 1]).toString(), plot.getWidth() - 5, plot.getDepth() - 10 - plot.getPower(), true);
                } else {
                    //这时才真正获得资源
                    GameController.balance.award(plot.getPalette()[plot.getFrame() - 1]);
                    plot.setPower(0);
                    plot.setLoaded(false);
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

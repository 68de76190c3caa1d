/*
 * Runs a garden screen with four states: 400 hands painting to the garden panel, 401 is a shop
 * with a seed tab and a tool tab, 402 draws only the scene, and 403 places a newly bought seed on
 * a 6-by-5 grid of cells. init() takes the panel and farm from the controller, restores farm
 * flags, plots and the pet from the "gardenWar_garden" record, and then marks the occupied cells.
 * save() writes that record in the same order. In state 401, keys open confirmation messages, and
 * their type comes back to onKey(int, int), which spends the balance and moves to 403 or back to
 * the farm. switchScreen() loads each state's images, and releaseStateResources() drops the images
 * of the state being left.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GardenScreen extends BaseScreen2 {

    public GardenScreen(GameController controller) {
        super(controller);
    }

    /**
     * Must run before paint() or onKey(), because it sets gardenPanel, farm and gardenMap, which
     * those methods dereference in every state.
     */
    public final void init() {
        gardenPanel = controller.getSceneHandler();
        gardenPanel.mode = 10;
        gardenPanel.enterState();
        gardenPanel.setState(15);

        this.farm = gardenPanel.garden;
        this.gardenMap = farm.scene.getGarden();
        // The state is set directly, not through switchScreen(), so no images are loaded and
        // prevState is untouched. State 400 needs none, since it only renders the panel.
        state = 400;

        // The init and mark stores are restored only when they exist, so a first run with no saves
        // leaves those values as they are.
        if (SaveStore.hasStore("gardenWar_init"))
			SaveStore.loadInitState();
        if (SaveStore.hasStore("gardenWar_mark"))
			SaveStore.loadMarkState();
        if (SaveStore.hasStore("gardenWar_garden")) {
            try {
                // The record layout is positional: init() must read exactly the fields save()
                // writes, in the same order and with the same widths. Adding, removing or
                // reordering a field on one side only shifts every later read and corrupts the
                // rest of the load.
                byte[] data = SaveStore.loadRecord("gardenWar_garden", 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                GardenScene map = farm.scene.getGarden();
                PetGardenScreen petGarden = farm.scene.getMenuPanel();

                farm.showIntro = dis.readBoolean();
                farm.firstFrame = dis.readBoolean();
                farm.showHelp = dis.readBoolean();

                // 加载大白菜模式
                farm.storyMode = dis.readBoolean();
            	// 加载之前清空残留地块
            	byte plotCount = dis.readByte();
            	// Old plots are cleared only when the saved count is non-zero. With a count of 0,
            	// whatever plots the map already holds are kept and the loop does not run.
            	if (plotCount != 0) map.plots.removeAllElements();
                for (int i1 = 0; i1 < plotCount; i1++) {
                    // The first byte of each plot is the cropType that save() writes first, passed
                    // to createPlot before the remaining fields are filled in.
                    GameState plot = map.createPlot(dis.readByte());

                    plot.cycleMinutes = dis.readByte();
                    plot.row = dis.readByte();
                    plot.column = dis.readByte();
                    plot.growthLevel = dis.readByte();
                    plot.dry = dis.readBoolean();
                    plot.infested = dis.readBoolean();
                    plot.paused = dis.readBoolean();
                    plot.harvestRolled = dis.readBoolean();
                    plot.hidden = dis.readBoolean();
                    plot.grown = dis.readBoolean();
                    plot.fertilized = dis.readBoolean();
                    plot.harvestable = dis.readBoolean();
                    plot.collecting = dis.readBoolean();
                    plot.planted = dis.readBoolean();
                    plot.wilting = dis.readBoolean();
                    plot.bugRolled = dis.readBoolean();
                    // These shorts are written from getX(), getFloatTicks(), getY(), getGrowth(),
                    // getHarvestMoment() and getBugMoment(), in that order, so x takes the
                    // getX() value and y the getY() value.
                    plot.x = dis.readShort();
                    plot.floatTicks = dis.readShort();
                    plot.y = dis.readShort();
                    plot.growth = dis.readShort();
                    plot.harvestMoment = dis.readShort();
                    plot.bugMoment = dis.readShort();
                    plot.createTime = dis.readLong();
                    plot.startTime = dis.readLong();
                    plot.tendTime = dis.readLong();
                    plot.waterTime = dis.readLong();
                    plot.harvestCycleStart = dis.readLong();
                    plot.bugCycleStart = dis.readLong();

                    // Vector.removeElementAt throws if no element exists at i1. The pair then puts
                    // the restored plot at position i1 without changing the vector's size, and any
                    // exception ends the load through the catch below.
                    map.plots.removeElementAt(i1);
                    map.plots.insertElementAt(plot, i1);
                }

                // The pet block is one presence flag, then a byte that save() takes from
                // pet.petType and passes here to initPet, then four shorts.
                if (dis.readBoolean()) {
                    petGarden.initPet(dis.readByte());
                    petGarden.pet.ImageX = dis.readShort();
                    petGarden.pet.ImageY = dis.readShort();
                    petGarden.pet.row = dis.readShort();
                    petGarden.pet.column = dis.readShort();
                }
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Plot rows and columns are stored doubled, so they are halved here. For example, a plot
        // at row 4, column 6 marks occupied[2][3]. The array is 6 by 5, so a plot row must be 0 to
        // 11 and a column 0 to 9, or this throws.
        for (int i = 0; i < gardenMap.plots.size(); i++) {
            GameState plot = (GameState) gardenMap.plots.elementAt(i);

            occupied[plot.row / 2][plot.column / 2] = true;
        }
    }

    /**
     * Dispatches on state. The message bar is painted after the state's drawing, so it always
     * appears on top.
     */
    public final void paint(Graphics g) {
        switch (state) {
        case 400:
            gardenPanel.render(g);
            break;

        case 401:
            // row and col place items three to a row, 55 pixels apart across and 42 down, starting
            // at (48, 55). For example, the fifth item (col 1, row 1) goes at (103, 97).
            int row = 0, col = 0;
            // Holds the title of the item under the cursor. It stays null when no item matches
            // cursorIndex, and then the description box is not drawn.
            String chosen = null;
            gardenPanel.garden.drawScene(g);

            // 描绘播种界面
            SpriteAnimation.drawRegion(g, topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), 0, 0, 0, 0);
            SpriteAnimation.drawRegion(g, topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), 3, 0 + topImage.getWidth(), -1, 0);

            int posy = 0 + topImage.getHeight();
            // Anchor 17 is HCENTER|TOP in MIDP Graphics, so the bar is centred on x 120. The 26
            // added to posy moves the strips below it.
            g.drawImage(menuBar.midImage, 120, 0 + posy, 17); posy += 26;
            // Draws seven strips from three equal bands of combineBackImage: the top band for
            // strips 0 and 4, the bottom band for 3 and 6, and the middle band otherwise. Strips 4
            // to 6 are shifted 10 pixels down, which gives two framed blocks, 0–3 and 4–6. With a
            // 90-pixel image, strip 5 sits at posy + 10 + 150.
            for (int i = 0; i < 7; i++) {
	            int expandY = 0;
	            if (i > 3) expandY = 10;
	
	            if (i == 0 || i == 4) {
	            	GameUtils.drawImageClipped(g, combineBackImage, 0, 0, combineBackImage.getWidth(), combineBackImage.getHeight() / 3, 0, 0 + posy + expandY + i * combineBackImage.getHeight() / 3);
	            } else if (i == 3 || i == 6) {
	    			GameUtils.drawImageClipped(g, combineBackImage, 0, 2 * combineBackImage.getHeight() / 3, combineBackImage.getWidth(), combineBackImage.getHeight() / 3, 0, 0 + posy + expandY + i * combineBackImage.getHeight() / 3);
	    		} else {
	            	GameUtils.drawImageClipped(g, combineBackImage, 0, 1 * combineBackImage.getHeight() / 3, combineBackImage.getWidth(), combineBackImage.getHeight() / 3, 0, 0 + posy + expandY + i * combineBackImage.getHeight() / 3);
	            }
            }
            
            g.drawImage(menuBar.midImage, 120, 210, 33);
            g.setColor(0xffffff);
            // A white rounded box with a red outline, drawn behind the item name that the item
            // loops write at y 190.
            g.fillRoundRect(75, 190 + 1, 90, 13, 12, 12);
            g.setColor(0xff0000);
            g.drawRoundRect(74, 190, 92, 15, 12, 12);
            
            g.drawImage(menuBar.midImage, 120, 320, 33);
            
            // Draws the lower half of mrIcon at (70, 30), and then the current balance as digits
            // just to its right at (90, 30).
            GameUtils.drawImageClipped(g, mrIcon, 0, mrIcon.getHeight() >> 1, mrIcon.getWidth(), mrIcon.getHeight() >> 1, 70, 30);
            GameUtils.drawDigits(g, numberImage3, "" + GameController.balance.score, 90, 30);
            // The bottom quarter of titleImage is centred on a 240-pixel width: for a
            // 100-pixel-wide title, x is (240 - 100) >> 1 = 70.
            GameUtils.drawImageClipped(g, titleImage, 0, titleImage.getHeight() * 3 / 4, titleImage.getWidth(), titleImage.getHeight() / 4, (240 - titleImage.getWidth()) >> 1, 3);

            // 设置闪烁指针
            if (onTabs) {
            	// blinkTick grows once per paint. Ticks with a remainder of 0 or 1 (mod 4) draw
            	// the arrow at y 20, and remainders 2 and 3 draw it at y 25, so it bobs every two
            	// frames. x 30 marks the seed tab and x 205 the tool tab.
            	blinkTick++;
            	if (tabIndex == 0) {
            		if ((blinkTick % 4) > 1)
            			g.drawImage(arrowImage, 30, 25, 33);
            		else
            			g.drawImage(arrowImage, 30, 20, 33);
            	} else if (tabIndex == 1) {
            		if ((blinkTick % 4) > 1)
            			g.drawImage(arrowImage, 205, 25, 33);
            		else
            			g.drawImage(arrowImage, 205, 20, 33);
            	}
            }
            
            if (tabIndex == 0) {
	           	menuBar.drawItemsForKey(g, 12, -1, 19, 401);
	            if (seedList == null) {
	            	// Built once and cached. Later changes to cropItems show up only if seedList
	            	// is set back to null.
	            	seedList = ItemList.compactList(controller.items.cropItems);
	            }
	            
	            for (int i = 0; i < seedList.size(); i++) {
	                PetData item = (PetData) seedList.elementAt(i);
	
	                // vegesIcon is a strip of nine equal frames, and item.id picks one. On a
	                // 180-pixel strip, id 2 takes source x 40 with width 20, so ids must be 0 to
	                // 8.
	                GameUtils.drawImageClipped(g, vegesIcon, item.id * vegesIcon.getWidth() / 9, 0, vegesIcon.getWidth() / 9, vegesIcon.getHeight(), 48 + col * 55, 55 + row * 42);
	                g.drawImage(rankIcon, 48 + col * 55, 82 + row * 42, 20);
	                GameUtils.drawNumber(g, numberImage, "" + item.price, 48 + col * 55 + 4, 82 + row * 42, false, 20);
	
	                col++;
	                if (col > 2) {
	                    col = 0;
	                    row++;
	                }
	                
	                // The frame is positioned from cursorIndex on the same three-column grid as
	                // the icons, so it covers the matching icon only when listIndex equals the
	                // item's position in the list.
	                if (cursorIndex == item.listIndex) { 
	                	if (!onTabs) {
	                		selectFrame.draw(g, 0, 48 + cursorIndex % 3 * 55, 55 + cursorIndex / 3 * 42);
	                	}
	                	g.setColor(0);
	                	g.drawString(item.name, 120, 190, 17);
	                    chosen = item.title;
	                    // The box is built once for the current selection. Every cursor move in
	                    // onKey() sets descriptionBox to null, so the next paint builds it for the
	                    // newly chosen item.
	                    if (descriptionBox == null) {
	                        descriptionBox = new TextPanel(chosen, 164, 56);
	                    }
	                }
	                // Active items get selectImage drawn over their cell, placed from the loop
	                // index i on the same three-per-row grid.
	                if (item.active)
	                    g.drawImage(selectImage, 48 + i % 3 * 55, 55 + i / 3 * 42, 0);
	            }
            } else {
	            if (toolList == null) {
	            	toolList = ItemList.compactList(controller.items.toolItems);
	            }
	            for (int i = 0; i < toolList.size(); i++) {
	                PetData item = (PetData) toolList.elementAt(i);
	
	                // propsIcon is split into eight equal frames, so tool ids must be 0 to 7.
	                GameUtils.drawImageClipped(g, propsIcon, item.id * propsIcon.getWidth() / 8, 0, propsIcon.getWidth() / 8, propsIcon.getHeight(), 48 + col * 55, 55 + row * 42);
	                g.drawImage(rankIcon, 48 + col * 55, 82 + row * 42, 20);
	                GameUtils.drawNumber(g, numberImage, "" + item.price, 48 + col * 55 + 4, 82 + row * 42, false, 20);
	
	                col++;
	                if (col > 2) {
	                    col = 0;
	                    row++;
	                }
	                
	                if (cursorIndex == item.listIndex) { 
	                	if (!onTabs) {
	                		selectFrame.draw(g, 0, 48 + cursorIndex % 3 * 55, 55 + cursorIndex / 3 * 42);
	                	}
	                	g.setColor(0);
	                	g.drawString(item.name, 120, 190, 17);
	                    chosen = item.title;
	                    if (descriptionBox == null) {
	                        descriptionBox = new TextPanel(chosen, 164, 56);
	                    }
	                }
	            }
	            menuBar.drawItemsForKey(g, 13, -1, 18, 401);
            }
            
            // While the cursor is on the tab arrows (onTabs), no item frame or description is
            // drawn.
            if (chosen != null && !onTabs) descriptionBox.draw(g, 35, 213, 0x682a0b);
            
            menuBar.drawItems(g, 9, -1, 3);
            break;

        case 402:
            gardenPanel.garden.drawScene(g);
            break;

        // Redraws every planted plot over the scene. Each plot's x and y are first copied from its
        // cell in cellGrid, so the coordinates that save() writes follow the grid.
        case 403:
            gardenPanel.garden.drawScene(g);
            GameState plot;
            for (int i = 0; i < farm.getScene().getGarden().plots.size(); i++) {
                plot = (GameState) farm.scene.getGarden().plots
                        .elementAt(i);

                if (plot.planted) {
                    plot.x = farm.scene.getGarden().cellGrid[plot.row][plot.column].x;
                    plot.y = farm.scene.getGarden().cellGrid[plot.row][plot.column].y;

                    // Level 0 shows the seed image. The maximum level shows the second plot image
                    // and any other level the first, both raised 7 pixels. Anchor 0x3 centres the
                    // image on the point.
                    if (plot.growthLevel == 0)
                        g.drawImage(plantImage, plot.x, plot.y, 0x3);
                    else {
                        if (plot.growthLevel == plot.getMaxLevel())
                            g.drawImage(plot.getImages()[1], plot.getX(), plot.getY() - 7, 0x3);
                        else
                            g.drawImage(plot.getImages()[0], plot.getX(), plot.getY() - 7, 0x3);
                    }

                    // The level label is drawn in green (0xff00) at anchor 0x14, which is
                    // TOP|LEFT, and the colour is then reset to black.
                    g.setColor(0xff00);
                    g.drawString("Lv:" + plot.getGrowthLevel(), plot.getX() - 7,
                            plot.getY() + 7, 0x14);
                    g.setColor(0);
                }
            }
            
            // The shift applies to the product only. For example, cursorCol 2 with gridStepX 10
            // gives gridX + 40.
            g.drawImage(plantImage, farm.gridX + (cursorCol * farm.gridStepX << 1), farm.gridY + (cursorRow * farm.gridStepY << 1), 0x3);
            
            menuBar.drawItems(g, 7, -1, 4);
            break;
        }
        
        if (messageBar.visible) {
    		messageBar.paint();
        }
    	
    }

    /**
     * Drops the image references and releases selectFrame through its own release() before
     * clearing it, skipping that step when the frame was never created.
     */
    public final void release() {
        combineBackImage = null;
        titleImage = null;
        selectImage = null;
        if (selectFrame != null) {
            selectFrame.release();
            selectFrame = null;
        }
        numberImage = null;
        vegesIcon = null;
        propsIcon = null;
        plantImage = null;
        rankIcon = null;
        arrowImage = null;
        descriptionBox = null;
    }

	public final void onRelease() {
		
	}

    /**
     * Returns at once when the state is unchanged, so re-entering the same state neither frees nor
     * reloads its images. prevState is recorded before releaseStateResources(), which then frees
     * the images of the state being left, and the new state's images load afterwards.
     */
    public final void switchScreen(int newState) {
        if (state == newState)
            return;

        GameUtils.logMessage("gardenScreen", "onNextState|state = " + newState);
        
        prevState = state;
        releaseStateResources();

        state = newState;
        switch (state) {
        case 400:
            break;

        case 401:
            // State 401 loads every menu image at once. paint() uses all of them without null
            // checks, so 401 must only be entered through this method.
            combineBackImage = GameUtils.loadImage("/menu/combineback.png");
            topImage = GameUtils.loadImage("/menu/top.png");
            titleImage = GameUtils.loadImage("/title.png");
            selectImage = GameUtils.loadImage("/select.png");
            selectFrame = new SpriteAnimation("/", "xuanzekuang");
            numberImage = GameUtils.loadImage("/num1.png");
            vegesIcon = GameUtils.loadImage("/menu/vegesicon.png");
            propsIcon = GameUtils.loadImage("/menu/propsicon.png");
            rankIcon = GameUtils.loadImage("/menu/rank.png");
            arrowImage = GameUtils.loadImage("/garden/arrow.png");
            numberImage3 = GameUtils.loadImage("/num3.png");
            mrIcon = GameUtils.loadImage("/menu/mricon.png");
            break;

        case 403:
            // plantImage is taken from the garden scene's seedImage rather than loaded, so
            // releasing it only drops this screen's reference.
            plantImage = gardenPanel.garden.scene.getGarden().seedImage;
            break;

        case 402:
            break;
        }
    }
    
    /**
     * Frees only what the state being left loaded in switchScreen(). State 401 owns the menu images,
     * and 402/403 share plantImage.
     */
    private void releaseStateResources() {
        switch (prevState) {
        case 401:
            combineBackImage = null;
            topImage = null;
            titleImage = null;
            selectImage = null;
            if (selectFrame != null) {
                selectFrame.release();
                selectFrame = null;
            }
            numberImage = null;
            vegesIcon = null;
            propsIcon = null;
            rankIcon = null;
            arrowImage = null;
            numberImage3 = null;
            mrIcon = null;
            break;

        case 403:
        case 402:
        	plantImage = null;
            break;

        case 400:
            break;
        }
    }

    /**
     * Key codes come in pairs: -1 with KEY_NUM2, -2 with KEY_NUM8, -3 with KEY_NUM4, -4 with
     * KEY_NUM6, and -5 or -6 with KEY_NUM5 for the select action. -7 leaves the shop.
     */
    public final void onKey(int key) {
        switch (state) {
        case 400:
        	break;
        case 401:
            switch (key) {
            // Leaving the shop resets only cursorIndex. tabIndex and onTabs keep their values, so
            // reopening the shop shows the last tab.
            case -7:
    			cursorIndex = 0;
                screenManager.setScreen(farm, true);
                switchScreen(400);
                break;

            case -1:
            case Canvas.KEY_NUM2:
            	if (!onTabs) {
	            	descriptionBox = null;
	            	if (tabIndex == 0) {
	                    // Up moves one whole row of three. For example, cursor 4 becomes 1, while
	                    // cursor 1 becomes -2 and is put back to 1 before the tabs are entered.
	                    cursorIndex -= 3;
	
	                    // Moving up from the top row puts the cursor on the tab arrows (onTabs),
	                    // where left and right change tabs. On the seed tab, story mode blocks
	                    // this, so tools cannot be reached.
	                    if (cursorIndex < 0) {
	                        cursorIndex += 3;
	                        
	                        // 剧情模式中不能切换到道具栏
	                        if (farm.storyMode) {
	                            messageBar.show(2, "剧情模式中，不能购买道具！请购买大白菜完成剧情！");
	                            // This break leaves onTabs false and cursorIndex unchanged, so in
	                            // story mode the cursor simply stays on the top row.
	                            break;
	                        }
	                        
	                        onTabs = true;
	                    }
	            	} else {
	            		cursorIndex -= 3;
	            		if (cursorIndex < 0) {
	                        cursorIndex += 3;
	                        onTabs = true;
	                    }
	            	}
            	}
            	break;

            case -2:
            case Canvas.KEY_NUM8:
            	// Down from the tab arrows goes back into the grid at the first item, whatever
            	// column was last used.
            	if (onTabs) {
            		onTabs = false;
            		cursorIndex = 0;
            		descriptionBox = null;
            		break;
            	}
            	descriptionBox = null;
            	if (tabIndex == 0) {
                    cursorIndex += 3;

                    // If no item is three places below, the move is undone. With seven seeds,
                    // cursor 5 becomes 8, which is past index 6, so it returns to 5.
                    if (cursorIndex > seedList.size() - 1) {
                        cursorIndex -= 3;

                        break;
                    }
            	} else {
            		cursorIndex += 3;
            		if (cursorIndex > toolList.size() - 1) {
                        cursorIndex -= 3;

                        break;
                    }
            	}
            	break;

            case -4:
            case Canvas.KEY_NUM6:
            	// On the tab arrows, right selects tab 1 and stops there without wrapping. Tab
            	// changes do not touch cursorIndex.
            	if (onTabs) {
            		tabIndex++;
            		if (tabIndex > 1) {
            			tabIndex = 1;
            			break;
            		}
            	} else {
            		descriptionBox = null;
	            	if (tabIndex == 0) {
	                    cursorIndex++;
	
	                    // Right wraps from the last item to the first, and left wraps from 0 to
	                    // the last item, so horizontal moves cycle through the whole list rather
	                    // than one row.
	                    if (cursorIndex > seedList.size() - 1) {
	                        cursorIndex = 0;
	
	                        break;
	                    }
	            	} else {
	            		cursorIndex++;
	            		if (cursorIndex > toolList.size() - 1) {
	                        cursorIndex = 0;
	
	                        break;
	                    }
	            	}
            	}
            	
            	break;
            	
            case -3:
            case Canvas.KEY_NUM4:
            	if (onTabs) {
            		tabIndex--;
            		if (tabIndex < 0) {
            			tabIndex = 0;
            			break;
            		}
            	} else {
            		descriptionBox = null;
	            	if (tabIndex == 0) {
	
	                    cursorIndex--;
	
	                    if (cursorIndex < 0) {
	                        cursorIndex = seedList.size() - 1;
	
	                        break;
	                    }
	            	} else {
	            		cursorIndex--;
	            		if (cursorIndex < 0) {
	                        cursorIndex = toolList.size() - 1;
	
	                        break;
	                    }
	            	}
            	}
            	break;

            case -6:
            case -5:
            case Canvas.KEY_NUM5:
            	// Select is ignored while the cursor is on the tab arrows.
            	if (!onTabs) {
		        	if (tabIndex == 0) {
		                // 剧情模式中只能购买第一种种子
	                    if (farm.storyMode && cursorIndex != 0) {
	                        messageBar.show(2, "剧情模式中，不能购买其他种子！请购买大白菜完成剧情！");
	                        break;
	                    }
		            	PetData item = (PetData) seedList.elementAt(cursorIndex);
		
		                // Only the affordability check happens here. Confirming message type 4 is
		                // what charges the price, in onKey(int, int). An item whose name is three
		                // full-width question marks is asked about with generic wording instead of
		                // its name.
		                if (item.price <= GameController.balance.score) {
		                	messageBar.show(4, "您确定要购买" + (item.name.equals("？？？") ? "该作物" : item.name) + "？");
		                } else
		                    messageBar.show(2, "您的金额不足！继续加油！");
		            	break;
		        	} else {
		        		PetData item = (PetData) toolList.elementAt(cursorIndex);
		        		// Tools 0 and 2 to 5 are one-time purchases guarded by GameController
		        		// flags. Returning skips the price check and the confirmation. Tools 1, 6
		        		// and 7 have no such guard here.
		        		switch (cursorIndex) {
		        		case 0:
		        			if (GameController.hasWateringPot) {
		        				messageBar.show(2, "您已经拥有了青瓷壶。");
		        				return;
		        			}
		        			break;
		        		case 2:
		        			if (GameController.hasBroom) {
		        				messageBar.show(2, "您已经拥有了清风扫。");
		        				return;
		        			}
		        			break;
		        		case 3:
		        			if (GameController.hasNewBag) {
		        				messageBar.show(2, "您已经拥有了一个新行囊。");
		        				return;
		        			}
		        			break;
		        		case 4:
		        			if (GameController.hasRoseThorns) {
		        				messageBar.show(2, "您已经购买了蔷薇花刺。");
		        				return;
		        			}
		        			break;
		        		case 5:
		        			if (GameController.hasBrambles) {
		        				messageBar.show(2, "您已经购买了荆棘。");
		        				return;
		        			}
		        			break;
		        		}
		        		
		        		if (item.price <= GameController.balance.score) {
		                	// Message type 5 sends the answer to the tool-purchase branch of
		                	// onKey(int, int).
		                	messageBar.show(5, "您确定要购买" + item.name + "？");
		                } else
		                    messageBar.show(2, "您的金额不足！继续加油！");
		        	}
            	}
	            break;
            }
            
        	break;

        case 403:
            switch (key) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
            	// The grid cursor is stored doubled in the plot, the same scale init() halves
            	// when rebuilding occupied.
            	editingPlant.row = cursorRow << 1;
                editingPlant.column = cursorCol << 1;

                // The plot is marked planted and its cell taken before the cursor is reset, so the
                // scan below already treats this cell as occupied.
                editingPlant.planted = true;
                occupied[cursorRow][cursorCol] = true;
                cursorRow = cursorCol = 0;
                // hasFreeCell is recomputed before the search, because the while loop only ends on
                // a free cell and would keep cycling if all 30 cells were taken. For example, with
                // (0,0) and (0,1) occupied, the cursor ends at row 0, column 2.
                hasFreeCell = false;
            	for (int m = 0; m < 6; m++) 
                	for (int n = 0; n < 5; n++) 
                        if (!occupied[m][n]) hasFreeCell = true;
                if (hasFreeCell) {
                	while (occupied[cursorRow][cursorCol]) {
	                    cursorCol++;
	                    if (cursorCol > 4) {
	                        cursorRow++;
	                        if (cursorRow > 5) cursorRow = 0;
	                        cursorCol = 0;
	                    }
	                }
	            }
                
                // Planting ends story mode and turns on showHelp; both flags are written by
                // save().
                if (farm.storyMode) {
                    farm.storyMode = false;
                    farm.showHelp = true;
                }
                
                screenManager.setScreen(farm, true);
                switchScreen(400);
                break;

            case -1:
            case Canvas.KEY_NUM2:
                // Up stays in the same column, wraps from row 0 to row 5, and skips occupied
                // cells. Down mirrors this.
                cursorRow--;
                if (cursorRow < 0) cursorRow = 5;
                while (occupied[cursorRow][cursorCol]) {
                    cursorRow--;
                    if (cursorRow < 0) cursorRow = 5;
                }

                break;

            case -2:
            case Canvas.KEY_NUM8:
                cursorRow++;
                if (cursorRow > 5) cursorRow = 0;
                while (occupied[cursorRow][cursorCol]) {
                    cursorRow++;
                    if (cursorRow > 5) cursorRow = 0;
                }

                break;

            case -4:
            case Canvas.KEY_NUM6:
                // Right walks the grid in row order, going from column 4 to column 0 of the next
                // row and from row 5 back to row 0, and skips occupied cells. Left walks the same
                // order backwards.
                cursorCol++;
                if (cursorCol > 4) {
                    cursorRow++;
                    if (cursorRow > 5) cursorRow = 0;
                    cursorCol = 0;
                }
                while (occupied[cursorRow][cursorCol]) {
                    cursorCol++;
                    if (cursorCol > 4) {
                        cursorRow++;
                        if (cursorRow > 5) cursorRow = 0;
                        cursorCol = 0;
                    }
                }

                break;

            case -3:
            case Canvas.KEY_NUM4:
                cursorCol--;
                if (cursorCol < 0) {
                    cursorRow--;
                    if (cursorRow < 0) cursorRow = 5;
                    cursorCol = 4;
                }
                while (occupied[cursorRow][cursorCol]) {
                    cursorCol--;
                    if (cursorCol < 0) {
                        cursorRow--;
                        if (cursorRow < 0) cursorRow = 5;
                        cursorCol = 4;
                    }
                }

                break;
            }

            break;
        }
    }

    public final void update() {

    }

    public final void onTouch(int x, int y) {

    }

    /**
     * type is the message type, and key the key pressed while that message shows. Types 2, 4, 5, 7
     * and 21 are the ones this class passes to messageBar.show(). Each block tests type
     * separately, and only the block matching type runs.
     */
    public final void onKey(int type, int key) {
    	if (type == 6) {
			switch (key) {
			case -6:
			// Saves the garden record and the init and mark states before leaving the garden, so
			// the next init() restores what is on screen now.
			case -5: save();
				SaveStore.saveInitState();
				SaveStore.saveMarkState();
				messageBar.hide();
                screenManager.setScreen(gardenPanel, false);
                // The screen is left without switchScreen(), so prevState is set by hand to release
                // the current state's images.
                prevState = state;
                releaseStateResources();
                gardenPanel.exit();
                controller.getGameCanvas().setScene(2);
                
				break;
			case -7: messageBar.hide();
					 screenManager.setScreen(farm, true);
					 switchScreen(400);
					 break;
			}
		}
    	
    	if (type == 21) {
            switch (key) {
            case -5:
            case -6:
                messageBar.hide();
                break;
            default:
                break;
            }
        }
    	
    	if (type == 2) {
            switch (key) {
            case -5:
            case -6:
                messageBar.hide();
                break;
            default:
                break;
            }
        }
    	
    	if (type == 8) {
			switch (key) {
			case -6:
			// The target plant's cell is freed using the same halving as init(), before the plant
			// is removed from the plot list.
			case -5: occupied[farm.targetPlant.getRow() / 2][farm.targetPlant.getColumn() / 2] = false;
					 farm.getScene().getGarden().plots.removeElement(farm.targetPlant);
					 messageBar.hide();
					 break;
			case -7: messageBar.hide();
					 break;
			}
		}
    	
    	if (type == 4) {
			switch (key) {
			case -6:
			case -5: {
					 // The scan only ever sets hasFreeCell to true. It starts from the false left
					 // by the placement handler or by the reset below.
					 PetData item = (PetData) seedList.elementAt(cursorIndex);
					 for (int m = 0; m < 6; m++) 
	                 	for (int n = 0; n < 5; n++)
	                         if (!occupied[m][n]) hasFreeCell = true;
		             if (hasFreeCell) {
		                 // Moves the cursor forward to the first free cell at or after its current
		                 // position, so state 403 opens on a cell where the seed can go.
		                 while (occupied[cursorRow][cursorCol]) {
		                     cursorCol++;
		                     if (cursorCol > 4) {
		                         cursorRow++;
		                         if (cursorRow > 5) {
		                             cursorRow = 0;
		                         }
		                         cursorCol = 0;
		                     }
		                 }
		                 
		                 hasFreeCell = false;
		                 
		                 // A failure in reduce() is recorded in debugTag and the purchase
		                 // continues. For a price of 30, debugTag reads "cost:30" and has the
		                 // exception message appended if reduce() throws.
		                 try {
		                 	GameController.debugTag = "cost:" + item.getPrice();
		                 	GameController.balance.reduce(item.getPrice());
		                 } catch (Exception x) { GameController.debugTag +="e:" + x.getMessage(); }
		                 
		                 controller.items.bumpCrop(item.getId());

                         // The new plot becomes editingPlant, which select in state 403 places.
                         // switchScreen(403) then frees the menu images and borrows seedImage.
                         editingPlant = gardenPanel.garden.getScene().getGarden().createPlot(item.getId());
                         switchScreen(403);
                         messageBar.hide();
                         break;
		             }
		             // Reached only when no free cell was found. Message type 2 is closed by the
		             // type 2 block above.
		             messageBar.show(2, "没有足够的地块种植！");
		             break;
					 }
			case -7: messageBar.hide();
					 break;
			}
		}

		if (type == 7) {
			// Confirms replacing the pet. The price is charged and the pet re-created, with tool 6
			// giving initPet(0) and tool 7 giving initPet(1).
			PetData item = (PetData) toolList.elementAt(cursorIndex);
			
			switch (key) {
			case -6:
			case -5: GameController.balance.reduce(item.getPrice());
							 		 controller.items.bumpTool(item.getId());
							 		 
							 		 if (cursorIndex == 6) {
							 		 	gardenPanel.garden.getScene().getMenuPanel().initPet(0);
							 		 } else {
							 		 	gardenPanel.garden.getScene().getMenuPanel().initPet(1);
							 		 }
							 		 
			                         messageBar.hide();
			                         screenManager.setScreen(farm, true);
                                     switchScreen(400);
									 break;
			case -7: messageBar.hide();
					 break;
			}
		}

        if (type == 5) {
            switch (key) {
            case -7:
                messageBar.hide();
                break;
            case -6:
            case -5: {
                // The confirmation is hidden first, so cases that show a type 21 notice afterwards
                // are not hidden by this call.
                PetData item = (PetData) toolList.elementAt(cursorIndex);
                messageBar.hide();
                switch (cursorIndex) {
                // Case 0 sets hasWateringPot, which handleKey then reads as "already owned" for tool
                // 0. Cases 2 to 5 do the same with hasBroom, hasNewBag, hasRoseThorns and hasBrambles.
                case 0: GameController.balance.reduce(item.getPrice());
                        controller.items.bumpTool(item.getId());
                        GameController.hasWateringPot = true;
                        messageBar.show(21, "您可以在菜园中对植物使用浇水操作了。");
                        break;
                case 1: GameController.balance.reduce(item.getPrice());
                        controller.items.bumpTool(item.getId());
                        // Buying tool 1 keeps the current selectedAction in defaultAction, selects
                        // action 5 and returns to the farm at once.
                        gardenPanel.garden.actionMode = false;
                        gardenPanel.garden.defaultAction = gardenPanel.garden.selectedAction;
                        gardenPanel.garden.selectedAction = 5;
                        gardenPanel.garden.inAction = true;
                        screenManager.setScreen(farm, true);
                        switchScreen(400);
                        break;
                case 2: GameController.balance.reduce(item.getPrice());
                        controller.items.bumpTool(item.getId());
                        GameController.hasBroom = true;
                        messageBar.show(21, "您可以在菜园中对植物使用除虫操作了。");
                        break;
                case 3: GameController.balance.reduce(item.getPrice());
                        controller.items.bumpTool(item.getId());
                        GameController.hasNewBag = true;
                        messageBar.show(21, "您可以在保卫菜园时同时装备三种武器了。");
                        break;
                case 4: GameController.balance.reduce(item.getPrice());
                        controller.items.bumpTool(item.getId());
                        GameController.hasRoseThorns = true;
                        messageBar.show(21, "您可以在保卫菜园时购买蔷薇花刺来增加篱笆的反弹伤害。");
                        return;
				case 5: GameController.balance.reduce(item.getPrice());
                        controller.items.bumpTool(item.getId());
                        GameController.hasBrambles = true;
                        break;
				case 6:
                // When a pet already exists, nothing is charged here. Message type 7 asks first,
                // and its handler does the charge and replacement.
                case 7: if (gardenPanel.garden.getScene().getMenuPanel().pet != null) {
                            messageBar.show(7, "您最多只能让一种宠物为自己工作！确定要替换？");
                            return;
                        }
                        GameController.balance.reduce(item.getPrice());
                        controller.items.bumpTool(item.getId());
                        if (cursorIndex == 6) {
                        	gardenPanel.garden.getScene().getMenuPanel().initPet(0);
                        } else {
                        	gardenPanel.garden.getScene().getMenuPanel().initPet(1);
                        }
		                screenManager.setScreen(farm, true);
                    	switchScreen(400);
                    	break;
                }
                break;
            }
            }
        }
    }
    
    /**
     * The old record is deleted before the new one is built. An exception before saveRecord
     * therefore leaves no garden record, and the next init() skips the restore.
     */
    private void save() {
    	try {
                        SaveStore.deleteStore("gardenWar_garden");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        
                        GardenScene map = farm.scene.getGarden();
                        PetGardenScreen petGarden = farm.scene.getMenuPanel();
                        
                        dos.writeBoolean(farm.showIntro);
                        dos.writeBoolean(farm.firstFrame);
                        dos.writeBoolean(farm.showHelp);
                        
                        // 保存大白菜模式
                    	dos.writeBoolean(farm.storyMode);
                        
                        // Written as a single byte, so only counts up to 127 read back as the same
                        // number in init().
                        dos.writeByte(map.plots.size());
                        
                        
                        for (int i = 0; i < map.plots.size(); i++) {
                            GameState plot = (GameState) map.plots.elementAt(i);
                            
                            // cropType comes first because init() needs it to call createPlot
                            // before it reads the other fields.
                            dos.writeByte(plot.cropType);
                            dos.writeByte(plot.cycleMinutes);
                            dos.writeByte(plot.row);
                            dos.writeByte(plot.column);
                            dos.writeByte(plot.growthLevel);
                            dos.writeBoolean(plot.dry);
                            dos.writeBoolean(plot.infested);
                            dos.writeBoolean(plot.paused);
                            dos.writeBoolean(plot.harvestRolled);
                            dos.writeBoolean(plot.hidden);
                            dos.writeBoolean(plot.grown);
                            dos.writeBoolean(plot.fertilized);
                            dos.writeBoolean(plot.harvestable);
                            dos.writeBoolean(plot.collecting);
                            dos.writeBoolean(plot.planted);
                            dos.writeBoolean(plot.wilting);
                            dos.writeBoolean(plot.isBugRolled());
                            // writeShort keeps only the low 16 bits, so coordinates and counters
                            // read back unchanged only within -32768 to 32767.
                            dos.writeShort(plot.getX());
                            dos.writeShort(plot.getFloatTicks());
                            dos.writeShort(plot.getY());
                            dos.writeShort(plot.getGrowth());
                            dos.writeShort(plot.getHarvestMoment());
                            dos.writeShort(plot.getBugMoment());
                            dos.writeLong(plot.createTime);
                            dos.writeLong(plot.getStartTime());
                            dos.writeLong(plot.getTendTime());
                            dos.writeLong(plot.getWaterTime());
                            dos.writeLong(plot.getHarvestCycleStart());
                            dos.writeLong(plot.getBugCycleStart());
                        }
                        
                        // The presence flag lets init() skip the pet fields when no pet exists.
                        if (petGarden.pet == null) {
                        	dos.writeBoolean(false);
                        } else {
                        	dos.writeBoolean(true);
                        	dos.writeByte(petGarden.pet.petType);
	                        // getPosX() and getPosY() are read back into the pet's ImageX and
	                        // ImageY.
	                        dos.writeShort(petGarden.pet.getPosX());
	                        dos.writeShort(petGarden.pet.getPosY());
	                        dos.writeShort(petGarden.pet.getRow());
	                        dos.writeShort(petGarden.pet.getColumn());
                        }
                        
                        SaveStore.saveRecord("gardenWar_garden", baos.toByteArray());
                        baos.close();
                        dos.close();
                    } catch (Exception ex) {
                        System.out.println("保存初始化变量出错！");
                        ex.printStackTrace();
                    }
    }

    /**
     * The panel from the controller. It is rendered in state 400, and leaving the garden exits it.
     */
    private GardenWarScreen2 gardenPanel;
    /**
     * The farm screen that every "back" path returns to through setScreen().
     */
    private FarmScreen farm;
    /**
     * Used only to mark occupied cells at the end of init().
     */
    private GardenScene gardenMap;
    private Image combineBackImage;
    private Image topImage;
    private Image titleImage;
    private Image selectImage;
    private SpriteAnimation selectFrame;
    private Image numberImage;
    private Image vegesIcon;
    private Image propsIcon;
    private Image plantImage;
    private Image rankIcon;
    private Image arrowImage;
    private TextPanel descriptionBox;
    /**
     * 0 is the seed tab and 1 the tool tab. Tab moves clamp it to that range.
     */
    private int tabIndex;
    /**
     * True while the cursor sits on the tab arrows; left and right then change tabs instead of
     * items.
     */
    private boolean onTabs;
    /**
     * Index into the current tab's compacted list, laid out three per row. Select uses it to
     * choose the item.
     */
    private int cursorIndex;
    /**
     * The compacted tool and seed lists are cached on first paint of each tab, and key handlers
     * read them, so the tab must be painted first.
     */
    private Vector toolList;
    private Vector seedList;
    private GameState editingPlant;        // 编辑的植物
    /**
     * The grid cursor for state 403, with column 0 to 4 and row 0 to 5. It is stored doubled into
     * the plot when placed.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Counts shop paints and drives the arrow's two-frame bob.
     */
    private int blinkTick;
    private Image numberImage3;
    private Image mrIcon;

    /**
     * Indexed by [plot row / 2][plot column / 2]. Placing a seed sets a cell, and removing the
     * target plant clears it.
     */
    private boolean occupied[][] = new boolean[6][5];            // 占用格子
    /**
     * Set by the scans for a free cell, and cleared after placement and before entering state 403.
     */
    private boolean hasFreeCell;
}

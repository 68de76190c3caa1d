package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Walks a pet across the garden grid to plots that need it, then plays an action animation there
 * and applies its effect to the plot.
 */
public final class PetGardenScreen extends BaseScreen {

	private FarmScreen farm;
	public Cell[][] tiles;
	private GardenScene vegeManager;
	private Vector targets;
	private boolean busy = false; 
	private boolean finished;//纵向移动已完成
	public Scroller pet;
	private boolean horizontalDone;//横向移动已完成
 	private boolean needsRefresh; 
 	private int deltaX;
 	private int deltaY;
	private int actionAnim=5;//宠物播放的动画编号
	private MoveTarget selected = null;	
	
	public PetGardenScreen(GameController controller) {
		super(controller);
		farm =  controller.getSceneHandler().garden;
		vegeManager = farm.getScene().getGarden();
		targets = new Vector(); 
	}
	
	public final void onKeyPressed(int key) {
	}
	
	public final void onUpdate() {

	}
	
	public final void onPointerPressed(int x, int y) {

	}
	
	/**
	 * Type 0 gets a pet with waters false, so it ignores dry plots; type 1 also serves them.
	 * Any other type leaves the pet without a sprite.
	 */
	public final void initPet(int type){

		pet = new Scroller();
	    if(type == 0){    	
	    	pet.petType = 0;
	    	pet.image = new SpriteAnimation("/garden", "pet-gou");
	    	pet.stepCount = 9;
	    	pet.stepSize = 1;
	    	pet.row= 1;
	    	pet.column= 1;
	    	// Pixel 54 matches grid 1, since ((54-5)/45<<1)-1 = 1, so the pet starts at grid
	    	// (1,1).
	    	pet.ImageX=  54;//游动位置
	    	pet.ImageY= 54;//游动位置
	    	pet.waters = false;

	    }
	    else if(type == 1){

	    	pet.petType = 1;
	    	pet.image = new SpriteAnimation("/garden", "pet-houzi");

	    	pet.stepCount = 9;
	    	pet.stepSize = 1;
	       	pet.row= 1;
	    	pet.column= 1;

	    	pet.ImageX=  54;//游动位置
	    	pet.ImageY= 54;//游动位置
	    	pet.waters = true;

	    }
	}
	
		
	public final void drawScene(Graphics g) {
		if(pet == null){
		  return;
		}
		// Targets are rebuilt only after idle painting has found a plot that needs the pet.
		if (needsRefresh) {
			needsRefresh = false;

			targets.removeAllElements();			
			for (int i = 0; i < vegeManager.plots.size(); ++i) {
				GameState vege = (GameState) vegeManager.plots.elementAt(i);
				// Keep plots that are harvestable, or that are dry while the pet waters.
				if (!vege.harvestable && (!pet.waters || !vege.dry)) continue;
			
				MoveTarget target = new MoveTarget();

				// Grid positions step by 2 per cell, so offsets halve the difference. For example,
				// pet.column 5 to column 1 gives (5-1-1)/2 = 1 cell. If the difference is within
				// one step and neither branch matches, dirX and offsetX keep their MoveTarget
				// initial values.
				if (vege.column - pet.column < -1) {
					target.dirX  = -1;
					target.offsetX  = (pet.column - vege.column - 1) / 2;
				}
				else if (vege.column - pet.column > 1) {
					target.dirX = 1;	
					target.offsetX = (vege.column - pet.column) / 2;
				}
				else if (vege.x - pet.ImageX == 1 || vege.x - pet.ImageX == -1) {
					target.dirX  = 0;
					target.offsetX  = 0;
				}

				if (vege.row - pet.row < -1) {
					target.dirY  = -1;
					target.offsetY  = (pet.row - vege.row - 1) / 2;
				}
				else if (vege.row - pet.row > 1) {
					target.dirY  = 1;
					target.offsetY  = (vege.row - pet.row) / 2;
				}
				else if (vege.y - pet.ImageY == 1 || vege.y - pet.ImageY == -1) {
					target.dirY  = 0;
					target.offsetY = 0;
				}	
				target.vege = vege;
				System.out.println("vege.getRow() ="+vege.row +"  vege.getColumn()= "+ vege.column);
				targets.addElement(target);
			}
			if (!targets.isEmpty()) {
	
				targets = sortByPriority(targets);
			}
		}
		if (targets.isEmpty()) {
			paintPet(g, 0);
			return;
		}
		if (busy) {
			paintPet(g, 2);
		}
		else {
			paintPet(g, 1);
		}	
	  }
	
	/**
	 * Selection sort on offsetX+offsetY, ascending, so the nearest target ends up first. order
	 * carries the original indices. An empty vector comes back empty.
	 */
	private static Vector sortByPriority(Vector v) {
		int[] distance = new int[v.size()];
		int[] order = new int[v.size()];
		
		for (int i = 0; i < v.size(); i++) {
			MoveTarget target = (MoveTarget) v.elementAt(i);
			distance[i] = target.offsetX+ target.offsetY ;
			order[i] = i;
		}
		for (int i = 0; i < v.size() - 1; i++) {
			int nearest = i;
			int nearestDistance = distance[i];
			
			for (int j = i + 1; j < v.size(); j++) {
				if (distance[j] < nearestDistance) {
					nearest = j;
					nearestDistance = distance[j];
				}
			}			

			if (nearest != i) {				
				int temp = distance[i];
				distance[i] = distance[nearest];
				distance[nearest] = temp;
				
				temp = order[i];
				order[i] = order[nearest];
				order[nearest] = temp;
			}
		}
		Vector out = new Vector();
		for (int i = 0; i < v.size(); i++) {
			out.addElement(v.elementAt(order[i]));
		}		
		return out;
	}
	
	private int  movesLeftX ;
	private int  movesLeftY ;
	
	private void paintPet(Graphics g, int mode) {
		//mode 0   狗待机
		//mode 1   狗游动中
		//mode 2   狗播动画
		switch(mode) {
		
		case 0:
				
			// tiles is indexed by pet.row first; both indices must be in range.
			Cell cell = tiles[pet.row][pet.column];
			pet.image.draw(g, 0, cell.x, cell.y);
			
			for (int i = 0; i < vegeManager.plots.size(); ++i) {
				GameState vege = (GameState) vegeManager.plots.elementAt(i);
				if (vege.harvestable || (pet.waters && vege.dry)) {				
					needsRefresh = true;
					break;
				}
			}
			break;
			
		case 1:
			if (selected == null) {
				selected = (MoveTarget) targets.elementAt(0);

				// 45 is divisible by 9, so this equals offsetX*5. An offset of 2 gives 10 frames
				// of movement.
				movesLeftX = (selected.offsetX *45%9==0)?(selected.offsetX*45/9):(selected.offsetX*45/9+1);	
				movesLeftY = (selected.offsetY *45%9==0)?(selected.offsetY*45/9):(selected.offsetY*45/9+1);	
			
				System.out.println("space_x1  space_y1  = " +movesLeftX+"  "+movesLeftY);
			}


	

			System.out.println("pet.ImageX = "+pet.ImageX);
			System.out.println("pet.ImageY = "+pet.ImageY);
			
			
			// The horizontal leg runs to completion before the vertical leg starts. Each counter
			// drops by one per frame.
			if (!horizontalDone) {
				pet.moveX(selected.dirX, movesLeftX);
				movesLeftX --;
				if(movesLeftX <=0 ){					
					horizontalDone = true;
				}
				if(selected.dirX == -1){
					pet.image.draw(g, 3, pet.ImageX, pet.ImageY);
				}	
				else if(selected.dirX == 1){
					pet.image.draw(g, 4, pet.ImageX, pet.ImageY);
				}				
				else{
					pet.image.draw(g, 0, pet.ImageX, pet.ImageY);
				}
			}
			else if(!finished){
				pet.moveY(selected.dirY, movesLeftY);
				movesLeftY --;
				if(movesLeftY <=0){
					finished = true;
				}
				if(selected.dirY == -1){
					pet.image.draw(g, 2, pet.ImageX, pet.ImageY);
				}
			
				else if(selected.dirY == 1){
				    pet.image.draw(g, 1, pet.ImageX, pet.ImageY);
				}
				else{
					pet.image.draw(g, 0, pet.ImageX, pet.ImageY);
				}			
			}
			if (finished) {
				if(horizontalDone){

					finished = false;
					horizontalDone = false;
						
					// The pet's grid position is recomputed from pixels. For example, y=95 gives
					// ((90/45)<<1)-1 = 3.
					if (selected.vege.harvestable) {
						selected.vege.harvestable = false;
						selected.vege.collecting = true;

						farm.spawnSparkles(pet.ImageX, pet.ImageY);
						
						//当前宠物所在的格子信息
						pet.row = (((pet.ImageY - 5) / 45) << 1) - 1;
				        pet.column = (((pet.ImageX - 5) / 45) << 1) - 1;
					}
				
					if (pet.waters && selected.vege.dry) {
						selected.vege.waterTime = System.currentTimeMillis();

						selected.vege.dry = false;

						busy = true;
						//当前宠物所在的格子信息
						pet.row = (((pet.ImageY - 5) / 45) << 1) - 1;
				        pet.column = (((pet.ImageX - 5) / 45) << 1) - 1;

						deltaX = selected.vege.column - pet.column;
						deltaY = selected.vege.row - pet.row;
						// The sign of each delta picks animation 5 to 8. If either delta is zero,
						// the previous actionAnim is kept. The break leaves the switch with selected
						// still set for mode 2.
						if( (deltaX <0) && (deltaY <0)){
							//目标在左上方
							actionAnim=8;
							break;
						}
						else if( (deltaX <0) && (deltaY > 0)){
							//目标在左下方
							actionAnim=6;
							break;
						}
						else if( (deltaX > 0) && (deltaY < 0)){
							//目标在右上方
							actionAnim=7;
							break;
						}
						else if( (deltaX > 0) && (deltaY > 0)){
							//目标在右下方
							actionAnim=5;
							break;
						}		
												
					}
					else {
						// The target was served without an animation, so drop it and rebuild the
						// list on the next frame.
						targets.removeElement(selected);
						selected = null;
						needsRefresh = true;
					}	
				}				
			}
			break;
		case 2:
			
			if (busy) {
				pet.image.setLooping(true);
				pet.image.draw(g,actionAnim, pet.ImageX, pet.ImageY);
				

				if (!pet.image.isPlaying()) {					
					busy = false;					
					selected.vege.dry = false;
				    
					// wilting ensures cycleMinutes is halved only once. Integer halving turns 7 into 3.
					if (selected.vege.growthLevel == selected.vege.maxLevel) {
						selected.vege.waterTime = System.currentTimeMillis();
						if (selected.vege.wilting) {

							selected.vege.cycleMinutes /= 2;

							selected.vege.wilting = false;
						}
					}
					
					else if(selected.vege.growth < selected.vege.growthLimits[selected.vege.growthLevel]) {

						selected.vege.waterTime = System.currentTimeMillis();
						if (selected.vege.wilting) {

							selected.vege.cycleMinutes /= 2;

							selected.vege.wilting = false;
						}
						farm.effects.addElement(new BurstEffect(5, (byte)2, selected.vege.x, selected.vege.y));
						selected.vege.growth += 100;
					}else{
						
						messageBar.show(2, "成长值已经满了，快去施肥让它提升等级吧！");
					}
					
					// Every finished animation removes its target and forces a rebuild.
					targets.removeElement(selected);
					selected = null;
					needsRefresh = true;
				}
			}
			break;
		}
	}	
}

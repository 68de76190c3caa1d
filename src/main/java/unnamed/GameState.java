/*
 * Keeps the state of one planted crop as public fields, with accessors that only read or write a
 * single field and do no checks. Progress is tracked through long time stamps such as startTime,
 * waterTime, harvestCycleStart and bugCycleStart. Callers test and set status flags beside them,
 * such as dry, infested, harvestable and grown. Getters for array fields return the arrays
 * themselves, so editing an element through them changes this object.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * There is no constructor, so every number starts at 0, every flag at false and every reference,
 * including the arrays, at null until a caller assigns it.
 */
public final class GameState {

	public int cropType;

	public String title;

	/**
	 * Returned as is by getImages; this class sets no length or frame order for it.
	 */
	public Image[] images;

	/**
	 * growthLevel has both accessors while maxLevel can only be read through getMaxLevel, and
	 * nothing here keeps growthLevel at or below it.
	 */
	public int growthLevel;

	/**
	 * Read through getMaxLevel. There is no setter, so it is written by direct field access only.
	 */
	public int maxLevel;

	/**
	 * This and yields are replaced by their setters with the caller's array, stored without a
	 * copy, so both sides then share it; null is accepted as well.
	 */
	public int[] growthLimits;

	public int[] yields;

	public boolean paused;

	public int[] limitBonus;

	public int[] yieldBonus;

	public int cycleMinutes;

	public int x;

	public int y;

	/**
	 * createTime has no accessor at all.
	 */
	public long createTime;

	/**
	 * Read through getGrowth. Like cropType, x, y, row, column, tendTime, images, limitBonus
	 * and yieldBonus, it has a getter but no setter.
	 */
	public int growth;

	public boolean hidden;

	public boolean grown;

	public long startTime;

	public boolean harvestable;

	public boolean harvestRolled;

	public boolean dry;

	public boolean infested;

	public boolean bugRolled;

	public int row;

	public int column;

	public long tendTime;

	public long waterTime;

	/**
	 * harvestCycleStart and bugCycleStart are stored and returned unchanged; no timing arithmetic
	 * happens in this class.
	 */
	public long harvestCycleStart;

	/**
	 * harvestMoment and bugMoment are shorts, so an int value needs an explicit cast before calling their
	 * setters.
	 */
	public short harvestMoment;

	public boolean fertilized;

	public boolean collecting;

	public int floatTicks;

	public long bugCycleStart;

	public short bugMoment;

	/**
	 * limitsRaised and yieldsRaised are separate flags; setting one changes no array, as no
	 * accessor here combines them with limitBonus, yieldBonus, growthLimits or yields.
	 */
	public boolean limitsRaised;

	public boolean yieldsRaised;

	/**
	 * planted, like createTime, has no accessor and is read or written only as a field.
	 */
	public boolean planted;

	/**
	 * painter is the only private field, so it is reached solely through getPainter and
	 * setPainter.
	 */
	private SpriteAnimation painter;

	public boolean wilting;

	public final short getHarvestMoment() {
		return this.harvestMoment;
	}

	public final void setHarvestMoment(short harvestMoment) {
		this.harvestMoment = harvestMoment;
	}

	public final short getBugMoment() {
		return this.bugMoment;
	}

	public final void setBugMoment(short bugMoment) {
		this.bugMoment = bugMoment;
	}

	public final boolean isBugRolled() {
		return this.bugRolled;
	}

	public final void setBugRolled(boolean bugRolled) {
		this.bugRolled = bugRolled;
	}

	public final boolean isHarvestRolled() {
		return this.harvestRolled;
	}

	public final void setHarvestRolled(boolean harvestRolled) {
		this.harvestRolled = harvestRolled;
	}

	public final boolean isWilting() {
		return this.wilting;
	}

	public final void setWilting(boolean wilting) {
		this.wilting = wilting;
	}

	public final SpriteAnimation getPainter() {
		return this.painter;
	}

	public final void setPainter(SpriteAnimation painter) {
		this.painter = painter;
	}

	public final boolean isYieldsRaised() {
		return this.yieldsRaised;
	}

	public final void setYieldsRaised(boolean yieldsRaised) {
		this.yieldsRaised = yieldsRaised;
	}

	public final boolean isLimitsRaised() {
		return this.limitsRaised;
	}

	public final void setLimitsRaised(boolean limitsRaised) {
		this.limitsRaised = limitsRaised;
	}

	public final long getBugCycleStart() {
		return this.bugCycleStart;
	}

	public final void setBugCycleStart(long bugCycleStart) {
		this.bugCycleStart = bugCycleStart;
	}

	public final int getFloatTicks() {
		return this.floatTicks;
	}

	public final void setFloatTicks(int floatTicks) {
		this.floatTicks = floatTicks;
	}

	public final boolean isCollecting() {
		return this.collecting;
	}

	public final void setCollecting(boolean collecting) {
		this.collecting = collecting;
	}

	public final boolean isFertilized() {
		return this.fertilized;
	}

	public final void setFertilized(boolean fertilized) {
		this.fertilized = fertilized;
	}

	public final long getHarvestCycleStart() {
		return this.harvestCycleStart;
	}

	public final void setHarvestCycleStart(long harvestCycleStart) {
		this.harvestCycleStart = harvestCycleStart;
	}

	public final int getCycleMinutes() {
		return this.cycleMinutes;
	}

	public final void setCycleMinutes(int cycleMinutes) {
		this.cycleMinutes = cycleMinutes;
	}

	public final boolean isInfested() {
		return this.infested;
	}

	public final void setInfested(boolean infested) {
		this.infested = infested;
	}

	/**
	 * getName reads title; there is no field called name, and the result is null until title is
	 * assigned.
	 */
	public final String getName() {
		return this.title;
	}

	public final long getTendTime() {
		return this.tendTime;
	}

	public final long getWaterTime() {
		return this.waterTime;
	}

	public final void setWaterTime(long waterTime) {
		this.waterTime = waterTime;
	}

	public final int getRow() {
		return this.row;
	}

	public final int getColumn() {
		return this.column;
	}

	public final boolean isDry() {
		return this.dry;
	}

	public final void setDry(boolean dry) {
		this.dry = dry;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final boolean isHarvestable() {
		return this.harvestable;
	}

	public final void setHarvestable(boolean harvestable) {
		this.harvestable = harvestable;
	}

	public final boolean isGrown() {
		return this.grown;
	}

	public final void setGrown(boolean grown) {
		this.grown = grown;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final int[] getLimitBonus() {
		return this.limitBonus;
	}

	public final int[] getYieldBonus() {
		return this.yieldBonus;
	}

	public final int getGrowth() {
		return this.growth;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final int getCropType() {
		return this.cropType;
	}

	public final Image[] getImages() {
		return this.images;
	}

	public final int getGrowthLevel() {
		return this.growthLevel;
	}

	public final void setGrowthLevel(int growthLevel) {
		this.growthLevel = growthLevel;
	}

	public final int getMaxLevel() {
		return this.maxLevel;
	}

	public final int[] getYields() {
		return this.yields;
	}

	public final void setYields(int[] yields) {
		this.yields = yields;
	}

	public final int[] getGrowthLimits() {
		return this.growthLimits;
	}

	public final void setGrowthLimits(int[] growthLimits) {
		this.growthLimits = growthLimits;
	}
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain mutable holder. All fields but painter are public, and no accessor validates or copies, so
 * array getters and setters share the caller's array.
 */
public final class GameState {

	public int level;

	/**
	 * Exposed through getName, not getTitle.
	 */
	public String title;

	public Image[] images;

	public int frame;

	/**
	 * Read through getTime. There is no setter, so it is written by direct field access only.
	 */
	public int timeLeft;

	public int[] tiles;

	public int[] palette;

	public boolean paused;

	public int[] sprites;

	public int[] offsets;

	public int lives;

	public int width;

	public int depth;

	/**
	 * timer has no accessor at all.
	 */
	public long timer;

	/**
	 * Read through getCounter. Like level, width, depth, health, index, lastTime, images, sprites
	 * and offsets, it has a getter but no setter.
	 */
	public int count;

	public boolean hidden;

	public boolean dirty;

	public long startTime;

	public boolean selected;

	public boolean enabled;

	public boolean focused;

	public boolean active;

	public boolean ready;

	public int health;

	public int index;

	public long lastTime;

	public long endTime;

	public long pauseTime;

	/**
	 * kind and mode are shorts, so an int value needs an explicit cast before calling their
	 * setters.
	 */
	public short kind;

	public boolean dead;

	public boolean loaded;

	public int power;

	public long deadline;

	public short mode;

	public boolean locked;

	public boolean hit;

	public boolean flagged;

	/**
	 * The only private field. It is reachable solely through getPainter and setPainter.
	 */
	private SpriteAnimation painter;

	public boolean visible;

	public final short getKind() {
		return this.kind;
	}

	public final void setKind(short kind) {
		this.kind = kind;
	}

	public final short getMode() {
		return this.mode;
	}

	public final void setMode(short mode) {
		this.mode = mode;
	}

	public final boolean isReady() {
		return this.ready;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final SpriteAnimation getPainter() {
		return this.painter;
	}

	public final void setPainter(SpriteAnimation painter) {
		this.painter = painter;
	}

	public final boolean isHit() {
		return this.hit;
	}

	public final void setHit(boolean hit) {
		this.hit = hit;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final long getDeadline() {
		return this.deadline;
	}

	public final void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public final int getPower() {
		return this.power;
	}

	public final void setPower(int power) {
		this.power = power;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public final boolean isDead() {
		return this.dead;
	}

	public final void setDead(boolean dead) {
		this.dead = dead;
	}

	public final long getPauseTime() {
		return this.pauseTime;
	}

	public final void setPauseTime(long pauseTime) {
		this.pauseTime = pauseTime;
	}

	public final int getLives() {
		return this.lives;
	}

	public final void setLives(int lives) {
		this.lives = lives;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final String getName() {
		return this.title;
	}

	public final long getLastTime() {
		return this.lastTime;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final int getHealth() {
		return this.health;
	}

	public final int getIndex() {
		return this.index;
	}

	public final boolean isFocused() {
		return this.focused;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isDirty() {
		return this.dirty;
	}

	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final int[] getSprites() {
		return this.sprites;
	}

	public final int[] getOffsets() {
		return this.offsets;
	}

	public final int getCounter() {
		return this.count;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getDepth() {
		return this.depth;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final int getLevel() {
		return this.level;
	}

	public final Image[] getImages() {
		return this.images;
	}

	public final int getFrame() {
		return this.frame;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final int getTime() {
		return this.timeLeft;
	}

	public final int[] getPalette() {
		return this.palette;
	}

	public final void setPalette(int[] palette) {
		this.palette = palette;
	}

	public final int[] getTiles() {
		return this.tiles;
	}

	public final void setTiles(int[] tiles) {
		this.tiles = tiles;
	}
}

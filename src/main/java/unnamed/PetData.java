package unnamed;

/**
 * Data record for one pet. Only level is private; the other fields are public, so they can be
 * changed without going through setDirty or any setter.
 */
public final class PetData {
  public int id;
  public String name,title;
  private int level;
  public int weight;
  public int width , height , depth;
  public boolean ready, active, dirty;

  public final boolean getReady() {
    return this.ready;
  }

  public final int getLevel()
  {
    return this.level;
  }

  public final void setLevel(int level) {
    this.level = level;
  }

  public final String getName() {
    return this.name;
  }

  public final int getWeight() {
    return this.weight;
  }

  public final int getWidth() {
    return this.width;
  }

  public final void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public final int getHeight() {
    return this.height;
  }

  public final String getTitle() {
    return this.title;
  }

  public final int getId() {
    return this.id;
  }

  public final boolean getActive() {
    return this.active;
  }
}

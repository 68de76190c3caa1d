package unnamed;

/**
 * Data record for one pet. Only level is private; the other fields are public, so they can be
 * changed without going through setListed or any setter.
 */
public final class PetData {
  public int id;
  public String name,title;
  private int level;
  public int slot;
  public int listIndex , price , count;
  public boolean unequipped, active, listed;

  public final boolean getUnequipped() {
    return this.unequipped;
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

  public final int getSlot() {
    return this.slot;
  }

  public final int getListIndex() {
    return this.listIndex;
  }

  public final void setListed(boolean listed)
  {
    this.listed = listed;
  }

  public final int getPrice() {
    return this.price;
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

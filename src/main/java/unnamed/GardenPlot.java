package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The mercenary squad: six slots along the bottom of the field (x = 20 + 40 * slot, y = 296),
 * each unit with its own weapon launcher in unitMenus.
 */
public final class GardenPlot {

	private GameController context;
	public MailInfo[] units;
	public int unitCount;
	public Menu[] unitMenus;
	public MailInfo selectedUnit;
	public MailInfo pendingUnit;
	public Object cursor;

	public GardenPlot(GameController context) {
		this.context = context;
	}

	/** Builds the empty slots once; a kept squad only has its shots in flight dropped. */
	public final void init() {
		if (this.units == null) {
			this.units = new MailInfo[6];
			this.unitMenus = new Menu[6];
			for (int i = 0; i < 6; ++i) {
				this.unitMenus[i] = new Menu(this.context);
			}
		}
		for (int i = 0; i < 6; ++i) {
			this.unitMenus[i].active = false;
		}
	}

	public final boolean isOccupied(int slot) {
		return this.units[slot] != null;
	}

	/** A new unit of the kind (0 yongbing, 1 langyantoushou), or null when all slots are taken. */
	public final MailInfo findFreeSlot(int kind) {
		for (int i = 0; i < 6; ++i) {
			if (this.units[i] == null) {
				this.pendingUnit = new MailInfo();
				this.pendingUnit.kind = kind + 1;
				this.pendingUnit.size = kind;
				this.pendingUnit.count = kind;
				this.pendingUnit.read = true;
				this.pendingUnit.body = new SpriteAnimation("/actor", kind == 0 ? "yongbing" : "langyantoushou");
				return this.pendingUnit;
			}
		}
		return null;
	}

	/** The count follows the filled slots. */
	public final void addUnit(MailInfo unit) {
		this.unitCount = 0;
		for (int i = 0; i < 6; ++i) {
			if (this.units[i] != null) {
				++this.unitCount;
			}
		}
	}

	public final void removeUnit(MailInfo unit) {
		for (int i = 0; i < 6; ++i) {
			if (this.units[i] == unit) {
				this.units[i] = null;
				this.unitMenus[i].reset();
				--this.unitCount;
			}
		}
	}

	/**
	 * Arms the unit's launcher at its place, 37 px above its feet, with its level's values from
	 * the upgrade (GardenScreen2, screen 310): the militia's range, the other unit's cooldown.
	 */
	public final void refreshUnit(MailInfo unit) {
		Menu menu = this.unitMenus[unit.mailId];
		menu.reset();
		menu.add(unit.size, unit.priority, unit.flags - 37);
		Button b = (Button) menu.list.elementAt(0);
		if (unit.count == 0) {
			b.range = 50 + 10 * unit.stamp;
		} else {
			b.cooldown = unit.stamp < 3 ? 22 : unit.stamp < 5 ? 20 : 18;
		}
		menu.armed = true;
	}

	/** Draws the unit's upgrade level as pips above it. */
	public final void drawUnitInfo(Graphics g, int slot) {
		MailInfo unit = this.units[slot];
		g.setColor(0xFFFF00);
		for (int i = 0; i < unit.stamp; ++i) {
			g.fillRect(unit.priority - 10 + i * 4, unit.flags - 30, 3, 3);
		}
		g.setColor(0);
	}
}

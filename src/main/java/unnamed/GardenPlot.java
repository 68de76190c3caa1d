package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The mercenary squad: six slots along the bottom of the field (x = 20 + 40 * slot, y = 296),
 * each unit with its own weapon launcher in unitLaunchers.
 */
public final class GardenPlot {

	private GameController context;
	public MailInfo[] units;
	public int unitCount;
	public Menu[] unitLaunchers;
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
			this.unitLaunchers = new Menu[6];
			for (int i = 0; i < 6; ++i) {
				this.unitLaunchers[i] = new Menu(this.context);
			}
		}
		for (int i = 0; i < 6; ++i) {
			this.unitLaunchers[i].active = false;
		}
	}

	public final boolean isOccupied(int slot) {
		return this.units[slot] != null;
	}

	/** A new unit of the kind (0 yongbing, 1 langyantoushou), or null when all slots are taken. */
	public final MailInfo createUnit(int kind) {
		for (int i = 0; i < 6; ++i) {
			if (this.units[i] == null) {
				this.pendingUnit = new MailInfo();
				this.pendingUnit.kind = kind + 1;
				this.pendingUnit.weaponId = kind;
				this.pendingUnit.kindIndex = kind;
				this.pendingUnit.alive = true;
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
				this.unitLaunchers[i].reset();
				--this.unitCount;
			}
		}
	}

	/**
	 * Arms the unit's launcher at its place, 37 px above its feet, with its level's values from
	 * the upgrade (GardenScreen2, screen 310): the militia's range, the other unit's cooldown.
	 */
	public final void refreshUnit(MailInfo unit) {
		Menu menu = this.unitLaunchers[unit.slot];
		menu.reset();
		menu.add(unit.weaponId, unit.x, unit.y - 37);
		Button b = (Button) menu.list.elementAt(0);
		if (unit.kindIndex == 0) {
			b.range = 50 + 10 * unit.level;
		} else {
			b.cooldown = unit.level < 3 ? 22 : unit.level < 5 ? 20 : 18;
		}
		menu.armed = true;
	}

	/** Draws the unit's upgrade level as pips above it. */
	public final void drawUnitInfo(Graphics g, int slot) {
		MailInfo unit = this.units[slot];
		g.setColor(0xFFFF00);
		for (int i = 0; i < unit.level; ++i) {
			g.fillRect(unit.x - 10 + i * 4, unit.y - 30, 3, 3);
		}
		g.setColor(0);
	}
}

package unnamed;

import java.util.Vector;

public final class ItemList {
	
	private Vector heroItems;
	public Vector weaponItems;
	private Vector armorItems;
	public Vector potionItems;
	public Vector activeItems;
	private Vector usedItems; 
	private Vector spellItems;
	private Vector relicItems;
	private Vector questItems;
	
	
	private PetData current;
	
	/**
	 * Replaces every list and drops earlier contents. The tables need at least 12 hero, 9 weapon,
	 * 9 armor, 8 potion and 16 quest entries. usedItems, spellItems and relicItems start empty.
	 */
	public final void initLists() {
		heroItems   = new Vector();
		weaponItems = new Vector();
		armorItems  = new Vector();
		potionItems = new Vector();
		activeItems = new Vector();
		usedItems   = new Vector();
		spellItems   = new Vector();
		relicItems   = new Vector();
		questItems   = new Vector();
		
		// This entry is a separate object from heroItems[0], which is built below. selectById or
		// setSelected with id 0 swaps the hero object in.
		current = new PetData();
		current.id = 0;
		current.weight = 0;
		current.height = ItemTables.heroValues[0];
		current.name   = ItemTables.heroNames[0];
		current.title  = ItemTables.heroTitles[0];
		current.active = true;
		current.dirty  = false;
		activeItems.addElement(current);
		
		for (int cnt = 0; cnt < 12; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.height = ItemTables.heroValues[cnt];
			current.name   = ItemTables.heroNames[cnt];
			current.title  = ItemTables.heroTitles[cnt];
			current.dirty  = true;
			heroItems.addElement(current);
		}		
		for (int cnt = 0; cnt < 9; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.height = ItemTables.weaponValues[cnt];
			current.name   = ItemTables.weaponNames[cnt];
			current.title  = ItemTables.weaponTitles[cnt];
			current.dirty  = true;
			weaponItems.addElement(current);
		}
		
		for (int cnt = 0; cnt < 9; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.height = ItemTables.armorValues[cnt];
			current.name   = ItemTables.armorNames[cnt];
			current.title  = ItemTables.armorTitles[cnt];
			current.dirty  = true;
			armorItems.addElement(current);
		}
		
		for (int cnt = 0; cnt < 8; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.height = ItemTables.potionValues[cnt];
			current.name   = ItemTables.potionNames[cnt];
			current.title  = ItemTables.potionTitles[cnt];
			current.dirty  = true;
			potionItems.addElement(current);
		}
		
		
		for (int cnt = 0; cnt < 16; cnt++) {
			current = new PetData();
			// Quest ids run 1..16, while the other lists use their table index.
			current.id = cnt + 1;
			current.name   = ItemTables.questNames[cnt];
			current.title  = ItemTables.questTitles[cnt];
			current.dirty  = true;
			questItems.addElement(current);
		}

	}
	
	/** Drops the unflagged entries and renumbers the rest in place. */
	public static Vector compactList(Vector list) {
		Vector temp = new Vector();
		
		for (int i = 0;i < list.size();i++) {
			PetData data = (PetData) list.elementAt(i);
			// Only entries with dirty set survive. The list passed in is itself changed and then
			// returned.
			if (!data.dirty) {
				list.removeElementAt(i);
				// restart the scan after a removal
				i = -1;
			}
		}
		for (int i = 0;i < list.size();i++) {
			PetData data = (PetData) list.elementAt(i);
			// width becomes the final position. For example, flags [true, false, true] leave two
			// entries with widths 0 and 1.
			data.width = i;
			// Removing and reinserting at the same index keeps the order unchanged.
			list.removeElementAt(i);
			list.insertElementAt(data, i);
		}		
		return list;
	}
	
	/**
	 * Same as setSelected(id, true).
	 */
	public final void selectById(int id) {
		PetData data;
		
		// heroItems
		for (int i = 0; i < heroItems.size(); i++) {
			data = (PetData) heroItems.elementAt(i);
			// Each hero with this id is marked, then replaces the same-id entry in activeItems in
			// place, or is appended if none matches.
			if (data.id == id) {
				data.active = true;
				data.ready  = true;
				boolean found = false;
				int index = 0;
				for (int k = 0; k < activeItems.size(); k++) {
					PetData pet = (PetData) activeItems.elementAt(k);
					if (pet.id == id) {
						index = k;
						found = true;
						break;
					}
				}
				if (!found) {
					activeItems.addElement(data);
				} else {
					activeItems.removeElementAt(index);
					activeItems.insertElementAt(data, index);
				} 
				heroItems.removeElementAt(i);
				heroItems.insertElementAt(data, i);
			}
		}
		
		// activeItems
		for (int i = 0; i < activeItems.size(); i++) {
			// weight is renumbered to each active entry's position. For example, after an append
			// to [hero 0], the new entry gets weight 1.
			data = (PetData) activeItems.elementAt(i);
			data.weight = i;
			activeItems.removeElementAt(i);
			activeItems.insertElementAt(data, i);
		}		
	}
	
	public final void setSelected(int id, boolean ready) {
		PetData data;
		
		// heroItems
		for (int i = 0; i < heroItems.size(); i++) {
			data = (PetData) heroItems.elementAt(i);
			if (data.id == id) {
				data.active = true;
				data.ready  = ready;
				boolean found = false;
				int index = 0;
				for (int k = 0; k < activeItems.size(); k++) {
					PetData pet = (PetData) activeItems.elementAt(k);
					if (pet.id == id) {
						index = k;
						found = true;
						break;
					}
				}
				if (!found) {
					activeItems.addElement(data);
				} else {
					activeItems.removeElementAt(index);
					activeItems.insertElementAt(data, index);
				} 
				heroItems.removeElementAt(i);
				heroItems.insertElementAt(data, i);
			}
		}
		
		// activeItems
		for (int i = 0; i < activeItems.size(); i++) {
			data = (PetData) activeItems.elementAt(i);
			data.weight = i;
			activeItems.removeElementAt(i);
			activeItems.insertElementAt(data, i);
		}		
	}
	
	/**
	 * Throws NullPointerException before initLists. A repeated id only increments depth. A new id
	 * is built from the weapon tables, so it must index within them.
	 */
	public final void bumpPotion(int id) {
		PetData data;
		
		// usedItems
		for (int i = 0; i < usedItems.size(); i++) {
			data = (PetData) usedItems.elementAt(i);
			if (data.id == id) {
				data.depth++;
				usedItems.removeElementAt(i);
				usedItems.insertElementAt(data, i);
				return;
			}
		}
		current = new PetData();
		current.id = id;
		current.height = ItemTables.weaponValues[id];
		current.name   = ItemTables.weaponNames[id];
		current.title  = ItemTables.weaponTitles[id];
		current.active = true;
		usedItems.addElement(current);
	}
	
	/**
	 * Like bumpPotion, but new entries come from the armor tables.
	 */
	public final void bumpSpell(int id) {
		PetData data;
		
		// spellItems
		for (int i = 0; i < spellItems.size(); i++) {
			data = (PetData) spellItems.elementAt(i);
			if (data.id == id) {
				data.depth++;
				spellItems.removeElementAt(i);
				spellItems.insertElementAt(data, i);
				return;
			}
		}
		current = new PetData();
		current.id = id;
		current.height = ItemTables.armorValues[id];
		current.name   = ItemTables.armorNames[id];
		current.title  = ItemTables.armorTitles[id];
		current.active = true;
		spellItems.addElement(current);
	}
	
	public final void bumpRelic(int id) {
		PetData data;
		
		// relicItems
		for (int i = 0; i < relicItems.size(); i++) {
			data = (PetData) relicItems.elementAt(i);
			if (data.id == id) {
				data.depth++;
				relicItems.removeElementAt(i);
				relicItems.insertElementAt(data, i);
				return;
			}
		}
		// A new relic starts at depth 1 and gets no name, unlike the other bump methods.
		current = new PetData();
		current.id = id;
		current.depth = 1;
		current.height = ItemTables.armorValues[id];
		current.title  = ItemTables.armorTitles[id];
		current.active = true;
		relicItems.addElement(current);
	}
	
	/**
	 * The getters return the live vectors, so changes made by callers show up here.
	 */
	public final Vector getQuests() {
		return questItems;
	}
	
	public final Vector getHeroes() {
		return heroItems;
	}
	
	public final Vector getActive() {
		return activeItems;
	}
	
	public final Vector getArmor() {
		return armorItems;
	}

	public final Vector getWeapons() {
		return weaponItems;
	}
	
}

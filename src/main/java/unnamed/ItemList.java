package unnamed;

import java.util.Vector;

public final class ItemList {
	
	private Vector weaponItems;
	public Vector cropItems;
	private Vector defenseItems;
	public Vector toolItems;
	public Vector activeItems;
	private Vector boughtCrops; 
	private Vector boughtTools;
	private Vector boughtDefenses;
	private Vector animalItems;
	
	
	private PetData current;
	
	/**
	 * Replaces every list and drops earlier contents. The tables need at least 12 weapon, 9 crop,
	 * 9 defense, 8 tool and 16 animal entries. boughtCrops, boughtTools and boughtDefenses start empty.
	 */
	public final void initLists() {
		weaponItems   = new Vector();
		cropItems = new Vector();
		defenseItems  = new Vector();
		toolItems = new Vector();
		activeItems = new Vector();
		boughtCrops   = new Vector();
		boughtTools   = new Vector();
		boughtDefenses   = new Vector();
		animalItems   = new Vector();
		
		// This entry is a separate object from weaponItems[0], which is built below. selectById or
		// setSelected with id 0 swaps the weapon object in.
		current = new PetData();
		current.id = 0;
		current.slot = 0;
		current.price = ItemTables.weaponValues[0];
		current.name   = ItemTables.weaponNames[0];
		current.title  = ItemTables.weaponTitles[0];
		current.active = true;
		current.listed  = false;
		activeItems.addElement(current);
		
		for (int cnt = 0; cnt < 12; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.price = ItemTables.weaponValues[cnt];
			current.name   = ItemTables.weaponNames[cnt];
			current.title  = ItemTables.weaponTitles[cnt];
			current.listed  = true;
			weaponItems.addElement(current);
		}		
		for (int cnt = 0; cnt < 9; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.price = ItemTables.cropValues[cnt];
			current.name   = ItemTables.cropNames[cnt];
			current.title  = ItemTables.cropTitles[cnt];
			current.listed  = true;
			cropItems.addElement(current);
		}
		
		for (int cnt = 0; cnt < 9; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.price = ItemTables.defenseValues[cnt];
			current.name   = ItemTables.defenseNames[cnt];
			current.title  = ItemTables.defenseTitles[cnt];
			current.listed  = true;
			defenseItems.addElement(current);
		}
		
		for (int cnt = 0; cnt < 8; cnt++) {
			current = new PetData();
			current.id = cnt;
			current.price = ItemTables.toolValues[cnt];
			current.name   = ItemTables.toolNames[cnt];
			current.title  = ItemTables.toolTitles[cnt];
			current.listed  = true;
			toolItems.addElement(current);
		}
		
		
		for (int cnt = 0; cnt < 16; cnt++) {
			current = new PetData();
			// Animal ids run 1..16, while the other lists use their table index.
			current.id = cnt + 1;
			current.name   = ItemTables.animalNames[cnt];
			current.title  = ItemTables.animalTitles[cnt];
			current.listed  = true;
			animalItems.addElement(current);
		}

	}
	
	/** Drops the unflagged entries and renumbers the rest in place. */
	public static Vector compactList(Vector list) {
		Vector temp = new Vector();
		
		for (int i = 0;i < list.size();i++) {
			PetData data = (PetData) list.elementAt(i);
			// Only entries with listed set survive. The list passed in is itself changed and then
			// returned.
			if (!data.listed) {
				list.removeElementAt(i);
				// restart the scan after a removal
				i = -1;
			}
		}
		for (int i = 0;i < list.size();i++) {
			PetData data = (PetData) list.elementAt(i);
			// listIndex becomes the final position. For example, flags [true, false, true] leave two
			// entries with listIndex 0 and 1.
			data.listIndex = i;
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
		
		// weaponItems
		for (int i = 0; i < weaponItems.size(); i++) {
			data = (PetData) weaponItems.elementAt(i);
			// Each weapon with this id is marked, then replaces the same-id entry in activeItems in
			// place, or is appended if none matches.
			if (data.id == id) {
				data.active = true;
				data.unequipped  = true;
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
				weaponItems.removeElementAt(i);
				weaponItems.insertElementAt(data, i);
			}
		}
		
		// activeItems
		for (int i = 0; i < activeItems.size(); i++) {
			// slot is renumbered to each active entry's position. For example, after an append
			// to [weapon 0], the new entry gets slot 1.
			data = (PetData) activeItems.elementAt(i);
			data.slot = i;
			activeItems.removeElementAt(i);
			activeItems.insertElementAt(data, i);
		}		
	}
	
	public final void setSelected(int id, boolean ready) {
		PetData data;
		
		// weaponItems
		for (int i = 0; i < weaponItems.size(); i++) {
			data = (PetData) weaponItems.elementAt(i);
			if (data.id == id) {
				data.active = true;
				data.unequipped  = ready;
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
				weaponItems.removeElementAt(i);
				weaponItems.insertElementAt(data, i);
			}
		}
		
		// activeItems
		for (int i = 0; i < activeItems.size(); i++) {
			data = (PetData) activeItems.elementAt(i);
			data.slot = i;
			activeItems.removeElementAt(i);
			activeItems.insertElementAt(data, i);
		}		
	}
	
	/**
	 * Throws NullPointerException before initLists. A repeated id only increments count. A new id
	 * is built from the crop tables, so it must index within them.
	 */
	public final void bumpCrop(int id) {
		PetData data;
		
		// boughtCrops
		for (int i = 0; i < boughtCrops.size(); i++) {
			data = (PetData) boughtCrops.elementAt(i);
			if (data.id == id) {
				data.count++;
				boughtCrops.removeElementAt(i);
				boughtCrops.insertElementAt(data, i);
				return;
			}
		}
		current = new PetData();
		current.id = id;
		current.price = ItemTables.cropValues[id];
		current.name   = ItemTables.cropNames[id];
		current.title  = ItemTables.cropTitles[id];
		current.active = true;
		boughtCrops.addElement(current);
	}
	
	/**
	 * Like bumpCrop, but new entries come from the defense tables.
	 */
	public final void bumpTool(int id) {
		PetData data;
		
		// boughtTools
		for (int i = 0; i < boughtTools.size(); i++) {
			data = (PetData) boughtTools.elementAt(i);
			if (data.id == id) {
				data.count++;
				boughtTools.removeElementAt(i);
				boughtTools.insertElementAt(data, i);
				return;
			}
		}
		current = new PetData();
		current.id = id;
		current.price = ItemTables.defenseValues[id];
		current.name   = ItemTables.defenseNames[id];
		current.title  = ItemTables.defenseTitles[id];
		current.active = true;
		boughtTools.addElement(current);
	}
	
	public final void bumpDefense(int id) {
		PetData data;
		
		// boughtDefenses
		for (int i = 0; i < boughtDefenses.size(); i++) {
			data = (PetData) boughtDefenses.elementAt(i);
			if (data.id == id) {
				data.count++;
				boughtDefenses.removeElementAt(i);
				boughtDefenses.insertElementAt(data, i);
				return;
			}
		}
		// A new defense entry starts at count 1 and gets no name, unlike the other bump methods.
		current = new PetData();
		current.id = id;
		current.count = 1;
		current.price = ItemTables.defenseValues[id];
		current.title  = ItemTables.defenseTitles[id];
		current.active = true;
		boughtDefenses.addElement(current);
	}
	
	/**
	 * The getters return the live vectors, so changes made by callers show up here.
	 */
	public final Vector getAnimals() {
		return animalItems;
	}
	
	public final Vector getWeapons() {
		return weaponItems;
	}
	
	public final Vector getActive() {
		return activeItems;
	}
	
	public final Vector getDefenses() {
		return defenseItems;
	}

	public final Vector getCrops() {
		return cropItems;
	}
	
}

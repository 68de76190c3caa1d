/*
 * Reloads a TollStage when run: confirmPressed is false during the work and true again only after
 * player.load returns normally. Mode 20 resets the menu and option fields to defaults, overrides
 * them by toll number and calls loadToll. Modes 21 and 22 call initModeOne or initModeTwo and then
 * set currentToll to 999. Any other mode skips setup and only sets the player stage and loads the
 * player.
 */
package unnamed;

final class StateUpdater implements Runnable {
	private final TollStage owner;

	StateUpdater(TollStage stage) {
		this.owner = stage;
	}

	public final void run() {
		TollStage stage;

		stage = this.owner;
		stage.sceneHandler.confirmPressed = false;
		stage.player.setStage(42);
		if (stage.mode == 20) {
			// The fence hp is copied from the counter before loadToll, so the load sees the value
			// for this toll.
			GameController.startFenceHp = GameController.fence.hp;
			// startToll records the toll this load began from, in each of the three handled modes.
			stage.startToll = stage.currentToll;
			int toll = stage.currentToll;
			// defaults, overridden per toll below
			stage.menuHints = null;
			stage.menuItems = null;
			stage.menuNotes = null;
			stage.vibrate = true;
			stage.bonusEnabled = false;
			stage.autoStart = false;
			stage.canRetry = false;
			stage.noToll = false;
			stage.sound = true;
			// Example: toll 3 rewrites the default values unchanged, toll 26 reuses toll22Items
			// like toll 22, and an unlisted toll such as 12 reaches default and keeps every
			// default.
			switch (toll) {
				// Toll 1 is the only case that sets autoStart and canRetry to true.
				case 1 :
					stage.autoStart = true;
					stage.menuHints = GameConfig.toll1Hints;
					stage.canRetry = true;
					// menuIcons is assigned only here and is not among the defaults, so other
					// tolls keep whatever value it held before.
					stage.menuIcons = GameConfig.toll1Icons;
					stage.noToll = true;
					stage.menuItems = GameConfig.toll1Items;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll1Notes;
					stage.sound = false;
					break;
				case 10 :
					stage.autoStart = false;
					stage.noToll = true;
					stage.menuItems = GameConfig.toll10Items;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll10Notes;
					stage.sound = false;
					break;
				case 20 :
					stage.autoStart = false;
					stage.noToll = true;
					stage.menuItems = GameConfig.toll20Items;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll20Notes;
					stage.sound = false;
					break;
				case 30 :
					stage.autoStart = false;
					stage.noToll = true;
					stage.menuItems = GameConfig.toll30Items;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll30Notes;
					stage.sound = false;
					break;
				case 2 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll2Notes;
					stage.sound = false;
					break;
				case 3 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = false;
					stage.sound = true;
					break;
				case 4 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll4Notes;
					stage.sound = false;
					break;
				case 5 :
				case 6 :
				case 8 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = false;
					stage.sound = true;
					break;
				case 7 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll7Notes;
					stage.sound = false;
					break;
				case 9 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll9Notes;
					stage.sound = false;
					break;
				case 11 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll11Notes;
					stage.sound = false;
					break;
				case 16 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll16Notes;
					stage.sound = false;
					break;
				case 19 :
					stage.autoStart = false;
					stage.noToll = false;
					stage.bonusEnabled = true;
					stage.menuNotes = GameConfig.toll19Notes;
					stage.sound = false;
					break;
				// default ends with break, so placing it before later cases changes nothing.
				default :
					break;
				case 22 :
					stage.autoStart = false;
					stage.noToll = true;
					stage.menuItems = GameConfig.toll22Items;
					stage.bonusEnabled = false;
					stage.sound = true;
					break;
				case 26 :
					stage.autoStart = false;
					stage.noToll = true;
					stage.menuItems = GameConfig.toll22Items;
					stage.bonusEnabled = false;
					stage.sound = true;
					break;
				case 28 :
					stage.autoStart = false;
					stage.noToll = true;
					stage.menuItems = GameConfig.toll28Items;
					stage.bonusEnabled = false;
					stage.sound = true;
					break;
			}
			// loadToll runs only after every field above is set, so it sees this toll's settings.
			stage.loadToll();
		} else {
			if (stage.mode == 21) {
				stage.startToll = stage.currentToll;
				stage.canRetry = false;
				stage.initModeOne();
				// currentToll becomes 999 only after initModeOne returns, so that call still sees
				// the real toll, already copied to startToll.
				stage.currentToll = 999;
			} else {
				if (stage.mode == 22) {
					stage.startToll = stage.currentToll;
					stage.canRetry = false;
					stage.initModeTwo();
					stage.currentToll = 999;
				}
			}
		}
		// Runs for every mode, including modes other than 20, 21 and 22.
		stage.player.load();
		stage.sceneHandler.confirmPressed = true;
	}
}

/*
 * Runs the enemy side of a toll stage, one step per draw call: draw first loads round settings
 * from the shared TollStage, then either feeds a timed stream of waves through spawnWave and the
 * per-enemy update methods, or, when stage.freeToll is set, keeps one activeEnemy on screen and
 * updates it with its helpers through drawEnemies, drawBoss and drawProjectiles. configureEnemy
 * builds every new enemy into the currentEnemy field, and each spawn method reads that field right
 * after the call, before the next build replaces it. The update methods return the loop index to
 * continue from, and after removing an entry they return -1 so the caller's ++ restarts the scan
 * at 0. liveEnemyNum counts the enemies that still must die; at 0, mode 20 sets stage.ready, while
 * modes 21 and 22 rerun setup with a higher loopNum. nightPass turns the update methods into
 * overlay passes that only draw extra frames.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageRenderer extends BaseScreen {

	/**
	 * Calls the warning banner has been sliding; it stops growing at 70 and goes back to 0 when
	 * the warning phase ends or is skipped.
	 */
	private int warningTime;
	/**
	 * When true, the next draw call reloads the round settings from stage. It starts true, so the
	 * first call creates enemies and projectiles before anything uses them.
	 */
	public boolean needsInit = true;
	/**
	 * Counts boss action picks in drawBoss; every tenth pick (every fifteenth for kind 3, every
	 * seventh for kind 4) becomes action 5.
	 */
	private int attackCount;
	/**
	 * Counts boss action picks made below the health threshold; whenever it is a multiple of 20
	 * (25 for kind 3) that pick becomes action 6, so a low-health pick made while it is 0 is
	 * always action 6.
	 */
	private int cooldownCount;
	/**
	 * Set by spawnEnemyKind once kind 4 has spawned its clones; cleared when the activeEnemy has
	 * no health left and when a fleeing enemy of type 16 or 20 climbs above y 160.
	 */
	private boolean clonePhase;
	/**
	 * hpTracked and savedHp hold the health a type-16 enemy had at its first hit; losing more than
	 * 500 from that snapshot makes it flee and clears hpTracked, so a later hit takes a new
	 * snapshot.
	 */
	private boolean hpTracked;
	private int savedHp;
	/**
	 * Set from stage.enemyCount at each setup, or forced to 1 for a boss round of mode 21;
	 * spawnWave sets lastSpawned once spawnedCount reaches enemyNum - 1.
	 */
	public int enemyNum;
	/**
	 * Kind range handed to configureEnemy, which rolls between its first and last entries; a
	 * one-entry array fixes the kind.
	 */
	private int[] enemyKinds;
	/**
	 * Calls between timed spawns; it is used as a modulus, so setup keeps it at 1 or more.
	 */
	private int spawnInterval;
	/**
	 * Timed spawns counted in the normal lane; reaching 10 starts the warning phase, which then
	 * reuses it as a per-call counter up to warnDuration.
	 */
	private int spawnCount;
	/**
	 * Shared stage settings; mode, ready, hasTicket, freeToll and fastLane are read or written
	 * here on each call.
	 */
	TollStage stage;
	/**
	 * The stage's player, taken in the constructor; used for the fence in applyThorns and for the
	 * screen shake.
	 */
	GameScreen2 field;
	/**
	 * Live enemies; sortByDepth reorders it in place, and the update methods remove entries from
	 * it while their callers iterate over it.
	 */
	public Vector enemies;
	/**
	 * Boss projectiles created by action 5 in spawnEnemyKind; only drawProjectiles and
	 * drawProjectile update and remove them.
	 */
	public Vector projectiles;

	/**
	 * True once kind 4 has made its 50 px jump in the current action 3 or 4; cleared when drawBoss
	 * picks the next action.
	 */
	private boolean jumped;
	/**
	 * Keeps a boss in its action-2 movement once its y has gone past 160, until y drops below 20
	 * for kind 2 or 40 for other kinds.
	 */
	private boolean reachedEdge;
	/**
	 * Set when the warning burst reaches warnDuration; the next call then ends the warning phase
	 * and clears it.
	 */
	private boolean warningShown;
	/**
	 * Once true, the timed spawn checks in draw stop calling spawnWave; each setup clears it.
	 */
	private boolean lastSpawned;

	/**
	 * Burst effects drawn on each call; finished ones are stopped and removed.
	 */
	private Vector effects;

	/**
	 * In the freeToll path, the enemy at activeIndex; its death runs the payout and ends the wave
	 * in that path.
	 */
	public Enemy activeEnemy;
	/**
	 * False until the freeToll path has spawned its enemy; cleared after that enemy's payout, so
	 * the next call spawns a new one.
	 */
	private boolean waveStarted;
	/**
	 * Counts the hits that drawBoss consumed; drawBoss clears each hit flag as it counts it.
	 */
	public int bossHitCount;

	/**
	 * Coins taken by the most recent type-8 enemy at the fence; the next type-8 death in playDeath
	 * adds this to its drop and sets it back to 0.
	 */
	private int stolenCoins;
	/**
	 * Number of setups run in modes 21 and 22; it shortens spawnInterval and raises enemy health
	 * in spawnEnemy.
	 */
	int loopNum;
	/**
	 * Countdown for the ticket lane; setup sets it to 13, and the lane ends when a spawning step
	 * brings it to 0 or below.
	 */
	private int timeLeftS;

	/**
	 * Only the stage and player are taken here; enemies and projectiles stay null until the first
	 * draw runs setup.
	 */
	public StageRenderer(GameController controller) {
		super(controller);
		this.stage = controller.getSceneHandler().tollStage;
		this.field = this.stage.player;
		this.effects = new Vector();
	}

	/**
	 * Index in enemies of the enemy the freeToll path treats as active; setup sets it to 0 for a
	 * boss round of mode 21, and sortByDepth moves it to the last boss it places.
	 */
	int activeIndex;
	/**
	 * Warning banner, loaded the first time the warning phase draws and dropped to null when the
	 * phase ends or is skipped.
	 */
	Image warnImage;
	/**
	 * Image handed to GameUtils.drawSignedNumber for the rising drop amounts.
	 */
	Image fontImage;
	/**
	 * When true, the update methods only draw overlay frames: no enemy timers, deaths or payouts
	 * advance in them.
	 */
	public boolean nightPass;

	/**
	 * Enemies that must still be removed before the round ends; summoned enemies do not count. At
	 * 0 it sets stage.ready in mode 20, and in modes 21 and 22 it makes the next draw call rerun
	 * setup.
	 */
	public int liveEnemyNum;

	/**
	 * Counts boss rounds of mode 21; while it is nonzero, spawnEnemy gives a boss in such a round
	 * a health value built from loopNum.
	 */
	private int extraRounds;

	/**
	 * spawnCount at which the warning burst stops; 40 in mode 22 and the plain lane, 45 + loopNum
	 * in a wave round of mode 21.
	 */
	private int warnDuration;
	/**
	 * Result slot of configureEnemy; callers read it right after each call.
	 */
	Enemy currentEnemy;
	private SpriteAnimation currentAnim;
	/**
	 * Copied from stage.startToll at setup; above 13, a rolled kind 8 may be rerolled.
	 */
	private int stageLevel;
	/**
	 * Current boss action from 0 to 6, starting at 1; drawBoss draws according to it and picks a
	 * new one each time the boss animation stops.
	 */
	private int animState = 1;
	/**
	 * Enemies counted by spawnWave, including the count that sets lastSpawned; reset to 0 when
	 * modes 21 and 22 restart.
	 */
	private int spawnedCount;
	/**
	 * Counter for the spawn timer; spawns fire when it is a multiple of spawnInterval, and it is
	 * reset when one fires.
	 */
	private int waveTimer;
	/**
	 * Calls spent in boss action 0, wrapping from 15 back to 0.
	 */
	private int animFrame;

	/**
	 * The input and update hooks do nothing; all per-step work of this screen happens in draw.
	 */
	public final void onUpdate() {
	}

	public final void onPointerPressed(int px, int py) {
	}

	public final void onKeyPressed(int keyCode) {
	}

	/**
	 * Advances one step and draws it. The first part ends a round or runs setup; then either the
	 * wave path (freeToll false) updates every enemy and runs the spawn timers, or the freeToll
	 * path keeps one active enemy and runs its death and payout.
	 */
	public final void draw(Graphics g) {
		// spawnWave sets lastSpawned once the last spawn slot is used. With no enemies left on
		// screen, the final count of 1 is cleared here, because no removal path will do it.
		if (liveEnemyNum == 1 && lastSpawned && enemies.size() == 0) {
			liveEnemyNum = 0;
			// Only mode 20 reports the end through stage.ready, and any ticket is used up with it.
			if (stage.mode == 20) {
				stage.ready = true;
				if (stage.hasTicket) {
					stage.hasTicket = false;
				}
			}
		}

		// Modes 21 and 22 loop by themselves: once every counted enemy is gone, spawn counters
		// reset and setup runs in this same call. Setup sets liveEnemyNum again from the enemy
		// count, which keeps this from firing on the next call.
		if (!needsInit && (stage.mode == 21
				|| stage.mode == 22)
				&& liveEnemyNum == 0) {
			spawnedCount = 0;
			waveTimer = 0;
			needsInit = true;
		}
		if (needsInit) {
			needsInit = false;

			lastSpawned = false;

			// Each setup rereads the enemy count, kinds and level, so changes made on stage apply
			// from the next round.
			enemyNum = stage.enemyCount;
			System.out.println(new StringBuffer().append("enemyNum = ").append(enemyNum).toString());
			System.out.println(new StringBuffer().append("loopNum = ").append(loopNum).toString());
			this.enemyKinds = stage.enemyKinds;
			stageLevel = stage.startToll;

			// The vectors are made on the first setup only and kept, with whatever they hold,
			// across later rounds.
			if (enemies == null) {
				enemies = new Vector();
			}
			if (projectiles == null) {
				projectiles = new Vector();
			}
			// One fewer than the stage enemyCount, but never 0 when enemyCount is 1. Example: enemyCount 10
			// gives 9 enemies that must be removed before the round ends.
			liveEnemyNum = enemyNum - 1;
			if (liveEnemyNum == 0) {
				liveEnemyNum = 1;
			}

			// Mode 21 alternates. While loopNum is 0 or even it runs a wave round with freeToll
			// off; while it is odd it runs a freeToll round with one enemy of kind 13 to 16.
			// Example: setups with loopNum 0, 1, 2, 3 give wave, boss, wave, boss.
			if (stage.mode == 21) {

				if (loopNum == 0 || loopNum % 2 != 1) {
					stage.freeToll = false;
					// The warning burst gets one call longer each loop; loopNum 4 gives 49.
					warnDuration = 45 + loopNum;
				} else {
					// A one-entry array makes configureEnemy's roll run from that kind to itself,
					// so the boss kind is chosen here.
					enemyKinds = new int[] { GameUtils.randomAtLeast(13, 16) };
					enemyNum = 1;
					stage.freeToll = true;
					liveEnemyNum = 1;
					activeIndex = 0;
					extraRounds++;
				}

				// spawnInterval is used as a modulus below, so it is clamped to at least 1; zero would
				// throw ArithmeticException. Example: loopNum 5 gives a wave every 25 frames, and
				// from loopNum 30 on a wave comes every frame.
				spawnInterval = 30 - loopNum;
				if (spawnInterval <= 0) {
					spawnInterval = 1;
				}
				// Incremented after the interval is computed, so spawnEnemy sees the new value:
				// odd during wave rounds and even during boss rounds.
				loopNum++;
			} else if (stage.mode == 22) {
				// Mode 22 starts faster: loopNum 0 gives a spawn every 20 calls, and loopNum 19
				// and above give 1.
				spawnInterval = 20 - loopNum;
				if (spawnInterval <= 0) {
					spawnInterval = 1;
				}
				loopNum++;
				warnDuration = 40;
			}
			else if (stage.hasTicket) {
				spawnInterval = 30;
				timeLeftS = 13;

			} else {
				spawnInterval = 30;
				warnDuration = 40;
			}
		}

		// Wave path. Each enemy goes to the update method for its bar count, and the returned
		// index lets removals restart the loop, so enemies before a removed one are updated again
		// in the same call.
		if (!stage.freeToll) {
			for (int idx = 0; idx < enemies.size(); idx++) {
				Enemy e = (Enemy) enemies.elementAt(idx);
				e.sprite.setLooping(true);
				if (e.twoBars) {
					idx = updateEnemy(e, g, idx);
				} else {
					idx = updateEnemyState(e, g, idx);
				}
			}

			// Reordering happens after the updates, so the new depth order and activeIndex apply
			// from the next call.
			enemies = sortByDepth(enemies);

			// Setting the index to -1 after a removal restarts the scan, because the loop's ++
			// brings it to 0.
			for (int effectIdx = 0; effectIdx < effects.size(); effectIdx++) {
				BurstEffect ef = (BurstEffect) effects.elementAt(effectIdx);
				if (!ef.finished) {
					ef.render(g);
				} else {
					ef.stop();
					effects.removeElement(ef);
					effectIdx = -1;
				}
			}

			if (stage.fastLane) {
				// waveTimer starts at 0, and 0 % spawnInterval is 0, so the first wave comes on the
				// first frame. In this lane the warning phase below never runs.
				if (waveTimer % spawnInterval == 0 && !lastSpawned) {
					// Resetting to 0 and then incrementing makes the next spawn fire after exactly
					// spawnInterval more calls; with 30, waves come 30 calls apart.
					waveTimer = 0;
					spawnCount++;
					spawnWave();
				}
				waveTimer++;
				return;
			}
			// Warning phase after ten timed waves. If fewer than five enemies are left to spawn it
			// is skipped and its counters reset; example: enemyNum 12 with spawnedCount 10 leaves
			// 2 and skips it.
			if (spawnCount >= 10) {
				if (enemyNum - spawnedCount < 5) {
					warnImage = null;
					spawnCount = 0;
					warningTime = 0;
					return;
				}
				if (warnImage == null) {
					warnImage = GameUtils.loadImage("/warn.png");
				}
				// Anchor 3 centres the banner on the point. Its centre moves left from x 240 by
				// (240 + width) / 50 per call; example: a 100 px wide image is centred at x 70
				// after 25 calls and at -100 after 50.
				g.drawImage(warnImage, 240 - warningTime * (240 + warnImage.getWidth()) / 50, 160, 3);
				warningTime++;
				System.out.println(new StringBuffer().append("warningwaittime = ").append(warningTime).toString());
				// After 70 calls the banner is held and each further call adds 1 to spawnCount,
				// spawning a wave whenever spawnCount - 10 is a multiple of 5. Example:
				// warnDuration 40 spawns at counts 10, 15, 20, 25, 30 and 35, then sets
				// warningShown at 40.
				if (warningTime > 70) {
					warningTime = 70;
					if (!warningShown) {
						if ((spawnCount - 10) % 5 == 0) {
							spawnWave();
						}
						spawnCount++;
						if (spawnCount >= warnDuration) {
							warningShown = true;
						}
						return;
					}
					// With warningShown set, this call resets the phase so the timed waves resume
					// from spawnCount 0.
					warnImage = null;
					spawnCount = 0;
					warningTime = 0;
					warningShown = false;
				}
				return;
			}

			waveTimer++;

			// Ticket lane. With spawnInterval 30, each 30-call cycle lowers timeLeftS twice, when
			// waveTimer wraps to 0 and on the next call at waveTimer 1, and only the second step
			// spawns. The lane ends on a spawning step that brings the count to 0 or below.
			if (stage.hasTicket) {
				if (timeLeftS > 12) {
					// Shows message 2 in the message bar until the first wrap lowers timeLeftS to
					// 12.
					messageBar.show(2, "\u5728\u6709\u9650\u7684\u65f6\u95f4\u5185\u6d88\u706d\u5c0f\u5077\u6765\u8d5a\u53d6\u91d1\u94b1\u5427\uff01\u5c0f\u5fc3\u4e0d\u8981\u88ab\u5077\u5149\u54e6\uff01");
				} else if (waveTimer % spawnInterval == 1 && !lastSpawned) {
					waveTimer = 1;
					timeLeftS--;
					System.out.println(new StringBuffer().append("\u5e78\u8fd0\u6311\u6218\u5269\u4f59\u65f6\u95f4=")
							.append(timeLeftS).toString());
					if (timeLeftS <= 0) {
						stage.ready = true;
						stage.hasTicket = false;
					}
					spawnWave();
				}
				if (waveTimer % spawnInterval == 0 && !lastSpawned) {
					waveTimer = 0;
					timeLeftS--;
				}
				return;
			}
			// Normal lane. waveTimer is incremented before the check, so starting from 0 the first
			// wave comes when it reaches spawnInterval; example: 30 calls later when spawnInterval
			// is 30.
			if (waveTimer % spawnInterval == 0 && !lastSpawned) {
				waveTimer = 0;
				spawnCount++;
				spawnWave();
			}
			return;
		}

		// FreeToll path: one spawnEnemy call per cycle; waveStarted stays set until that enemy has
		// been paid out.
		if (!waveStarted) {
			waveStarted = true;
			spawnEnemy();
		}

		// activeIndex is 0 when set by the init block, otherwise it is the last boss
		// found by sortByDepth.
		this.activeEnemy = (Enemy) enemies.elementAt(activeIndex);

		// While the active enemy has health, drawEnemies and drawProjectiles run everything; at 0
		// health only its death sequence runs, and the other enemies and projectiles are neither
		// drawn nor updated.
		if (this.activeEnemy.hpNow > 0) {
			drawEnemies(g);
			drawProjectiles(g);
		} else {

			clonePhase = false;

			this.activeEnemy.stateTicks++;

			// The stateTicks == 1 test limits the drop and reward rolls to the first death tick.
			if (!this.activeEnemy.dropped && this.activeEnemy.stateTicks == 1) {
				int dropValue = rollDropValue(this.activeEnemy);
				if (dropValue != -1) {
					this.activeEnemy.dropAmount = dropValue;
					this.activeEnemy.dropped = true;
				}
				this.activeEnemy.reward = rollReward(this.activeEnemy);
			}

			// Ticks 1 to 21 draw death action 7 with the amount rising one pixel per tick above
			// the enemy; tick 22 pays out and resets.
			if (this.activeEnemy.stateTicks < 22) {
				this.activeEnemy.sprite.draw(g, 7, this.activeEnemy.x, this.activeEnemy.deathFrame());

				if (this.activeEnemy.dropAmount != -1) {

					// In mode 20 the amount of a kind-4 enemy is not drawn, though it is still
					// paid at tick 22.
					if (stage.mode == 20) {
						if (this.activeEnemy.kind != 4) {
							GameUtils.drawSignedNumber(g, this.fontImage, new StringBuffer().append("")
									.append(this.activeEnemy.dropAmount).toString(), this.activeEnemy.x,
									this.activeEnemy.y - this.activeEnemy.stateTicks, true);
						}
					} else {
						GameUtils.drawSignedNumber(g, this.fontImage,
								new StringBuffer().append("").append(this.activeEnemy.dropAmount).toString(),
								this.activeEnemy.x, this.activeEnemy.y - this.activeEnemy.stateTicks, true);
					}
				}
			} else {
				if (this.activeEnemy.dropAmount != -1) {
					GameUtils.logMessage("\u6389\u843d\u91d1\u5e01",
							new StringBuffer().append("money =").append(this.activeEnemy.dropAmount).toString());
					GameController.balance.addCoins(this.activeEnemy.dropAmount);
				}

				// The reward is awarded on every death, while coins are added only when a drop was
				// rolled.
				GameController.balance.award(this.activeEnemy.reward);
				this.activeEnemy.stateTicks = 0;
				this.activeEnemy.dropped = false;
				this.activeEnemy.sprite.reset();

				// In mode 20 one death ends the round, and kinds 2 and 3 also set stage.hasTicket.
				// In other modes the death lowers liveEnemyNum, which in mode 21 leads to the next
				// setup.
				if (stage.mode == 20) {
					stage.ready = true;
					waveStarted = false;

					if (this.activeEnemy.kind == 2 || this.activeEnemy.kind == 3) {
						stage.hasTicket = true;
					}

					// Clearing the vector also drops any helpers and clones still in it.
					enemies.removeAllElements();
				} else {
					waveStarted = false;
					enemies.removeAllElements();
					liveEnemyNum--;
				}
			}
		}

		// Effects are drawn and pruned in this path too, after the enemies.
		for (int bossEffIdx = 0; bossEffIdx < effects.size(); bossEffIdx++) {
			BurstEffect be = (BurstEffect) effects.elementAt(bossEffIdx);
			if (!be.finished) {
				be.render(g);
			} else {
				be.stop();
				effects.removeElement(be);
				bossEffIdx = -1;
			}
		}
	}

	/**
	 * Creates exactly one enemy, with its kind drawn from the enemyKinds range, and appends it to
	 * enemies. The extra health scaling depends on the stage mode.
	 */
	private void spawnEnemy() {

		// Mode 21: spawnEnemy runs after setup has incremented loopNum, so an even value here
		// means a boss round and an odd one a wave round.
		if (stage.mode == 21) {
			if (loopNum != 0 && loopNum % 2 == 0) {
				// configureEnemy subtracts 30 from the rolled y, so the range 0 to 30 puts new
				// enemies between y -30 and 0.
				configureEnemy(new int[] { 10, 230 }, new int[] { 0, 30 }, enemyKinds, null);

				if (extraRounds != 0) {
					// The kind's own health is replaced; example: loopNum 2 gives 10000 * 113 /
					// 100 = 11300.
					currentEnemy.hpMax = 10000 * (104 + (loopNum << 2) + 1) / 100;
					currentEnemy.hpNow = currentEnemy.hpMax;
				}
			} else {
				configureEnemy(new int[] { 10, 230 }, new int[] { 0, 30 }, enemyKinds, null);
				if (loopNum != 0) {
					// Two-bar enemies get 2 percent more on each bar; example: 100 and 1800 become
					// 102 and 1836.
					if (currentEnemy.twoBars) {
						currentEnemy.hpMaxValues = new int[] { currentEnemy.hpMaxValues[0] * 102 / 100,
								currentEnemy.hpMaxValues[1] * 102 / 100 };
						// hpValues is handed the same array as hpMaxValues. applyThorns and the
						// ground-contact branch of updateEnemy replace hpValues with a new array
						// instead of writing into it, so the maxima are left unchanged.
						currentEnemy.hpValues = currentEnemy.hpMaxValues;
					} else {
						// Single-bar health grows with loopNum; example: loopNum 1 gives 80 * 107
						// / 100 = 85 for kind 1.
						currentEnemy.hpMax = currentEnemy.hpMax * (102 + (loopNum << 2) + 1) / 100;

						currentEnemy.hpNow = currentEnemy.hpMax;
					}
				}
			}
		} else if (stage.mode == 22) {
			// Mode 22 uses a fixed y of 40, so enemies start at y 10, and adds 15 percent per
			// loop: loopNum 1 turns 180 into 180 * 118 / 100 = 212. The drop range takes the place
			// of the kind's dropBase.
			configureEnemy(new int[] { 10, 230 }, new int[] { 40 }, enemyKinds, null);
			currentEnemy.hpMax = currentEnemy.hpMax * (102 + loopNum * 15 + 1) / 100;
			currentEnemy.hpNow = currentEnemy.hpMax;
			currentEnemy.dropRange = new int[] { 10, 150 };

		} else if (!stage.hasTicket) {
			configureEnemy(new int[] { 10, 230 }, new int[] { 0, 30 }, enemyKinds, null);

		} else {
			// Ticket lane: y is fixed at 30, which puts enemies at y 0; health is halved (kind 1
			// goes from 80 to 40) and a successful drop is always 30.
			configureEnemy(new int[] { 10, 230 }, new int[] { 30, 30 }, enemyKinds, null);
			currentEnemy.hpMax /= 2;
			currentEnemy.hpNow = currentEnemy.hpMax;
			currentEnemy.dropRange = new int[] { 30, 30 };
		}

		enemies.addElement(currentEnemy);
	}

	/**
	 * Spawns up to three enemies. A first roll of 1 spawns a pair, a second roll of 1 with any
	 * other first roll spawns a trio, and any other result spawns one. Each count goes into
	 * spawnedCount before its enemy is made.
	 */
	private void spawnWave() {
		int roll100 = GameUtils.randomAtLeast(1, 100);
		int roll200 = GameUtils.randomAtLeast(1, 200);
		int count;

		// Reaching enemyNum - 1 sets lastSpawned and ends the burst without spawning on that count.
		// Example: enemyNum 10 closes on the ninth count.
		if (roll100 == 1) {
			count = 2;
			// Example: enemyNum 10 with spawnedCount 7 spawns one enemy at count 8, then count 9
			// sets lastSpawned and stops the pair.
			for (int i = 0; i < count; i++) {
				spawnedCount++;
				if (spawnedCount >= enemyNum - 1) {
					lastSpawned = true;
					break;
				}
				spawnEnemy();
			}
			return;
		}
		if (roll200 == 1 && roll100 != 1) {
			count = 3;
			for (int i = 0; i < count; i++) {
				spawnedCount++;
				if (spawnedCount >= enemyNum - 1) {
					lastSpawned = true;
					return;
				}
				spawnEnemy();
			}
			return;
		}
		// The single-spawn path still spawns on the count that sets lastSpawned.
		spawnedCount++;
		if (spawnedCount >= (enemyNum - 1)) {
			lastSpawned = true;
		}
		spawnEnemy();
	}

	/**
	 * Places four enemies at xRange[i] and y[i] for i from 0 to 3, so both arrays need at least
	 * four entries. Each starts from configureEnemy's random placement, which is then overwritten;
	 * bars and hit box are rebuilt around the new point with the same shape kind 20 uses.
	 */
	private void spawnGroup(Vector target, int[] xRange, int[] y, int maxEnemies, int[] kindRange, boolean b1,
			boolean b2) {
		final int lim = 4;

		for (int i = 0;; i++) {
			if (i >= lim) {
				break;
			}

			configureEnemy(xRange, y, kindRange, null);
			Enemy e;
			e = currentEnemy;
			// summoned keeps these out of liveEnemyNum when they die.
			e.summoned = true;
			e.x = xRange[i];
			e.y = y[i];

			e.barTop = e.y - 40;
			e.barBottom = e.y + 40;
			e.hitBox = new Rect2(e.x - 8, e.y - 16, 16, 40);

			target.addElement(currentEnemy);

		}
	}

	/**
	 * Adds count summoned enemies at random x from xRange, stacked upward 50 px apart from y0[0];
	 * example: y0 {10} and count 3 give y 10, -40 and -90. The seed goes to configureEnemy, so a
	 * kind-3 boss can lower the rolled kinds.
	 */
	private void spawnRowOfEnemies(
			Vector target, int[] xRange, int[] y0, int count, int[] kindRange, boolean b1, boolean b2,
			Enemy enemySeed) {
		int idx;
		for (idx = 0; idx < count; idx++) {
			configureEnemy(xRange, y0, kindRange, enemySeed);
			currentEnemy.summoned = true;

			currentEnemy.y = y0[0] - idx * 50;

			target.addElement(currentEnemy);
		}
	}

	/**
	 * Adds count summoned enemies at random points inside the given ranges. configureEnemy takes
	 * 30 off the y, so a y of 25 + barBottom puts the item at barBottom - 5.
	 */
	private void spawnLineOfEnemies(Vector target, int[] xMinMax, int[]
			yMinMax,
			int count, int[] kindRange, boolean asWarrior) {
		for (int i = 0; i < count; i++) {
			configureEnemy(xMinMax, yMinMax, kindRange, null);
			currentEnemy.summoned = true;
			target.addElement(currentEnemy);
		}
	}

	/**
	 * The kind is drawn between the first and last entries of kindRange, and the position between
	 * the first and last entries of the ranges. The result is left in currentEnemy. An unknown
	 * kind falls to default and gets a null animation.
	 */
	private void configureEnemy(int[] xRange, int[] yRange, int[] kindRange, Enemy enemySeed) {
		int kind;

		currentEnemy = null;
		currentAnim = null;

		// Example: kindRange {1, 12} rolls from 1 to 12; entries between the first and last are
		// ignored.
		kind = GameUtils.randomAtLeast(kindRange[0], kindRange[kindRange.length - 1]);

		// A boss seed of kind 3 lowers rolled kinds 6, 8 and 11 to 5, 7 and 10.
		if (enemySeed != null && enemySeed.isBoss() && enemySeed.getKind() == 3
				&& (kind == 6 || kind == 8 || kind == 11)) {
			kind -= 1;
		} else if (kind == 8 && stageLevel > 13 && GameUtils.randomAtLeast(0, 1) != 0) {
			kind = GameUtils.randomAtLeast(kindRange[0], kindRange[kindRange.length - 1]);
		}

		currentEnemy = new Enemy();
		currentEnemy.setHitBox(new Rect2());

		// Position is rolled before the switch, so every bar and hit box below is built around it.
		currentEnemy.setX(GameUtils.randomAtLeast(xRange[0], xRange[xRange.length - 1]));
		currentEnemy.setY(GameUtils.randomAtLeast(yRange[0], yRange[yRange.length - 1]) - 30);

		switch (kind) {
		// Every kind sets bar top and bottom as offsets from y and a hit box whose corner is at x
		// - halfWidth, y - halfHeight. Box width is twice halfWidth except for kinds 18, 19 and
		// 21, whose box is 1 by 1; box height is set per kind.
		case 1:
			currentAnim = new SpriteAnimation("/animation", "huanxiong");
			currentEnemy.setType(1);
			currentEnemy.setAttack(2);
			currentEnemy.setMaxHp(80);
			currentEnemy.setHp(80);
			currentEnemy.setSpeed(2);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(1);
			currentEnemy.setDropBase(5);
			// dropChance feeds rollDropValue; 4 gives a draw from 1 to 25 in which only a 1 drops.
			currentEnemy.setDropChance(4);
			currentEnemy.setHalfWidth(10);
			currentEnemy.setHalfHeight(8);
			currentEnemy.setBarTop(currentEnemy.getY() - 16);
			currentEnemy.setBarBottom(currentEnemy.getY() + 16);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 10, currentEnemy.getY() - 8, 20, 16));
			break;
		case 2:
			currentAnim = new SpriteAnimation("/animation", "huangyou");
			currentEnemy.setType(2);
			currentEnemy.setAttack(1);
			currentEnemy.setMaxHp(70);
			currentEnemy.setHp(70);
			currentEnemy.setSpeed(4);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(1);
			currentEnemy.setDropBase(8);
			currentEnemy.setDropChance(8);
			currentEnemy.setHalfWidth(9);
			currentEnemy.setHalfHeight(8);
			currentEnemy.setBarTop(currentEnemy.getY() - 16);
			currentEnemy.setBarBottom(currentEnemy.getY() + 24);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 9, currentEnemy.getY() - 8, 18, 24));
			break;
		case 3:
			currentAnim = new SpriteAnimation("/animation", "yezhu");
			currentEnemy.setType(3);
			currentEnemy.setAttack(3);
			currentEnemy.setMaxHp(110);
			currentEnemy.setHp(110);
			currentEnemy.setSpeed(3);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(1);
			currentEnemy.setDropBase(10);
			currentEnemy.setDropChance(12);
			currentEnemy.setDodge(0);
			currentEnemy.setHalfWidth(10);
			currentEnemy.setHalfHeight(8);
			currentEnemy.setBarTop(currentEnemy.getY() - 16);
			currentEnemy.setBarBottom(currentEnemy.getY() + 24);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 10, currentEnemy.getY() - 8, 20, 16));
			break;
		case 4:
			currentAnim = new SpriteAnimation("/animation", "qujing");
			currentEnemy.setType(4);
			currentEnemy.setAttack(2);
			currentEnemy.setMaxHp(100);
			currentEnemy.setHp(100);
			currentEnemy.setSpeed(2);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(1);
			currentEnemy.setDropBase(6);
			currentEnemy.setDropChance(12);
			currentEnemy.setRecoilResist(8);
			currentEnemy.setHalfWidth(9);
			currentEnemy.setHalfHeight(8);
			currentEnemy.setBarTop(currentEnemy.getY() - 16);
			currentEnemy.setBarBottom(currentEnemy.getY() + 16);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 9, currentEnemy.getY() - 8, 18, 16));
			break;
		case 5:
			currentAnim = new SpriteAnimation("/animation", "lang");
			currentEnemy.setType(5);
			currentEnemy.setAttack(3);
			currentEnemy.setMaxHp(180);
			currentEnemy.setHp(180);
			currentEnemy.setSpeed(5);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(1);
			currentEnemy.setDropBase(15);
			currentEnemy.setDropChance(20);
			currentEnemy.setHalfWidth(9);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 24);
			currentEnemy.setBarBottom(currentEnemy.getY() + 24);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 9, currentEnemy.getY() - 16, 18, 24));
			break;
		case 6:
			// Kind 6 picks one of two sprite sets at random; its stats are the same either way.
			if (GameUtils.randomAtLeast(0, 1) == 0) {
				currentAnim = new SpriteAnimation("/animation", "shanzei1");
			} else {
				currentAnim = new SpriteAnimation("/animation", "shanzei2");
			}
			currentEnemy.setType(6);
			currentEnemy.setAttack(3);
			currentEnemy.setMaxHp(220);
			currentEnemy.setHp(220);
			currentEnemy.setSpeed(2);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(3);
			currentEnemy.setDropBase(18);
			currentEnemy.setDropChance(15);
			currentEnemy.setHalfWidth(10);
			currentEnemy.setHalfHeight(8);
			currentEnemy.setBarTop(currentEnemy.getY() - 24);
			currentEnemy.setBarBottom(currentEnemy.getY() + 24);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 10, currentEnemy.getY() - 8, 20, 24));
			break;
		case 7:
			currentAnim = new SpriteAnimation("/animation", "yeniu");
			currentEnemy.setType(7);
			currentEnemy.setAttack(2);
			currentEnemy.setMaxHp(420);
			currentEnemy.setHp(420);
			currentEnemy.setSpeed(2);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(3);
			currentEnemy.setDropBase(20);
			currentEnemy.setDropChance(20);
			currentEnemy.setDodge(8);
			currentEnemy.setHalfWidth(12);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 32);
			currentEnemy.setBarBottom(currentEnemy.getY() + 24);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 12, currentEnemy.getY() - 16, 24, 32));
			break;
		case 8:
			currentAnim = new SpriteAnimation("/animation", "xiaotou");
			currentEnemy.setType(8);
			// Kind 8 has attack 0 and always drops: dropChance 100 makes rollDropValue draw from 1
			// to 1, so it pays 100 unless the spawn path sets a drop range.
			currentEnemy.setAttack(0);
			currentEnemy.setMaxHp(600);
			currentEnemy.setHp(600);
			currentEnemy.setSpeed(5);
			currentEnemy.setDirection(1);
			currentEnemy.setPathX(new int[] { 10, 200 });
			currentEnemy.setDropBase(100);
			currentEnemy.setDropChance(100);
			currentEnemy.setHalfWidth(12);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 24);
			currentEnemy.setBarBottom(currentEnemy.getY() + 16);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 12, currentEnemy.getY() - 16, 24, 32));
			break;
		case 9:
			currentAnim = new SpriteAnimation("/animation", "shanmao");
			currentEnemy.setType(9);
			currentEnemy.setAttack(5);
			currentEnemy.setMaxHp(400);
			currentEnemy.setHp(400);
			currentEnemy.setSpeed(4);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(3);
			currentEnemy.setDropBase(25);
			currentEnemy.setDropChance(20);
			currentEnemy.setDodge(8);
			currentEnemy.setHalfWidth(9);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 24);
			currentEnemy.setBarBottom(currentEnemy.getY() + 16);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 9, currentEnemy.getY() - 16, 18, 24));
			break;
		// Kinds 10 and 11 use two health bars and set twoBars. draw and drawEnemies send them
		// to updateEnemy instead of updateEnemyState.
		case 10:
			currentAnim = new SpriteAnimation("/animation", "yanshu");
			currentEnemy.setType(10);
			currentEnemy.setAttack(2);
			currentEnemy.setHpMaxValues(new int[] { 100, 1800 });
			currentEnemy.setHpValues(new int[] { 100, 1800 });
			currentEnemy.setSpeed(3);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(3);
			currentEnemy.setDropBase(25);
			currentEnemy.setDropChance(4);
			currentEnemy.setRecoilResist(7);
			currentEnemy.setTwoBars(true);
			currentEnemy.setHalfWidth(9);
			currentEnemy.setHalfHeight(8);
			currentEnemy.setBarTop(currentEnemy.getY() - 16);
			currentEnemy.setBarBottom(currentEnemy.getY() + 8);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 9, currentEnemy.getY() - 8, 18, 16));
			break;
		case 11:
			currentAnim = new SpriteAnimation("/animation", "dunpaibing");
			currentEnemy.setType(11);
			currentEnemy.setAttack(4);
			currentEnemy.setHpMaxValues(new int[] { 450, 1000 });
			currentEnemy.setHpValues(new int[] { 450, 1000 });
			currentEnemy.setSpeed(2);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(4);
			currentEnemy.setDropBase(30);
			currentEnemy.setDropChance(20);
			currentEnemy.setRecoilResist(7);
			currentEnemy.setTwoBars(true);
			currentEnemy.setHalfWidth(10);
			currentEnemy.setHalfHeight(24);
			currentEnemy.setBarTop(currentEnemy.getY() - 40);
			currentEnemy.setBarBottom(currentEnemy.getY() + 16);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 10, currentEnemy.getY() - 24, 20, 32));
			break;
		case 12:
			currentAnim = new SpriteAnimation("/animation", "xiong");
			currentEnemy.setType(12);
			currentEnemy.setAttack(7);
			currentEnemy.setMaxHp(3000);
			currentEnemy.setHp(3000);
			currentEnemy.setSpeed(1);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(5);
			currentEnemy.setDropBase(40);
			currentEnemy.setDropChance(20);
			currentEnemy.setRecoilResist(6);
			currentEnemy.setHalfWidth(18);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 32);
			currentEnemy.setBarBottom(currentEnemy.getY() + 32);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 18, currentEnemy.getY() - 16, 36, 32));
			break;
		// Kinds 13 to 16 set boss and a kind from 1 to 4. This routes them through
		// drawBoss and spawnEnemyKind, and it is the only place where drawHpBar draws a
		// bar.
		case 13:
			currentAnim = new SpriteAnimation("/animation", "haozhu");
			currentEnemy.setType(13);
			currentEnemy.setBoss(true);
			currentEnemy.setKind(1);
			currentEnemy.setAttack(2);
			currentEnemy.setMaxHp(1800);
			currentEnemy.setHp(1800);
			currentEnemy.setSpeed(4);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(20);
			currentEnemy.setDropBase(300);
			// Every boss kind sets dropChance 100, so each drops its dropBase unless the spawn
			// path sets a drop range.
			currentEnemy.setDropChance(100);
			currentEnemy.setDodge(0);
			currentEnemy.setHalfWidth(10);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 24);
			currentEnemy.setBarBottom(currentEnemy.getY() + 24);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 10, currentEnemy.getY() - 16, 20, 32));
			break;
		case 14:
			currentAnim = new SpriteAnimation("/animation", "shanzeitoumu");
			currentEnemy.setType(14);
			currentEnemy.setBoss(true);
			currentEnemy.setKind(2);
			currentEnemy.setAttack(5);
			currentEnemy.setMaxHp(3500);
			currentEnemy.setHp(3500);
			currentEnemy.setSpeed(4);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(100);
			currentEnemy.setDropBase(500);
			currentEnemy.setDropChance(100);
			currentEnemy.setHalfWidth(16);
			currentEnemy.setHalfHeight(8);
			currentEnemy.setBarTop(currentEnemy.getY() - 32);
			currentEnemy.setBarBottom(currentEnemy.getY() + 40);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 16, currentEnemy.getY() - 8, 32, 32));
			break;
		case 15:
			currentAnim = new SpriteAnimation("/animation", "yeren");
			currentEnemy.setType(15);
			currentEnemy.setBoss(true);
			currentEnemy.setKind(3);
			currentEnemy.setAttack(50);
			currentEnemy.setMaxHp(6000);
			currentEnemy.setHp(6000);
			currentEnemy.setSpeed(5);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(200);
			currentEnemy.setDropBase(800);
			currentEnemy.setDropChance(100);
			currentEnemy.setRecoilResist(11);
			currentEnemy.setDodge(8);
			currentEnemy.setHalfWidth(16);
			currentEnemy.setHalfHeight(24);
			currentEnemy.setBarTop(currentEnemy.getY() - 48);
			currentEnemy.setBarBottom(currentEnemy.getY() + 40);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 16, currentEnemy.getY() - 24, 32, 40));
			break;
		case 16:
			currentAnim = new SpriteAnimation("/animation", "wokou");
			currentEnemy.setType(16);
			currentEnemy.setBoss(true);
			currentEnemy.setKind(4);
			currentEnemy.setAttack(6);
			currentEnemy.setMaxHp(10000);
			currentEnemy.setHp(10000);
			currentEnemy.setSpeed(4);
			currentEnemy.setDirection(1);
			currentEnemy.setRewardBase(300);
			currentEnemy.setDropBase(1600);
			currentEnemy.setDropChance(100);
			currentEnemy.setHalfWidth(8);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 40);
			currentEnemy.setBarBottom(currentEnemy.getY() + 40);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 8, currentEnemy.getY() - 16, 16, 40));
			break;
		case 17:
			// Kind 17 sets no reward or drop values, so those keep what a new Enemy starts with;
			// drawProjectile shakes the field when one reaches the fence.
			currentAnim = new SpriteAnimation("/animation", "shitou");
			currentEnemy.setType(17);
			currentEnemy.setAttack(100);
			currentEnemy.setMaxHp(600);
			currentEnemy.setHp(600);
			currentEnemy.setSpeed(5);
			currentEnemy.setDirection(1);
			currentEnemy.setHalfWidth(24);
			currentEnemy.setHalfHeight(24);
			currentEnemy.setBarTop(currentEnemy.getY() - 32);
			currentEnemy.setBarBottom(currentEnemy.getY() + 32);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 24, currentEnemy.getY() - 24, 48, 48));
			break;
		// Kinds 18, 19 and 21 have 1 health and a 1x1 hit box. spawnEnemyKind drops them into
		// projectiles.
		case 18:
			currentAnim = new SpriteAnimation("/animation", "feifu");
			currentEnemy.setType(18);
			currentEnemy.setAttack(5);
			currentEnemy.setMaxHp(1);
			currentEnemy.setHp(1);
			currentEnemy.setSpeed(5);
			currentEnemy.setDirection(1);
			currentEnemy.setHalfWidth(0);
			currentEnemy.setHalfHeight(0);
			currentEnemy.setBarTop(currentEnemy.getY() - 8);
			currentEnemy.setBarBottom(currentEnemy.getY() + 8);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX(), currentEnemy.getY(), 1, 1));
			break;
		case 19:
			currentAnim = new SpriteAnimation("/animation", "shoulijian");
			currentEnemy.setType(19);
			currentEnemy.setAttack(2);
			currentEnemy.setMaxHp(1);
			currentEnemy.setHp(1);
			currentEnemy.setSpeed(5);
			currentEnemy.setDirection(1);
			currentEnemy.setHalfWidth(0);
			currentEnemy.setHalfHeight(0);
			currentEnemy.setBarTop(currentEnemy.getY() - 8);
			currentEnemy.setBarBottom(currentEnemy.getY() + 8);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX(), currentEnemy.getY(), 1, 1));
			break;
		// Kind 20 is the clone spawned by kind 4. It is not a boss, so it is updated by
		// updateEnemyState.
		case 20:
			currentAnim = new SpriteAnimation("/animation", "wokou");
			currentEnemy.setType(20);
			currentEnemy.setAttack(3);
			currentEnemy.setMaxHp(500);
			currentEnemy.setHp(500);
			currentEnemy.setSpeed(4);
			currentEnemy.setDirection(1);
			currentEnemy.setHalfWidth(8);
			currentEnemy.setHalfHeight(16);
			currentEnemy.setBarTop(currentEnemy.getY() - 40);
			currentEnemy.setBarBottom(currentEnemy.getY() + 40);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX() - 8, currentEnemy.getY() - 16, 16, 40));
			break;
		case 21:
			currentAnim = new SpriteAnimation("/animation", "zhuci");
			currentEnemy.setType(21);
			currentEnemy.setAttack(2);
			currentEnemy.setMaxHp(1);
			currentEnemy.setHp(1);
			currentEnemy.setSpeed(5);
			currentEnemy.setDirection(1);
			currentEnemy.setHalfWidth(0);
			currentEnemy.setHalfHeight(0);
			currentEnemy.setBarTop(currentEnemy.getY() - 8);
			currentEnemy.setBarBottom(currentEnemy.getY() + 8);
			currentEnemy.setHitBox(new Rect2(currentEnemy.getX(), currentEnemy.getY(), 1, 1));
			break;
		default:
			break;
		}

		currentEnemy.setAnim(currentAnim);
	}

	/**
	 * Orders enemies by y + barBottom, from smallest to largest, so the lower ones are drawn last.
	 * The same Vector is refilled and returned. activeIndex ends on the last boss; an
	 * empty input leaves it unchanged.
	 */
	private Vector sortByDepth(Vector input) {
		// Copied out and the vector emptied, so the same Vector can be refilled in the new order
		// and returned.
		Enemy[] arr = new Enemy[input.size()];
		input.copyInto(arr);
		input.removeAllElements();

		// Each inner step swaps at once whenever a later entry has a smaller key than arr[i], so
		// arr[i] ends with the smallest key of the rest. Example: keys 5, 3, 4 become 3, 5, 4 and
		// then 3, 4, 5. Equal keys are not swapped.
		for (int i = 0; i < arr.length - 1; i++) {
			int min = i;
			for (int j = i + 1; j < arr.length; j++) {
				if (arr[j].y + arr[j].barBottom < arr[i].y + arr[i].barBottom) {
					min = j;
				}
				if (i != min) {

					Enemy tmp = arr[i];
					arr[i] = arr[min];
					arr[min] = tmp;
					min = i;
				}
			}
		}

		int k = 0;
		for (;;) {
			if (k >= arr.length) {
				break;
			}
			if (arr[k].boss) {
				activeIndex = k;
			}
			input.addElement(arr[k]);
			k++;
		}
		return input;
	}

	/**
	 * Runs the death sequence for a dying enemy in normal mode. It returns -1 after removing the
	 * enemy so the caller's loop restarts; in the night pass it returns idx unchanged.
	 */
	private int playDeath(Enemy e, Graphics g, int idx, int action) {
		if (!nightPass) {
			// stateTicks counts death ticks from 1; the first tick rolls the drop and the reward.
			e.stateTicks++;

			if (!e.dropped && e.stateTicks == 1) {
				int value = rollDropValue(e);
				if (value != -1) {
					e.dropAmount = value;
					e.dropped = true;
				}

				e.reward = rollReward(e);
			}

			// Ticks 1 to 21 play the death action passed in and float the amount up one pixel per
			// tick; tick 22 pays out and removes the enemy.
			if (e.stateTicks < 22) {
				e.sprite.draw(g, action, e.x, e.deathFrame());

				if (e.dropAmount != -1) {
					GameUtils.drawSignedNumber(g, fontImage, "" + e.dropAmount, e.x, e.y - e.stateTicks, true);
				}
			}

			else {
				if (e.dropAmount != -1) {
					GameUtils.logMessage("\u6389\u843d\u91d1\u5e01", "money =" + e.dropAmount);
					// Killing a type-8 enemy returns the amount it stole and clears stolenCoins.
					// That field holds one amount for the whole renderer.
					if (e.type == 8) {
						e.dropAmount += stolenCoins;
						stolenCoins = 0;
					}
					// Coins come only from a rolled drop, while the reward is awarded on every
					// death.
					GameController.balance.addCoins(e.dropAmount);
				}
				GameController.balance.award(e.reward);

				e.stateTicks = 0;
				e.dropped = false;
				e.sprite.reset();
				// idx must still be e's position in enemies; the callers pass the loop index they
				// just read e from.
				enemies.removeElementAt(idx);

				// Only enemies without summoned set count toward liveEnemyNum. Boss helpers, clones
				// and projectiles are created with summoned set, so their deaths do not end the
				// round.
				if (!e.summoned) {
					liveEnemyNum--;
					System.out.println(new StringBuffer().append("liveEnemyNum = ").append(liveEnemyNum).toString());
				}
				idx = -1;

				// Mode 20 ends the round here; modes 21 and 22 notice liveEnemyNum at 0 at the top
				// of the next draw.
				if (liveEnemyNum <= 0 && stage.mode == 20) {
					stage.ready = true;

					if (stage.hasTicket) {
						stage.hasTicket = false;
					}
				}
			}
		}
		return idx;
	}

	// Enemies with two health bars (types 10 and 11)
	int updateEnemy(Enemy e, Graphics g, int idx) {
		// In the night pass this only draws overlay frames from the second half of the rows, offset by
		// frameCount() / 2. Death handling there still goes through playDeath.
		if (nightPass) {
			// Type 10 overlays action 1 on pause ticks 16 to 18 (frames below 3) and action 2 on
			// ticks 19 to 28 (frames below 10), only while above the fence and neither hit nor
			// knocked back.
			if (e.type == 10) {
				if (e.hpValues[0] > 0) {
					if (!e.hit && e.y < this.stage.player.getFenceTop() && !e.knockback) {
						if (e.pauseTicks > 15) {
							if (e.pauseTicks < 19) {
								if (e.sprite.frame() < 3) {
									e.sprite.drawFrame(g, 1 + e.sprite.frameCount() / 2, e.sprite.frame(), e.x, e.y);
								}
							} else if (e.pauseTicks < 29) {
								if (e.sprite.frame() < 10) {
									e.sprite.drawFrame(g, 2 + e.sprite.frameCount() / 2, e.sprite.frame(), e.x, e.y);
								}
							}
						}
					}
				} else {
					idx = playDeath(e, g, idx, 4);
				}
			}
			// Type 11 draws overlays only after its second bar is gone: the break animation on
			// frames below 5 until shieldBroken is set, then action 3 on frames below 8 while it
			// moves freely.
			if (e.type == 11) {
				if (e.hpValues[0] > 0) {
					if (e.hpValues[1] <= 0) {
						if (!e.shieldBroken) {
							if (e.sprite.frame() < 5) {
								e.sprite.drawFrame(g, 2 + e.sprite.frameCount() / 2, e.sprite.frame(), e.x, e.y);
							}
						}
						// While the break animation still plays, nothing else is drawn for this
						// enemy in this call.
						if (!e.shieldBroken && e.sprite.isPlaying()) {
							return idx;
						}
						if (!e.hit && e.getY() < this.stage.getPlayer().getFenceTop() && !e.isKnockback()) {
							if ((!e.isStunned() || e.stunTimer() == 0) && (!e.isHurt() || e.hurtTimer() >= 100)
									&& e.anim().frame() < 8) {
								e.anim().drawFrame(g, 3 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(),
										e.getY());
							}
						}
					}
				} else {
					idx = playDeath(e, g, idx, 6);
				}
			}
		} else {
			// Day pass for type 10. Branch order matters: a hit comes first, then contact with the
			// fence, knockback, and finally the walking cycle.
			if (e.getType() == 10) {
				if (e.getHpValues()[0] > 0) {
					if (e.isHit()) {
						// The hit pose lasts three calls: hitTimer counts 1, 2, 3 and clears hit
						// once it passes 2.
						e.anim().draw(g, 0, e.getX(), e.recoilFrame());
						if (e.isRecoiling()) {
							e.setRecoiling(false);
						}
						drawHpBar(g, e);
						e.setHitTimer(e.hitTimer() + 1);
						if (e.hitTimer() > 2) {
							e.setHitTimer(0);
							e.setHit(false);
						}
					} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
						e.setPauseTimer(e.pauseTimer() + 1);
						if (e.pauseTimer() > 15) {
							if (e.pauseTimer() < 19) {
								e.anim().draw(g, 1, e.getX(), e.idleFrame());
							} else if (e.pauseTimer() < 29) {
								e.anim().draw(g, 2, e.getX(), e.idleFrame());
							} else {
								e.setPauseTimer(0);
							}
						} else {
							e.anim().draw(g, 0, e.getX(), e.idleFrame());
						}
						if (e.pauseTimer() == 0 && !e.hasStruckFence()) {
							e.setStruckFence(true);
							this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
							e.strikeFence(this.stage.getPlayer().getFence());
						}
						if (!e.anim().isPlaying()) {
							e.setStruckFence(false);
						}
					} else if (e.isKnockback()) {
						// Knockback shows frame 0 for up to ten calls; the timer is left at -1, so
						// the next knockback counts 0 to 9.
						e.setKnockbackTimer(e.knockbackTimer() + 1);
						if (e.knockbackTimer() < 10) {
							e.anim().drawFrame(g, 0, 0, e.getX(), e.idleFrame());
						} else {
							e.setKnockback(false);
							e.setKnockbackTimer(-1);
						}
					} else {
						// Away from the fence the same pause cycle runs: actions 1 and 2 play on
						// counts 16 to 28, and stun, hurt blinking and running are handled only on
						// counts 1 to 15.
						e.setPauseTimer(e.pauseTimer() + 1);
						if (e.pauseTimer() > 15) {
							if (e.pauseTimer() < 19) {
								e.anim().draw(g, 1, e.getX(), e.idleFrame());
							} else if (e.pauseTimer() < 29) {
								e.anim().draw(g, 2, e.getX(), e.idleFrame());
							} else {
								e.setPauseTimer(0);
							}
						} else if (e.isStunned() && e.stunTimer() != 0) {
							e.setStunTimer(e.stunTimer() - 1);
							e.anim().draw(g, 0, e.getX(), e.idleFrame());
						} else {
							e.setAttacking(false);
							// The hurt blink runs until hurtTimer reaches 100.
							if (e.isHurt() && e.hurtTimer() < 100) {
								e.setHurtTimer(e.hurtTimer() + 1);
								e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
							} else {
								e.anim().draw(g, 0, e.getX(), e.runFrame());
							}
						}
					}
				} else {
					idx = playDeath(e, g, idx, 4);
				}
			}
			// Type 11 with its second bar up: a hit shows frame 1 of action 1, and touching the
			// fence only zeroes the second bar, with no strike.
			if (e.getType() == 11) {
				if (e.getHpValues()[0] > 0) {
					if (e.getHpValues()[1] > 0) {
						if (e.isHit()) {
							e.anim().drawFrame(g, 1, 1, e.getX(), e.recoilFrame());
							if (e.isRecoiling()) {
								e.setRecoiling(false);
							}
							drawHpBar(g, e);
							e.setHitTimer(e.hitTimer() + 1);
							if (e.hitTimer() > 2) {
								e.setHitTimer(0);
								e.setHit(false);
							}
						} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
							// Zeroing the second bar moves the enemy into the broken-shield branch
							// on the next call.
							e.setHpValues(new int[] { e.getHpValues()[0], 0 });
						} else if (e.isStunned() && e.stunTimer() != 0) {
							e.setStunTimer(e.stunTimer() - 1);
							e.anim().draw(g, 0, e.getX(), e.idleFrame());
						} else {
							e.setAttacking(false);
							if (e.isHurt() && e.hurtTimer() < 100) {
								e.setHurtTimer(e.hurtTimer() + 1);
								e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
							} else {
								e.anim().draw(g, 0, e.getX(), e.runFrame());
							}
						}
					} else {
						// Once the second bar is gone the enemy speeds up to 5. shieldBroken is set
						// once action 2 finishes.
						e.setSpeed(5);
						// Action 2 plays once as the break; after that shieldBroken skips it.
						if (!e.shieldBroken) {
							e.anim().draw(g, 2, e.getX(), e.idleFrame());
						}
						if (e.shieldBroken || !e.anim().isPlaying()) {
							e.shieldBroken = true;
							if (e.isHit()) {
								// From here the enemy uses action 5 for hits and knockback and
								// action 3 for walking.
								e.anim().drawFrame(g, 5, 1, e.getX(), e.recoilFrame());
								if (e.isRecoiling()) {
									e.setRecoiling(false);
								}
								drawHpBar(g, e);
								e.setHitTimer(e.hitTimer() + 1);
								if (e.hitTimer() > 2) {
									e.setHitTimer(0);
									e.setHit(false);
								}
							} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
								// drawSequence runs with actions 4 and 3; when it finishes the
								// enemy strikes once, thorns hit back if the fence has a thorn
								// level or is type 1, and a burst appears 60 px below the fence
								// top.
								e.anim().drawSequence(g, 4, 3, e.getX(), e.idleFrame());
								if (e.anim().finished && !e.hasStruckFence()) {
									e.setStruckFence(true);
									e.strikeFence(this.stage.getPlayer().getFence());
									if (this.stage.getPlayer().fence.getThornLevel() > 0
											|| this.stage.getPlayer().fence.getType() == 1) {
										this.applyThorns(e);
									}
									this.effects.addElement(
											new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
								}
								if (!e.anim().isPlaying()) {
									e.setStruckFence(false);
								}
							} else if (e.isKnockback()) {
								e.setKnockbackTimer(e.knockbackTimer() + 1);
								if (e.knockbackTimer() < 10) {
									e.anim().draw(g, 5, e.getX(), e.idleFrame());
								} else {
									e.setKnockback(false);
									e.setKnockbackTimer(-1);
								}
							} else if (e.isStunned() && e.stunTimer() != 0) {
								e.setStunTimer(e.stunTimer() - 1);
								e.anim().draw(g, 0, e.getX(), e.idleFrame());
							} else {
								e.setAttacking(false);
								if (e.isHurt() && e.hurtTimer() < 100) {
									e.setHurtTimer(e.hurtTimer() + 1);
									e.anim().drawBlinking(g, 3, e.getX(), e.walkFrame(), 2);
								} else {
									e.anim().draw(g, 3, e.getX(), e.runFrame());
								}
							}
						}
					}
				} else {
					// Both two-bar types die when the first bar reaches 0; type 10 uses death
					// action 4, type 11 action 6.
					idx = playDeath(e, g, idx, 6);
				}
			}
		}
		return idx;
	}

	/**
	 * Returns early unless boss is set. Bar width is halfWidth * 2 * hp / max; for example,
	 * halfWidth 10 with 40 of 80 health fills 10 px. A max of 0 would throw.
	 */
	private static void drawHpBar(Graphics g, Enemy e) {
		if (!e.boss) {
			return;
		}
		if (!e.twoBars) {

			// Single bar: a black 5 px strip 16 px above barTop, then red over the share of health
			// left.
			g.setColor(0);
			g.fillRect(e.x - e.halfWidth, e.barTop - 16, e.halfWidth * 2, 5);
			g.setColor(0xFF0000);
			g.fillRect(e.x - e.halfWidth, e.barTop - 16, e.halfWidth * 2 * e.hpNow / e.hpMax, 5);
			g.setColor(0);
		} else {

			// Two bars: the first bar in red 22 px above barTop, the second in blue 16 px above;
			// each scales by its own maximum.
			g.setColor(0);
			g.fillRect(e.x - e.halfWidth, e.barTop - 22, e.halfWidth * 2, 5);
			g.setColor(0xFF0000);
			g.fillRect(e.x - e.halfWidth, e.barTop - 22, e.halfWidth * 2 * e.hpValues[0] / e.hpMaxValues[0], 5);
			g.setColor(0);
			g.fillRect(e.x - e.halfWidth, e.barTop - 16, e.halfWidth * 2, 5);
			g.setColor(0xFF);
			g.fillRect(e.x - e.halfWidth, e.barTop - 16, e.halfWidth * 2 * e.hpValues[1] / e.hpMaxValues[1], 5);
			g.setColor(0);
		}
	}

	/**
	 * Advances a projectile in projectiles. It returns -1 after removing one so drawProjectiles
	 * restarts its scan. In the night pass it leaves items untouched.
	 */
	private int drawProjectile(Enemy e, Graphics g, int i) {

		if (nightPass) {
			return i;
		}

		if (e.hpNow > 0) {

			// A hit projectile shows action 0 for five calls: hitTimer clears hit once it passes
			// 4.
			if (e.hit) {

				e.sprite.draw(g, 0, e.x, e.runFrame());
				if (e.recoiling) {
					e.recoiling = false;
				}
				drawHpBar(g, e);
				e.hitTimer++;
				if (e.hitTimer > 4) {
					e.hitTimer = 0;
					e.hit = false;
				}
			} else {

				// Reaching the fence uses the projectile up: its health goes to 0 in the same call
				// as the strike, so it cannot strike twice, and the next call starts its removal.
				if (e.y >= stage.player.getFenceTop()) {

					e.hpNow = 0;
					e.strikeFence(stage.player.getFence());

					if (e.type == 17) {
						// A kind-17 item also shakes the player's field.
						this.field.startShake(true);
					}

					this.effects.addElement(new BurstEffect(2, e.x, stage.player.getFenceTop() + 60));

				} else {

					e.sprite.draw(g, 0, e.x, e.runFrame());
				}
			}
		} else {

			// Kind 21 is removed at once, with no death frames.
			if (e.type == 21) {
				e.stateTicks = 0;
				this.projectiles.removeElementAt(i);
				i = -1;
				return i;
			}
			e.stateTicks++;

			// Other kinds show death action 1 for six calls and are removed on the seventh.
			if (e.stateTicks < 7) {
				e.sprite.draw(g, 1, e.x, e.deathFrame());
			} else {
				e.stateTicks = 0;
				e.sprite.reset();
				this.projectiles.removeElementAt(i);
				i = -1;
			}
		}

		return i;
	}

	/**
	 * Returns -1 for no drop. chance sets the draw range 1 to 100 / chance and only a 1 drops;
	 * example: chance 12 gives 1 to 8 by integer division, and chance 100 always drops. A chance
	 * of 0 returns before the division. With dropRange set, the amount is drawn between its two
	 * entries instead of using dropBase.
	 */
	private static int rollDropValue(Enemy e) {
		int dropBase = e.dropBase;
		int[] dropRange = e.dropRange;
		int chance = e.dropChance;

		if (chance == 0)
			return -1;
		if (GameUtils.randomAtLeast(1, 100 / chance) != 1)
			return -1;

		if (dropRange != null) {
			return GameUtils.randomAtLeast(dropRange[0], dropRange[1]);
		} else {
			return dropBase;
		}
	}

	/**
	 * Gives the rewardBase paid through award() at the end of a death sequence.
	 */
	private static int rollReward(Enemy e) {
		int base = e.rewardBase;
		int[] moneyRange = null;

		if (moneyRange != null) {
			return e.facingLeft ? moneyRange[1] : moneyRange[0];
		}

		return base;
	}

	/**
	 * Updates and draws a single-bar enemy; it returns -1 after a removal so the caller rescans.
	 * The night pass only draws overlay frames and death sequences.
	 */
	public final int updateEnemyState(Enemy e, Graphics g, int i) {

		// Night pass: most types draw a row from the upper half of their rows (frameCount() / 2
		// added to the action) only while moving freely: not hit, above the fence, not knocked
		// back, stunned or blinking, and on frames below 8. Deaths go to playDeath, which does
		// nothing in this pass.
		if (nightPass) {
			if (e.getType() == 4) {
				if (e.getHp() > 0) {
					if (!e.isHit() && e.getY() < this.stage.getPlayer().getFenceTop() && !e.isKnockback()) {
						if ((!e.isStunned() || e.stunTimer() == 0) && (!e.isHurt() || e.hurtTimer() >= 100)
								&& e.anim().frame() < 8) {
							e.anim().drawFrame(g, 10, e.anim().frame(), e.getX(), e.getY());
						}
					}
				}
			} else if (e.getType() == 6) {
				if (e.getHp() > 0) {
					if (!e.isHit() && e.getY() < this.stage.getPlayer().getFenceTop() && !e.isKnockback()) {
						if ((!e.isStunned() || e.stunTimer() == 0) && (!e.isHurt() || e.hurtTimer() >= 100)
								&& e.anim().frame() < 8) {
							e.anim().drawFrame(g, 0 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(),
									e.getY());
						}
					}
				} else {
					i = playDeath(e, g, i, 3);
				}
			} else if (e.getType() == 7) {
				if (e.getHp() > 0) {
					if (!e.isHit() && e.getY() < this.stage.getPlayer().getFenceTop() && !e.isKnockback()) {
						if ((!e.isAngry() || e.pauseTimer() >= 20) && (!e.isStunned() || e.stunTimer() == 0)
								&& (!e.isHurt() || e.hurtTimer() >= 100) && e.anim().frame() < 8) {
							e.anim().drawFrame(g, 5, e.anim().frame(), e.getX(), e.getY());
						}
					}
				} else {
					i = playDeath(e, g, i, 4);
				}
			} else if (e.getType() == 8) {
				if (e.getHp() > 0) {
					if (!e.isHit() && e.getY() < this.stage.getPlayer().getFenceTop() && !e.isKnockback()
							&& !e.isFleeing()) {
						if ((!e.isStunned() || e.stunTimer() == 0) && (!e.isHurt() || e.hurtTimer() >= 100)
								&& e.anim().frame() < 8) {
							e.anim().drawFrame(g, 0 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(),
									e.getY());
						}
					}
				} else if (e.isFleeing()) {
					if (e.isCarrying()) {
						i = playDeath(e, g, i, 8);
					} else {
						i = playDeath(e, g, i, 7);
					}
				} else {
					i = playDeath(e, g, i, 3);
				}
			} else if (e.getType() != 16 && e.getType() != 20) {
				if (e.getType() == 12) {
					if (e.getHp() > 0) {
						if (!e.isHit() && e.getY() < this.stage.getPlayer().getFenceTop() && !e.isKnockback()) {
							if ((!e.isStunned() || e.stunTimer() == 0) && (!e.isHurt() || e.hurtTimer() >= 100)
									&& e.anim().frame() < 8) {
								e.anim().drawFrame(g, 0 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(),
										e.getY());
							}
						}
					} else {
						i = playDeath(e, g, i, 3);
					}
				} else if (e.getHp() > 0) {
					if (!e.isHit() && e.getY() < this.stage.getPlayer().getFenceTop() && !e.isKnockback()) {
						if ((!e.isStunned() || e.stunTimer() == 0) && (!e.isHurt() || e.hurtTimer() >= 100)
								&& e.anim().frame() < 8) {
							e.anim().drawFrame(g, 0 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(),
									e.getY());
						}
					}
				} else {
					i = playDeath(e, g, i, 3);
				}
			} else if (e.getHp() > 0) {
				if (e.isHit()) {
					if ((e.getType() != 16 || savedHp - e.getHp() <= 500)
							&& e.getY() < this.stage.getPlayer().getFenceTop() && e.isAngry() && !e.isFleeing()) {
						if ((!e.isStunned() || e.stunTimer() == 0) && (!e.isHurt() || e.hurtTimer() >= 100)
								&& e.anim().frame() < 8) {
							e.anim().drawFrame(g, 1 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(),
									e.getY());
						}
					}
				} else {
					i = playDeath(e, g, i, 3);
				}
			}
		}

		else if (e.getType() == 4) {
			if (e.getHp() > 0) {
				// The first live update builds four followers, types 30 to 33, stacked 24, 32, 40
				// and 48 px above the leader and kept in its children vector, not in enemies.
				if (!e.isSpawnedChildren()) {
					e.setChildren(new Vector());

					for (int n = 0; n < 4; n++) {
						Enemy child = new Enemy();
						child.setX(e.getX());
						child.setY(e.getY() - 24 - (n << 3));
						child.setType(n + 30);

						child.setAnim(new SpriteAnimation("/animation", "qujing"));
						child.setAttack(1);
						child.setMaxHp(40);
						child.setHp(40);
						child.setSpeed(2);
						child.setDirection(1);
						child.setRewardBase(1);
						child.setDropBase(3);
						child.setDropChance(12);
						child.setRecoilResist(8);
						child.setHalfWidth(8);
						child.setHalfHeight(8);

						child.setBarTop(child.getY() - 8);
						child.setBarBottom(child.getY() + 8);
						child.setHitBox(new Rect2(child.getX() - 8, child.getY() - 8, 16, 16));

						e.children().addElement(child);
					}

					e.setChildrenSpawned(true);
				}

				// Followers copy the leader's recoiling flag and all draw their recoil; the
				// leader's hit pose lasts three calls, as for the other kinds.
				if (e.isHit()) {
					for (int n = 0; n < e.children().size(); n++) {
						Enemy child = (Enemy) e.children().elementAt(n);
						if (e.isRecoiling())
							child.setRecoiling(true);
						else
							child.setRecoiling(false);
					}

					for (int n = 0; n < e.children().size(); n++) {
						Enemy child = (Enemy) e.children().elementAt(n);
						child.anim().draw(g, 7, child.getX(), child.recoilFrame());
					}

					e.anim().draw(g, 2, e.getX(), e.recoilFrame());

					if (e.isRecoiling()) {
						e.setRecoiling(false);
					}

					drawHpBar(g, e);
					e.setHitTimer(e.hitTimer() + 1);
					if (e.hitTimer() > 2) {
						e.setHitTimer(0);
						e.setHit(false);
					}
					return i;
				}
				// At the fence the followers loop action 4 while the leader runs its strike
				// sequence; in this branch only the leader strikes the fence.
				if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
					for (int n = 0; n < e.children().size(); n++) {
						Enemy child = (Enemy) e.children().elementAt(n);
						child.anim().draw(g, 4, child.getX(), child.idleFrame());
					}

					e.anim().drawSequence(g, 1, 0, e.getX(), e.idleFrame());
					if (e.anim().finished && !e.hasStruckFence()) {
						e.setStruckFence(true);
						e.strikeFence(this.stage.getPlayer().getFence());
						if (this.stage.getPlayer().fence.getThornLevel() > 0
								|| this.stage.getPlayer().fence.getType() == 1) {
							this.applyThorns(e);
						}
						this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
					}
					if (!e.anim().isPlaying()) {
						e.setStruckFence(false);
					}
					return i;
				}
				// Stun and hurt states move the followers along with the leader: stun uses their
				// action 5, blinking and walking their action 4.
				if (!e.isKnockback()) {
					if (e.isStunned() && e.stunTimer() != 0) {
						e.setStunTimer(e.stunTimer() - 1);
						for (int n = 0; n < e.children().size(); n++) {
							Enemy child = (Enemy) e.children().elementAt(n);
							child.anim().draw(g, 5, child.getX(), child.idleFrame());
						}
						e.anim().draw(g, 0, e.getX(), e.idleFrame());
						return i;
					}
					e.setAttacking(false);
					if (e.isHurt() && e.hurtTimer() < 100) {
						e.setHurtTimer(e.hurtTimer() + 1);
						for (int n = 0; n < e.children().size(); n++) {
							Enemy child = (Enemy) e.children().elementAt(n);
							child.anim().drawBlinking(g, 4, child.getX(), child.walkFrame(), 2);
						}
						e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
						return i;
					}
					for (int n = 0; n < e.children().size(); n++) {
						Enemy child = (Enemy) e.children().elementAt(n);
						child.anim().draw(g, 4, child.getX(), child.runFrame());
					}
					e.anim().draw(g, 0, e.getX(), e.runFrame());
					return i;
				}
				// Knockback shows followers in action 7 and the leader in action 2 for up to ten
				// calls; the call that ends it draws nothing.
				e.setKnockbackTimer(e.knockbackTimer() + 1);
				if (e.knockbackTimer() < 10) {
					for (int n = 0; n < e.children().size(); n++) {
						Enemy child = (Enemy) e.children().elementAt(n);
						child.anim().draw(g, 7, child.getX(), child.idleFrame());
					}
					e.anim().draw(g, 2, e.getX(), e.idleFrame());
					return i;
				}
				e.setKnockback(false);
				e.setKnockbackTimer(-1);
			} else if (!e.isSolo()) {
				if (!e.isDone()) {
					e.setReady(true);
					e.setStateTick(e.stateTick() + 1);

					if (!e.isDropped() && e.stateTick() == 1) {
						int dropVal = rollDropValue(e);
						if (dropVal != -1) {
							e.setDropValue(dropVal);
							e.setDropped(true);
						}
						e.setReward(rollReward(e));
					}

					// 21 ticks of action 3 with the amount rising, then the payout.
					if (e.stateTick() < 22) {
						e.anim().draw(g, 3, e.getX(), e.deathFrame());

						if (e.dropValue() != -1) {
							GameUtils.drawSignedNumber(g, this.fontImage,
									new StringBuffer().append("").append(e.dropValue()).toString(), e.getX(),
									e.getY() - e.stateTick(), true);
						}
					} else {
						if (e.dropValue() != -1) {
							GameController.balance.addCoins(e.dropValue());
						}

						GameController.balance.award(e.rewardValue());

						e.setStateTick(0);
						e.setDropped(false);
						e.anim().reset();
						e.setDone(true);
					}
				}

				if (e.children() != null) {
					for (int n = 0; n < e.children().size(); n++) {
						Enemy child = (Enemy) e.children().elementAt(n);

						// Scatter the children around the fallen leader once
						if (!child.isScattered()) {
							// x starts at the leader's x minus 100, floored at 0, and steps n *
							// spacing * 10 + 18 to the right, capped at 232. Example: leader x
							// 150, n 2, spacing 3 gives 50 + 60 + 18 = 128. y is the leader's y
							// minus ten times GameUtils.pickUniqueType(3, 6), and the hit box is
							// moved to match.
							int baseX = (e.getX() - 100 < 0) ? 0 : (e.getX() - 100);
							int spacing = GameUtils.randomAtLeast(1, 4);
							if (baseX + (n * spacing * 10) + 10 + 8 > 240) {
								child.setX(232);
							} else {
								child.setX(baseX + (n * spacing * 10) + 10 + 8);
							}

							child.rect().setX(child.getX() - child.getHalfWidth());
							child.setY(e.getY() - (GameUtils.pickUniqueType(3, 6) * 10));
							child.rect().setY(child.getY() - child.getHalfHeight());

							child.setScattered(true);
						}

						child.setReady(true);

						// Live followers run the usual order: hit, fence, knockback, stun, then
						// hurt blinking or walking.
						if (child.getHp() > 0) {
							if (child.isHit()) {
								child.anim().draw(g, 7, child.getX(), child.recoilFrame());

								if (child.isRecoiling()) {
									child.setRecoiling(false);
								}

								drawHpBar(g, child);

								child.setHitTimer(child.hitTimer() + 1);
								if (child.hitTimer() > 2) {
									child.setHitTimer(0);
									child.setHit(false);
								}
							}
							else if (child.getY() >= this.stage.getPlayer().getFenceTop()) {
								child.anim().drawSequence(g, 5, 6, child.getX(), child.idleFrame());

								// Clearing finished here means the next completed sequence sets it
								// again; the strike itself is still guarded by struckFence.
								if (child.anim().finished) {
									child.anim().finished = false;

									if (!child.hasStruckFence()) {
										child.setStruckFence(true);
										child.strikeFence(this.stage.getPlayer().getFence());

										if (this.stage.getPlayer().fence.getThornLevel() > 0
												|| this.stage.getPlayer().fence.getType() == 1) {
											this.applyThorns(child);
										}

										this.effects.addElement(
												new BurstEffect(2, child.getX(), this.stage.getPlayer().getFenceTop() + 60));
									}
								}

								if (!child.anim().isPlaying()) {
									child.setDone(false);
								}
							}
							else if (child.isKnockback()) {
								child.setKnockbackTimer(child.knockbackTimer() + 1);
								if (child.knockbackTimer() < 10) {
									child.anim().draw(g, 7, child.getX(), child.idleFrame());
								} else {
									child.setKnockback(false);
									child.setKnockbackTimer(-1);
								}
							}
							else if (child.isStunned() && child.stunTimer() != 0) {
								child.setStunTimer(child.stunTimer() - 1);
								child.anim().draw(g, 5, child.getX(), child.idleFrame());
							}
							else {
								child.setAttacking(false);
								if (child.isHurt() && child.hurtTimer() < 100) {
									child.setHurtTimer(child.hurtTimer() + 1);
									child.anim().drawBlinking(g, 5, child.getX(), child.walkFrame(), 2);
								} else {
									child.anim().draw(g, 5, child.getX(), child.runFrame());
								}
							}
						}
						else {
							// Dead followers play action 8 for 21 ticks, then pay out and leave
							// the children vector; n = -1 restarts the scan.
							child.setStateTick(child.stateTick() + 1);

							if (!child.isDropped() && child.stateTick() == 1) {
								int dropVal = rollDropValue(child);
								if (dropVal != -1) {
									child.setDropValue(dropVal);
									child.setDropped(true);
								}
								child.setReward(rollReward(child));
							}

							if (child.stateTick() < 22) {
								child.anim().draw(g, 8, child.getX(), child.deathFrame());
								if (child.dropValue() != -1) {
									GameUtils.drawSignedNumber(g, this.fontImage,
											new StringBuffer().append("").append(child.dropValue()).toString(),
											child.getX(), child.getY() - child.stateTick(), true);
								}
							} else {
								if (child.dropValue() != -1) {
									GameController.balance.addCoins(child.dropValue());
								}

								GameController.balance.award(child.rewardValue());

								child.setStateTick(0);
								child.setDropped(false);
								child.anim().reset();

								e.children().removeElementAt(n);
								n = -1;

								// The leader is removed with the last follower. It counts against
								// liveEnemyNum only if its summoned flag is clear.
								if (e.children().isEmpty()) {
									enemies.removeElementAt(i);
									if (!e.isSummoned()) {
										liveEnemyNum--;
									}
									i = -1;
									if (liveEnemyNum <= 0 && this.stage.getMode() == 20) {
										this.stage.setReady(true);
									}
								}
							}
						}
					}
					return i;
				}
			} else {
				e.setStateTick(e.stateTick() + 1);

				if (!e.isDropped() && e.stateTick() == 1) {
					int dropVal = rollDropValue(e);
					if (dropVal != -1) {
						e.setDropValue(dropVal);
						e.setDropped(true);
					}
					e.setReward(rollReward(e));
				}

				if (e.stateTick() < 20) {
					e.anim().draw(g, 9, e.getX(), e.deathFrame());

					if (e.dropValue() != -1) {
						GameUtils.logMessage("\u7ed8\u5236\u6389\u843d\u91d1\u5e01", "money =" + e.dropValue());
						GameUtils.drawSignedNumber(g, this.fontImage,
								new StringBuffer().append("").append(e.dropValue()).toString(), e.getX(),
								e.getY() - e.stateTick(), true);
					}
				} else {
					if (e.dropValue() != -1) {
						GameUtils.logMessage("\u6389\u843d\u91d1\u5e01", "money =" + e.dropValue());
						GameController.balance.addCoins(e.dropValue());
					}

					GameController.balance.award(e.rewardValue());

					e.setStateTick(0);
					e.setDropped(false);
					e.anim().reset();

					enemies.removeElementAt(i);
					if (!e.isSummoned()) {
						liveEnemyNum--;
					}
					i = -1;
					if (liveEnemyNum == 0 && this.stage.getMode() == 20) {
						this.stage.setReady(true);
					}
				}
			}
		}
		else if (e.getType() == 6) {
			if (e.getHp() > 0) {
				// Jump sideways once at two thirds and once at one third of the health
				if (!e.isFirstJumpDone() && e.getHp() > e.getMaxHp() / 3 && e.getHp() < (e.getMaxHp() << 1) / 3) {
					// firstJumpDone and secondJumpDone each let a jump happen only once. A jump stays inside 0
					// to 240 by keeping a 16 px margin plus the 20 px step. Example: maxHp 220
					// gives a band from 74 to 145.
					e.setFirstJumpDone(true);
					// Direction is a coin flip; a step that would cross x 240 or x 0, with the 16
					// px margin, goes the other way instead, and the hit box moves with x.
					if (GameUtils.randomAtLeast(0, 1) == 0) {
						if (e.getX() + 16 + 20 <= 240) {
							e.setX(e.getX() + 20);
							e.rect().setX(e.rect().getX() + 20);
						} else {
							e.setX(e.getX() - 20);
							e.rect().setX(e.rect().getX() - 20);
						}
					} else if (e.getX() - 16 - 20 < 0) {
						e.setX(e.getX() + 20);
						e.rect().setX(e.rect().getX() + 20);
					} else {
						e.setX(e.getX() - 20);
						e.rect().setX(e.rect().getX() - 20);
					}
				}
				if (!e.isSecondJumpDone() && e.getHp() < e.getMaxHp() / 3) {
					e.setSecondJumpDone(true);
					if (GameUtils.randomAtLeast(0, 1) == 0) {
						if (e.getX() + 16 + 20 <= 240) {
							e.setX(e.getX() + 20);
							e.rect().setX(e.rect().getX() + 20);
						} else {
							e.setX(e.getX() - 20);
							e.rect().setX(e.rect().getX() - 20);
						}
					} else if (e.getX() - 16 - 20 < 0) {
						e.setX(e.getX() + 20);
						e.rect().setX(e.rect().getX() + 20);
					} else {
						e.setX(e.getX() - 20);
						e.rect().setX(e.rect().getX() - 20);
					}
				}

				// The hit pose uses action 2 and lasts three calls; knockback also uses action 2,
				// for up to ten calls.
				if (e.isHit()) {
					e.anim().draw(g, 2, e.getX(), e.recoilFrame());
					if (e.isRecoiling()) {
						e.setRecoiling(false);
					}
					drawHpBar(g, e);
					e.setHitTimer(e.hitTimer() + 1);
					if (e.hitTimer() > 2) {
						e.setHitTimer(0);
						e.setHit(false);
					}
				} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
					e.anim().drawSequence(g, 1, 0, e.getX(), e.idleFrame());

					if (e.anim().finished && !e.hasStruckFence()) {
						e.setStruckFence(true);
						e.strikeFence(this.stage.getPlayer().getFence());

						if (this.stage.getPlayer().fence.getThornLevel() > 0
								|| this.stage.getPlayer().fence.getType() == 1) {
							this.applyThorns(e);
						}
						this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
					}

					if (!e.anim().isPlaying()) {
						e.setStruckFence(false);
					}
				} else if (e.isKnockback()) {
					e.setKnockbackTimer(e.knockbackTimer() + 1);

					if (e.knockbackTimer() < 10) {
						e.anim().draw(g, 2, e.getX(), e.idleFrame());
					} else {
						e.setKnockback(false);
						e.setKnockbackTimer(-1);
					}
				} else if (e.isStunned() && e.stunTimer() != 0) {
					e.setStunTimer(e.stunTimer() - 1);
					e.anim().draw(g, 0, e.getX(), e.idleFrame());
				} else {
					e.setAttacking(false);
					if (e.isHurt() && e.hurtTimer() < 100) {
						e.setHurtTimer(e.hurtTimer() + 1);
						e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
					} else {
						e.anim().draw(g, 0, e.getX(), e.runFrame());
					}
				}
			} else {

				i = playDeath(e, g, i, 3);
			}
		}
		else if (e.getType() == 7) {
			if (e.getHp() > 0) {

				// The first hit angers the enemy: attack 4 and speed 6. It then plays action 2
				// until pauseTimer reaches 20, counted in both the hit and walking branches, and
				// later hits recoil with action 3.
				if (e.isHit()) {
					if (!e.isAngry()) {

						e.setAttack(4);
						e.setSpeed(6);
						e.setAngry(true);

						e.anim().drawFrame(g, 2, 0, e.getX(), e.idleFrame());
					} else if (e.isAngry() && e.pauseTimer() < 20) {

						e.setPauseTimer(e.pauseTimer() + 1);
						e.anim().draw(g, 2, e.getX(), e.idleFrame());
					} else {

						e.anim().draw(g, 3, e.getX(), e.recoilFrame());
					}

					if (e.isRecoiling()) {
						e.setRecoiling(false);
					}
					drawHpBar(g, e);

					e.setHitTimer(e.hitTimer() + 1);

					if (e.hitTimer() > 2) {
						e.setHitTimer(0);
						e.setHit(false);
					}
				} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
					e.anim().drawSequence(g, 1, 0, e.getX(), e.idleFrame());

					if (e.anim().finished && !e.hasStruckFence()) {
						e.setStruckFence(true);
						e.strikeFence(this.stage.getPlayer().getFence());

						if (this.stage.getPlayer().fence.getThornLevel() > 0
								|| this.stage.getPlayer().fence.getType() == 1) {
							this.applyThorns(e);
						}

						this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
					}

					if (!e.anim().isPlaying()) {
						e.setStruckFence(false);
					}
				} else if (e.isKnockback()) {
					e.setKnockbackTimer(e.knockbackTimer() + 1);

					if (e.knockbackTimer() < 10) {
						e.anim().draw(g, 3, e.getX(), e.idleFrame());
					} else {
						e.setKnockback(false);
						e.setKnockbackTimer(-1);
					}
				} else if (e.isAngry() && e.pauseTimer() < 20) {

					e.setPauseTimer(e.pauseTimer() + 1);
					e.anim().draw(g, 2, e.getX(), e.idleFrame());
				} else if (e.isStunned() && e.stunTimer() != 0) {

					e.setStunTimer(e.stunTimer() - 1);

					e.anim().draw(g, 0, e.getX(), e.idleFrame());
				} else {
					e.setAttacking(false);

					if (e.isHurt() && e.hurtTimer() < 100) {
						e.setHurtTimer(e.hurtTimer() + 1);
						e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
					} else {
						e.anim().draw(g, 0, e.getX(), e.runFrame());
					}
				}
			} else {
				i = playDeath(e, g, i, 4);
			}
		}

		else if (e.getType() == 8) {
			if (e.getHp() > 0) {
				if (e.isHit()) {
					// It starts fleeing once a hit leaves it under half health; example: maxHp 600
					// flees below 300.
					if (e.getHp() < e.getMaxHp() / 2) {
						e.setFleeing(true);
					}
					if (e.isFleeing()) {
						e.anim().draw(g, 6, e.getX(), e.idleFrame());
					} else {
						e.anim().draw(g, 2, e.getX(), e.recoilFrame());
					}

					if (e.isRecoiling()) {
						e.setRecoiling(false);
					}
					drawHpBar(g, e);
					e.setHitTimer(e.hitTimer() + 1);
					if (e.hitTimer() > 2) {
						e.setHitTimer(0);
						e.setHit(false);
					}
				} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
					// Reaching the base line takes coins from the player: 50 to 110 in mode 22,
					// otherwise 10 to 60. The amount is kept in stolenCoins and is paid back only
					// when a type-8 enemy is killed.
					if (this.stage.getMode() == 22) {
						this.stolenCoins = GameUtils.randomAtLeast(50, 110);
					} else {
						this.stolenCoins = GameUtils.randomAtLeast(10, 60);
					}

					GameController.balance.deductCoins(this.stolenCoins);
					e.setCarrying(true);
					e.setFleeing(true);
					if (e.isFleeing()) {
						e.anim().draw(g, 5, e.getX(), e.fleeFrame());
					} else {
						e.anim().drawSequence(g, 1, 0, e.getX(), e.idleFrame());
					}

					if (e.anim().finished && !e.hasStruckFence()) {
						e.setStruckFence(true);
						e.strikeFence(this.stage.getPlayer().getFence());

						if (this.stage.getPlayer().fence.getThornLevel() > 0
								|| this.stage.getPlayer().fence.getType() == 1) {
							this.applyThorns(e);
						}
						this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
					}

					if (!e.anim().isPlaying()) {
						e.setStruckFence(false);
					}
				} else if (e.isKnockback()) {
					e.setKnockbackTimer(e.knockbackTimer() + 1);
					if (e.knockbackTimer() < 10) {
						if (e.isFleeing()) {
							e.anim().drawFrame(g, 6, 0, e.getX(), e.idleFrame());
						} else {
							e.anim().draw(g, 2, e.getX(), e.idleFrame());
						}
					} else {
						e.setKnockback(false);
						e.setKnockbackTimer(-1);
					}
				} else if (e.isFleeing()) {
					if (e.isHurt() && e.hurtTimer() < 100) {
						e.setHurtTimer(e.hurtTimer() + 1);
						if (e.isCarrying()) {
							e.anim().drawBlinking(g, 5, e.getX(), e.slowFleeFrame(), 2);
						} else {
							e.anim().drawBlinking(g, 4, e.getX(), e.slowFleeFrame(), 2);
						}
					} else if (e.isCarrying()) {
						e.anim().draw(g, 5, e.getX(), e.fleeFrame());
					} else {
						e.anim().draw(g, 4, e.getX(), e.fleeFrame());
					}
				} else if (e.isStunned() && e.stunTimer() != 0) {
					e.setStunTimer(e.stunTimer() - 1);
					e.anim().draw(g, 0, e.getX(), e.idleFrame());
				} else {
					e.setAttacking(false);
					if (e.isHurt() && e.hurtTimer() < 100) {
						e.setHurtTimer(e.hurtTimer() + 1);
						e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
					} else {
						e.anim().draw(g, 0, e.getX(), e.runFrame());
					}
				}
				// The thief escaped off the top of the screen
				if (e.getY() < 0 && e.isFleeing() && !e.isSummoned()) {
					// A fleeing non-summoned type-8 enemy that leaves above y 0 counts as removed for
					// the round.
					e.anim().reset();
					enemies.removeElementAt(i);
					liveEnemyNum--;
					i = -1;
					if (liveEnemyNum <= 0 && this.stage.getMode() == 20) {
						this.stage.setReady(true);
					}
				}
			} else if (e.isFleeing()) {
				if (e.isCarrying()) {
					i = playDeath(e, g, i, 8);
				} else {
					i = playDeath(e, g, i, 7);
				}
			} else {
				i = playDeath(e, g, i, 3);
			}
		}

		else if (e.getType() != 16 && e.getType() != 20) {

			if (e.getType() == 12) {
				if (e.getHp() > 0) {
					// Type 12 shows its hit pose only when the hit also recoils; a hit without
					// recoil goes on to the later branches and the flag stays set.
					if (e.isHit() && e.isRecoiling()) {
						e.anim().draw(g, 2, e.getX(), e.idleFrame());
						if (e.isRecoiling()) {
							e.setRecoiling(false);
						}
						drawHpBar(g, e);
						e.setHitTimer(e.hitTimer() + 1);
						if (e.hitTimer() > 2) {
							e.setHitTimer(0);
							e.setHit(false);
						}
					} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
						e.anim().drawSequence(g, 1, 0, e.getX(), e.idleFrame());
						if (e.anim().finished && !e.hasStruckFence()) {
							e.setStruckFence(true);
							e.strikeFence(this.stage.getPlayer().getFence());
							if (this.stage.getPlayer().fence.getThornLevel() > 0
									|| this.stage.getPlayer().fence.getType() == 1) {
								this.applyThorns(e);
							}
							this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
						}
						if (!e.anim().isPlaying()) {
							e.setStruckFence(false);
						}
					} else if (e.isKnockback()) {
						e.setKnockbackTimer(e.knockbackTimer() + 1);

						if (e.knockbackTimer() < 10) {
							e.anim().draw(g, 2, e.getX(), e.idleFrame());
						} else {
							e.setKnockback(false);
							e.setKnockbackTimer(-1);
						}
					} else if (e.isStunned() && e.stunTimer() != 0) {
						e.setStunTimer(e.stunTimer() - 1);
						e.anim().draw(g, 0, e.getX(), e.idleFrame());
					} else {
						e.setAttacking(false);
						if (e.isHurt() && e.hurtTimer() < 100) {
							e.setHurtTimer(e.hurtTimer() + 1);
							e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
						} else {
							e.anim().draw(g, 0, e.getX(), e.runFrame());
						}
					}
				} else {

					i = playDeath(e, g, i, 3);
				}
			} else if (e.getHp() > 0) {
				if (e.isHit()) {
					e.anim().draw(g, 2, e.getX(), e.recoilFrame());

					if (e.isRecoiling()) {
						e.setRecoiling(false);
					}
					drawHpBar(g, e);
					e.setHitTimer(e.hitTimer() + 1);
					if (e.hitTimer() > 2) {
						e.setHitTimer(0);
						e.setHit(false);
					}

				} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {

					e.anim().drawSequence(g, 1, 0, e.getX(), e.idleFrame());

					if (e.anim().finished && !e.hasStruckFence()) {
						e.setStruckFence(true);

						e.strikeFence(this.stage.getPlayer().getFence());

						if (this.stage.getPlayer().fence.getThornLevel() > 0
								|| this.stage.getPlayer().fence.getType() == 1) {
							this.applyThorns(e);
						}

						this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
					}

					if (!e.anim().isPlaying()) {
						e.setStruckFence(false);
					}

				} else if (e.isKnockback()) {
					e.setKnockbackTimer(e.knockbackTimer() + 1);
					if (e.knockbackTimer() < 10) {
						e.anim().draw(g, 2, e.getX(), e.idleFrame());
					} else {
						e.setKnockback(false);
						e.setKnockbackTimer(-1);
					}
				} else if (e.isStunned() && e.stunTimer() != 0) {
					e.setStunTimer(e.stunTimer() - 1);
					e.anim().draw(g, 0, e.getX(), e.idleFrame());
				} else {

					e.setAttacking(false);

					if (e.isHurt() && e.hurtTimer() < 100) {
						e.setHurtTimer(e.hurtTimer() + 1);
						e.anim().drawBlinking(g, 0, e.getX(), e.walkFrame(), 2);
					} else {
						e.anim().draw(g, 0, e.getX(), e.runFrame());
					}
				}
			} else {

				i = playDeath(e, g, i, 3);
			}
		}

		else if (e.getHp() > 0) {
			if (e.isHit()) {
				// Only type 16 takes the snapshot, on its first hit since hpTracked was last
				// cleared.
				if (e.getType() == 16 && !hpTracked) {
					hpTracked = true;
					savedHp = e.getHp();
					System.out.println(new StringBuffer().append("curSaveHp = ").append(savedHp).toString());
				}
				// Flee after losing more than 500 health since the first hit
				if (e.getType() == 16 && savedHp - e.getHp() > 500) {
					e.setFleeing(true);
					hpTracked = false;
				}
				// The hit is cleared in the same call, so these types show frame 0 of action 0 for
				// one call per hit.
				e.setHit(false);
				e.anim().drawFrame(g, 0, 0, e.getX(), e.idleFrame());
			} else if (e.getY() >= this.stage.getPlayer().getFenceTop()) {
				if (e.isFleeing()) {
					e.anim().draw(g, 2, e.getX(), e.fleeFrame());
				} else {
					e.anim().drawSequence(g, 6, 1, e.getX(), e.idleFrame());
				}
				if (e.anim().finished && !e.hasStruckFence()) {
					e.setStruckFence(true);
					e.strikeFence(this.stage.getPlayer().getFence());
					if (this.stage.getPlayer().fence.getThornLevel() > 0
							|| this.stage.getPlayer().fence.getType() == 1) {
						this.applyThorns(e);
					}
					this.effects.addElement(new BurstEffect(2, e.getX(), this.stage.getPlayer().getFenceTop() + 60));
				}
				if (!e.anim().isPlaying()) {
					e.setStruckFence(false);
				}
			} else if (!e.isAngry()) {
				e.setChargeCounter(e.chargeCounter() + 1);
				if (e.chargeCounter() > 5) {
					e.setAngry(true);
					e.setChargeCounter(0);
				}
				e.anim().drawFrame(g, 1, 0, e.getX(), e.idleFrame());
			} else if (e.isFleeing()) {
				if (e.isHurt() && e.hurtTimer() < 100) {
					e.setHurtTimer(e.hurtTimer() + 1);
					e.anim().drawBlinking(g, 2, e.getX(), e.slowFleeFrame(), 2);
				} else {
					e.anim().draw(g, 2, e.getX(), e.fleeFrame());
				}
				// Fleeing ends above y 160. clonePhase is also cleared here, which hands the clone
				// phase back to drawBoss.
				if (e.getY() < 160) {
					e.setFleeing(false);
					clonePhase = false;
					e.setAngry(false);
				}
			} else if (e.isStunned() && e.stunTimer() != 0) {
				e.setStunTimer(e.stunTimer() - 1);
				e.anim().draw(g, 0, e.getX(), e.idleFrame());
			} else {
				e.setAttacking(false);
				if (e.isHurt() && e.hurtTimer() < 100) {
					e.setHurtTimer(e.hurtTimer() + 1);
					e.anim().drawBlinking(g, 1, e.getX(), e.walkFrame(), 2);
				} else {
					e.anim().draw(g, 1, e.getX(), e.runFrame());
				}
			}
		} else {
			i = playDeath(e, g, i, 3);
		}

		return i;
	}

	/**
	 * Deals the player's fence.thornDamage to an enemy that still has health, then adds a kind-7
	 * burst 30 px below it. Example: hpValues {100, 1800} with thornDamage 50 become {100, 1750}.
	 */
	private void applyThorns(Enemy e) {
		EnemyCounter fence = this.field.getFence();
		int hp;
		if (e.twoBars) {
			hp = e.hpValues[0];
		} else {
			hp = e.hpNow;
		}

		if (hp > 0) {
			if (e.twoBars) {
				// Damage goes to the second bar first
				if (e.hpValues[1] != 0) {
					e.hpValues = new int[] { e.hpValues[0], e.hpValues[1] - fence.thornDamage };
				} else {
					e.hpValues = new int[] { e.hpValues[0] - fence.thornDamage, 0 };
				}
			} else {
				e.hpNow = e.hpNow - fence.thornDamage;
			}
			this.effects.addElement(new BurstEffect(7, e.x, e.y + 30));
		}
	}

	/**
	 * Bosses use drawBoss, except while clonePhase is set after kind 4 spawns clones;
	 * then they use updateEnemyState. twoBars enemies use updateEnemy. Returned indices restart
	 * the loop after removals.
	 */
	void drawEnemies(Graphics g) {
		int i;

		if (nightPass) {

			// The night pass uses the same routing but does not reorder enemies afterwards.
			for (i = 0; i < enemies.size(); ++i) {
				Enemy e = (Enemy) enemies.elementAt(i);
				if (e.boss) {
					if (!clonePhase) {
						drawBoss(e, g);
					} else {
						i = updateEnemyState(e, g, i);
					}
				} else if (e.twoBars) {
					i = updateEnemy(e, g, i);
				} else {
					i = updateEnemyState(e, g, i);
				}
			}
			return;
		}

		for (i = 0; i < enemies.size(); ++i) {
			Enemy e = (Enemy) enemies.elementAt(i);
			if (e.boss) {
				// Outside the clone phase a boss goes only to drawBoss, which never removes it;
				// its death is run by draw when it is the activeEnemy.
				if (!clonePhase) {
					drawBoss(e, g);
					continue;
				}
				e.sprite.setLooping(true);
			} else {
				e.sprite.setLooping(true);
				if (e.twoBars) {
					i = updateEnemy(e, g, i);
					continue;
				}
			}
			i = updateEnemyState(e, g, i);
		}

		// Reordering after the loop also refreshes activeIndex for the next call.
		enemies = sortByDepth(enemies);
	}

	/**
	 * Runs the boss's action machine from animState: 0 idle; 1 and 2 use runFrame until y passes
	 * 160, then recoilFrame until y falls below the kind's threshold; 3 and 4 walk sideways, or
	 * jump for kind 4; 5 and 6 attack and call spawnEnemyKind when their animation stops. Whenever
	 * the animation stops a new action is picked, and the health bar is drawn last. Each hit is
	 * consumed at once and counted in bossHitCount instead of shown.
	 */
	private void drawBoss(Enemy e, Graphics g) {
		if (nightPass) {
			// The night pass draws the matching upper-half row for the current state and changes
			// no boss state.
			switch (animState) {
				case 0 :
					e.anim().drawFrame(g, 0 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					break;
				case 1 :
				case 2 :

					if (e.getY() > 160 || reachedEdge) {
						e.anim().drawFrame(g, 2 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					} else {
						e.anim().drawFrame(g, 1 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					}
					break;
				case 3 :
				case 4 :
					if (e.getKind() == 4) {
						if (e.getX() < 50) {

							if (!jumped) {
								e.anim().drawFrame(g, 3 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							} else {
								e.anim().drawFrame(g, 4 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							}
						} else if (e.getX() > 190) {
							if (!jumped) {
								e.anim().drawFrame(g, 3 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							} else {
								e.anim().drawFrame(g, 4 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							}
						} else if (animState == 3) {

							if (!jumped) {
								e.anim().drawFrame(g, 3 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							} else {
								e.anim().drawFrame(g, 4 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							}
						} else {

							if (!jumped) {
								e.anim().drawFrame(g, 3 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							} else {
								e.anim().drawFrame(g, 4 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
							}
						}
					} else if (e.getX() < 50) {
						e.anim().drawFrame(g, 4 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					} else if (e.getX() > 190) {
						e.anim().drawFrame(g, 3 + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					} else if (animState == 3) {
						e.anim().drawFrame(g, animState + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					} else {
						e.anim().drawFrame(g, animState + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					}
					break;
				case 5 :
				case 6 :
					e.anim().drawFrame(g, animState + e.anim().frameCount() / 2, e.anim().frame(), e.getX(), e.getY());
					break;
				default :
					break;
			}
			return;
		}

		if (e.isHit()) {
			e.setHit(false);
			this.bossHitCount++;
		}
		switch (animState) {

			case 0 :
				e.anim().draw(g, 0, e.getX(), e.idleFrame());
				this.animFrame++;
				if (this.animFrame > 14) {
					this.animFrame = 0;
				}
				break;
			case 1 :
			case 2 :

				// Example: a kind-2 boss that went past y 160 keeps action 2 until its y is below
				// 20; other kinds turn back at 40.
				if (e.getY() > 160 || reachedEdge) {
					reachedEdge = true;
					int edgeThreshold = (e.getKind() == 2) ? 20 : 40;
					if (e.getY() < edgeThreshold) {
						reachedEdge = false;
					}
					e.anim().draw(g, 2, e.getX(), e.recoilFrame());
				} else {
					e.anim().draw(g, 1, e.getX(), e.runFrame());
					// When the run animation stops, pauseTimer counts up, and while it is below 4
					// the stop turns looping back on.
					if (!e.anim().isPlaying()) {
						e.setPauseTimer(e.pauseTimer() + 1);
						if (e.pauseTimer() < 4) {
							e.anim().setLooping(true);
						}
					}
				}
				break;
			case 3 :
			case 4 :
				if (e.getKind() == 4) {

					if (e.getX() < 50) {
						if (!jumped) {
							e.anim().playOnce(g, 3, e.getX(), e.idleFrame());
						} else {
							e.anim().draw(g, 4, e.getX(), e.idleFrame());
						}
						// Kind 4 plays action 3 once and then jumps 50 px: away from the nearer
						// edge, or in the middle, right for action 3 and left for action 4.
						// jumped blocks a repeat until the next action is picked.
						if (!jumped && e.anim().finished) {
							jumped = true;
							e.setX(e.getX() + 50);
							e.rect().setX(e.getX() - e.getHalfWidth());
						}
					} else if (e.getX() > 190) {
						if (!jumped) {
							e.anim().playOnce(g, 3, e.getX(), e.idleFrame());
						} else {
							e.anim().draw(g, 4, e.getX(), e.idleFrame());
						}
						if (!jumped && e.anim().finished) {
							jumped = true;
							e.setX(e.getX() - 50);
							e.rect().setX(e.getX() - e.getHalfWidth());
						}
					} else if (animState == 3) {
						if (!jumped) {
							e.anim().playOnce(g, 3, e.getX(), e.idleFrame());
						} else {
							e.anim().draw(g, 4, e.getX(), e.idleFrame());
						}
						if (!jumped && e.anim().finished) {
							jumped = true;
							e.setX(e.getX() + 50);
							e.rect().setX(e.getX() - e.getHalfWidth());
						}
					} else {
						if (!jumped) {
							e.anim().playOnce(g, 3, e.getX(), e.idleFrame());
						} else {
							e.anim().draw(g, 4, e.getX(), e.idleFrame());
						}
						if (!jumped && e.anim().finished) {
							jumped = true;
							e.setX(e.getX() - 50);
							e.rect().setX(e.getX() - e.getHalfWidth());
						}
					}
				} else if (e.getX() < 50) {
					// At an edge the state turns too; switching actions each frame would restart
					// the walk every frame, so it never ends and no next action is picked.
					animState = 4;
					e.anim().draw(g, 4, e.stepRight(), e.idleFrame());
				} else if (e.getX() > 190) {
					animState = 3;
					e.anim().draw(g, 3, e.stepLeft(), e.idleFrame());
				} else if (animState == 3) {
					e.anim().draw(g, animState, e.stepLeft(), e.idleFrame());
				} else {
					e.anim().draw(g, animState, e.stepRight(), e.idleFrame());
				}
				break;
			case 5 :
			case 6 :
				// Kind 3 shakes the field on frame 6 of either attack.
				e.anim().draw(g, animState, true, e.getX(), e.idleFrame());
				if (e.getKind() == 3) {
					System.out.println(new StringBuffer().append("frame = ").append(e.anim().frame()).toString());
					if (e.anim().frame() == 6) {
						field.startShake(true);
					}
				}
				// When the attack animation stops its effect fires through spawnEnemyKind; the
				// same stop also triggers the pick of the next action below.
				if (!e.anim().isPlaying()) {
					if (animState == 5) {
						spawnEnemyKind(e, 5);
					} else if (animState == 6) {
						spawnEnemyKind(e, 6);
					}
				}
				break;
			default :
				break;
		}

		// Pick the next boss action once the current animation ends
		if (!e.anim().isPlaying()) {

			// Example for kind 1: picks 10, 20, 30 become action 5; once health is below two
			// thirds (1200 of 1800), picks made while cooldownCount is 0, 20, 40 become action 6,
			// which wins over 5. Nothing in this class resets these counters between bosses.
			animState = GameUtils.randomAtLeast(0, 4);

			switch (e.getKind()) {
				case 1 :
					attackCount++;
					if (attackCount % 10 == 0) {
						animState = 5;
					}
					if (e.getHp() < (e.getMaxHp() << 1) / 3) {
						if (cooldownCount % 20 == 0) {
							animState = 6;
						}
						cooldownCount++;
					}
					break;
				case 2 :
					attackCount++;
					if (attackCount % 10 == 0) {
						animState = 5;
					}
					if (e.getHp() < e.getMaxHp() / 2) {
						if (cooldownCount % 20 == 0) {
							animState = 6;
						}
						cooldownCount++;
					}
					break;
				case 3 :
					attackCount++;
					if (attackCount % 15 == 0) {
						animState = 5;
					}
					if (e.getHp() < (e.getMaxHp() << 1) / 3) {
						if (cooldownCount % 25 == 0) {
							animState = 6;
						}
						cooldownCount++;
					}
					break;
				case 4 :
					attackCount++;
					if (attackCount % 7 == 0) {
						animState = 5;
					}
					if (e.getHp() < e.getMaxHp() / 2) {
						if (cooldownCount % 20 == 0) {
							animState = 6;
						}
						cooldownCount++;
					}
					break;
				default :
					break;
			}

			e.anim().setLooping(true);

			// Clearing jumped lets the next action 3 or 4 move kind 4 again.
			jumped = false;
		}
		drawHpBar(g, e);
	}

	// Action 5 throws projectiles, action 6 calls in helpers (or clones for kind 4)
	private void spawnEnemyKind(Enemy e, int action) {
		// Action 5 drops projectiles into the projectiles vector just below barBottom. Action 6 adds helpers
		// to enemies, seeded with e so kind 3 changes the kinds that are rolled.
		switch (action) {
			case 5 :
				// Action 5: kind 1 drops a kind-21 item, kind 2 a kind 18, kind 3 a kind 17
				// starting at barBottom - 15, and kind 4 two kind-19 items with x within 10 px of
				// its own.
				switch (e.kind) {
					case 1 :
						spawnLineOfEnemies(this.projectiles, new int[] { e.x }, new int[] { 25 + e.barBottom }, 1,
								new int[] { 21 }, true);
						return;
					case 2 :
						spawnLineOfEnemies(this.projectiles, new int[] { e.x }, new int[] { 25 + e.barBottom }, 1,
								new int[] { 18 }, true);
						return;
					case 3 :
						spawnLineOfEnemies(this.projectiles, new int[] { e.x }, new int[] { e.barBottom + 15 }, 1,
								new int[] { 17 }, true);
						return;
					case 4 :
						spawnLineOfEnemies(this.projectiles, new int[] { e.x - 10, e.x + 10 },
								new int[] { 25 + e.barBottom, 35 + e.barBottom }, 2, new int[] { 19 }, true);
						break;
					default :
						break;
				}
				break;
			case 6 :
				// Action 6: kind 1 adds 2 to 5 kind-3 helpers, kind 2 adds 3 to 5 kind-6 helpers,
				// and kind 3 adds 3 to 5 helpers of kinds 1 to 12, all summoned and stacked upward
				// from y 10.
				switch (e.kind) {
					case 1 :
						spawnRowOfEnemies(this.enemies, new int[] { 10, 230 }, new int[] { 10 },
								GameUtils.randomAtLeast(2, 5), new int[] { 3 }, true, true, e);
						break;
					case 2 :
						spawnRowOfEnemies(this.enemies, new int[] { 10, 230 }, new int[] { 10 },
								GameUtils.randomAtLeast(3, 5), new int[] { 6 }, true, true, e);
						break;
					case 3 :
						spawnRowOfEnemies(this.enemies, new int[] { 10, 230 }, new int[] { 10 },
								GameUtils.randomAtLeast(3, 5), new int[] { 1, 12 }, true, true, e);
						break;
					case 4 : {
						// Kind 4 moves itself to one of five columns, 20, 70, 120, 170 or 220, and
						// puts four kind-20 clones on the other columns at its own y; example:
						// slot 2 puts the boss at 120 and clones at 20, 70, 170 and 220.
						int realSlot = GameUtils.randomAtLeast(0, 4);
						int[] cloneXs = null;
						switch (realSlot) {
							case 0 :
								cloneXs = new int[] { 70, 120, 170, 220 };
								e.x = 20;
								break;
							case 1 :
								cloneXs = new int[] { 20, 120, 170, 220 };
								e.x = 70;
								break;
							case 2 :
								cloneXs = new int[] { 20, 70, 170, 220 };
								e.x = 120;
								break;
							case 3 :
								cloneXs = new int[] { 20, 70, 120, 220 };
								e.x = 170;
								break;
							case 4 :
								cloneXs = new int[] { 20, 70, 120, 170 };
								e.x = 220;
								break;
							default :
								break;
						}
						// The hit box is realigned because x was set directly.
						e.hitBox.x = e.x - e.halfWidth;
						System.out.println(new StringBuffer().append("!!!!!!!!!!!!!!!!!\u771f\u8eab\u662f")
								.append(realSlot).toString());
						spawnGroup(this.enemies, cloneXs, new int[] { e.y, e.y, e.y, e.y }, 4, new int[] { 20 }, true,
								true);
						// clonePhase makes drawEnemies update kind 4 through updateEnemyState until
						// it is cleared again.
						clonePhase = true;
						break;
					}
					default :
						break;
				}
				return;
			default :
				break;
		}
	}

	/**
	 * Advances every item in projectiles; the -1 returned after a removal restarts the scan.
	 */
	void drawProjectiles(Graphics g) {
		// In the night pass the loop still runs, but drawProjectile returns at once, so no
		// projectile changes.
		if (nightPass) {

			if (!this.projectiles.isEmpty()) {
				for (int i = 0; i < this.projectiles.size(); ++i) {
					Enemy item = (Enemy) this.projectiles.elementAt(i);
					i = drawProjectile(item, g, i);
				}
				return;
			}
		} else if (!this.projectiles.isEmpty()) {
			for (int i = 0; i < this.projectiles.size(); ++i) {
				Enemy item = (Enemy) this.projectiles.elementAt(i);
				// Looping is switched on before each update in the normal pass.
				item.sprite.setLooping(true);
				i = drawProjectile(item, g, i);
			}
			return;
		}
	}

}

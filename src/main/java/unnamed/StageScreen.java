/*
 * Paints animals in state 0 on a respawn cycle and marks field enemies and their sub-enemies that
 * an animal traps as hit. Each cycle picks a random spawn point, centres the animal's bounds
 * there, draws its sprite for 99 frames, then starts over. The spawn point lives in one pair of
 * fields shared by all animals. The enemy list comes from the stage renderer reached through the
 * scene handler's toll stage.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StageScreen extends BaseScreen {
    public Vector animals;
    public boolean active;
    public boolean paintUnder = true;
    Animal trap;
    private TollStage world;
    private StageRenderer battleField;
    private GameScreen2 field;
    private int spawnX;
    private int spawnY;

    public StageScreen(GameController context) {
        super(context);
        this.animals = new Vector();
        this.world = context.getSceneHandler().tollStage;
        this.field = this.world.player;
        this.battleField = this.field.getBattleField();
    }

    public final void paint(Graphics graphics) {
        int i = 0;
        while (i < this.animals.size()) {
            Animal animal = (Animal)this.animals.elementAt(i);
            if (animal.state == 0) {
                if (animal.frame == 0) {
                    ++animal.frame;
                    // Frame 0 picks a new spot, frames 1 to 99 draw there, and frame 100 resets to
                    // 0 so the next paint respawns.
                    this.spawnX = GameUtils.randomAtLeast(0, 240);
                    this.spawnY = GameUtils.randomAtLeast(50, this.field.getFenceTop() - 50);
                    animal.bounds.x = this.spawnX - (animal.bounds.width >> 1);
                    animal.bounds.y = this.spawnY - (animal.bounds.height >> 1);
                } else if (animal.frame < 100) {
                    ++animal.frame;
                    animal.sprite.draw(graphics, 0, true, this.spawnX, this.spawnY);
                } else {
                    animal.frame = 0;
                }
                // With no enemy list, this break leaves the whole animal loop, so later animals
                // are not painted this frame.
                if (this.battleField.enemies == null) break;
                Vector enemies = this.battleField.enemies;
                int j = 0;
                while (j < enemies.size()) {
                    Enemy enemy = (Enemy)enemies.elementAt(j);
                    if (enemy.hasSubEnemies) {
                        int k = 0;
                        while (k < enemy.subEnemies.size()) {
                            Enemy subEnemy = (Enemy)enemy.subEnemies.elementAt(k);
                            if (!subEnemy.dropped && GameUtils.checkAnimalTrapped(animal, subEnemy)) {
                                // paintUnder follows the last trapped enemy checked: false when it
                                // lies below the spawn point.
                                if (subEnemy.y > this.spawnY) {
                                    this.paintUnder = false;
                                } else {
                                    this.paintUnder = true;
                                }
                                // An enemy that is already hit keeps its running hitTimer; only a
                                // fresh hit starts it at 10.
                                if (!subEnemy.hit) {
                                    subEnemy.hit = true;
                                    subEnemy.hitTimer = 10;
                                }
                            }
                            ++k;
                        }
                    }
                    // The parent is checked after its sub-enemies, so if it is trapped, its
                    // position decides paintUnder.
                    if (!enemy.dropped && GameUtils.checkAnimalTrapped(animal, enemy)) {
                        if (enemy.y > this.spawnY) {
                            this.paintUnder = false;
                        } else {
                            this.paintUnder = true;
                        }
                        if (!enemy.hit) {
                            enemy.hit = true;
                            enemy.hitTimer = 10;
                        }
                    }
                    ++j;
                }
            }
            ++i;
        }
    }

    /**
     * Input and update do nothing; all the work happens while painting.
     */
    public final void onKeyPressed(int key) {
    }

    public final void onUpdate() {
    }

    public final void onPointerPressed(int x, int y) {
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StageScreen extends BaseScreen {
    public Vector enemies;
    public boolean active;
    public boolean canMove = true;
    Animal player;
    private TollStage world;
    private StageRenderer level;
    private GameScreen2 map;
    private int spawnX;
    private int spawnY;

    public StageScreen(GameController context) {
        super(context);
        this.enemies = new Vector();
        this.world = context.getSceneHandler().tollStage;
        this.map = this.world.player;
        this.level = this.map.getBattleField();
    }

    /**
     * Besides drawing, paint places state-0 animals and marks trapped enemies as hit, so game
     * logic runs every frame.
     */
    public final void paint(Graphics graphics) {
        int i = 0;
        while (i < this.enemies.size()) {
            Animal animal = (Animal)this.enemies.elementAt(i);
            // Frame 0 picks a random spawn point. Frames 1 to 99 draw the animal there, and frame
            // 100 resets to 0 for a new pick.
            if (animal.state == 0) {
                if (animal.frame == 0) {
                    ++animal.frame;
                    this.spawnX = GameUtils.randomAtLeast(0, 240);
                    this.spawnY = GameUtils.randomAtLeast(50, this.map.getGaugeTop() - 50);
                    // Bounds are centred on the spawn point.
                    animal.bounds.x = this.spawnX - (animal.bounds.width >> 1);
                    animal.bounds.y = this.spawnY - (animal.bounds.height >> 1);
                } else if (animal.frame < 100) {
                    ++animal.frame;
                    animal.sprite.draw(graphics, 0, true, this.spawnX, this.spawnY);
                } else {
                    animal.frame = 0;
                }
                // A missing enemy list ends the whole loop, not just this animal.
                if (this.level.enemies == null) break;
                Vector vector = this.level.enemies;
                int j = 0;
                while (j < vector.size()) {
                    Enemy enemy = (Enemy)vector.elementAt(j);
                    // Sub-enemies are checked before their parent.
                    if (enemy.hasSubEnemies) {
                        int k = 0;
                        while (k < enemy.subEnemies.size()) {
                            Enemy subEnemy = (Enemy)enemy.subEnemies.elementAt(k);
                            if (!subEnemy.dead && GameUtils.checkAnimalTrapped(animal, subEnemy)) {
                                // canMove follows the last trapped enemy checked: false when it
                                // lies below the spawn point.
                                if (subEnemy.y > this.spawnY) {
                                    this.canMove = false;
                                } else {
                                    this.canMove = true;
                                }
                                // hitTimer is set only on the first hit, so continued overlap does
                                // not restart it.
                                if (!subEnemy.hit) {
                                    subEnemy.hit = true;
                                    subEnemy.hitTimer = 10;
                                }
                            }
                            ++k;
                        }
                    }
                    if (!enemy.dead && GameUtils.checkAnimalTrapped(animal, enemy)) {
                        if (enemy.y > this.spawnY) {
                            this.canMove = false;
                        } else {
                            this.canMove = true;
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

    public final void onKeyPressed(int key) {
    }

    public final void onUpdate() {
    }

    public final void onPointerPressed(int x, int y) {
    }
}

/*
 * Holds the live Enemy objects in a Vector and resolves shot hits against them. checkHits tests
 * every active shot against every living enemy: a hit on an enemy already at health 0 kills it,
 * scores, adds explosions and may spawn the single weapon power-up, while any other hit costs one
 * health; in both cases the shot is reset. Dead enemies are removed in a second pass, and paint
 * draws types 50 and up before the rest so that the others are painted over them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TargetList extends Vector {

    /**
     * The canvas supplies the score, explosions, sound and the shared power-up slot.
     */
    public GameCanvas game;

    public TargetList(GameCanvas game) {
        super();
        this.game = game;
    }
    /**
     * Counts kills since the last reset; it is static, so every list shares it.
     */
    public static int hitCount = 0;

    //Check for enemy hit:
    public void checkHits(Particle[] shots, int shotCount) {
        try {
            for (int e = 0; e < this.size(); e++) {
                Enemy enemy = (Enemy) this.elementAt(e);
                for (int i = 0; i < shotCount; i++) {
                    // A shot passes an enemy already killed this tick.
                    if (shots[i].state == 1 && enemy.state != 0) {

                        // A kill needs health already at 0, so an enemy with health h takes h + 1
                        // hits; health 2 takes two hits worth 50 each, then a kill worth 10000.
                        if (enemy.containsShot(shots[i])) {
                            //Did it kill it?
                            if (enemy.health == 0) {
                                game.score += 10000;

                                //Types 50 and 51 explode along their height:
                                if (enemy.enemyType == 50 || enemy.enemyType == 51) {
                                    game.addExplosion((enemy.x + (enemy.width / 2)), enemy.y + ((3 * enemy.height) / 4), 0);
                                    game.addExplosion((enemy.x + (enemy.width / 2)), enemy.y + (enemy.height / 2), 0);
                                    game.addExplosion((enemy.x + (enemy.width / 2)), enemy.y, enemy.height / 4);
                                } else {
                                    game.addExplosion((enemy.x + (enemy.width / 2)), enemy.y + enemy.height, 0);
                                }

                                //if power is null create a power-up with a 5% chance
                                if (game.bonusA == null && GameCanvas.randomInt(0, 100) >= 95) {
                                    game.bonusA = new PowerUp(enemy.x, enemy.y, 2, game, game.powersImage, 0);
                                    game.bonusA.state = 1;
                                }

                                // Marking state 0 instead of removing the enemy keeps this loop's
                                // indices stable; the removal happens in the pass below.
                                enemy.state = 0;
                                hitCount++;
                                game.playSound(1);
                            } else {
                                //Explosion
                                game.addExplosion(shots[i].x, shots[i].y, 0);

                                //Yes - update score:
                                game.score += 50;
                                enemy.health--;
                                game.playSound(1);
                            }

                            //Reset Shot
                            shots[i].reset();
                            System.gc();
                        }
                    }
                }
            }
            for (int e = 0; e < this.size(); e++) {
                Enemy enemy = (Enemy) this.elementAt(e);
                if (enemy.state == 0) {
                    this.removeElementAt(e);
                    // Stepping back rechecks index e, which now holds the element that shifted
                    // down; without it, the enemy that follows would be skipped.
                    e--;
                    System.gc();
                }
            }
        } catch (Exception ex) {
        }
    }

    /********************* paint enemy army ***********************/
    public void paint(Graphics g) {

        //paint enemies of type 50 and above first
        for (int e = 0; e < this.size(); e++) {
            Enemy drawEnemy = (Enemy) this.elementAt(e);
            if (drawEnemy.enemyType >= 50) {
                drawEnemy.drawEnemy(g);
            }
        }

        //paint all other enemies
        for (int e = 0; e < this.size(); e++) {
            Enemy drawEnemy = (Enemy) this.elementAt(e);
            if (drawEnemy.enemyType < 50) {
                drawEnemy.drawEnemy(g);
            }
        }

    }

    //Add target to Vector:
    public void addTarget(Enemy target) {
        this.addElement(target);
    }

    public void reset() {
        removeAllElements();
        hitCount = 0;
    }

    //Update Movements per tick:
    public void updateTargets() {
        for (int i = 0; i < this.size(); i++) {
            Enemy moveEnemy = (Enemy) this.elementAt(i);
            moveEnemy.updateMovement();
        }
    }
}

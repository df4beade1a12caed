/*
 * A single hostile sprite whose behaviour is chosen by enemyType: the constructor sets speed and
 * size, then applyType turns on movement flags, shot rate and health for that type. updateMovement
 * moves it along a type-specific path, lets the flags adjust position and direction, and calls
 * fireShots to append Bullets to world.shots. Except for type 12 and types 50 and up, it then
 * tests contact with GameCanvas.cannon. drawEnemy draws either the single image or
 * frames[frameIndex], plus a health bar for bosses. The player's lives, health and weapon are
 * static Cannon fields shared with Bullet, and types 25 and 26 share the static centre
 * GameCanvas.spawnCenterX and spawnCenterY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Sprite
{
    public int spawnStep = 1;
    public Image[] frames = null; // For the animated enemies

    public int flip = 0;

    public int moveStep = 0, shotPattern = 0,
            bulletSpeed = 0, enemyType;
    public Image image;
    public GameCanvas world;

    /**
     * These steps must stay in this order: moveStep, size, bulletSpeed and the default
     * fireInterval of 10 are set first so that applyType can override them for its type. Width and
     * height come from image, or from frames[0] when image is null; with both null they are left
     * unset here.
     */
    public Enemy(GameCanvas w, Image img, Image[] imgSet, int xPos, int yPos,
                 int speed, int pattern, int type, int entry) {
        world = w;
        x = xPos;
        y = yPos;
        enemyType = type;
        // Worked example: speed 5 gives moveStep 4. On deviceType 4, types below 50 halve it to 2.
        // world.scrollSpeed is then added to the result.
        moveStep = speed - 1;
        if (GameCanvas.deviceType == 4 && enemyType < 50)
            moveStep /= 2;
        moveStep += world.scrollSpeed;

        shotPattern = pattern;
        image = img;
        frames = imgSet;
        lane = entry;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        } else if (frames != null) {
            width = frames[0].getWidth();
            height = frames[0].getHeight();
        }
        // Worked example: level 2 gives bullets 7 px per update. Types 5, 6, 12 and 20 to 26 reset
        // this to 5 in applyType.
        bulletSpeed = 5 + GameCanvas.level;
        state = 1;
        fireInterval = 10;
        applyType();
    }

    /**
     * Types with no case here, such as 13 and 14, keep fireInterval 10, health 0 and canShoot
     * false, so they do not fire.
     */
    public void applyType() {
        switch (enemyType) {
            case 0:
                if (GameCanvas.level > 2) {
                    canShoot = true;
                    shotPattern = 2;
                }
                strafing = true;
                // Worked example: level 3 gives an interval of 16. From level 9 up the value is
                // negative, and fireShots then fires on every call that has room for bullets.
                fireInterval = 25 - 3 * GameCanvas.level;
                maxHealth = 1;
                health = 1;
                break;
            case 1:
                if (GameCanvas.level > 1) {
                    canShoot = true;
                    shotPattern = 2;
                }
                fireInterval = 25 - 3 * GameCanvas.level;
                maxHealth = 1;
                health = 1;
                break;
            case 2:
                if (GameCanvas.level > 1) {
                    canShoot = true;
                    shotPattern = 2;
                }
                fireInterval = 25 - 3 * GameCanvas.level;
                maxHealth = 1;
                health = 1;
                break;
            case 3:
                fireInterval = 25 - GameCanvas.level;
                health = 1;
                maxHealth = 1;
                break;
            case 4:
                canShoot = true;
                fireInterval = 25 - GameCanvas.level;
                health = 1;
                maxHealth = 1;
                break;
            case 5:
                sweeping = true;
                canShoot = true;
                phase = 0;
                // Type 5 fires more slowly than most, at 30 minus the level, and keeps a bullet
                // speed of 5 at every level.
                fireInterval = 30 - GameCanvas.level;
                
                bulletSpeed = 5;
                maxHealth = 1;
                health = 1;
                break;
            case 6:
                // Type 6 starts with canShoot false. updateMovement sets it once the enemy reaches
                // its lane's target column.
                homing = true;
                fireInterval = 25 - GameCanvas.level;
                bulletSpeed = 5;
                maxHealth = 1;
                health = 1;
                break;
            case 7:
                canShoot = true;
                bouncing = true;
                fireInterval = 25 - GameCanvas.level;
                maxHealth = 1;
                health = 1;
                break;
            case 8:
                bouncing = true;
                fireInterval = 25 - GameCanvas.level;
                maxHealth = 1;
                health = 1;
                break;
            case 9:
                fireInterval = 25 - GameCanvas.level;
                zigzag = true;
                maxHealth = 1;
                health = 1;
                break;
            case 10:
                canShoot = true;
                fireInterval = 20 - GameCanvas.level;
                maxHealth = 1;
                health = 1;
                break;
            case 11:
                fireInterval = 20 - GameCanvas.level;
                zigzag = true;
                counter = 0;
                health = 1;
                maxHealth = 1;
                break;
            case 12:
                // Type 12 leaves maxHealth at 0 and sets fireInterval to 0. With interval 0, every
                // fireShots call from the hover timer adds bullets, because shotTimer is already 1
                // on the first call.
                hovering = true;
                health = 10;
                phase = 0;
                fireInterval = 0;
                bulletSpeed = 5;
                break;

            // *************************************************
            case 20:
                orbiting = true;
                phase = 0;
                fireInterval = 20;
                bulletSpeed = 5;
                maxHealth = 1;
                health = 1;
                canShoot = true;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // Types 21 to 26 leave maxHealth at 0 and are not bosses, so no bar is drawn.
                // Their health of 1 lets fireShots keep drifting them vertically.
                phase = 0;
                fireInterval = 20;
                bulletSpeed = 5;
                canShoot = true;
                health = 1;
                break;
            // bosses with a health bar
            case 27:
                // Only cases 27 to 31 set boss. This turns on the health bar in drawEnemy and the
                // 5-point collision damage in updateMovement.
                boss = true;
                canShoot = true;
                fireInterval = 30;
                maxHealth = 40;
                health = maxHealth;
                break;
            case 28:
                boss = true;
                canShoot = true;
                fireInterval = 25; 
                maxHealth = 20;
                health = maxHealth;
                break;
            case 29:
                boss = true;
                canShoot = true;
                fireInterval = 6;
                maxHealth = 60;
                health = maxHealth;
                break;
            case 30:
            case 31:
                boss = true;
                canShoot = true;
                // Worked example: at level 11 these bosses fire on every second fireShots call and
                // have 100 health. At level 10 or below they fire on every third call and have 80.
                if (GameCanvas.level > 10)
                    fireInterval = 1;
                else
                    fireInterval = 2;
                if (GameCanvas.level > 10)
                    maxHealth = 100;
                else
                    maxHealth = 80;
                health = maxHealth;
                break;
            // *************************************************
            case 50:
            case 51:
                canShoot = true;
                fireInterval = 11;
                // Worked example: level 3 gives 7 health.
                maxHealth = 4 + GameCanvas.level;
                health = maxHealth;
                break;
            case 52:
                canShoot = true;
                fireInterval = 6;
                maxHealth = 0;
                health = maxHealth;
                break;
        }
    }

    /**
     * For pattern 2, fireShots sets frameIndex to the aimed direction in 45 degree steps: 0 right,
     * 1 up-right, 2 up, 3 up-left, 4 left, 5 down-left, 6 down, 7 down-right. So frames is indexed
     * up to 7.
     */
    public int frameIndex = 0;

    public void drawEnemy(Graphics g) {

        if (state == 1) {
            // Any exception from drawing, such as a frameIndex past the end of frames, is caught
            // here so the health bar still draws.
            try {
                if (image != null)
                    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                else if (frames != null)
                    g.drawImage(frames[frameIndex], x, y, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
            g.setColor(255, 252, 0);// yellow
            if (frames != null)
                flip = (flip == 0) ? 1 : 0;
            // --------------------- health bar for bosses --------------------
            if (boss && maxHealth != 0) {
                // The bar is half the sprite width and is centred over it. Worked example: width
                // 40 gives barX = x + 10 and a 20 px bar.
                int barX = x + width / 4;
                g.setColor(0xffffff);
                g.fillRect(barX, y, width / 2, 5);
                g.setColor(0xffff40);
                g.drawRect(barX, y, width / 2, 5);
                g.setColor(0xff0000);
                // The red fill scales with health. Worked example: width 40 and health 20 of 40
                // give 40 * 20 / 80 = 10 px, half of the 20 px bar. The maxHealth != 0 test above
                // keeps this from dividing by zero.
                g.fillRect(barX + 1, y + 1, (width * health) / (2 * maxHealth), 3);
            }
            // ---------------------------------------------------------------------
        }

    }

    /**
     * These field initializers run before the constructor body even though they are declared after
     * it, so the constructor's fireInterval of 10 replaces the 5 here.
     */
    public int direction = 1, verticalDirection = 1;
    public int bobTimer = 0, phaseTimer = 0, shotTimer = 0, fireInterval = 5;
    public int health = 0, maxHealth = 0, phase = 0, lane = 0, counter = 0;
    public boolean dead = false;

    /**
     * The order of steps matters: type-specific paths set the position first, then the shared
     * movement and flag blocks adjust it, shots are fired, the enemy is nudged back inside the
     * width, and only then is contact tested, so the collision uses the final position.
     */
    public void updateMovement() {

        if (state == 1) {
            // Special -- hovering enemies
            if (enemyType == 12) {
                // Type 12 descends by moveStep until y reaches 10, then only hovers and fires. It
                // skips every later block, including the cannon collision test.
                if (y < 10)
                    y = y + moveStep;
                else {
                    bobTimer++;
                    phaseTimer--;
                    // Trace: bobTimer counts up to 36 and then sets phaseTimer to 30. phaseTimer
                    // drops by 1 per call, and fireShots runs while it is below 0. After a reset,
                    // that happens at bobTimer 31 to 35, five calls in each 36-call cycle. Before
                    // the first reset phaseTimer starts at 0, so the first 35 calls all fire.
                    if (bobTimer > 30 + 5) {
                        phaseTimer = 30;
                        bobTimer = 0;
                    }
                    if (phaseTimer < 0)
                        fireShots();
                }
                return;
            }
            // Types 13 and 14 fall by moveStep in the movement block below and start sweeping once
            // y reaches a quarter of the height.
            if (enemyType == 13 || enemyType == 14) {
                if (y >= GameCanvas.gameHeight / 4) {
                    sweeping = true;
                }
            }

            // angle steps by 8 and wraps at 256, so the position repeats every 32 updates. Worked
            // example: gameWidth 240 gives xRadius 60 and x = originX - 60 * cosValue(angle) /
            // 256. The centre drops 5 px per update until originY reaches a third of the height.
            if (enemyType == 20) { // using the sin-cos lookup table...
                int xRadius, yRadius;
                xRadius = GameCanvas.gameWidth / 4;
                yRadius = GameCanvas.gameHeight / 4;
                angle += 8;
                angle %= 256;
                if (originY < GameCanvas.gameHeight / 3)
                    originY += 5; // initial movement
                x = originX - (xRadius * GameCanvas.cosValue(angle) / 256);
                y = originY + (yRadius * GameCanvas.sinValue(angle) / 256);
            } else if (enemyType == 21) { // using the sin-cos lookup table...
                int xRadius, yRadius;
                xRadius = GameCanvas.gameWidth / 4;
                yRadius = GameCanvas.gameHeight / 4;
                angle += 8;
                angle %= 256;
                // Type 21 lowers its centre by a random step from GameCanvas.randomInt(0, 3)
                // instead of a fixed 5.
                if (originY < GameCanvas.gameHeight / 3)
                    originY += GameCanvas.randomInt(0, 3); // initial movement
                x = originX - (xRadius * GameCanvas.cosValue(angle) / 256);
                y = originY + (yRadius * GameCanvas.sinValue(angle) / 256);
            } else if (enemyType == 22 || enemyType == 23) {
                int xRadius, yRadius;
                xRadius = GameCanvas.gameWidth / 4;
                yRadius = GameCanvas.gameHeight / 4;
                angle += 8;
                angle %= 256;
                // Without braces, this if covers the whole if/else below: type 22 adds 5 plus a
                // random step, type 23 adds 5 plus dropSpeed, and neither runs once originY
                // reaches a third of the height.
                if (originY < GameCanvas.gameHeight / 3)
                    if (enemyType == 22)
                        originY += 5 + GameCanvas.randomInt(0, 3); // initial movement
                    else
                        originY += 5 + dropSpeed; // initial movement
                x = originX - (xRadius * GameCanvas.cosValue(angle) / 256);
                y = originY + (yRadius * GameCanvas.sinValue(angle) / 256);
            } else if (enemyType == 24) {
                // amplitude starts at 0 and climbs by 1 per update until it reaches a quarter of
                // the height, then falls back to an eighth and rises again. With gameHeight 320 it
                // swings between 40 and 80.
                if (amplitude >= GameCanvas.gameHeight / 4)
                    amplitudeStep = -1;
                if (amplitude < (GameCanvas.gameHeight / 8))
                    amplitudeStep = 1;
                amplitude += amplitudeStep;
                angle += 8;
                angle %= 256;
                if (originY < GameCanvas.gameHeight / 4)
                    originY += 3; // initial movement
                x = originX - (amplitude * GameCanvas.cosValue(angle) / 256);
                y = originY + (amplitude * GameCanvas.sinValue(angle) / 256);
            } else if (enemyType == 25) {
                if (amplitude >= GameCanvas.gameHeight / 4)
                    amplitudeStep = -1;
                if (amplitude < (GameCanvas.gameHeight / 8))
                    amplitudeStep = 1;
                amplitude += amplitudeStep;
                angle += 8;
                angle %= 256;
                // GameCanvas.spawnCenterX and spawnCenterY are static. Every type 25 or 26 enemy
                // shares one centre, and each one adds 3 to spawnCenterY per update while it is
                // below a quarter height.
                if (GameCanvas.spawnCenterY < GameCanvas.gameHeight / 4)
                    GameCanvas.spawnCenterY += 3; // initial movement
                x = GameCanvas.spawnCenterX - (amplitude * GameCanvas.cosValue(angle) / 256);
                y = GameCanvas.spawnCenterY + (amplitude * GameCanvas.sinValue(angle) / 256);
            }
            else if (enemyType == 26) {
                // Type 26 uses the angle for x and twice the angle for y, so y goes through two
                // cycles for each x cycle, with half the horizontal radius. angle steps by 4, so
                // one loop takes 64 updates. Worked example: gameWidth 240 gives xRadius 120 and a
                // vertical radius of 60.
                int xRadius;
                xRadius = GameCanvas.gameWidth / 2;
                angle += 4;
                angle %= 256;
                if (GameCanvas.spawnCenterY < GameCanvas.gameHeight / 4)
                    GameCanvas.spawnCenterY += 3; // initial movement
                x = GameCanvas.spawnCenterX - (xRadius * GameCanvas.cosValue(angle) / 256);
                y = GameCanvas.spawnCenterY + ((xRadius / 2) * GameCanvas.sinValue((2 * angle) % 256) / 256);
            }


            // ------------- the movement logic -------------
            if (y < world.gameHeight) {
                if (enemyType == 4) {
                    // Lanes 0 to 2 drop to 10 px above mid-height, and lanes 3 and up to 30 px
                    // above it. Then they move sideways, reversing once x is past gameWidth + 10
                    // or below -10. The higher lanes subtract the step, so they start moving the
                    // other way.
                    if (lane < 3) {
                        if (y < world.gameHeight / 2 - 10)
                            y = y + moveStep;
                        else {
                            if ((x > world.gameWidth + 10) || (x < -10))
                                direction = -direction;
                            x = x + (direction * moveStep);
                        }
                    } else {
                        if (y < world.gameHeight / 2 - 30)
                            y = y + moveStep;
                        else {
                            if ((x > world.gameWidth + 10) || (x < -10))
                                direction = -direction;
                            x = x - (direction * moveStep);
                        }
                    }
                }
                // parabolic path across the field
                else if (enemyType == 3 || enemyType == 8) {
                    if (lane < 4) {
                        x += moveStep;
                        // Worked example: gameWidth 240, gameHeight 320. At x = 120, y = 160 - 0
                        // - 10 = 150. At x = 0, y = 160 - 14400/40 - 10 = -210.
                        if (x < world.gameWidth + 25)
                            y = world.gameHeight / 2 - ((x - world.gameWidth / 2) * (x - world.gameWidth / 2)) / 40 - 10;
                        else {
                            x = -20;
                            y = world.gameHeight / 2 - ((x - world.gameWidth / 2) * (x - world.gameWidth / 2)) / 40 - 10;
                        }
                    } else {
                        // Lanes 4 and up mirror the path: they move left, with y 20 greater than
                        // on the left-to-right curve, and wrap to gameWidth + 20 after passing
                        // -25.
                        x -= moveStep;
                        if (x > -25)
                            y = world.gameHeight / 2 - ((x - world.gameWidth / 2) * (x - world.gameWidth / 2)) / 40 + 10;
                        else {
                            x = world.gameWidth + 20;
                            y = world.gameHeight / 2 - ((x - world.gameWidth / 2) * (x - world.gameWidth / 2)) / 40 + 10;
                        }
                    }
                } else
                    y = y + (verticalDirection * moveStep);
            } // past the bottom of the field -- respawn above it or deactivate
            else {
                if (respawn) {
                    // Respawned enemies wait further above the field at higher levels. Worked
                    // example: level 2, gameHeight 320, height 16 gives y = -336.
                    y = -height - GameCanvas.level * world.gameHeight / 2;
                    // The >>> 1 clears the sign bit, so the remainder is in 0..gameWidth-1.
                    x = ((GameCanvas.random.nextInt() >>> 1) % world.gameWidth);
                } else
                    state = 0;
            }

            // Below a third of the height minus 15, each homing lane slides to a target column,
            // then stops there and starts shooting. Worked example with gameWidth 240: lane 0 goes
            // to 160, lane 1 to 80, lane 2 to 200 and lane 3 to 40. Lanes 2 and 3 also drop as
            // they go. Other lanes match no case. With moveStep 1, moveStep / 2 is 0, so lanes 0
            // and 1 stay where they are.
            if (homing)
                if (y > (world.gameHeight / 3) - 15) {
                    switch (lane) {
                        case 0:
                            if (x < world.gameWidth / 2 + world.gameWidth / 6)
                                x += moveStep / 2;
                            else {
                                x = world.gameWidth / 2 + world.gameWidth / 6;
                                canShoot = true;
                            }
                            break;
                        case 1:
                            if (x > world.gameWidth / 2 - world.gameWidth / 6)
                                x -= moveStep / 2;
                            else {
                                x = world.gameWidth / 2 - world.gameWidth / 6;
                                canShoot = true;
                            }
                            break;
                        case 2:
                            if (x < world.gameWidth - world.gameWidth / 6) {
                                x += 3 * moveStep;
                                y = y + moveStep;
                            } else {
                                x = world.gameWidth - world.gameWidth / 6;
                                canShoot = true;
                            }
                            break;
                        case 3:
                            if (x > world.gameWidth / 6) {
                                x -= 3 * moveStep;
                                y = y + moveStep + moveStep / 2;
                            } else {
                                x = world.gameWidth / 6;
                                canShoot = true;
                            }
                            break;
                    }
                }
            // Sweeping reverses horizontally at 0 and at gameWidth - width. It only sets
            // verticalDirection: it turns up at the bottom edge and back down when y reaches 0
            // while rising. The y step itself happens in the movement block on the next update.
            if (sweeping) {
                x = x + (moveStep * direction);
                if (x >= world.gameWidth - width)
                    direction = -1;
                else if (x <= 0)
                    direction = 1;


                if (y >= world.gameHeight - height)
                    verticalDirection = -1;
                else if (y <= 0 && verticalDirection < 0)
                    verticalDirection = 1;
            }
            // Strafing never reverses direction, and the edge nudge below skips strafing enemies,
            // so they can leave at the sides. Lanes 3 and up move opposite to lanes 0 to 2.
            if (strafing) {
                if (lane < 3)
                    x = x + (direction * moveStep);
                else
                    x = x - (direction * moveStep);
            }
            if (zigzag) {
                x += (moveStep * direction);
                if (enemyType == 11) {
                    // Type 11 reverses on a timer instead of at the edges. counter climbs from 0
                    // to 5, and the next call flips direction, so each leg lasts six updates.
                    if (counter > 4) {
                        counter = 0;
                        direction *= -1;
                    } else
                        counter++;
                }
                else if (x >= world.gameWidth - width)
                    direction = -1;
                else if (x <= 0)
                    direction = 1;
            }

            // Bouncing flips only the vertical direction, at the bottom edge and when rising above
            // 0.
            if (bouncing) {
                if (y >= world.gameHeight - height)
                    verticalDirection = -1;
                else if (y < 0 && verticalDirection < 0)
                    verticalDirection = 1;
            }


            // Only enemies with positive y fire, so those waiting above the field stay silent.
            // fireShots still applies its own timer and bullet budget.
            if (y > 0 && canShoot)
                fireShots();

            // bounce things back onscreen if they go off
            if (x > world.gameWidth - width
                    && !strafing && enemyType != 4 && enemyType != 3 && enemyType != 8) {
                x -= 5;
            }
            if (x < 0 && !strafing && enemyType != 4 && enemyType != 3 && enemyType != 8) {
                x += 5;
            }

            // these types never collide with the player
            if (enemyType >= 50) return;

            // ------------------ collision tests ----------
            if (hitsCannon(GameCanvas.cannon)) {
                world.addExplosion(GameCanvas.cannon.x + GameCanvas.cannon.width / 2,
                        GameCanvas.cannon.y + GameCanvas.cannon.height / 2, 1);
                world.addExplosion(x, y, 0);
                GameCanvas.playSound(1);

                world.onPlayerHit();
                GameCanvas.cannon.state = 0;
                // Losing the last of Cannon.lives ends the game.
                // Otherwise Cannon.health is reset to 10, which Bullet.update counts down.
                Cannon.lives--;
                Cannon.counter = 0;
                Cannon.rapidFire = false;
                Cannon.weaponType = 0;
                if (Cannon.lives == 0) {
                    System.gc();
                    GameCanvas.pendingMenu = true;
                } else
                    Cannon.health = 10;
                // If you're hitting a boss, take out several of his lives
                if (boss) {
                    // Worked example: type 28 starts with 20 health, so it survives three
                    // collisions and is removed on the fourth (20 - 4 * 5 = 0). Any other enemy is
                    // removed on the first.
                    health -= 5;
                    if (health <= 0) state = 0;
                } else state = 0;
            }
        }
    }

    /**
     * shotTimer counts every call. Shots are added only once it exceeds fireInterval and
     * world.shots holds fewer than maxBullets - 10 bullets. Worked example: fireInterval 10 fires
     * on the 11th call. When the list is too full, shotTimer is not reset, so the enemy fires as
     * soon as there is room.
     */
    private void fireShots() {
        shotTimer++;
        if (shotTimer > fireInterval)
            if (world.shots.size() < world.maxBullets - 10) {
                // Types 20 to 49 fire three shots straight down from the left edge, centre and
                // right edge of the sprite, with shotPattern as the bullet kind. They then return
                // without reaching the patterns below.
                if (enemyType >= 20 && enemyType < 50) {
                    shotTimer = 0;
                    // ---------------------------------------------------------------------
                    world.shots.add(new Bullet(world, shotPattern, x, y + height - 5, 0, bulletSpeed));
                    world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height - 5, 0, bulletSpeed));
                    world.shots.add(new Bullet(world, shotPattern, x + width, y + height - 5, 0, bulletSpeed));
                    // While health is positive, each volley also turns on sweeping once the enemy
                    // is on screen. It moves y by 1 px, down until past half the height and then
                    // up until y is 10 or less.
                    if (health > 0) {
                        if (y > 0)
                            sweeping = true;
                        if (y > GameCanvas.gameHeight / 2)
                            verticalDirection = -1;
                        if (y <= 10)
                            verticalDirection = 1;
                        y += verticalDirection;
                    }
                    return;
                }
                shotTimer = 0;
                int curBullets = world.shots.size();
                // Pattern 0 fires one shot down from the bottom centre. Pattern 1 fires three,
                // from the left edge, centre and right edge, each 5 px above the bottom.
                if (shotPattern == 0) {
                    world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height - 5, 0, bulletSpeed));
                    curBullets++;
                } else if (shotPattern == 1) {
                    world.shots.add(new Bullet(world, shotPattern, x, y + height - 5, 0, bulletSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height - 5, 0, bulletSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, shotPattern, x + width, y + height - 5, 0, bulletSpeed));
                    curBullets++;
                }
                // Pattern 2 aims at the cannon. dx and dy are the enemy centre minus the cannon
                // centre, so dx > 0 means the enemy is to the right and dy > 0 means it is below,
                // and the shot goes the opposite way. world.scrollSpeed is added to every vertical
                // speed.
                if (shotPattern == 2) {
                    int dx = x + width / 2 - GameCanvas.cannon.x - GameCanvas.cannon.width / 2;
                    int dy = y + height / 2 - GameCanvas.cannon.y - GameCanvas.cannon.height / 2;
                    // A vertical shot is used within 20 px horizontally; otherwise a horizontal
                    // shot within 20 px vertically. When neither fits and |dx| and |dy| differ by
                    // 40 or more, nothing is fired this time, though shotTimer is already reset.
                    if (Math.abs(dx) < 20)// line up vertically with cannon
                    {
                        if (dy > 0) {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2, 0, -bulletSpeed + world.scrollSpeed));
                            frameIndex = 2;
                            curBullets++;
                        } else {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2, 0, bulletSpeed + world.scrollSpeed));
                            frameIndex = 6;
                            curBullets++;
                        }
                    } else if (Math.abs(dy) < 20) {
                        if (dx > 0) {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2 - 4, -bulletSpeed, world.scrollSpeed));
                            frameIndex = 4;
                            curBullets++;
                        } else {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2 - 4, bulletSpeed, world.scrollSpeed));
                            frameIndex = 0;
                            curBullets++;
                        }
                    } else if (Math.abs(Math.abs(dx) - Math.abs(dy)) < 40)// line up diagonally
                    {
                        if (dx > 0 && dy > 0) {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2, -bulletSpeed, -bulletSpeed + world.scrollSpeed));
                            frameIndex = 3;
                            curBullets++;
                        } else if (dx < 0 && dy > 0) {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2, bulletSpeed, -bulletSpeed + world.scrollSpeed));
                            frameIndex = 1;
                            curBullets++;
                        } else if (dx > 0 && dy < 0) {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2, -bulletSpeed, bulletSpeed + world.scrollSpeed));
                            frameIndex = 5;
                            curBullets++;
                        } else if (dx < 0 && dy < 0) {
                            world.shots.add(new Bullet(world, shotPattern, x + width / 2, y + height / 2, bulletSpeed, bulletSpeed + world.scrollSpeed));
                            frameIndex = 7;
                            curBullets++;
                        }
                    }
                }

                // Pattern 3 fires eight kind 2 bullets from the centre, four along the axes and
                // four on the diagonals.
                if (shotPattern == 3) {
                    // circle of bullets
                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, 0, -bulletSpeed + world.scrollSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, 0, bulletSpeed + world.scrollSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, -bulletSpeed, world.scrollSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, bulletSpeed, world.scrollSpeed));
                    curBullets++;

                    // Diagonal speeds are scaled by 10 / 14, close to 1 / sqrt 2, so the total
                    // speed roughly matches the axis shots. Worked example: bulletSpeed 5 gives 50
                    // / 14 = 3, and -5 * 10 / 14 = -3 because Java division truncates toward zero.
                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, -bulletSpeed * 10 / 14, (-bulletSpeed * 10 / 14) + world.scrollSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, bulletSpeed * 10 / 14, (-bulletSpeed * 10 / 14) + world.scrollSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, -bulletSpeed * 10 / 14, (bulletSpeed * 10 / 14) + world.scrollSpeed));
                    curBullets++;

                    world.shots.add(new Bullet(world, 2, x + width / 2, y + height / 2, bulletSpeed * 10 / 14, (bulletSpeed * 10 / 14) + world.scrollSpeed));
                    curBullets++;

                }
            }
    }

    // Extras
    public boolean sweeping = false,
            respawn = false, strafing = false, zigzag = false, bouncing = false,
            canShoot = false, homing = false, hovering = false,
            orbiting = false, boss = false;
    /**
     * angle, originX, originY and amplitude start at 0. Types 20 to 24 orbit around originX and
     * originY, and amplitudeStep gets its value on the first type 24 or 25 update.
     */
    public int angle, originX, originY,
            dropSpeed, amplitude, amplitudeStep;
}

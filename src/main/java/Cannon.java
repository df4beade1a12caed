/*
 * Player ship: update moves it by half its speed per call in one of four directions, fires volleys
 * from a fixed pool of Particle objects, and respawns it from state 0 while lives remain. paint
 * draws the ship, its flame while moving up, and the shots. The constructor loads images, sizes
 * the pool by device type and only then calls startGame, which reaches placeCannon, so width and
 * height must already be set. Lives, health, weaponType and rapidFire are static and are also
 * changed by PowerUp.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Player's Cannon Class

public class Cannon extends Sprite {

    public GameCanvas game;

    //Cannon
    public int moveDir;
    /**
     * A request for one volley; update clears it after firing, so each volley needs a new request.
     */
    public boolean firing;
    public int speed;
    /**
     * These fields are static, so every Cannon shares them; the constructor resets only
     * weaponType, and startGame resets lives, health and weaponType.
     */
    public static int lives = 3;
    /**
     * Selects the volley pattern in update, from 0 (one shot) up to 8; PowerUp raises it by one
     * per pickup.
     */
    public static int weaponType = 0;
    public static boolean rapidFire = false;
    public static int rapidFireTimer = 0;

    //Cannon Images:
    public int frameCount = 3;
    public Image[] cannonImages;
    public Image[] flashImages;
    public int flashIndex = 1;
    public int flashToggle = 0;
    /**
     * Flips on each painted frame in state 2, so the cannon shows only on every other frame.
     */
    public boolean blink = false;

    //Health
    public static int health = 0;
    public static int counter = 0;

    //Cannon Shots
    public int shotCount = 0;

    //Shots Index
    public int shotIndex = 0;
    /**
     * A fixed pool reused in round-robin order through shotIndex; update re-launches existing
     * Particles instead of creating new ones.
     */
    public Particle[] shots;
    public int stuckCounter = 0;
    public int stateTimer = 0;

    public Cannon(GameCanvas game) {
        weaponType = 0;
        moveDir = 0;
        blink = false;
        firing = false;
        stuckCounter = 0;
        stateTimer = 0;

        this.game = game;
        try {
            // Example: difficulty 2 gives speed 20, so the cannon moves 10 pixels per update.
            speed = 10 + (5 * game.difficulty);
            //Cannon Images:
            cannonImages = new Image[frameCount];
            cannonImages[0] = game.loadImage(game.devicePath + "/je");
            flashImages = new Image[2];
            flashImages[0] = game.loadImage(game.devicePath + "/ju");
            flashImages[1] = game.loadImage(game.devicePath + "/xd");
        } catch (Exception e) {
        }

        //Sprite Width and Height
        this.width = cannonImages[0].getWidth();
        this.height = cannonImages[0].getHeight();

        //Shots Array
        shotCount = 60;
        // The pool holds 60 by default, 100 on device type 1 and 50 on type 4; update keeps 10
        // slots of headroom at the end of whichever size is chosen.
        if (game.deviceType == 1) {
            shotCount = 100;
        } else if (game.deviceType == 4) {
            shotCount = 50;
        }
        shots = new Particle[shotCount];
        for (int i = 0; i < shotCount; i++) {
            shots[i] = new Particle();
        }

        //Start Game
        startGame();
    }

    /**
     * Restores a full game: 3 lives, health 10 and the single-shot weapon, then repositions the
     * cannon.
     */
    public void startGame() {
        lives = 3;

        //Set health
        health = 10;

        //Set WeaponType
        weaponType = 0;

        placeCannon();
    }

    //place cannon at start of game
    public void placeCannon() {
        flashToggle = 0;
        moveDir = 0; //clear moving direction
        shotIndex = 0; //start shot index at start
        firing = false; //not in firing state

        //center horizontally, rest above the bottom margin
        x = (game.screenWidth / 2) - (width / 2);
        // Example: screenWidth 240, screenHeight 320, lifeHeight 20 and a 24 by 30 image give x =
        // 108 and y = 270.
        y = game.screenHeight - game.lifeHeight - cannonImages[0].getHeight();
        // State 1 is active and hittable, 2 is the blinking respawn, and 0 makes update respawn
        // the cannon while lives are left.
        state = 1;
    }

    /********************* paint cannon ***********************/
    public void paint(Graphics g) {
        //draw particles and cannon images
        if (state == 1) {

            //Draw Cannon
            g.drawImage(cannonImages[0], x, y, g.LEFT | g.TOP);

            //Draw Flash
            if (moveDir == 1) {
                // The flash sits centred under the cannon while moving up; flashToggle picks the
                // image, and flips on every painted frame.
                g.drawImage(flashImages[flashToggle], x + (width / 2) - (flashImages[flashToggle].getWidth() / 2), y + height, g.LEFT | g.TOP);
                //Toggle Flash on
                flashToggle = (flashToggle != 0) ? 0 : 1;
            }

            //Draw particles
            for (int i = 0; i < shotCount; i++) {
                // Shots are drawn only in state 1, so none of them is painted during the respawn
                // blink.
                shots[i].render(g);
            }
        } else if (state == 2) {
            //Blink
            if (blink) {
                g.drawImage(cannonImages[0], x, y, g.LEFT | g.TOP);
            }
            blink = !blink;
            stateTimer++;
            // The blink ends once stateTimer passes 20, after 21 painted frames; the timing counts
            // paints, not updates.
            if (stateTimer > 20) {
                state = 1;
                stateTimer = 0;
            }
        }
    }

    /********************* update cannon ***********************/
    public void update() {
        try {
            //Move Cannon
            if (moveDir > 0 && stuckCounter < 5) {
                switch (moveDir) {
                    case 1:
                        //Up
                        flashIndex = 1;

                        if (y > 0) {
                            // The step uses integer division, so speed 15 moves 7 pixels.
                            y -= speed / 2;
                        }
                        break;
                    case 2:
                        //Down
                        flashIndex = 1;
                        if (y < game.screenHeight - game.lifeHeight - height) {
                            y += speed / 2;
                        }
                        break;
                    case 3:
                        //Right
                        flashIndex = 2;
                        if (x < game.screenWidth - width) {
                            x += speed / 2;
                        }
                        break;
                    case 4:
                        //Left
                        flashIndex = 0;
                        if (x > 0) {
                            x -= speed / 2;
                        }
                        break;
                }
            } else if (stuckCounter >= 5) {
                stuckCounter = 0;
                flashIndex = 1;
            }

            //Fire Weapon
            if (firing && state != 2 && (game.tickCount % 2 == 0 || rapidFire)) {
                game.playSound(2);
                // The largest volley launches 7 shots, so wrapping at shotCount - 10 keeps every
                // index in range: with 60 slots, a volley starting at 49 uses 49 to 55, and at 50
                // the cursor resets to 0.
                if (shotIndex >= shotCount - 10) {
                    shotIndex = 0; //Wrap Around
                }
                //Cannon Shot
                if (weaponType == 0 || weaponType == 2) {
                    shots[shotIndex].launch(x + (width / 2) - 2, y, 0, -256, 1);
                    shotIndex++;
                }
                //Double Shot
                if (weaponType == 1 || weaponType == 2) {
                    shots[shotIndex].launch(x, y - 5, 0, -256, 0);
                    shotIndex++;
                    shots[shotIndex].launch(x + width, y - 5, 0, -256, 0);
                    shotIndex++;
                }
                //Tripple Shot
                if (weaponType == 3 || weaponType == 6) {
                    // Each velocity pair has a length near 256: (128, -221) is about 30 degrees
                    // off vertical, (181, -181) is 45 and (247, -66) about 75, so angled shots
                    // keep the speed of straight ones.
                    shots[shotIndex].launch(x + (width / 2), y, 0, -256, 1);
                    shotIndex++;
                    shots[shotIndex].launch(x + width, y - 5, 128, -221, 3);
                    shotIndex++;
                    shots[shotIndex].launch(x, y - 5, -128, -221, 2);
                    shotIndex++;
                    if (weaponType == 6) {
                        shots[shotIndex].launch(x + width, y - 5, 181, -181, 5);
                        shotIndex++;
                        shots[shotIndex].launch(x, y - 5, -181, -181, 5);
                        shotIndex++;
                        shots[shotIndex].launch(x + (width / 2), y, 0, -256, 1);
                        shotIndex++;
                    }
                }
                //Half-Circle
                if (weaponType == 5 || weaponType == 8) {
                    shots[shotIndex].launch(x + (width / 2), y, 0, -256, 0);
                    shotIndex++;
                    shots[shotIndex].launch(x + width, y - 5, 128, -221, 0);
                    shotIndex++;
                    shots[shotIndex].launch(x, y - 5, -128, -221, 0);
                    shotIndex++;
                    shots[shotIndex].launch(x + width, y - 5, 181, -181, 0);
                    shotIndex++;
                    shots[shotIndex].launch(x, y - 5, -181, -181, 0);
                    shotIndex++;
                    if (weaponType == 8) {
                        shots[shotIndex].launch(x + width, y - 5, 247, -66, 5);
                        shotIndex++;
                        shots[shotIndex].launch(x, y - 5, -247, -66, 5);
                        shotIndex++;
                    }
                }
                //Cross-X
                if (weaponType == 4 || weaponType == 7) {
                    shots[shotIndex].launch(x + (width / 2), y, 0, -256, 0);
                    shotIndex++;
                    shots[shotIndex].launch(x + width, y - 5, 128, -221, 0);
                    shotIndex++;
                    shots[shotIndex].launch(x, y - 5, -128, -221, 1);
                    shotIndex++;
                    shots[shotIndex].launch(x + width, y - 5, 181, -181, 4);
                    shotIndex++;
                    shots[shotIndex].launch(x, y - 5, -181, -181, 4);
                    shotIndex++;
                    if (weaponType == 7) {
                        shots[shotIndex].launch(x + width, y - 5, 181, -181, 5);
                        shotIndex++;
                        shots[shotIndex].launch(x, y - 5, -181, -181, 5);
                        shotIndex++;
                    }
                }
                firing = false;
            }

            //Restart - initialize Cannon
            if (state == 0 && lives > 0) {
                // placeCannon sets state 1, so state 2 has to be set after it for the blink to
                // happen.
                placeCannon();
                state = 2; //Blink while respawning
            }
        } catch (Exception e) {
        }
    }
}

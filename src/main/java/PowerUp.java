/*
 * Bonus pickup that zigzags, drops a little each cycle and applies an effect when it touches the
 * cannon. Each move call advances one step of a 61-call pattern and then tests for a hit; a hit
 * sets state 0 and applies the type: 0 upgrades the weapon, 1 adds a life, 2 starts rapid fire.
 * paint shows one frame of a strip image clipped to the sprite box, and only in state 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/********************* Special Power-ups ***********************/
public class PowerUp extends Sprite {

    //Power Image
    public Image frames;
    public int dirX = 1;
    public int scale = 1;

    public int animFrame = 0;
    public int phase = 0;
    /**
     * Pixels per phase step; at 2, each 15-step leg moves 30 pixels sideways.
     */
    public int moveStep = 2;

    //Extra fall distance per movement cycle:
    public int fallSpeed = 0;

    //Power-up Type:
    public int type = 0;

    //Game
    public GameCanvas game;

    public PowerUp(int startX, int startY, int fallSpeed, GameCanvas game, Image image, int type) {
        x = startX;
        y = startY;
        this.game = game;
        this.fallSpeed = fallSpeed;
        this.frames = image;
        this.type = type;
        switch (type) {
            case 0: //Weapon upgrade
                width = game.weaponPowerWidth;
                height = game.weaponPowerHeight;
                break;
            case 1: //Extra Man
                width = game.extraLifeWidth;
                height = game.extraLifeHeight;
                break;
            case 2: //Rapid fire
                width = game.rapidFireWidth;
                height = game.rapidFireHeight;
                break;
        }

        if (x > (game.screenWidth / 2)) {
            dirX = 1;
        } else {
            dirX = -1;
        }
        scale = 1;
        state = 0;
        moveStep = 2;
        reset();
    }

    public void reset() {
    }

    public void paint(Graphics g) {
        if (state == 1) {
            if (game.deviceType == 2) {
                animFrame = (animFrame != 0) ? 0 : 1;
            } else if (type == 1) {
                animFrame = (animFrame != 0) ? 0 : 1;
            } else {
                animFrame++;
                if (animFrame > 8) {
                    animFrame = 0;
                }
            }
            g.setClip(x, y, width, height);
            // Frames sit side by side with a 1-pixel gap, so frame n starts at n * (width + 1);
            // for example, width 16 and frame 3 shift the strip 51 pixels left under the clip.
            g.drawImage(frames, x - (animFrame * (width + 1)), y, g.LEFT | g.TOP);
        }
    }

    public void move() {
        // One cycle is 15 steps down-right, 15 down-left, then 15 up-left and 15 up-right at half
        // vertical speed, then one drop step. With moveStep 2 and fallSpeed 2, x returns to its
        // start and y gains 30 + 3 = 33 pixels every 61 calls.
        if (phase < 15) { //Down-Right
            x += moveStep;
            y += moveStep;
            phase++;
        } else if (phase >= 15 && phase < 30) { //Down-Left
            x -= moveStep;
            y += moveStep;
            phase++;
        } else if (phase >= 30 && phase < 45) { //Up-Left
            x -= moveStep;
            y -= moveStep / 2;
            phase++;
        } else if (phase >= 45 && phase < 60) { //Up-Right
            x += moveStep;
            y -= moveStep / 2;
            phase++;
        } else if (phase >= 60) { //Drop down
            phase = 0;
            y += fallSpeed + 1;
            if (y > game.screenHeight) {
                state = 0;
            }
        }

        //hit cannon
        if (hitsCannon(game.cannon)) {
            state = 0;
            if (type == 0) {
                // Upgrades stop at weapon 8; after that each pickup adds 2 to Particle.speedScale
                // and sets health to 10.
                if (game.cannon.weaponType < 8) {
                    game.cannon.weaponType++;
                    game.lastFireTick = game.tickCount;
                } else {
                    Particle.speedScale += 2;
                    game.cannon.health = 10;
                }
                // Rewards scale with level; at level 3 an upgrade gives 150 and an extra life
                // gives 30000.
                game.score += 50 * game.level;
                game.powerGot = true;
            }
            if (type == 1) {
                game.cannon.lives++;
                game.score += 10000 * game.level;
                game.extraLifeGot = true;
            }
            if (type == 2) {
                game.cannon.rapidFire = true;
                game.cannon.rapidFireTimer = 80;
                game.doubleFireGot = true;
            }
            reset();
        }
    }

    public boolean hitsCannon(Cannon player) { //Hit Cannon
        // Unlike the Sprite version, this accepts any nonzero cannon state, so a blinking cannon
        // can collect it; it tests the pickup's left edge and horizontal centre against the
        // cannon's sides.
        if (player.state != 0 && state != 0) {
            if (x > player.x && x + (width / 2) < player.x + player.width) {
                if (y + (height / 2) > player.y && y < player.y + player.height) {
                    return true; //Hit Cannon
                }
            }
        }
        return false;
    }
}

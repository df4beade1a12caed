/*
 * Shots that move by a fixed velocity each update, draw one frame of their image per call and hurt
 * the cannon on contact. The constructor stores the game and velocity and then calls spawn, which
 * places the bullet and sets state 1. update and drawBullet do nothing once state is 0. setImages
 * must run before any drawBullet call, because the images are static and shared by every bullet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet extends Sprite
{
    public int dx, dy, kind = 0, animFrame = 0;
    public GameCanvas game;
    public static Image straightImage, wideImage, specialImage;
    public static int shotAnimStep = 0, shotAnimPeriod = 0;

    public Bullet(GameCanvas w, int type, int screenX, int screenY, int xv, int yv) {
        game = w;
        dx = xv;
        dy = yv;
        // The constructor passes its position and kind to spawn, which also sets the hit box and
        // restarts the animation.
        spawn(screenX, screenY, type);
    }

    public void spawn(int screenX, int screenY, int type) {
        x = screenX;
        y = screenY;
        state = 1;
        kind = type;
        // The hit box uses GameCanvas.bulletWidth and bulletHeight for every kind of bullet.
        width = GameCanvas.bulletWidth;
        height = GameCanvas.bulletHeight;
        animFrame = 0;
    }

    public static void setImages(Image straight, Image wide, Image special) {
        straightImage = straight;
        wideImage = wide;
        specialImage = special;
        shotAnimStep = 2;
        shotAnimPeriod = 2;
    }

    public void drawBullet(Graphics g) {
        if (state == 0) return;
        int screenX = x, screenY = y;
        if (kind == 0) {
            g.setClip(screenX, screenY, GameCanvas.bulletWidth, GameCanvas.bulletHeight);
            // Straight and wide images are strips of two frames, each bulletWidth + 1 px apart. The
            // clip shows one frame, and the clip stays set after this returns.
            g.drawImage(straightImage, screenX - (animFrame * (GameCanvas.bulletWidth + 1)), screenY, Graphics.TOP | Graphics.LEFT);
        } else if (kind == 1) {
            g.setClip(screenX, screenY, GameCanvas.wideBulletWidth, GameCanvas.bulletHeight);
            g.drawImage(wideImage, screenX - (animFrame * (GameCanvas.bulletWidth + 1)), screenY, Graphics.TOP | Graphics.LEFT);
        } else if (kind == 2) {
            g.setClip(screenX, screenY, specialImage.getWidth(), specialImage.getHeight());
            g.drawImage(specialImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
        }
        // animFrame alternates 0, 1, 0 on each draw, so the strip frame changes on every call.
        animFrame = (animFrame != 0) ? 0 : 1;
    }

    public void update() {
        if (state == 1) {
            if (hitsCannon(GameCanvas.cannon)) {
                // While health is above 0, hits only count it down. Starting from 10, the
                // tenth hit costs a life. The bullet is removed on every hit.
                Cannon.health--;
                if (Cannon.health <= 0) {
                    game.addExplosion(GameCanvas.cannon.x + GameCanvas.cannon.width / 2,
                            GameCanvas.cannon.y + GameCanvas.cannon.height / 2, 1);
                    game.onPlayerHit();
                    GameCanvas.cannon.state = 0;
                    Cannon.lives--;
                    Cannon.weaponType = 0;
                    GameCanvas.playSound(1);
                    if (Cannon.lives == 0)
                        GameCanvas.pendingMenu = true;
                    else
                        Cannon.health = 10;
                }
                game.addExplosion(x, y - height, 0);
                GameCanvas.playSound(1);
                state = 0;
            }

            // Both bounds are exclusive: a bullet at exactly 0, or at the game height or width, is
            // ended instead of moved. The two axes are checked separately, so leaving either one
            // ends it.
            if (y < game.gameHeight && y > 0)
                y = y + dy;
            else
                state = 0;
            if (x < game.gameWidth && x > 0)
                x = x + dx;
            else
                state = 0;
        }
    }
}

/*
 * Particles that drift at a fixed velocity and draw one frame from a shared static image set.
 * launch activates one. Each render call then moves it and draws it, and move parks it with state
 * 0 once it leaves the field, so render skips it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Particle extends Sprite
{
    public int velocityY, velocityX, frameIndex;
    public static Image[] frames;
    public static int speedScale = 0;

    public static void setFrames(Image[] images) {
        frames = images;
    }

    public static void updateSpeed() {
        speedScale = 5;
        if (GameCanvas.deviceType == 4)
            speedScale = 3;
        else if (GameCanvas.deviceType == 1)
            speedScale = 7;
    }

    public Particle() {
        // speedScale is static, so each new Particle resets the shared value by the same rule as
        // updateSpeed.
        speedScale = 5;
        if (GameCanvas.deviceType == 4)
            speedScale = 3;
        else if (GameCanvas.deviceType == 1)
            speedScale = 7;
        reset();
    }

    public void drawFrame(Graphics g) {
        g.drawImage(frames[frameIndex], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void reset() {
        x = -999;
        y = -999;
        state = 0;
    }

    public void render(Graphics g) {

        if (state == 0) return;
        move();
        drawFrame(g);
    }

    // Fire from any point
    public void launch(int screenX, int screenY, int xv, int yv, int f) {
        x = screenX;
        y = screenY;
        velocityY = yv;
        velocityX = xv;
        state = 1;
        frameIndex = f;
    }

    public void move() {
        // Velocity is scaled by speedScale / 256 with truncation. Worked example: speedScale 5 and
        // velocity 256 move 5 px per call, while velocity 40 gives 200 / 256 = 0.
        x += ((speedScale * velocityX)) / 256;
        y += ((speedScale * velocityY)) / 256;
        if (x < 0 || x > GameCanvas.gameWidth || y < 0 || y > GameCanvas.gameHeight)
            reset();
    }
}

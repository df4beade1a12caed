import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/********************* Enemy Explosion ***********************/
public class Explosion extends Sprite {

    //Explosion Types:
    public int kind = 0; //0-first image strip, 1-second image strip
    public int frame = 0;
    /**
     * Shared by all explosions; setImages must run before any paint.
     */
    public static Image frameStrip;
    public static Image altFrameStrip;
    public static int frameCount = 0;
    public static int altFrameCount = 0;

    public Explosion() {
        //Reset position and start inactive:
        start(0, 0, 0);
        // start() sets state 1, so the state is cleared afterwards to begin inactive.
        state = 0; //Inactive off screen
    }

    //Set shared explosion images:
    public static void setImages(Image explodeA, Image explodeB) {
        frameStrip = explodeA;
        altFrameStrip = explodeB;

        //Frames per image strip
        frameCount = 3;
        altFrameCount = 3;
    }

    //Set Coordinate of Explosion
    public void start(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        state = 1;
        this.kind = kind;
        frame = 0;
    }

    public void paint(Graphics g) { //Draw the current frame centered on x,y
        if (state == 0) {
            return;
        } //If Inactive don't show it
        if (state == 1) { //Draw Explosion Frame

            // Any kind other than 0 or 1 draws nothing and never goes inactive.
            switch (kind) {
                case 0:
                    //First image strip
                    int startX = x - (GameCanvas.explosionWidth / 2);
                    int startY = y - (GameCanvas.explosionHeight / 2);
                    g.setClip(startX, startY, GameCanvas.explosionWidth, GameCanvas.explosionHeight);
                    g.drawImage(frameStrip, startX - (frame * (GameCanvas.explosionWidth + 1)), startY, g.LEFT | g.TOP);
                    //Advance Count: 
                    if (frame < frameCount - 1) {
                        frame += 1;
                    } //If we are at the end of the animation state is marked inactive
                    else {
                        state = 0;
                    }
                    break;
                case 1:
                    //Second image strip
                    int altStartX = x - (GameCanvas.explosionWidth / 2);
                    int altStartY = y - (GameCanvas.explosionHeight / 2);
                    g.setClip(altStartX, altStartY, GameCanvas.explosionWidth, GameCanvas.explosionHeight);
                    g.drawImage(altFrameStrip, altStartX - (frame * (GameCanvas.explosionWidth + 1)), altStartY, g.LEFT | g.TOP);
                    //Advance Count: 
                    if (frame < altFrameCount - 1) {
                        frame += 1;
                    } //If we are at the end of the animation state is marked inactive
                    else {
                        state = 0;
                    }
                    break;
            }
        }
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Vector of bullets

public class BulletList extends Vector
{
    public GameCanvas game;

    public BulletList(GameCanvas g) {
        super();
        game = g;
    }

    public void drawAll(Graphics g) {
        for (int i = 0; i < size(); i++)
            ((Bullet) elementAt(i)).drawBullet(g);
    }

    public void add(Bullet b) {
        addElement(b);
    }

    public void clear() {
        removeAllElements();
        // gc runs after every clear, so each clear costs a collection.
        System.gc();
    }

    public void updateAll() {
        for (int i = 0; i < size(); i++) {
            ((Bullet) elementAt(i)).update();
            // A bullet is removed in the same update that sets its state to 0; i-- revisits the
            // slot the next bullet shifted into.
            if (((Bullet) elementAt(i)).state == 0)
                removeElementAt(i--);
        }
    }
}

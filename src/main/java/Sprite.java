//Sprite Base Class
public class Sprite {

    public int x;
    public int y;
    public int width;
    public int height;
    public int state;

    //Hits Cannon:
    public boolean hitsCannon(Cannon target) {
        //Cannon is active:
        if (target.state == 1) {
            // Only a cannon in state 1 can be hit, so a blinking one is immune; edges that merely
            // touch do not count.
            if ((target.x + target.width > x) && (target.y + target.height > y)) {
                if ((target.x < x + width) && (target.y < y + height)) {
                    return true; //Enemy is hitting Cannon:
                }
            }
        }
        return false;
    }

    //Contains Shot
    public boolean containsShot(Particle shot) {
        //Shot is above the top edge
        if (shot.y < y) {
            return false;
        }
        //Shot lies within the horizontal boundaries:
        if ((shot.x > x) && (shot.x + shot.width < x + width)) {
            if (shot.y < y + height) {
                //Shot is within boundary:
                return true;
            }
        }
        return false; //false - shot not within boundary
    }
}

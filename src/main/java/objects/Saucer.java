package objects;

/**
 * represents a saucer; scale 14 is the small one
 */
public class Saucer extends TargetObject {

    public Saucer(int x, int y, int scale) {
        super(x, y);
        this.setScale(scale);
    }

    /**
     * takes the position of a saucer that changed its course and learns its movement again
     */
    public void reMatch(int x, int y, int packetDif) {
        this.resetMovement();
        this.update(x, y, packetDif);
    }
}

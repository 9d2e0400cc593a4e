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
     * checks whether the position is where the saucer's movement takes it in packetDif frames
     */
    public boolean matches(int x, int y, int packetDif) {
        return this.isAt(x, y, packetDif);
    }

    /**
     * takes the position of a saucer that changed its course and learns its movement again
     */
    public void reMatch(int x, int y, int packetDif) {
        this.resetMovement();
        this.update(x, y, packetDif);
    }
}

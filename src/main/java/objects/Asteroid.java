package objects;

/**
 * represents an asteroid of one of four types and three scales
 */
public class Asteroid extends TargetObject {

    protected int type;

    /**
     * the place where the child of this asteroid will appear once it is split, or null
     */
    private PreAsteroid child = null;

    public Asteroid(int x, int y, int type, int scale) {
        super(x, y);
        this.type = type;
        this.setScale(scale);
    }

    /**
     * checks whether the given asteroid of the frame is this one, moved on by packetDif frames
     */
    public boolean matches(int x, int y, int type, int scale, int packetDif) {
        return this.type == type && this.scale == scale && this.matches(x, y, packetDif);
    }

    @Override
    public void update(int x, int y, int frameDif) {
        super.update(x, y, frameDif);
        if (this.child != null) {
            this.child.follow(this, frameDif);
        }
    }

    /**
     * registers the child that appears where this asteroid is split by a shot; small asteroids
     * are not split
     *
     * @param distance   the distance the shot covers
     * @param time       frames until the shot hits
     */
    public void createChild(double distance, int time) {
        if (this.scale != 14) {
            this.child = new PreAsteroid(this, time);
        }
    }

    public boolean hasChild() {
        return this.child != null;
    }

    public PreAsteroid getChild() {
        return this.child;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.child != null) {
            this.child.destroy();
        }
    }
}

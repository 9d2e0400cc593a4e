package objects;

import java.awt.Rectangle;

import utils.Utils;

/**
 * represents an object in the combat field, identified over the frames
 */
public abstract class CombatObject {

    /**
     * scale of the shots, which Utils.willCollideIn tests by plain overlap
     */
    public static final int SHOT_SCALE = 1;

    private static int nextID = 0;

    protected int     posX, posY;
    protected double  moveX, moveY;
    protected int     id;
    protected boolean isAlive;
    protected int     width, height;
    protected int     scale;

    /**
     * displacement summed over the frames the movement was learnt from
     */
    protected int distX, distY, frames;

    /**
     * constructs an alive object at the given position with a new id
     *
     * @param x   x-coordinate of the position
     * @param y   y-coordinate of the position
     */
    public CombatObject(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.id = nextID++;
        this.isAlive = true;
    }

    /**
     * sets the scale and with it the size. The sizes of all kinds of objects are set here:
     * asteroids of scale 0 (large), 15 (medium) and 14 (small), saucers of scale 15 (large)
     * and 14 (small) and shots; the ship sets its own 26 by 22.
     *
     * @param scale   the scale read from the frame
     */
    protected void setScale(int scale) {
        this.scale = scale;
        if (this instanceof Saucer) {
            this.width = (scale == 14) ? 20 : 40;
            this.height = (scale == 14) ? 10 : 20;
        } else if (this instanceof Shot) {
            this.width = 2;
            this.height = 2;
        } else {
            this.width = (scale == 0) ? 40 : (scale == 15) ? 20 : 10;
            this.height = this.width;
        }
    }

    /**
     * places the object anew, alive and without movement
     */
    public void spawn(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.moveX = 0;
        this.moveY = 0;
        this.isAlive = true;
        this.resetMovement();
    }

    /**
     * takes the position the object was matched to frameDif frames after the last one and
     * learns its movement per frame from all positions seen
     *
     * @param x          new x-coordinate
     * @param y          new y-coordinate
     * @param frameDif   frames passed since the last position
     */
    public void update(int x, int y, int frameDif) {
        this.distX += Utils.getXDif(this.posX, x);
        this.distY += Utils.getYDif(this.posY, y);
        this.frames += frameDif;
        this.posX = x;
        this.posY = y;
        if (this.frames > 0) {
            this.moveX = (double) this.distX / this.frames;
            this.moveY = (double) this.distY / this.frames;
        }
    }

    /**
     * forgets the learnt movement, so that it is learnt again from the next position
     */
    protected void resetMovement() {
        this.distX = 0;
        this.distY = 0;
        this.frames = 0;
    }

    /**
     * checks whether the position is where the movement takes the object in frameDif frames.
     * While the movement is unknown any position within the maximum speed matches; the
     * tolerance shrinks with the frames the movement was learnt from.
     */
    public boolean matches(int x, int y, int frameDif) {
        double tolerance;
        if (this.frames == 0) {
            tolerance = this.getMaximumSpeed() * Math.max(1, frameDif) + 1;
        } else {
            tolerance = 1 + Utils.POS_INACCURACY * frameDif + (double) frameDif / this.frames;
        }
        double expectedX = this.posX + this.moveX * frameDif;
        double expectedY = this.posY + this.moveY * frameDif;
        return Utils.getXDist(expectedX, x) <= tolerance && Utils.getYDist(expectedY, y) <= tolerance;
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    public double getMovementX() {
        return this.moveX;
    }

    public double getMovementY() {
        return this.moveY;
    }

    public double getSpeed() {
        return Utils.TABLES.getSpeed(this.moveX, this.moveY);
    }

    public double getMovementAngle() {
        return Utils.TABLES.getAngle(this.moveX, this.moveY);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * gets the bounding box, centred on the position
     */
    public Rectangle getBounds() {
        return new Rectangle(this.posX - this.width / 2, this.posY - this.height / 2, this.width, this.height);
    }

    public int getRadius() {
        return Math.max(this.width, this.height) / 2;
    }

    /**
     * gets the maximal displacement of the object per frame
     */
    public int getMaximumSpeed() {
        return 8;
    }

    public int getScale() {
        return this.scale;
    }

    public int getID() {
        return this.id;
    }

    public boolean isAlive() {
        return this.isAlive;
    }

    public void destroy() {
        this.isAlive = false;
    }

    @Override
    public String toString() {
        return String.format("%s #%d {%d, %d / %.3f, %.3f / %d}", getClass().getSimpleName(), this.id, this.posX, this.posY, this.moveX, this.moveY, this.scale);
    }
}

package objects;

import helpers.CombatStatistics;

import java.awt.Point;

import utils.Utils;

/**
 * represents a player ship in the game
 */
public class Ship extends CombatObject {

    /**
     * Quadrant signs that performTurnLeft and performTurnRight keep the angle inside. Only
     * setDirection and the constructor change them.
     */
    protected int    dirX, dirY;
    protected int    angle;   // 0-255
    protected double vX, vY;  // components
    /**
     * Floating-point position that advances by moveX/moveY on every updateMovement call. The
     * constructor and spawn reset it to the integer position.
     */
    protected double posXv, posYv;

    /* 4 torpedos */
    private Shootable[] torpedos = new Shootable[Utils.MAX_SIMULTANEOUS_SHOTS];

    // index of the last triggered torpedo and the time it was triggered,
    // -1 while no triggered torpedo is waiting to be fired
    private int lastTriggeredTorpedo     = -1;
    private int lastTriggeredTorpedoTime = -1;

    /**
     * Ticks added by updateAway. Only spawn clears it, and isLost compares it against 47.
     */
    private long awayCount;

    /**
     * constructs a ship object from the given position and direction
     *
     * @param x          x-coordinate of initial position
     * @param y          y-coordinate of initial position
     * @param dirX       x-component of initial direction
     * @param dirY       y-component of initial direction
     */
    public Ship(int x, int y, int dirX, int dirY) {
        super(x, y);
        this.vX   = 0;
        this.vY   = 0;
        this.posXv = x;
        this.posYv = y;
        this.dirX = dirX;
        this.dirY = dirY;
        this.angle = 0;
        this.isAlive = false;
        // With these sizes getRadius gives max(26, 22) / 2 = 13.
        this.width  = 26;
        this.height = 22;

        // Fills all four slots, so the torpedo loops never meet a null entry.
        this.prepareTorpedos();

        this.awayCount = 0;
    }

    /**
     * checks if the ship is considered lost.
     *
     * this is the case when the ship was away for more than 47 ticks.
     *
     * @return <code>true</code> if the ticks counted by {@link #updateAway(int)}
     *         exceed 47, <code>false</code> otherwise
     */
    public boolean isLost() {
        // Strict comparison: 47 counted ticks still means not lost, 48 means lost.
        if (this.awayCount > Utils.HYPERSPACE_DELAY) {
            return true;
        }

        return false;
    }

    /**
     * checks if the object is currently moving
     * @return <code>true</code> if move coordinates are at least 0.125
     *         in absolute value, <code>false</code> otherwise
     */
    public boolean isMoving() {
        // updateMovement makes moves multiples of 1/8, so this check amounts to any nonzero move.
        if (Math.abs(this.moveX) >= 0.125 || Math.abs(this.moveY) >= 0.125) {
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see objects.CombatObject#spawn(int, int)
     */
    @Override
    public void spawn(int x, int y) {
        super.spawn(x, y);
        this.posXv = x;
        this.posYv = y;
        this.vX = 0;
        this.vY = 0;

        // Must run before awayCount is reset below. Torpedo slots are cleared only after a lost
        // absence, so a shorter absence keeps in-flight torpedoes.
        if (this.isLost()) {
            this.prepareTorpedos();
        }

        this.awayCount = 0;
    }

    /**
     * called when the ship triggers a new torpedo
     *
     * @param hitTime   the time in ticks the torpedo needs to reach its destination
     */
    public void onTorpedoTriggered(int hitTime) {
        // Takes the first free slot. If all four are alive nothing is recorded and
        // lastTriggeredTorpedo keeps its old value.
        for (int i = 0; i < Utils.MAX_SIMULTANEOUS_SHOTS; i++) {
            if (!this.torpedos[i].isAlive()) {
                this.torpedos[i] = new PreShot(hitTime);
                this.lastTriggeredTorpedo     = i;
                // update reads this stamp and destroys the triggered torpedo once more than 2
                // ticks have passed without a fire.
                this.lastTriggeredTorpedoTime = CombatStatistics.TIME;

                return;
            }
        }
    }

    /**
     * called when the ship fires a new regular torpedo
     *
     * @param torpedo    the regular torpedo object fired
     */
    public void onTorpedoFired(Shot torpedo) {
        // the fired torpedo replaces the triggered one and takes over its
        // remaining time, reduced by 2 ticks
        if (this.lastTriggeredTorpedo > -1) {
            // If the triggered slot reports 30 ticks, the fired shot gets 28.
            torpedo.setTimeToDestination(this.torpedos[this.lastTriggeredTorpedo].getTimeToDestination() - 2);
            this.torpedos[this.lastTriggeredTorpedo] = torpedo;

            // Clearing here stops update from destroying the slot that now holds the fired shot.
            this.lastTriggeredTorpedo = -1;
        }
    }

    /**
     * checks whether a new torpedo can be fired
     *
     * @return <code>true</code> if the ship has torpedos ready,
     *         <code>false</code> otherwise
     */
    public boolean isTorpedoReady() {
        // Same test as getAvailableTorpedos() > 0.
        for (int i = 0; i < Utils.MAX_SIMULTANEOUS_SHOTS; i++) {
            if (!this.torpedos[i].isAlive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * get the number of ready torpedos available
     * @return number of torpedos that are not alive
     */
    public int getAvailableTorpedos() {
        int result = 0;
        for (int i = 0; i < Utils.MAX_SIMULTANEOUS_SHOTS; i++) {
            if (!this.torpedos[i].isAlive()) {
                result++;
            }
        }

        return result;
    }

    /**
     * gets the torpedo that reaches its target the fastest
     * @return reference to the torpedo object or <code>null</code>
     *         if there is none active
     */
    public Shootable getFastestTorpedo() {
        Shootable result  = null;
        int       fastest = Integer.MAX_VALUE;

        for (int i = 0; i < Utils.MAX_SIMULTANEOUS_SHOTS; i++) {
            // Only alive slots compete, and ties keep the lower index. Returns null when no slot
            // is alive.
            int ttd = this.torpedos[i].getTimeToDestination();

            if (this.torpedos[i].isAlive() && ttd < fastest) {
                fastest = ttd;
                result  = this.torpedos[i];
            }
        }

        return result;
    }

    /**
     * gets the minimal amount of ticks that need to be waited
     * for the next torpedo to hit its destination.
     *
     * @return amount of ticks to wait for until a new torpedo
     *         can fired
     */
    public int getTimeToNextTorpedo() {
        // Dead slots take part too, so their reported time also counts toward the minimum.
        int result = Integer.MAX_VALUE;
        for (int i = 0; i < Utils.MAX_SIMULTANEOUS_SHOTS; i++) {
            int ttd = this.torpedos[i].getTimeToDestination();
            if (ttd < result) {
                result = ttd;
            }
        }

        return result;
    }

    /**
     * initiates the states of the torpedos as inactive
     */
    public void prepareTorpedos() {
        // Overwrites every slot, so torpedoes still in flight are dropped as well.
        for (int i = 0; i < Utils.MAX_SIMULTANEOUS_SHOTS; i++) {
            // inactive placeholder to avoid null entries
            this.torpedos[i] = new PreShot(0, false);
        }
    }

    /* @see objects.CombatObject#toString() */
    @Override
    public String toString() {
        return String.format("Ship #%d {%d, %d / %.3f, %.3f / %d}", this.id, this.posX, this.posY, this.moveX, this.moveY, this.angle);
    }

    /**
     * gets the internal angle index of this object.
     * @return the internal angle index of the object (0 - 255)
     */
    public int getAngleIndex() {
        return this.angle;
    }

    /* @see objects.CombatObject#getMovementAngle() */
    @Override
    public double getMovementAngle() {
        return Utils.TABLES.getAngle(this.angle);
    }

    /**
     * increases the time this object is away
     * @param frameDif  the amount of ticks to inc by
     */
    public void updateAway(int frameDif) {
        // Nothing here resets the count; spawn does that.
        this.awayCount += frameDif;
    }

    /**
     * performs an update. It takes the new position coords of this object
     * and discards a triggered torpedo that was not fired within 2 ticks.
     *
     * @param newX   x-coordinate to use for updating
     * @param newY   y-coordinate to use for updating
     * @param frameDif   number of ticks to apply
     */
    @Override
    public void update(int newX, int newY, int frameDif) {
        this.posX = newX;
        this.posY = newY;

        // Uses the global tick, not frameDif. A torpedo triggered at T is kept through T+2 and
        // destroyed from T+3.
        if (lastTriggeredTorpedo > -1 && CombatStatistics.TIME - this.lastTriggeredTorpedoTime > 2) {
            this.torpedos[this.lastTriggeredTorpedo].destroy();
            this.lastTriggeredTorpedo = -1;
        }
    }

    /**
     * gets the radius of the ship for collision detection
     */
    @Override
    public int getRadius() {
        // 26 x 22 gives 13.
        return Math.max(this.width, this.height) / 2;
    }

    /**
     * gets the speed of the object in x-direction
     * @return current speed in x-direction
     */
    public double getSpeedX() {
        return this.vX;
    }

    /**
     * gets the speed of the object in y-direction
     * @return current speed in y-direction
     */
    public double getSpeedY() {
        return this.vY;
    }

    /**
     * performs the updating for the special ship movement.
     * this method has to be applied after the speed updates.
     */
    public void updateMovement() {
        /* the movement values are calculated from the speed values
         * by flooring them and multiplying by 1/8.
         */
        this.moveX = (Math.floor(this.vX) / 8);
        // Flooring biases toward negative: vX 2.9 gives 2 / 8 = 0.25, vX 0.9 gives 0, but vX -0.1
        // gives -1 / 8 = -0.125.
        this.moveY = (Math.floor(this.vY) / 8);

        // also maintain the floating-point position
        this.posXv += this.moveX;
        // Acceleration and deceleration both call this, so calling both in one tick advances the
        // position twice.
        this.posYv += this.moveY;
    }

    /**
     * performs an acceleration, based on the current angle of the ship.
     *
     * the speed is limited by [-64 - 64], applying the equation will only add
     * and update when the value is in this range
     *
     * the speed is increased by (1 / 128) * direction (-1 - 1)
     */
    public void performAcceleration() {
        // The limit is checked before adding, so an axis can pass 64 by one step. Each axis is
        // capped on its own.
        if (Math.abs(this.vX) < 64) {
            this.vX += Utils.TABLES.astCos(this.angle) / 128.0;
        }

        if (Math.abs(this.vY) < 64) {
            this.vY += Utils.TABLES.astSin(this.angle) / 128.0;
        }

        this.updateMovement();
    }

    /**
     * performs a deceleration. reduces speed by (1/128) plus the change from
     * the ice sliding effect
     */
    public void performDeceleration() {
        if (this.vX > 0) {
            // Example: 3.5 becomes 3.5 - 3/128 - 1/256 = 3.47265625, clamped so it never crosses
            // 0. Between 0 and 1 only the 1/256 applies.
            this.vX = Math.max(0, this.vX - (Math.floor(this.vX) / 128) - (1/256.0));
        } else if (this.vX < 0) {
            // floor is negative here, so subtracting it moves toward 0. Example: -3.5 becomes -3.5
            // + 4/128 = -3.46875, and anything in (-1, 0) gains 1/128.
            this.vX = Math.min(0, this.vX - (Math.floor(this.vX) / 128));
        }

        if (this.vY > 0) {
            this.vY = Math.max(0, this.vY - (Math.floor(this.vY) / 128) - (1/256.0));
        } else if (this.vY < 0) {
            this.vY = Math.min(0, this.vY - (Math.floor(this.vY) / 128));
        }

        this.updateMovement();
    }

    /**
     * rotates the ship to the left
     */
    public void performTurnLeft() {
        // After one step, angles whose table direction is outside (dirX, dirY) are skipped. The
        // loop ends only if some angle maps to exactly that pair.
        this.angle = Utils.incByteAngle(this.angle);

        // while we are on the wrong quadrant between dirx / diry
        // keep rotating
        Point directionCheck = Utils.TABLES.getDirection(this.angle);

        if (directionCheck.x != this.dirX || directionCheck.y != this.dirY) {
            do {
                this.angle = Utils.incByteAngle(this.angle);

                directionCheck = Utils.TABLES.getDirection(this.angle);

            } while (directionCheck.x != this.dirX || directionCheck.y != this.dirY);
        }
    }

    /**
     * rotates the ship to the right
     */
    public void performTurnRight() {
        // Mirror of performTurnLeft with the same quadrant skipping and the same termination
        // requirement.
        this.angle = Utils.decByteAngle(this.angle);

        // while we are on the wrong quadrant between dirx / diry
        // keep rotating
        Point directionCheck = Utils.TABLES.getDirection(this.angle);

        if (directionCheck.x != this.dirX || directionCheck.y != this.dirY) {
            do {
                this.angle = Utils.decByteAngle(this.angle);

                directionCheck = Utils.TABLES.getDirection(this.angle);

            } while (directionCheck.x != this.dirX || directionCheck.y != this.dirY);
        }
    }

    /**
     * sets the new movement direction
     * (quadrant i.e. -1, 1)
     * @param directionX the new x-component
     * @param directionY the new y-component
     */
    public void setDirection(int directionX, int directionY) {
        // Not checked here. The turn loops need a pair that the direction table actually produces.
        this.dirX = directionX;
        this.dirY = directionY;
    }

    /**
     * gets the current movement direction in x
     * @return X component of the object movement direction
     */
    public int getDirectionX() {
        return this.dirX;
    }

    /**
     * gets the current movement direction in y
     * @return Y component of the object movement direction
     */
    public int getDirectionY() {
        return this.dirY;
    }

    /**
     * gets the maximal allowed displacement of the object per frame
     * @return maximal speed of the object
     */
    @Override
    public int getMaximumSpeed() {
        return 8;
    }
}

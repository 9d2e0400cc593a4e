package structures;

import helpers.CombatHeuristics;

import io.CombatControl;
import io.CombatState;

import java.awt.geom.Point2D;

import objects.Saucer;
import objects.Ship;
import objects.TargetObject;

import utils.Utils;

/**
 * One candidate shot at one target. Times are in ticks, and a lower getRating is better.
 */
public class TargetConfiguration {

    /**
     * reference to the source object
     */
    public Ship         ship;

    /**
     * reference to the target object
     */
    public TargetObject object = null;

    /**
     * holds the accurate new target information
     */
    public TargetInformation info = new TargetInformation();

    /**
     * holds the previously calculated target information
     */
    public TargetInformation preCalc = new TargetInformation();

    /**
     * the required rotation index needed to hit the target
     */
    public int angleIndex = 0;

    /**
     * the required time to turn the ship to that direction
     */
    public int turnTime = 0;

    /**
     * the minimal waiting time required before the shot can be fired safely
     * without hitting objects or missing the target
     */
    public int preWaitTime = 0;

    /**
     * additional waiting time, added to the pre waiting time
     */
    public int postWaitTime = 0;

    /**
     * the time that is required for the shot to hit the asteroid
     */
    public int shootTime = 0;

    /**
     * the time of collision with a foreign object when this shot is still alive
     */
    public int collisionTime = Integer.MAX_VALUE;

    /**
     * indicates whether the target can currently be hit
     */
    public boolean isValid;

    /**
     * indicates whether this target is difficult to hit
     */
    public boolean isDifficult = false;

    /**
     * custom factor that apply a certain prioritization to the target
     * by multiplying the rating
     */
    public double prioritization;

    /**
     * constructs a new targeting object
     */
    public TargetConfiguration() {
        this.isValid = true;
        this.prioritization = 1;
    }

    /**
     * Needs ship and object already set by calculate. Predicts both positions after time ticks
     * into preCalc and always overwrites isValid.
     */
    public void preCalculate(int time, CombatState state, CombatControl control, boolean calcAngleDif) {
        // get the current movespeed of our ship
        double moveX = this.ship.getMovementX();
        double moveY = this.ship.getMovementY();

        // if we don't use yet the new movespeed, check if we are accelerating and calc new movement
        if (!state.isMovementPhase()) {
            // Outside the movement phase the ship's move still reflects the old speed, so one
            // acceleration or deceleration step is applied here as Ship would do it.
            if (control.isAccelerating()) {
                moveX = (Math.floor(this.ship.getSpeedX() + (Utils.TABLES.astCos(this.ship.getAngleIndex()) / 128.0)) / 8);
                moveY = (Math.floor(this.ship.getSpeedY() + (Utils.TABLES.astSin(this.ship.getAngleIndex()) / 128.0)) / 8);
            } else {
                // TODO: duplicated code
                double vX = this.ship.getSpeedX();
                // Mirrors Ship.performDeceleration; a change there must be repeated here or the
                // prediction drifts.
                double vY = this.ship.getSpeedY();

                if (vX > 0) {
                    vX = Math.max(0, vX - (Math.floor(vX) / 128) - (1/256.0));
                } else if (vX < 0) {
                    vX = Math.min(0, vX - (Math.floor(vX) / 128));
                }

                if (vY > 0) {
                    vY = Math.max(0, vY - (Math.floor(vY) / 128) - (1/256.0));
                } else if (vY < 0) {
                    vY = Math.min(0, vY - (Math.floor(vY) / 128));
                }

                moveX = (Math.floor(vX) / 8);
                moveY = (Math.floor(vY) / 8);
            }
        }

        // calculate the position of the shot after 'time' ticks with the given angle and current speed
        Point2D.Double shotOffset = Utils.TABLES.getShotOffset(this.angleIndex);

        // Total displacement is rounded once, not per tick: moveX 0.125 over 10 ticks gives 1.25,
        // which rounds to 1.
        int shipX = this.ship.getPosX() + (int) Math.round(moveX * time);
        int shipY = this.ship.getPosY() + (int) Math.round(moveY * time);

        int objectX = this.object.getPosX() + (int) Math.round(this.object.getMovementX() * time);
        int objectY = this.object.getPosY() + (int) Math.round(this.object.getMovementY() * time);

        // calculate the new distances between the positions in the next frame
        this.preCalc.difX = Utils.getXDif(shipX + (int) shotOffset.x, objectX);
        this.preCalc.difY = Utils.getYDif(shipY + (int) shotOffset.y, objectY);

        // Distance and angle run from the shot origin (ship plus the truncated offset for
        // angleIndex) to the predicted object.
        this.preCalc.distance = Utils.TABLES.dist(this.preCalc.difX, this.preCalc.difY);
        this.preCalc.angle    = Utils.TABLES.atan2(this.preCalc.difY, this.preCalc.difX);


        if (calcAngleDif) {
            /*
             * take a pending rotation into account for the predicted angle
             * and remember the required rotation to hit the target
             */
            int index = this.ship.getAngleIndex();

            // Applies only the single pending step, without the quadrant skipping Ship does when
            // turning.
            if (control.isTurningLeft()) {
                index = Utils.incByteAngle(index);
            } else if (control.isTurningRight()) {
                index = Utils.decByteAngle(index);
            }
            this.preCalc.angleDif = Utils.getAngleDif(Utils.TABLES.getAngle(index), this.preCalc.angle);
        }

        // valid only if ship and object don't touch and the shot can cover the distance
        double realDist = Utils.TABLES.dist(Utils.getXDif(shipX, objectX), Utils.getYDif(shipY, objectY));
        // Ship and object must be apart by more than the sum of radii plus 2, e.g. more than 13 +
        // r + 2. The shot-origin distance must also stay under shotSpeed * 68.
        if (realDist > this.ship.getRadius() + this.object.getRadius() + 2 && this.preCalc.distance < Utils.TABLES.getShotSpeed(this.angleIndex) * Utils.PHOTON_TORPEDO_MIN_ALIVE_TIME) {
            this.isValid = true;
        } else {
            this.isValid = false;
        }
    }

    /**
     * call to recalculate this entry for the new target and ship
     *
     * @param ship             the ship object for the calculation
     * @param object           the target object for the calculation
     */
    public void calculate(Ship ship, TargetObject object) {

        // set the ship + object
        this.ship   = ship;
        this.object = object;

        // reset all timings
        this.turnTime       = 0;
        this.preWaitTime    = 0;
        this.postWaitTime   = 0;
        this.shootTime      = 0;
        this.collisionTime  = Integer.MAX_VALUE;
        this.isDifficult    = false;
        this.isValid        = true;

        this.info.setInfo(ship, object);

    }

    /**
     * recalculates the target information for a currently active target.
     */
    public void reCalculate() {
        // Timings and validity are kept; only the target information is refreshed.
        this.info.setInfo(ship, object);
    }

    /**
     * copies all information from another targeting object
     * to this one.
     *
     * @param other  the object to copy data from
     */
    public void setConfig(TargetConfiguration other) {
        // Ship and object references are shared, not copied. preCalc and angleIndex are left
        // unchanged.
        this.ship   = other.ship;
        this.object = other.object;

        this.turnTime       = other.turnTime;
        this.preWaitTime    = other.preWaitTime;
        this.postWaitTime   = other.postWaitTime;
        this.shootTime      = other.shootTime;
        this.collisionTime  = other.collisionTime;
        this.isDifficult    = other.isDifficult;
        this.isValid        = other.isValid;
        this.prioritization = other.prioritization;

        this.info.setInfo(other.info);
    }

    /**
     * passes the given amount of ticks from the raw times
     * of this configuration
     *
     * @param time  the amount of frames to pass
     */
    public void passTime(int time) {
        // Only positive values are reduced, clamped at 0. postWaitTime is never reduced here.
        if (this.preWaitTime > 0) {
            this.preWaitTime = Math.max(0,  this.preWaitTime - time);
        }
        this.collisionTime = Math.max(0, this.collisionTime - time);
    }

    /**
     * checks whether this target configuration is ready to be fired.
     *
     * it is considered ready when the larger of waiting time and
     * turning time is less than 2 ticks
     *
     * @param state   used to provide the current state of the bot
     *
     * @return <code>true</code> if the configuration can be used to fire,
     *         <code>false</code> otherwise
     */
    public boolean isReadyToFire(CombatState state) {
        // While camping, only a Saucer can be ready. A negative ID never fires. Wait 1 with turn 1
        // is ready; wait 2 is not.
        boolean saucerCamp = CombatHeuristics.isSaucerCampingReasonable(state, this);
        if (saucerCamp) {
            if (this.object instanceof Saucer && Math.max(this.getWaitTime(), turnTime) < 2 && this.object.getID() > -1) {
                return true;
            }

            return false;
        }

        if (Math.max(this.getWaitTime(), turnTime) < 2 && this.object.getID() > -1) {
            return true;
        }

        return false;
    }

    /**
     * checks if this target config has a better rating than a given
     * configuration rating
     *
     * @param otherRating   the configuration rating to compare
     *
     * @return <code>true</code> if this configuration has a better rating,
     *         <code>false</code> if it doesn't or it is not a valid configuration
     */
    public boolean isBetterThan(double otherRating) {

        // it is only valid when it doesn't collide
        // with other objects before it can be fired
        if (Math.max(this.getWaitTime(), turnTime) + 2 < this.collisionTime) {
            // Reached only if readiness plus a 2-tick margin comes before the collision. Example:
            // wait 3 passes with collisionTime 6 but fails with 5. Equal ratings return false.
            if (this.getRating() < otherRating) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * checks if this target config has a worse rating than a given
     * configuration rating
     *
     * @param otherRating   the configuration rating to compare
     *
     * @return <code>true</code> if this configuration has a worse rating
     *         or exceeds safe deploy area
     *         <code>false</code> if it doesn't
     */
    public boolean isWorseThan(int otherRating) {
        // Unlike isBetterThan, a configuration that fails the collision margin counts as worse.
        if (Math.max(this.getWaitTime(), turnTime) + 2 < this.collisionTime) {
            if (this.getRating() > otherRating) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * gets the rating of this target config
     *
     * @return the rating, lower values are better
     */
    public double getRating() {
        // Reload overlaps waiting, and postWaitTime is excluded. Example: preWait 5, turn 3, next
        // torpedo 2, shoot 10, factor 1.5 gives (3 + 10) * 1.5 = 19.5.
        return (Math.max(0, Math.max(this.preWaitTime, this.turnTime) - this.ship.getTimeToNextTorpedo()) + this.shootTime) * this.prioritization;
    }

    /**
     * gets the waiting time before this configuration
     * can be applied
     *
     * @return the time in ticks that we have to wait before we can use this target
     */
    public int getWaitTime() {
        return this.preWaitTime + this.postWaitTime;
    }

    /**
     * gets the time taken for this configuration when fired immediately.
     *
     * This takes all potential delay from turning, preparations, torpedo reloading
     * into account
     *
     * @return the time in ticks before the torpedo is supposed to hit the target
     */
    public int getFinalTimeTaken() {
        // Reload is a full lower bound here. Example: next torpedo 6, wait 5, turn 3, shoot 10
        // gives 16.
        return Math.max(this.ship.getTimeToNextTorpedo(), Math.max(this.getWaitTime(), this.turnTime)) + this.shootTime;
    }

    /**
     * gets the time taken for this configuration when fired immediately.
     *
     * This takes all potential delay from turning, preparations into account.
     *
     * @return the time in ticks before the torpedo is supposed to hit the target
     */
    public int getTimeTaken() {
        // Same as getFinalTimeTaken but ignores torpedo reload.
        return Math.max(this.getWaitTime(), this.turnTime) + this.shootTime;
    }
}

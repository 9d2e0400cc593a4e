package objects;

import java.util.LinkedList;

import utils.Utils;

/**
 * represents an object the ship can shoot at
 */
public abstract class TargetObject extends CombatObject {

    /**
     * number of shots aimed at this object whose flight has not ended
     */
    private int targetedStatus = 0;

    /**
     * the shots in flight that are aimed at this object
     */
    private LinkedList<Shot> shotsFiredUpon = new LinkedList<Shot>();

    public TargetObject(int x, int y) {
        super(x, y);
    }

    /**
     * called when a shot is aimed at this object
     */
    public void onTargeted() {
        this.targetedStatus++;
    }

    /**
     * registers a shot in flight that is aimed at this object
     */
    void addShot(Shot shot) {
        this.shotsFiredUpon.add(shot);
    }

    /**
     * called when a shot aimed at this object ended or was aimed elsewhere, so that it no longer
     * counts
     */
    void removeShot(Shot shot) {
        if (this.shotsFiredUpon.remove(shot) && this.targetedStatus > 0) {
            this.targetedStatus--;
        }
    }

    /**
     * gets the number of shots aimed at this object
     */
    public int getTargetedStatus() {
        return this.targetedStatus;
    }

    /**
     * gets the number of shots in flight aimed at this object
     */
    public int getFiredUponStatus() {
        return this.shotsFiredUpon.size();
    }

    public LinkedList<Shot> getShotsFiredUpon() {
        return this.shotsFiredUpon;
    }

    /**
     * gets the number of frames the movement was learnt from, up to Utils.MAX_MOVE_PRECISION
     */
    public int getMovementPrecision() {
        return Math.min(Utils.MAX_MOVE_PRECISION, this.frames);
    }

    public boolean isMovementPrecise() {
        return this.frames >= Utils.MAX_MOVE_PRECISION;
    }
}

package structures;

import objects.Ship;
import objects.TargetObject;

import utils.Utils;

/**
 * Where a target lies as seen from the ship.
 */
public class TargetInformation {

    /**
     * offset from the ship to the object, wrapped around the field
     */
    public int difX = 0;
    public int difY = 0;

    /**
     * distance from the ship to the object
     */
    public double distance = 0;

    /**
     * angle of the direction from the ship to the object
     */
    public double angle = 0;

    /**
     * angle the ship has to turn from its heading to face the object
     */
    public double angleDif = 0;

    /**
     * calculates the information for the given ship and object
     */
    public void setInfo(Ship ship, TargetObject object) {
        this.difX = Utils.getXDif(ship.getPosX(), object.getPosX());
        this.difY = Utils.getYDif(ship.getPosY(), object.getPosY());
        this.distance = Utils.TABLES.dist(this.difX, this.difY);
        this.angle = Utils.TABLES.atan2(this.difY, this.difX);
        this.angleDif = Utils.getAngleDif(ship.getMovementAngle(), this.angle);
    }

    /**
     * copies the information of another object
     */
    public void setInfo(TargetInformation other) {
        this.difX = other.difX;
        this.difY = other.difY;
        this.distance = other.distance;
        this.angle = other.angle;
        this.angleDif = other.angleDif;
    }
}

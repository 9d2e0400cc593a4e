package objects;

import helpers.CombatStatistics;

/**
 * represents a shot in flight, fired by the ship, by the saucer or by no known owner
 */
public class Shot extends CombatObject implements Shootable {

    private CombatObject owner;
    private TargetObject target = null;

    /**
     * frames until the shot reaches its target; -1 while it has none
     */
    private int timeToDestination = -1;

    /**
     * constructs a shot; a shot of the ship takes the place of the triggered torpedo, and a shot
     * with a target registers with it
     *
     * @param owner         the ship, the saucer or null
     * @param target        the object the shot is aimed at, or null
     * @param packetCount   the packet the shot was first seen in, which the shot does not need
     */
    public Shot(int x, int y, CombatObject owner, TargetObject target, int packetCount) {
        super(x, y);
        this.setScale(SHOT_SCALE);
        this.owner = owner;
        this.setTarget(target);
        if (owner instanceof Ship) {
            ((Ship) owner).onTorpedoFired(this);
        }
    }

    private void setTarget(TargetObject target) {
        if (this.target != null) {
            this.target.removeShot(this);
        }
        this.target = target;
        if (target != null) {
            target.addShot(this);
        }
    }

    /**
     * gets the maximal displacement per frame: the shot's own speed plus the ship's it took along
     */
    @Override
    public int getMaximumSpeed() {
        return 16;
    }

    @Override
    public void update(int x, int y, int frameDif) {
        super.update(x, y, frameDif);
        if (this.timeToDestination > -1) {
            this.timeToDestination = Math.max(0, this.timeToDestination - frameDif);
        }
    }

    /**
     * aims the shot at another asteroid that it reaches in time frames
     */
    public void reAssignTarget(Asteroid target, int time) {
        target.onTargeted();
        this.setTarget(target);
        this.timeToDestination = time;
    }

    /**
     * ends the shot; a shot of the ship whose target is still alive has missed
     */
    @Override
    public void destroy() {
        super.destroy();
        if (this.target != null) {
            if ((this.owner instanceof Ship) && this.target.isAlive()) {
                CombatStatistics.SHOTS_MISSED++;
            }
            this.setTarget(null);
        }
    }

    public CombatObject getOwner() {
        return this.owner;
    }

    /**
     * gets the frames until the shot reaches its target, Integer.MAX_VALUE while it has none
     */
    @Override
    public int getTimeToDestination() {
        return (this.timeToDestination < 0) ? Integer.MAX_VALUE : this.timeToDestination;
    }

    @Override
    public void setTimeToDestination(int timeToDestination) {
        this.timeToDestination = timeToDestination;
    }
}

package objects;

/**
 * represents a torpedo that has been triggered but not yet seen in flight, or a free slot
 */
public class PreShot implements Shootable {

    private boolean isAlive;
    private int     timeToDestination;

    public PreShot(int hitTime) {
        this(hitTime, true);
    }

    public PreShot(int hitTime, boolean alive) {
        this.timeToDestination = hitTime;
        this.isAlive = alive;
    }

    @Override
    public void destroy() {
        this.isAlive = false;
    }

    @Override
    public boolean isAlive() {
        return this.isAlive;
    }

    @Override
    public int getTimeToDestination() {
        return this.timeToDestination;
    }

    @Override
    public void setTimeToDestination(int timeToDestination) {
        this.timeToDestination = timeToDestination;
    }
}

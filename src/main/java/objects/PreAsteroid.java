package objects;

/**
 * represents the place where the child of a split asteroid will appear. It moves with its parent
 * until it spawns and has no id yet (-1).
 */
public class PreAsteroid extends TargetObject {

    private int timeToSpawn;

    public PreAsteroid(Asteroid parent, int timeToSpawn) {
        super(parent.getPosX(), parent.getPosY());
        this.id = -1;
        this.timeToSpawn = timeToSpawn;
        this.setScale(parent.getScale() == 0 ? 15 : 14);
        this.follow(parent, 0);
    }

    /**
     * moves with the parent and counts the frames down to the spawn
     */
    void follow(Asteroid parent, int frameDif) {
        this.posX = parent.getPosX();
        this.posY = parent.getPosY();
        this.moveX = parent.getMovementX();
        this.moveY = parent.getMovementY();
        this.frames = parent.frames;
        this.timeToSpawn = Math.max(0, this.timeToSpawn - frameDif);
    }

    public int getTimeToSpawn() {
        return this.timeToSpawn;
    }
}

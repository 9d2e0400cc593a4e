/*
 * Contract for the torpedo slots a Ship tracks, whether triggered or already fired.
 */
package objects;

public interface Shootable {

    void destroy();

    boolean isAlive();

    /**
     * Ship takes the lowest value over its slots as its reload wait.
     */
    int getTimeToDestination();

    void setTimeToDestination(int timeToDestination);
}

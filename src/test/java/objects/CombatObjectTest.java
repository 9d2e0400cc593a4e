/*
 * Tests how asteroids, saucers and the ship are tracked. It covers matching a sighting to a known
 * object by type, scale and place, and learning movement over successive updates. It also covers
 * moving an asteroid's pending child with it, relearning a saucer's course, and ending a ship's
 * turn on the direction the frame shows.
 */
package objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import utils.Utils;

class CombatObjectTest {

	@Test
	void anAsteroidMatchesOnlyItsTypeAndScaleNearItsPlaceAcrossTheWrap() {
		Asteroid asteroid = new Asteroid(1020, 893, 2, 15);
		// (3, 129) is expected to count as near (1020, 893) because positions wrap at the field
		// edges, while x = 20 does not.
		assertTrue(asteroid.matches(3, 129, 2, 15, 1));
		assertFalse(asteroid.matches(3, 129, 1, 15, 1));
		assertFalse(asteroid.matches(3, 129, 2, 14, 1));
		assertFalse(asteroid.matches(20, 129, 2, 15, 1));
	}

	@Test
	void movementIsLearntOverTheFramesAndTheToleranceShrinks() {
		Asteroid asteroid = new Asteroid(100, 500, 1, 0);
		// The half-unit start makes (int) turn x into 102, 103, 105 and 106, steps of 2 and 1 that
		// average 1.5. The same happens for y at 0.75, and precision grows by one with each
		// update.
		double x = 100.5, y = 500.5;
		for (int i = 1; i <= 8; i++) {
			x += 1.5;
			y -= 0.75;
			asteroid.update((int) x, (int) y, 1);
			assertEquals(i, asteroid.getMovementPrecision());
		}
		assertTrue(asteroid.isMovementPrecise());
		assertEquals(1.5, asteroid.getMovementX(), 0.15);
		assertEquals(-0.75, asteroid.getMovementY(), 0.15);

		// This is four frames on at the learnt speed: 6 = 4 * 1.5 and 3 = 4 * 0.75. Six more in x
		// falls outside the tolerance.
		x += 6;
		y -= 3;
		assertTrue(asteroid.matches((int) x, (int) y, 1, 0, 4));
		assertFalse(asteroid.matches((int) x + 6, (int) y, 1, 0, 4));

		// a child that is to appear moves with its parent and has no id yet
		asteroid.createChild(100, 10);
		// After createChild(100, 10), an update of 4 frames leaves 10 - 4 = 6 frames to spawn.
		asteroid.update((int) x, (int) y, 4);
		PreAsteroid child = asteroid.getChild();
		assertEquals(-1, child.getID());
		assertEquals(15, child.getScale());
		assertEquals(6, child.getTimeToSpawn());
		assertEquals(asteroid.getPosX(), child.getPosX());
		assertEquals(asteroid.getMovementX(), child.getMovementX());
		asteroid.destroy();
		assertFalse(child.isAlive());
	}

	@Test
	void aSaucerThatChangedCourseLearnsItsMovementAgain() {
		Saucer saucer = new Saucer(0, 400, 15);
		for (int i = 1; i <= 8; i++) {
			saucer.update(2 * i, 400, 1);
		}
		assertTrue(saucer.isMovementPrecise());
		// Eight updates teach a speed of 2 in x and 0 in y, so (18, 400) is expected next, and y =
		// 405 is 5 off.
		assertFalse(saucer.matches(18, 405, 1));
		saucer.reMatch(18, 405, 1);
		assertEquals(1, saucer.getMovementPrecision());
		assertEquals(5.0, saucer.getMovementY());
	}

	@Test
	void aTurnEndsOnTheDirectionSeenInTheFrameEvenWhenOnlyItsYSignDiffers() {
		Ship ship = new Ship(524, 524, 1536, 0);
		ship.performTurnLeft();
		// one more step gives (1528, 152): the same x, the other quadrant
		ship.setDirection(1528, -152);
		ship.performTurnLeft();
		assertEquals(new Point(1528, -152), Utils.TABLES.getDirection(ship.getAngleIndex()));

		ship = new Ship(524, 524, 1536, 0);
		ship.performTurnRight();
		// one more step gives (1528, -152)
		ship.setDirection(1528, 152);
		ship.performTurnRight();
		assertEquals(new Point(1528, 152), Utils.TABLES.getDirection(ship.getAngleIndex()));
	}
}

package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import objects.Asteroid;
import objects.Ship;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void aCollisionIsFoundWhenTheObjectsAlreadyOverlapOnOneAxis() {
		Ship ship = new Ship(524, 524, 1536, 0);
		// straight down onto the ship: the same x, no speed across
		Asteroid asteroid = new Asteroid(524, 700, 1, 0);
		for (int y = 696; y >= 668; y -= 4) {
			asteroid.update(524, y, 1);
		}
		int time = Utils.willCollideWithin(ship, asteroid, 60);
		assertTrue(time > 0 && time < 60, "collision in " + time);
		assertTrue(Utils.willCollideIn(ship, asteroid, time));

		// moving apart on y never collides
		Asteroid leaving = new Asteroid(524, 700, 1, 0);
		leaving.update(524, 704, 1);
		assertEquals(Integer.MAX_VALUE, Utils.willCollideWithin(ship, leaving, 60));
	}
}

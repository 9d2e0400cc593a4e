/*
 * Feeds CombatState frames built with FrameBuilder and checks what it parses: objects and shot
 * owners, score and ships left, frame validity, the movement phase, loss across the byte-wide
 * frame counter, and how shots are tied to targeted asteroids. Within a test the state carries
 * over, so each update is matched against the objects of the frames before it. The counter passed
 * to build also picks the status byte by its parity.
 */
package io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import helpers.CombatStatistics;

import java.awt.Point;

import objects.Asteroid;
import objects.Shot;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import utils.Utils;

class CombatStateTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test starts from a fresh
	 * CombatState.
	 */
	private CombatState state = new CombatState();

	@BeforeEach
	void resetStatistics() {
		CombatStatistics.reset();
	}

	@Test
	void parsesAsteroidsSaucerShipShotsScoreAndShipIcons() {
		int fired = CombatStatistics.SHOTS_FIRED;
		// The shot at (540, 530) lies 16 and 6 away from the ship at (524, 524), and the one at
		// (505, 300) lies 5 away from the saucer at (500, 300).
		state.update(new FrameBuilder().asteroid(100, 200, 0).at(500, 300, 14).word(0xC929).ship(524, 524, 64)
				.shot(540, 530).shot(505, 300).ingame(1230, 2).word(0xC000 | FrameBuilder.DIGITS[9]).build(0, 0));

		assertTrue(state.isValid());
		assertTrue(state.isIngame());
		assertTrue(state.isMovementPhase());
		Asteroid asteroid = state.getAsteroids().getFirst();
		assertEquals(1, state.getAsteroidNumber());
		assertEquals(new Point(100, 200), new Point(asteroid.getPosX(), asteroid.getPosY()));
		assertEquals(0, asteroid.getScale());
		assertEquals(14, state.getSaucer().getScale());
		assertEquals(500, state.getSaucer().getPosX());
		assertTrue(state.isShipAlive());
		assertEquals(524, state.getShip().getPosY());
		Point direction = Utils.TABLES.getDirection(64);
		assertEquals(direction, new Point(state.getShip().getDirectionX(), state.getShip().getDirectionY()));
		// each shot belongs to the nearer of ship and saucer; only the ship's count as fired
		assertSame(state.getShip(), state.getShots().get(0).getOwner());
		assertSame(state.getSaucer(), state.getShots().get(1).getOwner());
		assertEquals(fired + 1, CombatStatistics.SHOTS_FIRED);
		// digits after the first ship icon are not part of the score
		assertEquals(1230, CombatStatistics.getScore());
		assertEquals(2, state.getShipsLeft());
	}

	@Test
	void notInGameWithoutShipIconsOrWithTheNotInGameWord() {
		state.update(new FrameBuilder().asteroid(100, 200, 0).ingame(50, 0).build(0, 0));
		assertTrue(state.isValid());
		assertFalse(state.isIngame());

		// An odd counter gives status byte 0xE2, which is still a valid frame, and three ship
		// icons make it in game.
		state.update(new FrameBuilder().ingame(50, 3).build(1, 0));
		assertTrue(state.isIngame());
		// The word 0xCA9B drawn at (400, 500) is what GameServer draws when no game runs.
		state.update(new FrameBuilder().at(400, 500, 1).word(0xCA9B).build(2, 0));
		assertFalse(state.isIngame());
	}

	@Test
	void invalidStatusByteMarksTheStateInvalidAndLostFramesCount() {
		state.update(new FrameBuilder().ingame(0, 3).build(254, 0));
		byte[] invalid = new FrameBuilder().ingame(0, 3).build(255, 0);
		// Byte 1 is the status byte, and 0 is neither of the two values build writes, so the frame
		// is invalid.
		invalid[1] = 0;
		state.update(invalid);
		assertFalse(state.isValid());
		assertFalse(state.isIngame());

		// after an invalid frame the counter is only taken over
		state.update(new FrameBuilder().ingame(0, 3).build(253, 0));
		assertEquals(0, CombatStatistics.PACKET_LOSS);
		// the counter wraps at 256: from 253 to 1 three frames are lost
		state.update(new FrameBuilder().ingame(0, 3).build(1, 0));
		assertEquals(4, state.getPacketDif());
		assertEquals(3, CombatStatistics.PACKET_LOSS);
		// Counter 1 is odd, so the frame carries 0xE2 and is not a movement-phase frame.
		assertFalse(state.isMovementPhase());
	}

	private FrameBuilder field() {
		return new FrameBuilder().ship(524, 524, 0);
	}

	@Test
	void aShipShotCountsForItsTargetUntilItEndsAndAMissIsCounted() {
		state.update(field().asteroid(800, 524, 0).build(0, 0));
		Asteroid target = state.getAsteroids().getFirst();
		state.fireFlag(target, 30);
		assertEquals(1, target.getTargetedStatus());

		// The first shot that appears is tied to the flagged target and takes one of the ship's
		// four torpedos. Its time to destination is expected to be 28.
		state.update(field().asteroid(800, 524, 0).shot(560, 524).build(1, 0));
		Shot shot = state.getShots().getFirst();
		assertEquals(1, target.getFiredUponStatus());
		assertEquals(3, state.getShip().getAvailableTorpedos());
		assertEquals(28, shot.getTimeToDestination());

		int missed = CombatStatistics.SHOTS_MISSED;
		// The shot is gone while the asteroid is still there, so it counts as a miss and frees
		// both the target and the torpedo.
		state.update(field().asteroid(800, 524, 0).build(2, 0));
		assertFalse(shot.isAlive());
		assertEquals(missed + 1, CombatStatistics.SHOTS_MISSED);
		assertEquals(0, target.getTargetedStatus());
		assertEquals(0, target.getFiredUponStatus());
		assertEquals(4, state.getShip().getAvailableTorpedos());

		// a shot that ends with its target is a hit
		state.fireFlag(target, 30);
		state.update(field().asteroid(800, 524, 0).shot(560, 524).build(3, 0));
		state.update(field().build(4, 0));
		assertEquals(missed + 1, CombatStatistics.SHOTS_MISSED);
	}

	@Test
	void aShotWhoseTargetIsGoneIsAimedAtTheAsteroidAhead() {
		state.update(field().asteroid(700, 524, 0).asteroid(900, 524, 15).build(0, 0));
		Asteroid first = state.getAsteroids().get(0);
		Asteroid second = state.getAsteroids().get(1);
		state.fireFlag(first, 20);
		state.update(field().asteroid(700, 524, 0).asteroid(900, 524, 15).shot(560, 524).build(1, 0));
		state.update(field().asteroid(700, 524, 0).asteroid(900, 524, 15).shot(568, 524).build(2, 0));
		Shot shot = state.getShots().getFirst();

		// The first asteroid is gone but the shot lives on, so the shot is expected to move to the
		// asteroid in its path at x = 900. That gives 324 / 8 - 1 = 39.5, which Math.round takes
		// to 40 frames.
		state.update(field().asteroid(900, 524, 15).shot(576, 524).build(3, 0));
		assertFalse(first.isAlive());
		assertEquals(1, second.getTargetedStatus());
		assertSame(shot, second.getShotsFiredUpon().getFirst());
		// distance 324 at speed 8, one frame early for a medium asteroid
		assertEquals(Math.round(324 / 8.0 - 1), shot.getTimeToDestination());

		state.update(field().asteroid(900, 524, 15).build(4, 0));
		assertEquals(0, second.getTargetedStatus());
	}
}

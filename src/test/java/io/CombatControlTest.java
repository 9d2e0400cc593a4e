/*
 * Tests how CombatControl files the keys of each sent packet under a byte-wide count and looks
 * them up on approval. CombatStatistics is static, so each test resets it first.
 */
package io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import helpers.CombatStatistics;

import org.junit.jupiter.api.Test;

class CombatControlTest {

	@Test
	void theApprovedControlAndTheOneBeforeItAreFoundInTheRingBuffer() {
		CombatStatistics.reset();
		CombatControl control = new CombatControl();
		control.turnLeft();
		control.onSend();
		control.fire();
		assertTrue(control.willFire());
		control.onSend();
		assertFalse(control.willFire());
		control.accelerate();
		control.onSend();

		// After three sends, count 3 is the newest packet. Accelerate is expected from it and fire
		// from packet 2, while the left turn of packet 1 is not looked at.
		control.onApproval(3);
		assertTrue(control.isAccelerating());
		assertTrue(control.hasFired());
		assertFalse(control.hasTurnedLeft());
		assertEquals(0, CombatStatistics.PACKET_LOSS);

		// the next state still approves packet 3: one packet is outstanding
		control.onSend();
		control.onApproval(3);
		assertTrue(control.isAccelerating());
		assertTrue(control.hasAccelerated());
		assertEquals(1, CombatStatistics.PACKET_LOSS);
	}

	@Test
	void thePacketDifferenceWrapsWithTheCountByte() {
		CombatStatistics.reset();
		CombatControl control = new CombatControl();
		for (int i = 1; i <= 258; i++) {
			if (i == 254) {
				control.hyperspace();
			}
			control.onSend();
		}
		assertEquals(2, control.getPacketCount());
		// Approving 254 while the count stands at 2 is expected to wrap: (2 - 254 + 256) = 4
		// packets lost.
		control.onApproval(254);
		assertTrue(control.isWarping());
		assertFalse(control.isFiring());
		assertEquals(4, CombatStatistics.PACKET_LOSS);
	}
}

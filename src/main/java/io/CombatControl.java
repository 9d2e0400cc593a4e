package io;

import helpers.CombatStatistics;

/**
 * Gathers presses for the next packet and keeps recently sent controls, so a received state can be
 * matched with the control it approved despite packet lag.
 */
public class CombatControl {

	public static final int BUFFER_SIZE = 10;

	/**
	 * Buttons that can be controlled.
	 */
	public static final byte NONE = (byte) 0x00;
	public static final byte HYPERSPACE = (byte) 0x01;
	public static final byte FIRE = (byte) 0x02;
	public static final byte ACCELLERATE = (byte) 0x04;
	public static final byte RIGHT = (byte) 0x08;
	public static final byte LEFT = (byte) 0x10;
	public static final byte START = (byte) 0x20;

	/**
	 * Current controls of the local case.
	 */
	private byte control = NONE;

	/**
	 * Ring buffer of recently sent controls.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * Index of the newest sent control; starting at -1 makes the first send fill slot 0.
	 */
	private int curBuf = -1;

	/**
	 * Network status information.
	 */
	private int packetCount;

	/**
	 * Sends since the packet the last state approved; 0 means none are outstanding.
	 */
	private int packetDif = 0;

	private int lastPacketDif = 0;

	/**
	 * Resets the control history and packet count.
	 */
	public CombatControl() {
		reset();
	}

	/**
	 * Makes the local case accelerate.
	 * 
	 * The control is cleared once it has been sent.
	 */
	public void accelerate() {
		control |= ACCELLERATE;
	}

	/**
	 * Makes the case fire.
	 * 
	 * The control is cleared once it has been sent.
	 */
	public void fire() {
		control |= FIRE;
	}

	/**
	 * Returns current control.
	 * 
	 * Return value used for packet transfer.
	 */
	byte getControl() {
		return control;
	}

	/**
	 * Current packet counter for control transfer.
	 */
	byte getPacketCount() {
		// Counts from 128 to 255 become negative bytes with the same bit pattern.
		return (byte) packetCount;
	}

	// The has* checks look at the control sent before the one the last state
	// approved.
	public boolean hasAccelerated() {
		// Example: curBuf 4 and lastPacketDif 1 give slot 2. Only differences below BUFFER_SIZE
		// reach a distinct entry.
		int i = curBuf - (lastPacketDif + 1);
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & ACCELLERATE) == ACCELLERATE) {
			return true;
		}
		return false;
	}

	public boolean hasFired() {
		int i = curBuf - (lastPacketDif + 1);
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & FIRE) == FIRE) {
			return true;
		}
		return false;
	}

	public boolean hasTurnedLeft() {
		int i = curBuf - (lastPacketDif + 1);
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & LEFT) == LEFT) {
			return true;
		}
		return false;
	}

	public boolean hasTurnedRight() {
		int i = curBuf - (lastPacketDif + 1);
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & RIGHT) == RIGHT) {
			return true;
		}
		return false;
	}

	// The is* checks look at the control the current state approved.
	public boolean isAccelerating() {
		// Example: curBuf 1 and packetDif 3 give -2, which wraps to slot 8.
		int i = curBuf - packetDif;
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & ACCELLERATE) == ACCELLERATE) {
			return true;
		}
		return false;
	}

	public boolean isFiring() {
		int i = curBuf - packetDif;
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & FIRE) == FIRE) {
			return true;
		}
		return false;
	}

	public boolean isStarting() {
		int i = curBuf - packetDif;
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & START) == START) {
			return true;
		}
		return false;
	}

	public boolean isTurningLeft() {
		int i = curBuf - packetDif;
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & LEFT) == LEFT) {
			return true;
		}
		return false;
	}

	public boolean isTurningRight() {
		int i = curBuf - packetDif;
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & RIGHT) == RIGHT) {
			return true;
		}
		return false;
	}

	public boolean isWarping() {
		int i = curBuf - packetDif;
		while (i < 0) {
			i += BUFFER_SIZE;
		}
		if ((buffer[i] & HYPERSPACE) == HYPERSPACE) {
			return true;
		}
		return false;
	}

	/**
	 * Computes how many packets behind the approved packet count is, with
	 * wrap-around at 256, and counts the difference as packet loss.
	 */
	void onApproval(int packetCompare) {
		// Example: packetCount 2 and an approved count of 254: 254 becomes -2, giving a difference
		// of 4.
		if (packetCount < packetCompare) {
			packetCompare -= 256;
		}
		lastPacketDif = packetDif;
		packetDif = packetCount - packetCompare;
		// The difference is always 0 to 255; only a nonzero one counts as loss.
		if (packetDif > 0) {
			CombatStatistics.PACKET_LOSS += packetDif;
		}
	}

	void onSend() {
		if (++curBuf == BUFFER_SIZE) {
			curBuf = 0;
		}
		buffer[curBuf] = control;
		// Presses last for one packet; the AI must set them again before each send.
		control = NONE;
		// Wraps with the single count byte in the packet, so 255 is followed by 0.
		packetCount = (packetCount + 1) % 256;
	}
	
	/**
	 * Clears the control history and resets the packet counters.
	 * 
	 * This is used to restart full communication.
	 */
	void reset() {
		for (int i = 0; i < BUFFER_SIZE; i++) {
			buffer[i] = NONE;
		}
		packetCount = 0;
		packetDif = 0;
	}

	/**
	 * Sets control to a specific value.
	 */
	void setControl(byte control) {
		this.control = control;
	}

	/**
	 * Makes the local case start.
	 */
	public void start() {
		// Cleared once it has been sent, like the other presses.
		control |= START;
	}

	/**
	 * Makes the local case turn left.
	 * 
	 * The control is cleared once it has been sent.
	 */
	public void turnLeft() {
		control |= LEFT;
	}

	/**
	 * Makes the local case turn right.
	 * 
	 * The control is cleared once it has been sent.
	 */
	public void turnRight() {
		control |= RIGHT;
	}

	/**
	 * Makes the local case warp.
	 * 
	 * The control is cleared once it has been sent.
	 */
	public void hyperspace() {
		control |= HYPERSPACE;
	}

	/**
	 * The will* checks look at presses not yet sent.
	 */
	public boolean willAccelerate() {
		if ((control & ACCELLERATE) == ACCELLERATE) {
			return true;
		}
		return false;
	}

	public boolean willFire() {
		if ((control & FIRE) == FIRE) {
			return true;
		}
		return false;
	}

	public boolean willTurnLeft() {
		if ((control & LEFT) == LEFT) {
			return true;
		}
		return false;
	}

	public boolean willTurnRight() {
		if ((control & RIGHT) == RIGHT) {
			return true;
		}
		return false;
	}
}

/*
 * Packs display-list words into a 1026-byte frame the way CombatState.update reads it. Byte 0 is 1
 * and byte 1 is a status byte set by the counter's parity. Each word follows low byte first from
 * byte 2, a 0xB000 word comes after the last one, and the counter and echo fill the final two
 * bytes. at and vector each add a pair of words, and asteroid, shot, ship and ingame combine them.
 */
package io;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import utils.Utils;

/**
 * Builds frames from the display-list words that CombatState.update reads.
 */
public class FrameBuilder {

	public static final int[] DIGITS = { 0xadd, 0xb2e, 0xb32, 0xb3a, 0xb41, 0xb48, 0xb4f, 0xb56, 0xb5b, 0xb63 };

	private final List<Integer> words = new ArrayList<Integer>();

	public FrameBuilder at(int x, int y, int scale) {
		words.add(0xA000 | y);
		words.add((scale << 12) | x);
		return this;
	}

	public FrameBuilder word(int word) {
		words.add(word);
		return this;
	}

	public FrameBuilder vector(int opcode, int dx, int dy, int brightness) {
		// Each delta is a 10-bit magnitude with 0x400 as its sign, so dy = -3 gives 0x403 in the
		// low bits.
		words.add((opcode << 12) | (dy < 0 ? 0x400 : 0) | Math.abs(dy));
		words.add((brightness << 12) | (dx < 0 ? 0x400 : 0) | Math.abs(dx));
		return this;
	}

	public FrameBuilder asteroid(int x, int y, int scale) {
		return at(x, y, scale).word(0xC8F3);
	}

	public FrameBuilder shot(int x, int y) {
		return at(x, y, 0).vector(7, 0, 0, 15);
	}

	/** The ship's first two vectors differ by the direction of the angle. */
	public FrameBuilder ship(int x, int y, int angle) {
		Point d = Utils.TABLES.getDirection(angle);
		// The two vectors differ by exactly d: for d.x = 1536 they are 769 and 769 - 1536 = -767.
		return at(x, y, 0).vector(6, d.x / 2 + 1, d.y / 2 + 1, 12).vector(6, d.x / 2 + 1 - d.x, d.y / 2 + 1 - d.y, 12);
	}

	/** Score digits followed by one icon per ship left. */
	public FrameBuilder ingame(int score, int ships) {
		at(100, 876, 1);
		for (char c : String.valueOf(score).toCharArray()) {
			words.add(0xC000 | DIGITS[c - '0']);
		}
		for (int i = 0; i < ships; i++) {
			words.add(0xCA6D);
		}
		return this;
	}

	public byte[] build(int counter, int echo) {
		byte[] data = new byte[1026];
		data[0] = 1;
		data[1] = (byte) (counter % 2 == 0 ? 0xE0 : 0xE2);
		for (int i = 0; i < words.size(); i++) {
			data[2 * i + 2] = (byte) (int) words.get(i);
			data[2 * i + 3] = (byte) (words.get(i) >> 8);
		}
		data[2 * words.size() + 3] = (byte) 0xB0;
		data[1024] = (byte) counter;
		data[1025] = (byte) echo;
		return data;
	}
}

/*
 * Stand-in for the arcade game server, which cannot be had here. It is not the real game: a
 * plain, small game of its own that keeps a field (ship, asteroids, saucer, shots, score, ships
 * left) and sends it 60 times a second as the 1026-byte UDP frames the bot reads, drawn anew
 * from that field each time, and takes the bot's 8-byte key packets. Sizes, angles, ship
 * directions, shot offsets and speeds come from the bot's own classes (objects, utils), so that
 * they are what its model expects.
 *
 * Start: java -cp target/classes stubs/GameServer.java [port]   (default 1979, bound to 127.0.0.1)
 */

import java.awt.Point;
import java.awt.geom.Point2D;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import objects.Asteroid;
import objects.Saucer;
import objects.Ship;
import utils.Utils;

/**
 * A daemon thread stores the sender and the key and count bytes of each key packet of at least 8
 * bytes, while a scheduled task runs tick about every 16.7 ms; both share that state under the
 * object's lock. Tick sends nothing until a key packet has come in. After that it builds the frame
 * from the current field with draw, advances the frame number modulo 256, and only then moves the
 * field with the newest keys, so each sent frame shows the field from before those keys act. Draw
 * writes the 16-bit words low byte first into the first 1024 bytes, cut off at 512 words, and puts
 * the frame number and the last received count in the final two bytes. Advance compares the keys
 * with those of the previous tick, so fire and hyperspace act only when their own bit is newly
 * set, starting needs START held together with some newly pressed key, and outside a game nothing
 * else is handled.
 */
public class GameServer {

	static final int HYPERSPACE = 0x01, FIRE = 0x02, ACCELERATE = 0x04, RIGHT = 0x08, LEFT = 0x10, START = 0x20;
	static final int[] ASTEROID_WORDS = { 0x8f3, 0x8ff, 0x90d, 0x91a };
	static final int[] EXPLOSION_WORDS = { 0x880, 0x896, 0x8b5, 0x8d0 };
	static final int[] DIGIT_WORDS = { 0xadd, 0xb2e, 0xb32, 0xb3a, 0xb41, 0xb48, 0xb4f, 0xb56, 0xb5b, 0xb63 };

	/** A moving thing of the field: asteroid, saucer, shot or explosion. */
	static class Body {
		double x, y, vx, vy;
		int scale, type, life, width, height;
		boolean isShipShot;

		Body(double x, double y, double vx, double vy) {
			this.x = x;
			this.y = y;
			this.vx = vx;
			this.vy = vy;
		}

		void move(double part) {
			x = wrapX(x + vx * part);
			y = wrapY(y + vy * part);
		}

		boolean touches(double ox, double oy, int ow, int oh) {
			return Utils.getXDist(x, ox) * 2 < width + ow && Utils.getYDist(y, oy) * 2 < height + oh;
		}
	}

	final Random random = new Random();
	final DatagramSocket socket;

	// the newest key packet and its sender
	SocketAddress client;
	int keys, count, lastKeys;

	// the field
	int frame, score, ships, waveSize, waveTimer, saucerTimer, respawnTimer, hyperTimer;
	boolean isIngame, isShipVisible;
	final Ship ship = new Ship(Utils.SHIP_SPAWN_X, Utils.SHIP_SPAWN_Y, 0, 0);
	double shipX, shipY;
	Body saucer;
	final List<Body> asteroids = new ArrayList<>();
	final List<Body> shots = new ArrayList<>();
	final List<Body> explosions = new ArrayList<>();

	GameServer(int port) throws Exception {
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1979;
		GameServer server = new GameServer(port);
		System.out.println("game server stand-in on 127.0.0.1:" + port);
		Thread receiver = new Thread(server::receive);
		receiver.setDaemon(true);
		receiver.start();
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(server::tick, 0, 16667, TimeUnit.MICROSECONDS);
	}

	static double wrapX(double x) {
		return (x % Utils.COMBAT_FIELD_WIDTH + Utils.COMBAT_FIELD_WIDTH) % Utils.COMBAT_FIELD_WIDTH;
	}

	static double wrapY(double y) {
		double h = Utils.COMBAT_FIELD_HEIGHT;
		return ((y - Utils.COMBAT_FIELD_OFFSET_Y) % h + h) % h + Utils.COMBAT_FIELD_OFFSET_Y;
	}

	void receive() {
		byte[] buffer = new byte[64];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (packet.getLength() >= 8) {
					synchronized (this) {
						client = packet.getSocketAddress();
						keys = buffer[6] & 0xff;
						count = buffer[7] & 0xff;
					}
				}
			} catch (Exception e) {
				System.out.println("receive: " + e);
			}
		}
	}

	synchronized void tick() {
		try {
			if (client == null) {
				return;
			}
			byte[] data = draw();
			socket.send(new DatagramPacket(data, data.length, client));
			frame = (frame + 1) % 256;
			advance(keys);
			lastKeys = keys;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean isMovementPhase(int frameNumber) {
		return frameNumber % 2 == 0;
	}

	// ---- drawing: the display list as the bot's CombatState reads it

	byte[] draw() {
		List<Integer> words = new ArrayList<>();
		words.add(isMovementPhase(frame) ? 0xE001 : 0xE201);
		if (isIngame) {
			for (Body a : asteroids) {
				position(words, a.x, a.y, a.scale);
				words.add(0xC000 | ASTEROID_WORDS[a.type - 1]);
			}
			if (saucer != null) {
				position(words, saucer.x, saucer.y, saucer.scale);
				words.add(0xC929);
			}
			if (isShipVisible) {
				// The first two vectors differ by exactly the direction of the ship's angle.
				Point d = Utils.TABLES.getDirection(ship.getAngleIndex());
				position(words, shipX, shipY, 0);
				vector(words, d.x / 2 + 1, d.y / 2 + 1, 12);
				vector(words, d.x / 2 + 1 - d.x, d.y / 2 + 1 - d.y, 12);
			}
			for (Body s : shots) {
				position(words, s.x, s.y, 0);
				vector(words, 0, 0, 15);
			}
			for (Body e : explosions) {
				position(words, e.x, e.y, e.scale);
				words.add(0xC000 | EXPLOSION_WORDS[e.life % 4]);
			}
			position(words, 100, 876, 1);
			for (char c : String.format("%02d", score % 100000).toCharArray()) {
				words.add(0xC000 | DIGIT_WORDS[c - '0']);
			}
			position(words, 160, 852, 1);
			for (int i = 0; i < ships; i++) {
				words.add(0xCA6D);
			}
		} else {
			position(words, 400, 500, 1);
			words.add(0xCA9B);
		}
		words.add(0xB000);
		byte[] data = new byte[1026];
		for (int i = 0; i < words.size() && i < 512; i++) {
			data[2 * i] = (byte) (int) words.get(i);
			data[2 * i + 1] = (byte) (words.get(i) >> 8);
		}
		data[1024] = (byte) frame;
		data[1025] = (byte) count;
		return data;
	}

	static void position(List<Integer> words, double x, double y, int scale) {
		words.add(0xA000 | ((int) y & 0x3ff));
		words.add((scale << 12) | ((int) x & 0x3ff));
	}

	static void vector(List<Integer> words, int dx, int dy, int brightness) {
		words.add(0x6000 | (dy < 0 ? 0x400 : 0) | Math.abs(dy));
		words.add((brightness << 12) | (dx < 0 ? 0x400 : 0) | Math.abs(dx));
	}

	// ---- the field, advanced one frame with the given keys

	void advance(int keys) {
		boolean pressed = (keys & ~lastKeys) != 0;
		if (!isIngame) {
			if ((keys & START) != 0 && pressed) {
				startGame();
			}
			return;
		}
		moveShip(keys);
		for (Body a : asteroids) {
			a.move(1);
		}
		moveSaucer();
		moveShots();
		explosions.removeIf(e -> --e.life <= 0);
		checkShipCollisions();
		if (asteroids.isEmpty() && --waveTimer <= 0) {
			waveSize = Math.min(11, waveSize + 2);
			for (int i = 0; i < waveSize; i++) {
				spawnAsteroid();
			}
			waveTimer = 120;
		}
	}

	void startGame() {
		isIngame = true;
		score = 0;
		ships = 3;
		waveSize = 2;
		waveTimer = 60;
		saucerTimer = 600 + random.nextInt(600);
		asteroids.clear();
		shots.clear();
		explosions.clear();
		saucer = null;
		respawnTimer = 0;
		hyperTimer = 0;
		placeShip(Utils.SHIP_SPAWN_X, Utils.SHIP_SPAWN_Y);
	}

	void placeShip(double x, double y) {
		shipX = x;
		shipY = y;
		ship.spawn((int) x, (int) y);
		isShipVisible = true;
	}

	void moveShip(int keys) {
		if (!isShipVisible) {
			if (hyperTimer > 0 && --hyperTimer == 0) {
				placeShip(32 + random.nextInt(960), 160 + random.nextInt(704));
			} else if (respawnTimer > 0 && --respawnTimer == 0) {
				if (--ships == 0) {
					isIngame = false;
				} else {
					placeShip(Utils.SHIP_SPAWN_X, Utils.SHIP_SPAWN_Y);
				}
			}
			return;
		}
		int angle = ship.getAngleIndex();
		if ((keys & LEFT) != 0) {
			Point d = Utils.TABLES.getDirection(Utils.incByteAngle(angle));
			ship.setDirection(d.x, d.y);
			ship.performTurnLeft();
		} else if ((keys & RIGHT) != 0) {
			Point d = Utils.TABLES.getDirection(Utils.decByteAngle(angle));
			ship.setDirection(d.x, d.y);
			ship.performTurnRight();
		}
		// Speed changes on movement-phase frames only: the frame drawn next is one of those.
		if (isMovementPhase(frame)) {
			if ((keys & ACCELERATE) != 0) {
				ship.performAcceleration();
			} else {
				ship.performDeceleration();
			}
		} else {
			ship.updateMovement();
		}
		shipX = wrapX(shipX + ship.getMovementX());
		shipY = wrapY(shipY + ship.getMovementY());

		if ((keys & FIRE) != 0 && (lastKeys & FIRE) == 0 && shots.stream().filter(s -> s.isShipShot).count() < 4) {
			angle = ship.getAngleIndex();
			Point2D.Double offset = Utils.TABLES.getShotOffset(angle);
			Point2D.Double direction = Utils.TABLES.getShotBaseDirection(angle);
			// The shot takes the ship's movement along.
			Body shot = shot(shipX + offset.x, shipY + offset.y, direction.x + ship.getMovementX(),
					direction.y + ship.getMovementY());
			shot.isShipShot = true;
		}
		if ((keys & HYPERSPACE) != 0 && (lastKeys & HYPERSPACE) == 0) {
			isShipVisible = false;
			hyperTimer = 20 + random.nextInt(20);
		}
	}

	Body shot(double x, double y, double vx, double vy) {
		Body shot = new Body(x, y, vx, vy);
		shot.life = Utils.PHOTON_TORPEDO_MIN_ALIVE_TIME;
		shot.width = shot.height = 2;
		shots.add(shot);
		return shot;
	}

	void spawnAsteroid() {
		boolean fromSide = random.nextBoolean();
		double x = fromSide ? 0 : random.nextInt(Utils.COMBAT_FIELD_WIDTH);
		double y = fromSide ? Utils.COMBAT_FIELD_OFFSET_Y + random.nextInt(Utils.COMBAT_FIELD_HEIGHT) : Utils.COMBAT_FIELD_OFFSET_Y;
		asteroid(x, y, 0);
	}

	void asteroid(double x, double y, int scale) {
		double speed = 0.5 + random.nextDouble() * 1.5;
		double angle = random.nextDouble() * 2 * Math.PI;
		Body a = new Body(x, y, speed * Math.cos(angle), speed * Math.sin(angle));
		a.scale = scale;
		a.type = 1 + random.nextInt(4);
		Asteroid model = new Asteroid(0, 0, a.type, scale);
		a.width = model.getWidth();
		a.height = model.getHeight();
		asteroids.add(a);
	}

	void explode(Body b) {
		Body e = new Body(b.x, b.y, 0, 0);
		e.scale = b.scale;
		e.life = 16;
		explosions.add(e);
	}

	/** Splits the asteroid: large into two medium, medium into two small; small ones are gone. */
	void split(Body a) {
		asteroids.remove(a);
		explode(a);
		if (a.scale != 14) {
			int scale = a.scale == 0 ? 15 : 14;
			asteroid(a.x, a.y, scale);
			asteroid(a.x, a.y, scale);
		}
	}

	void moveSaucer() {
		if (saucer == null) {
			if (--saucerTimer <= 0) {
				boolean small = random.nextInt(3) == 0;
				boolean fromLeft = random.nextBoolean();
				saucer = new Body(fromLeft ? 0 : Utils.COMBAT_FIELD_WIDTH - 1,
						Utils.COMBAT_FIELD_OFFSET_Y + 100 + random.nextInt(Utils.COMBAT_FIELD_HEIGHT - 200),
						fromLeft ? 2 : -2, 0);
				saucer.scale = small ? 14 : 15;
				Saucer model = new Saucer(0, 0, saucer.scale);
				saucer.width = model.getWidth();
				saucer.height = model.getHeight();
			}
			return;
		}
		saucer.move(1);
		saucer.life++;
		if (saucer.life % 90 == 0) {
			saucer.vy = random.nextInt(3) - 1;
		}
		if (saucer.life % 60 == 30 && isShipVisible) {
			double dx = Utils.getXDif((int) saucer.x, (int) shipX);
			double dy = Utils.getYDif((int) saucer.y, (int) shipY);
			double d = Math.max(1, Math.hypot(dx, dy));
			shot(saucer.x, saucer.y, 5 * dx / d, 5 * dy / d);
		}
		if (saucer.life * 2 >= Utils.COMBAT_FIELD_WIDTH) {
			removeSaucer();
		}
	}

	void removeSaucer() {
		saucer = null;
		saucerTimer = 600 + random.nextInt(600);
	}

	void moveShots() {
		for (Iterator<Body> it = shots.iterator(); it.hasNext();) {
			Body s = it.next();
			boolean hit = false;
			// Four steps a frame, so a fast shot does not pass through a small asteroid.
			for (int step = 0; step < 4 && !hit; step++) {
				s.move(0.25);
				if (s.isShipShot) {
					for (Body a : asteroids) {
						if (s.touches(a.x, a.y, a.width, a.height)) {
							score += a.scale == 0 ? 20 : a.scale == 15 ? 50 : 100;
							split(a);
							hit = true;
							break;
						}
					}
					if (!hit && saucer != null && s.touches(saucer.x, saucer.y, saucer.width, saucer.height)) {
						score += saucer.scale == 14 ? 1000 : 200;
						explode(saucer);
						removeSaucer();
						hit = true;
					}
				}
			}
			if (hit || --s.life <= 0) {
				it.remove();
			}
		}
	}

	void checkShipCollisions() {
		if (!isShipVisible) {
			return;
		}
		int w = ship.getWidth(), h = ship.getHeight();
		Body hitBy = null;
		for (Body a : asteroids) {
			if (a.touches(shipX, shipY, w, h)) {
				hitBy = a;
				split(a);
				break;
			}
		}
		if (hitBy == null && saucer != null && saucer.touches(shipX, shipY, w, h)) {
			hitBy = saucer;
			explode(saucer);
			removeSaucer();
		}
		for (Iterator<Body> it = shots.iterator(); hitBy == null && it.hasNext();) {
			Body s = it.next();
			if (!s.isShipShot && s.touches(shipX, shipY, w, h)) {
				hitBy = s;
				it.remove();
			}
		}
		if (hitBy != null) {
			Body wreck = new Body(shipX, shipY, 0, 0);
			explode(wreck);
			isShipVisible = false;
			hyperTimer = 0;
			respawnTimer = 120;
		}
	}
}

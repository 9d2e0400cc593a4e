package io;

import helpers.CombatHeuristics;
import helpers.CombatMessages;
import helpers.CombatStatistics;

import java.util.LinkedList;
import java.util.ListIterator;

import objects.Asteroid;
import objects.Saucer;
import objects.Ship;
import objects.Shot;
import objects.TargetObject;

import utils.Utils;

/**
 * Holds the current state of the combat, by providing methods to update the
 * information about the combat and representing the objects in the arena.<br>
 * There are contraints saying how many asteroids or shots can be present in the
 * arena.
 */
public class CombatState {
	
	/**
	 * Maximum number of asteroids in the arena.
	 */
	public static final int MAX_ASTEROIDS = 26;
	/**
	 * Maximum number of shots in the arena.
	 */
	public static final int MAX_SHOTS = 6;
	
	private Ship ship;
	private Saucer saucer;
	private TargetObject nextTarget;
	private LinkedList<Asteroid> asteroids = new LinkedList<Asteroid>();
	private LinkedList<Shot> shots = new LinkedList<Shot>();
	private LinkedList<Shot> pendingShots = new LinkedList<Shot>();
	private int packetCount;
	private int packetDif;
	private int ships;
	private boolean isIngame;
	private boolean isValid;
	private boolean isMovementPhase;
	private boolean areAsteroidsVisible;
	
	/**
	 * Creates a new CombatState together with the ship it does the internal
	 * calculations for.
	 */
	public CombatState() {
		// The ship must exist before reset(), which calls methods on it. It is kept for the
		// lifetime of the state and only destroyed and respawned.
		ship = new Ship(0, 0, 0, 0);
		reset();
	}
	
	/**
	 * Creates a new shot. Internally chooses the object that fired the
	 * shot.
	 * 
	 * @param x
	 *            starting horizontal position
	 * @param y
	 *            starting vertical position
	 * @return created shot
	 */
	private Shot createShot(int x, int y) {
		double shipDist = Double.MAX_VALUE;
		double saucerDist = Double.MAX_VALUE;
		
		if (isShipAlive()) {
			shipDist = Utils.getDistSquare(x, y, ship.getPosX(), ship.getPosY());
		}
		if (isSaucerAlive()) {
			saucerDist = Utils.getDistSquare(x, y, saucer.getPosX(), saucer
			        .getPosY());
		}
		
		Shot newShot = null;
		// Attributes the shot to whichever shooter is closer by squared distance. A tie goes to
		// the saucer.
		if (shipDist < saucerDist) {
			newShot = new Shot(x, y, ship, nextTarget, packetCount);
			CombatStatistics.SHOTS_FIRED++;
			// Consumes the target so that only the next ship shot created is linked to the
			// fireFlag call.
			nextTarget = null;
		} else {
			newShot = new Shot(x, y, saucer, null, packetCount);
		}
		
		return newShot;
	}
	
	/**
	 * Creates a 16-bit word with the two specified bytes.<br>
	 * 
	 * @param lo
	 *            is the low-order byte.
	 * @param hi
	 *            is the high-order byte.
	 * @return the 16-bit word composed of supplied bytes.
	 */
	private int createWord(byte lo, byte hi) {
		// Masking with 0xff stops Java's signed bytes from sign-extending. Example: lo 0x34, hi
		// 0x12 gives 0x1234.
		return ((hi & 0xff) << 8)|(lo & 0xff);
	}
	
	/**
	 * Informs the current state that a torpedo has been fired towards given
	 * target.<br>
	 * 
	 * @param target
	 *            the target where the torpedo has been fired.
	 * @param hitTime
	 *            how many frames will the shot travel before hitting the given
	 *            target.
	 */
	public void fireFlag(TargetObject target, int hitTime) {
		this.nextTarget = target;
		this.ship.onTorpedoTriggered(hitTime);
		// target must not be null because it is dereferenced here.
		nextTarget.onTargeted();
	}
	
	/**
	 * Returns the list of asteroids currently present in this state's arena.
	 * 
	 * @return the asteroids list.
	 */
	public LinkedList<Asteroid> getAsteroids() {
		// Returns the internal list that update() iterates over, not a copy.
		return asteroids;
	}
	
	/**
	 * Returns how many asteroids are present in the arena.
	 * 
	 * @return the number of asteroids present.
	 */
	public int getAsteroidNumber() {
		return asteroids.size();
	}
	
	/**
	 * Checks whether there are still enemies
	 * 
	 * @return True if there are enemies
	 */
	public boolean areTargetsLeft()
	{
		for (Asteroid curAsteroid : asteroids)
		{
			// A targeted status of 0 marks an asteroid that nothing is aimed at yet.
			if (curAsteroid.getTargetedStatus() == 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the number of the packet this state was last updated to.<br>
	 * 
	 * @return the packet count.
	 */
	public int getPacketCount() {
		return packetCount;
	}
	
	/**
	 * Returns the difference between the last two received packet numbers.
	 * 
	 * @return the packet difference.
	 */
	public int getPacketDif() {
		return packetDif;
	}
	
	/**
	 * Returns the Saucer.<br>
	 * Returns null if no saucer is found.
	 * 
	 * @return the saucer.
	 */
	public Saucer getSaucer() {
		return saucer;
	}
	
	/**
	 * Returns the ship associated.
	 * 
	 * @return the ship.
	 */
	public Ship getShip() {
		return ship;
	}
	
	/**
	 * Returns how many ships the player has left.
	 * 
	 * @return the ships left.
	 */
	public int getShipsLeft() {
		return ships;
	}
	
	/**
	 * Returns the list of shots currently present in this state's arena.
	 * 
	 * @return the shots list.
	 */
	public LinkedList<Shot> getShots() {
		return shots;
	}
	
	/**
	 * Returns true if a saucer is present in the arena.
	 * 
	 * @return true if present.
	 */
	public boolean isSaucerAlive() {
		if (saucer != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if the associated ship is present in the arena.
	 * 
	 * @return true if present.
	 */
	public boolean isShipAlive() {
		return ship.isAlive();
	}
	
	/**
	 * If true, the player is currently in game, instead of on menus, really
	 * playing.
	 * 
	 * @return true if the player is in game
	 */
	public boolean isIngame() {
		return isIngame;
	}
	
	/**
	 * If true, the last received packet could be parsed, otherwise the
	 * information about the combat state is not reliable.
	 * 
	 * @return true, false
	 */
	public boolean isValid() {
		return isValid;
	}
	
	/**
	 * If true, the game is in a movement phase.
	 * 
	 * @return true if it's a movement phase
	 */
	public boolean isMovementPhase() {
		return isMovementPhase;
	}
	
	/**
	 * Checks whether there are no objects in the sector.
	 * 
	 * @return True if there are no objects
	 */
	public boolean isSectorEmpty()
	{
		if (asteroids.isEmpty() && saucer == null)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matches the received position and type of an asteroid to the one stored
	 * in the linked list.<br>
	 * 
	 * @param curAsteroid
	 *            the list iterator associated to the current asteroid object.
	 *            It's needed to add or remove objects from the list.
	 * @param x
	 *            the current horizontal position
	 * @param y
	 *            the current vertical position
	 * @param type
	 *            the asteroid type defined as:
	 *            <ul>
	 *            <li>1 with lines</li>
	 *            <li>2 with holes</li>
	 *            <li>3 with solid circle</li>
	 *            <li>4 with dotted circle</li>
	 *            </ul>
	 * @param scale
	 *            the asteroid scale factor
	 */
	private void matchAsteroid(ListIterator<Asteroid> curAsteroid, int x, int y,
	        int type, int scale) {
		// The list is expected to hold asteroids in the order the packet lists them, so the object
		// under the cursor is tried first.
		if (curAsteroid.hasNext()) {
			
			//match first
			Asteroid expected = curAsteroid.next();
			if (expected.matches(x, y, type, scale, packetDif)) {
				
				expected.update(x, y, packetDif);
				return;
				
			}
			
			//search for correct match
			Asteroid candidate;
			int delCount = 0;
			// Looks at no more than four asteroids beyond the first candidate, so one unknown
			// object cannot wipe out the rest of the list.
			while (curAsteroid.hasNext() && delCount < 4) {
				
				candidate = curAsteroid.next();
				
				if (candidate.matches(x, y, type, scale, packetDif)) {
					
					//matching asteroid found
					candidate.update(x, y, packetDif);
					
					//delete the skipped (unmatched) asteroids
					Asteroid delAsteroid = curAsteroid.previous();
					while (delAsteroid != expected) {
						
						delAsteroid = curAsteroid.previous();
						delAsteroid.destroy();
						freeShots(delAsteroid);
						curAsteroid.remove();
						
					}
					
					// Moves the cursor back past the matched asteroid so the next packet object is
					// compared with the one after it.
					curAsteroid.next();
					return;
				}
				
				delCount++;
			}
			
			//no match has been found
			while (curAsteroid.previous() != expected) {
				
			}
			Asteroid newAsteroid = new Asteroid(x, y, type, scale);
			curAsteroid.add(newAsteroid);
			
		} else {
			Asteroid newAsteroid = new Asteroid(x, y, type, scale);
			curAsteroid.add(newAsteroid);
			
		}
		
	}
	
	/**
	 * Matches the specified id to the current packet count and computes the
	 * packet difference.<br>
	 * 
	 * @param id
	 *            the id to be matched.
	 */
	private void matchPacketCount(int id) {
		// After a reset or an invalid packet the counter is only taken over, and packetDif keeps
		// its previous value (0 after a reset).
		if (this.isValid) {
			
			//fix packet count cycle
			if (packetCount > id) {
				packetCount -= 256;
			}
			
			packetDif = id-packetCount;
			
			if (packetDif > 1) {
				
				CombatStatistics.PACKET_LOSS += packetDif-1;
			}
			
		}
		
		packetCount = id;
		isValid = true;
	}
	
	/**
	 * Matches the specified position to the one stored in the saucer.<br>
	 * 
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 * @param scale
	 *            saucer scale
	 */
	private void matchSaucer(int x, int y, int scale) {
		if (!isSaucerAlive()) {
			CombatMessages.verbose(2);
			saucer = new Saucer(x, y, scale);
		} else {
			if (saucer.matches(x, y, packetDif)) {
				saucer.update(x, y, packetDif);
			} else {
				saucer.reMatch(x, y, packetDif);
			}
		}
	}
	
	/**
	 * Matches the specified position and direction to the ship.<br>
	 * 
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 * @param aX
	 *            horizontal component of the direction
	 * @param aY
	 *            vertical component of the direction
	 */
	private void matchShip(int x, int y, int aX, int aY) {
		if (!isShipAlive()) {
			ship.spawn(x, y);
		} else {
			ship.update(x, y, packetDif);
		}
		// The direction is set both on spawn and on update.
		ship.setDirection(aX, aY);
	}
	
	/**
	 * Matches the received shot to one of those stored in the linked list.<br>
	 * 
	 * @param curShot
	 *            the list iterator associated to the current shot object. It's
	 *            needed to add or remove objects from the list.
	 * @param x
	 *            the current horizontal position
	 * @param y
	 *            the current vertical position
	 */
	private void matchShot(ListIterator<Shot> curShot, int x, int y) {
		if (curShot.hasNext()) {
			
			//match first
			Shot expected = curShot.next();
			if (expected.matches(x, y, packetDif)) {
				expected.update(x, y, packetDif);
				return;
			}
			
			//search for correct match
			while (curShot.hasNext()) {
				
				Shot candidate = curShot.next();
				if (candidate.matches(x, y, packetDif)) {
					
					//matching shot found
					candidate.update(x, y, packetDif);
					
					//delete the skipped (unmatched) shots
					Shot delShot = curShot.previous();
					while (delShot != expected) {
						delShot = curShot.previous();
						delShot.destroy();
						curShot.remove();
					}
					
					curShot.next();
					return;
				}
				
			}
			
			//no match has been found
			while (curShot.previous() != expected) {}
			curShot.add(createShot(x, y));
			
			return;
		} 
		curShot.add(createShot(x, y));		
	}

	/**
	 * Queues the shots fired upon the given target for reassignment.
	 */
	private void freeShots(TargetObject target) {
		pendingShots.addAll(target.getShotsFiredUpon());
	}

	/**
	 * Checks whether exactly one untargeted asteroid is left
	 * 
	 * @return True if there is only one untargeted asteroid left
	 */
	public boolean isLastTargetLeft()
	{
		int numTargets = 0;
		
		for (Asteroid curAsteroid : asteroids)
		{
			if (curAsteroid.getTargetedStatus() == 0)
			{
				numTargets++;
				// Stops early because any count above one already gives false.
				if (numTargets > 1)
				{
					break;
				}
			}
		}
		
		if (numTargets == 1)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Tries to give the pending shots a new target among the asteroids.
	 */
	private void reAssignShots()
	{
		for (Shot curShot : pendingShots)
		{
			if (curShot.isAlive())
			{
				// The search starts by assigning the shot to the closest candidate.
				curShot.setTimeToDestination(-1);
				
				for (Asteroid curAsteroid : asteroids)
				{
					double moveAngle = curShot.getMovementAngle();
					int xDif = Utils.getXDif(curShot.getPosX(), curAsteroid.getPosX());
					int yDif = Utils.getYDif(curShot.getPosY(), curAsteroid.getPosY());
					double dist = Utils.TABLES.dist(xDif, yDif);
					double time;
					// Scale 0 and scale 15 asteroids count as reached 3 and 1 frames earlier.
					// Example: distance 40 at speed 8 gives 5 frames, or 2 for scale 0.
					switch (curAsteroid.getScale())
					{
					case 0:
						time = (dist / curShot.getSpeed())-3;
						break;
					case 15:
						time = (dist / curShot.getSpeed())-1;
						break;
					default:
						time = (dist / curShot.getSpeed());
					}
					
					if (time < curShot.getTimeToDestination())
					{
						double angleToTarget = Utils.TABLES.atan2(yDif, xDif);
						double angleDif = Math.abs(Utils.getAngleDif(angleToTarget, moveAngle));
						
						// Only targets within 45 degrees of the flight direction are considered.
						// The perpendicular miss distance, sin(angle)·distance, must fall inside
						// the target's hit zone.
						if (angleDif < Math.PI/4)
						{
							if (Utils.TABLES.sin(angleDif)*dist < 
									CombatHeuristics.getHitZone(curAsteroid))
							{
								curShot.reAssignTarget(curAsteroid, (int)Math.round(time));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns a string containing the information represented by this state.<br>
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		result.append(" #");
		result.append(packetCount);
		result.append(" Skipped: ");
		result.append(packetDif);
		
		result.append("\n\nShip: ");
		result.append(ship);
		result.append("\nShips: ");
		result.append(ships);
		
		result.append("\nSaucer: ");
		result.append(saucer);
		
		result.append("\n\nShots: ");
		for (Shot curShot : shots) {
			result.append("\n" + curShot);
		}
		
		result.append("\n\nAsteroids: ");
		for (Asteroid curAsteroid : asteroids) {
			result.append("\n" + curAsteroid);
		}
		
		return result.toString();
	}
	
	/**
	 * Removes all objects currently present in the arena and resets the packet
	 * count.<br>
	 * Generally used to start a new combat.
	 */
	void reset() {
		if (isSaucerAlive()) {
			saucer.destroy();
		}
		saucer = null;
		nextTarget = null;
		
		for (Asteroid curAsteroid : asteroids) {
			curAsteroid.destroy();
		}
		asteroids.clear();
		
		shots.clear();
		pendingShots.clear();
		
		packetCount = 0;
		packetDif = 0;
		// Starts at 3 until the next packet supplies the real count from its ship icons.
		ships = 3;
		
		isIngame = false;
		isValid = false;
		isMovementPhase = false;
		areAsteroidsVisible = false;
		
		// Torpedoes are prepared before the ship is marked destroyed. After a reset the ship is
		// only alive again once the ship detector sees it.
		ship.prepareTorpedos();
		ship.destroy();
	}
	
	/**
	 * Updates the combat state based on received information by packet parsing.<br>
	 * The array must hold at least 1025 bytes; byte 1024 is the packet
	 * counter.<br>
	 * 
	 * The data is organized in 2 bytes long data blocks.
	 * 
	 * @param data
	 *            the received message.
	 */
	void update(byte[] data) {
		
		//Non-instantanious variables
		ListIterator<Asteroid> curAsteroid = asteroids.listIterator();
		ListIterator<Shot> curShot = shots.listIterator();
		
		//Packet-specific variables
		int curY = 0, curX = 0, curScale = 0;
		int dirX = 0, dirY = 0, vz = 0;
		int v1x = 0, v1y = 0;
		int shipdetect = 0;
		
		//Identification and operation variables
		boolean saucerDetected = false;
		boolean doExit = false;
		boolean readScore = true;
		boolean isExplosionExisting = false;
		boolean ingameDetected = true;
		
		String scoreStr = "";
		int shipsLeft = 0;
		int i = 2;// i = 2 skips the two header bytes
		
		//Initialize pending shots
		pendingShots.clear();
		
		//Read the status byte
		switch (data[1]) {
			case (byte)0xE0:
				isMovementPhase = true;
				break;
			case (byte)0xE2:
				isMovementPhase = false;
				break;
			default:
				isIngame = false;
				isValid = false;

				return;
		}
		
		//Match incoming packet count to stored one
		matchPacketCount(data[1024] & 0xff);
		
		while (!doExit) {
			int word = createWord(data[i], data[i+1]);
			// The top four bits hold the opcode. The remaining 12 bits are its operand.
			int opCode = word >> 12;
			
			switch (opCode) {
				case 10:
					// Position instruction: y comes from the low 10 bits of this word, x and scale
					// from the following word. Both words are consumed.
					curY = word & 0x03ff;
					i += 2;
					word = createWord(data[i], data[i+1]);
					curX = word & 0x03ff;
					curScale = word >> 12;
					break;
				case 12:
					switch (word & 0x0fff) {
						case 0x880: //Explosion
						case 0x896: //Explosion
						case 0x8b5: //Explosion
						case 0x8d0: //Explosion
							isExplosionExisting = true;
							break;
						case 0x8f3: //Asteroid (with lines)
							matchAsteroid(curAsteroid, curX, curY, 1, curScale);
							break;
						case 0x8ff: //Asteroid (with holes)
							matchAsteroid(curAsteroid, curX, curY, 2, curScale);
							break;
						case 0x90d: //Asteroid (with circle)
							matchAsteroid(curAsteroid, curX, curY, 3, curScale);
							break;
						case 0x91a: //Asteroid (with dotted circle)
							matchAsteroid(curAsteroid, curX, curY, 4, curScale);
							break;
						case 0x929: //Saucer
							saucerDetected = true; //set flag
							matchSaucer(curX, curY, curScale);
							break;
						case 0xa6d: //Remaining ship icon, ends the score
							// The first ship icon ends the score digits. Digits that come later
							// are ignored, and each icon counts one remaining ship.
							readScore = false;
							if (!scoreStr.isEmpty())
							{
								int newScore = Integer.parseInt(scoreStr);
								CombatStatistics.setScore(newScore);
							}
							shipsLeft++;
							break;
						case 0xa9b: //Not in game
							ingameDetected = false;
							readScore = false;
							break;
						case 0xadd: //Score 0
							if (readScore)
							{
								scoreStr += "0";
							}
							break;
						case 0xb2e: //Score 1
							if (readScore)
							{
								scoreStr += "1";
							}
							break;
						case 0xafb: //Not in game
							ingameDetected = false;
							readScore = false;
							break;
						case 0xb32: //Score 2
							if (readScore)
							{
								scoreStr += "2";
							}
							break;
						case 0xb3a: //Score 3
							if (readScore)
							{
								scoreStr += "3";
							}
							break;
						case 0xb41: //Score 4
							if (readScore)
							{
								scoreStr += "4";
							}
							break;
						case 0xb48: //Score 5
							if (readScore)
							{
								scoreStr += "5";
							}
							break;
						case 0xb4f: //Score 6
							if (readScore)
							{
								scoreStr += "6";
							}
							break;
						case 0xb56: //Score 7
							if (readScore)
							{
								scoreStr += "7";
							}
							break;
						case 0xb5b: //Score 8
							if (readScore)
							{
								scoreStr += "8";
							}
							break;
						case 0xb63: //Score 9
							if (readScore)
							{
								scoreStr += "9";
							}
							break;
					}
					break;
				case 15:
					break;
				case 14:
					doExit = true;
					break;
				case 13:
					doExit = true;
					break;
				case 11: //Halt
					doExit = true;
					break;
				default:
					//Retrieve x, y and z components
					int xy1 = word & 0x03ff;
					
					int xy1p = word & 0x0400;
					
					dirY = xy1p != 0 ? -xy1 : xy1;
					
					i += 2;
					word = createWord(data[i], data[i+1]);
					
					int xy2 = word & 0x03ff;
					
					int xy2p = word & 0x0400;
					
					dirX = xy2p != 0 ? -xy2 : xy2;
					
					vz = word >> 12;
					
					// A zero-length vector with brightness 15 at the current position is taken to
					// be a shot.
					if ((dirX == 0) && (dirY == 0) && (vz == 15)) //Shot
					{
						matchShot(curShot, curX, curY);
						break;
					}

					// Only the first two matching vectors count. The ship's direction is the
					// difference between them, and shipdetect must reach exactly 2 for the ship to
					// be considered present.
					if ((opCode == 6) && (vz == 12) && ((dirX != 0) && (dirY != 0)))//Ship-Detector
					{
						switch (shipdetect)
						{
							case 0:
								v1x = dirX;
								v1y = dirY;
								shipdetect++;
								break;
							case 1:
								matchShip(curX, curY, v1x-dirX, v1y-dirY);
								shipdetect++;
								break;
						}
					}
					
					break;
			}
			
			//Increment counter by two because of the data structure
			i += 2;
			
			//Buffer exit protection
			if (i > 1022) {
				doExit = true;
			}
			
		}
		
		//Handle Ship and Saucer if they haven't existed in the last packet
		if (shipdetect != 2)
		{
			if (isShipAlive())
			{
				ship.destroy();
			}
			ship.updateAway(packetDif);
		}
		
		if ((!saucerDetected) && (isSaucerAlive())) {
			CombatMessages.verbose(5);
			CombatStatistics.setSaucerDestroyed();
			
			// If the saucer vanishes while no asteroids are visible, the sector counts as finished
			// here. The asteroid check below only fires when the saucer is already gone.
			if (!areAsteroidsVisible)
			{
				CombatStatistics.setSectorFinished();
				CombatMessages.verbose(0);
			}
			
			saucer.destroy();
			saucer = null;
		}
		
		//Unmatched asteroids are discarded
		while (curAsteroid.hasNext()) {
			Asteroid a = curAsteroid.next();
			a.destroy();
			freeShots(a);
			curAsteroid.remove();
		}
		
		//Unmatched shots are discarded
		while (curShot.hasNext()) {
			Shot s = curShot.next();
			s.destroy();
			curShot.remove();
		}
		
		reAssignShots();
		
		//Check for sector finishing or start (after a sector has already been cleared
		if (areAsteroidsVisible)
		{
			// A sector only counts as finished once no explosion is drawn and no asteroid remains.
			if (!isExplosionExisting)
			{
				if (asteroids.isEmpty())
				{
					areAsteroidsVisible = false;
					if (saucer == null)
					{
						CombatStatistics.setSectorFinished();
						CombatMessages.verbose(0);
					}
				}
			}
		} else
		{
			if (!asteroids.isEmpty())
			{
				areAsteroidsVisible = true;
				CombatStatistics.SECTOR_START_TIME = CombatStatistics.TIME;
				CombatMessages.verbose(1);
			}
		}

		ships = shipsLeft;
		
		// A packet with no ship icons is treated as not in game.
		if (shipsLeft == 0)
		{
			ingameDetected = false;
		}
		
		if (ingameDetected)
		{
			if (!isIngame)
			{
				isIngame = true;
				CombatStatistics.setNewGameStarted();
			}
		} else {
			isIngame = false;
		}
	}

	/**
	 * Updates the combat state based on the user input.<br>
	 * The input is applied to the ship once for every packet since the last
	 * update.
	 * 
	 * @param control
	 *            control to be registered.
	 */
	void update(CombatControl control) {
		
		if (isShipAlive()) {
			// Input is replayed once per packet since the last update. A left turn takes
			// precedence over a right turn.
			for (int i = 0; i < packetDif; i++) {
				
				if (control.hasTurnedLeft()) {
					ship.performTurnLeft();
				} else if (control.hasTurnedRight()) {
					ship.performTurnRight();
				}
				
				// Acceleration and deceleration only apply in a movement phase. Otherwise the ship
				// just continues its movement.
				if (isMovementPhase) {
					if (control.hasAccelerated()) {
						ship.performAcceleration();
					} else {
						ship.performDeceleration();
					}
				} else {
					ship.updateMovement();
				}
				
			}
		}
	}
	
}

package utils;

import java.awt.Rectangle;

import objects.CombatObject;

public class Utils
{
	// region info
	public static final int COMBAT_FIELD_OFFSET_Y = 128;
	public static final int COMBAT_FIELD_WIDTH = 1024;
	public static final int COMBAT_FIELD_HEIGHT = 768;
	public static final int COMBAT_FIELD_CENTER_X = 512;
	public static final int COMBAT_FIELD_CENTER_Y = 384;

	public static final double POS_INACCURACY = 0.4375;

	// photon torpedoes
	public static final double PHOTON_TORPEDO_SPEED = 7.875;
	public static final int PHOTON_TORPEDO_MIN_ALIVE_TIME = 68;

	// in which direction should we better NOT move than usual next, if the ship is in the vicinity of an asteroid/saucer/shot
	public static final int VICINITY_RANGE = 50;

	// start positions
	public static final int SHIP_SPAWN_X = COMBAT_FIELD_CENTER_X + 12;
	public static final int SHIP_SPAWN_Y = COMBAT_FIELD_CENTER_Y + 140;

	// ship movement values
	public static final double SHIP_MAX_SPEED = 7.875;
	public static final double SHIP_ACCELERATION = 0.125;
	/**
	 * Equals 255/256, so each application keeps all but one 256th of the speed.
	 */
	public static final double SHIP_DECELERATION = 0.99609375;

	public static final int EVASION_MIN_TIME = 60; // how long it may take to trigger evasion mode before a critical situation occurs

	public static final double EVASION_MIN_ANGLE_ASTEROID = 1.427996660722633;
	public static final double EVASION_OPTIMUM_ANGLE_SHOT = Math.PI/2;
	public static final double EVASION_MAX_DEVIATION_SHOT = Math.PI/3;

	public static final int MIN_BYTE_TURN = 3; // minimum turn in 8-bit number base by which the orientation can change
	public static final int MAX_MOVE_PRECISION = 8; // maximum precision for moving around the field
	public static final int MAX_TURN_ANGLES = 256; // maximum possible differentiated angles for moving in combat field
	public static final double AVERAGE_TURN_ANGLE = 3*Math.PI/128; // average turn in radiant

	public static final int MAX_SIMULTANEOUS_SHOTS = 4;

	public static final int MAX_SAUCER_CAMP_TIME = 60;

	public static final int TIME_LIMIT = 18000;
	public static final int EXPLOSION_DELAY = 37;
	public static final int HYPERSPACE_DELAY = 47;

	/**
	 * Built when Utils loads, and init() exists only to trigger that load early; Tables reads
	 * Utils compile-time constants, which are inlined, so the circular reference does not matter.
	 */
	public static final Tables TABLES = new Tables();

	public static void init()
	{
		// this is just to preload the Utils class
		return;
	}


	/**
	 * Returns 0 if the boxes already overlap, the first frame below time at which willCollideIn
	 * reports a hit, or Integer.MAX_VALUE if none. Position differences wrap around the field.
	 */
	public static int willCollideWithin(CombatObject obj1, CombatObject obj2, int time)
	{
		int difX = getXDif(obj1.getPosX(), obj2.getPosX());
		int difY = getYDif(obj1.getPosY(), obj2.getPosY());
		boolean collisionX = false, collisionY = false;

		// we might have already collided
		if(difX < 0)
		{
			// Shrinks the centre distance by half the summed sizes, leaving the edge gap; integer
			// division drops a half pixel, e.g. widths 5 and 8 give 6.
			difX += (obj1.getWidth() + obj2.getWidth()) / 2;
			if(difX >= 0)
				collisionX = true;
		}
		else
		{
			difX -= (obj1.getWidth() + obj2.getWidth()) / 2;
			if(difX <= 0)
				collisionX = true;
		}
		if(difY < 0)
		{
			difY += (obj1.getHeight() + obj2.getHeight()) / 2;
			if(difY >= 0)
				collisionY = true;
		}
		else
		{
			difY -= (obj1.getHeight() + obj2.getHeight()) / 2;
			if(difY <= 0)
				collisionY = true;
		}
		if(collisionX && collisionY)
			return 0;

		double difMoveX = obj2.getMovementX() - obj1.getMovementX();
		double difMoveY = obj2.getMovementY() - obj1.getMovementY();

		// if we have no speed in either movement direction, we will never collide
		// if objects are moving apart in X / Y, they won't ever hit
		boolean validSignX = collisionX || difX >= 0 && difMoveX <= 0 || difX <= 0 && difMoveX >= 0;
		// Movement difference is obj2 minus obj1, so a gap only closes when it and the motion have
		// opposite signs or either is zero. An axis that already overlaps has no gap to close.
		boolean validSignY = collisionY || difY >= 0 && difMoveY <= 0 || difY <= 0 && difMoveY >= 0;
		// the gap must be closable within the given time in both directions
		if(!validSignX || !validSignY || !collisionX && Math.abs(difMoveX * time) <= Math.abs(difX) || !collisionY && Math.abs(difMoveY * time) <= Math.abs(difY))
			return Integer.MAX_VALUE;

		// number of frames until object could be located between coordinates in X / Y
		int iX = 0;
		// iX and iY are the frames each gap needs to close; starting at the smaller one skips only
		// frames where neither gap has closed.
		if(difMoveX != 0)
			iX = (int) Math.floor(Math.abs(difX / difMoveX));
		int iY = 0;
		if(difMoveY != 0)
			iY = (int) Math.floor(Math.abs(difY / difMoveY));

		// at least one object could be between the positions of the other object in this frame
		for(int i = Math.min(iX, iY); i < time; i++)
			if(willCollideIn(obj1, obj2, i))
				return i;

		return Integer.MAX_VALUE;
	}


	// check if objects collide in a given frame
	public static boolean willCollideIn(CombatObject obj1, CombatObject obj2, int frame)
	{
		Rectangle coll1 = obj1.getBounds();
		Rectangle coll2 = obj2.getBounds();

		// we move both objects by their velocity * the frame we want to check
		double moveX = frame * obj1.getMovementX();
		double moveY = frame * obj1.getMovementY();
		// round the movement away from zero
		if(moveX < 0)
			moveX = Math.floor(moveX);
		else moveX = Math.ceil(moveX);
		if(moveY < 0)
			moveY = Math.floor(moveY);
		else moveY = Math.ceil(moveY);
		// move object1
		coll1.translate((int) moveX, (int) moveY);

		moveX = frame * obj2.getMovementX();
		moveY = frame * obj2.getMovementY();
		if(moveX < 0)
			moveX = Math.floor(moveX);
		else moveX = Math.ceil(moveX);
		if(moveY < 0)
			moveY = Math.floor(moveY);
		else moveY = Math.ceil(moveY);
		// move object2
		coll2.translate((int) moveX, (int) moveY);

		// if object1's bounding box is within object2's bounding box
		Rectangle result = coll1.intersection(coll2);

		// some scales need a minimum overlap
		switch(obj2.getScale())
		{
			// For obj2 scales 0, 14 and 15 the overlap width plus height must exceed 13, 4 or 7; a
			// disjoint intersection has negative size and fails these tests too. Other scales need
			// any overlap.
			case 0:
				if(result.width + result.height > 13)
					return true;
				else
					return false;

			case 14:
				if(result.width + result.height > 4)
					return true;
				else
					return false;

			case 15:
				if(result.width + result.height > 7)
					return true;
				else
					return false;
		}

		return !result.isEmpty();
	}


	public static int decByteAngle(int currentByteAngle)
	{
		// Input must be 0 to 255 since only one wrap is applied, e.g. 1 becomes 254.
		currentByteAngle -= MIN_BYTE_TURN;
		if(currentByteAngle < 0)
			currentByteAngle += MAX_TURN_ANGLES;
		return currentByteAngle;
	}


	public static int incByteAngle(int currentByteAngle)
	{
		// Wraps once past 255, e.g. 254 becomes 1.
		currentByteAngle += MIN_BYTE_TURN;
		if(currentByteAngle >= MAX_TURN_ANGLES)
			currentByteAngle -= MAX_TURN_ANGLES;
		return currentByteAngle;
	}


	public static double getCounterAngle(double angle)
	{
		// Result lies in 0 to 2pi for inputs from -pi to pi, not in the atan2 range; e.g. pi/2
		// gives 3pi/2.
		double difAngle = angle + Math.PI;

		if(difAngle > Math.PI * 2)
			difAngle -= Math.PI * 2;

		return difAngle;
	}


	public static int getAngleIndexDif(int byteAngle1, int byteAngle2)
	{
		// Signed shortest step count from byteAngle1 to byteAngle2, in -128 to 128; e.g. 250 to 2
		// gives 8.
		int difAngleSteps = byteAngle2 - byteAngle1;

		if(difAngleSteps < -MAX_TURN_ANGLES/2)
			difAngleSteps += MAX_TURN_ANGLES;
		else if(difAngleSteps > MAX_TURN_ANGLES/2)
			difAngleSteps -= MAX_TURN_ANGLES;

		return difAngleSteps;
	}


	public static double getAngleDif(double angle1, double angle2)
	{
		double difAngle = angle2 - angle1;

		// if difference larger than 180° in negative way, add 360° to get positive difAngle, and vice versa
		if(difAngle < -Math.PI)
			difAngle += Math.PI * 2;
		else if(difAngle > Math.PI)
			difAngle -= Math.PI * 2;

		return difAngle;
	}


	// check if movingAngle, starting from leadingAngle and going counter clock wise has reached the targetAngle,
	// if targetAngle is not behind leadingAngle, counts as reached
	public static boolean isAngleReachedCCW(double leadingAngle, double targetAngle)
	{
		// Any negative leading angle counts as having reached any positive target.
		if(leadingAngle > targetAngle || (leadingAngle < 0 && targetAngle > 0))
			return true;
		return false;
	}


	// check if movingAngle, starting from leadingAngle and going clock wise has reached the targetAngle,
	// if targetAngle is not behind leadingAngle, counts as reached
	public static boolean isAngleReachedCW(double leadingAngle, double targetAngle)
	{
		if(leadingAngle < targetAngle || (leadingAngle > 0 && targetAngle < 0))
			return true;
		return false;
	}


	// x / y can only exist in the range from -512 to +512 / -384 to +384
	public static double getXDist(double x1, double x2)
	{
		double dif = x2 - x1;
		// The loops handle any multiple of the width; a difference of exactly 512 is kept as is.
		while(dif > 512)
			dif -= 1024;
		while(dif < -512)
			dif += 1024;
		return Math.abs(dif);
	}


	public static double getYDist(double y1, double y2)
	{
		double dif = y2 - y1;
		while(dif > 384)
			dif -= 768;
		while(dif < -384)
			dif += 768;
		return Math.abs(dif);
	}


	public static int getXDif(int x1, int x2)
	{
		int dif = x2 - x1;
		while(dif > 512)
			dif -= 1024;
		while(dif < -512)
			dif += 1024;
		return dif;
	}


	public static int getYDif(int y1, int y2)
	{
		int dif = y2 - y1;
		while(dif > 384)
			dif -= 768;
		while(dif < -384)
			dif += 768;
		return dif;
	}


	public static double getDistSquare(double x1, double y1, double x2, double y2)
	{
		double difX = Math.abs(x2-x1);
		double difY = Math.abs(y2-y1);

		// Folds onto the shorter way around the wrapped field, e.g. difX 1000 becomes 24.
		while(difX > 512d)
			difX = 1024d - difX;
		while(difY > 384d)
			difY = 768d - difY;

		return (difX*difX + difY*difY);
	}
}

/*
 * Builds lookup tables once in the constructor and serves them through getters that do no bounds
 * checks. Byte angles 0..255 become rounded sine and cosine values scaled by 127. These feed the
 * shot base directions and shot offsets, stored in eighths of a unit. The speed and angle getters
 * scale velocity components back by 8 and use them as centre-relative indices into the dist and
 * atan2 grids. Ship direction vectors per state, an 8x8 grid of angles chosen by ship position,
 * and a finely sampled sine table complete the set.
 */
package utils;

import java.awt.Point;
import java.awt.geom.Point2D;

public class Tables
{
	// angles for movement directions
	public static final double EE = 0;
	public static final double NE = Math.PI/4;
	public static final double NN = Math.PI/2;
	public static final double NW = 3*Math.PI/4;
	public static final double WW = Math.PI;
	/**
	 * Southern directions are negative so that all eight constants lie in the -π..π range that
	 * Math.atan2 and the atan2 table return.
	 */
	public static final double SW = -3*Math.PI/4;
	public static final double SS = -Math.PI/2;
	public static final double SE = -Math.PI/4;

	// saucer spawn delay depending on game level
	public static final int[] SAUCER_SPAWN_DELAY = {507, 597, 573, 549, 525, 501, 477, 453, 429, 405, 381, 357, 333, 309, 285, 261, 237, 213, 189, 165};

	// speed category borders
	public static final int[] SPEED_BORDERS = {26, 41, 68, 96, 125, 155, 187, 218};


	// resource shortcuts
	private Point2D.Double[] shotOffsets = new Point2D.Double[256];
	/**
	 * Entry a holds floor(astCos[a]/2)/8 and floor(astSin[a]/2)/8; for a=0 this is (63/8, 0) =
	 * (7.875, 0), matching Utils.PHOTON_TORPEDO_SPEED.
	 */
	private Point2D.Double[] shotBaseDirections = new Point2D.Double[256];
	/**
	 * There are 256 entries, one per ship state. Neighbouring states share a vector in runs of
	 * four. (0,1536) sits alone at index 64 and (0,-1536) at 192, while (1536,0) wraps from
	 * 253..255 to 0..3.
	 */
	private Point[] directions = new Point[]
	{
		new Point(1536,0), new Point(1536,0), new Point(1536,0), new Point(1536,0),
		new Point(1528,152), new Point(1528,152), new Point(1528,152), new Point(1528,152),
		new Point(1504,296), new Point(1504,296), new Point(1504,296), new Point(1504,296),
		new Point(1472,440), new Point(1472,440), new Point(1472,440), new Point(1472,440),
		new Point(1416,584), new Point(1416,584), new Point(1416,584), new Point(1416,584),
		new Point(1360,720), new Point(1360,720), new Point(1360,720), new Point(1360,720),
		new Point(1280,856), new Point(1280,856), new Point(1280,856), new Point(1280,856),
		new Point(1192,976), new Point(1192,976), new Point(1192,976), new Point(1192,976),
		new Point(1088,1088), new Point(1088,1088), new Point(1088,1088), new Point(1088,1088),
		new Point(976,1192), new Point(976,1192), new Point(976,1192), new Point(976,1192),
		new Point(856,1280), new Point(856,1280), new Point(856,1280), new Point(856,1280),
		new Point(720,1360), new Point(720,1360), new Point(720,1360), new Point(720,1360),
		new Point(584,1416), new Point(584,1416), new Point(584,1416), new Point(584,1416),
		new Point(440,1472), new Point(440,1472), new Point(440,1472), new Point(440,1472),
		new Point(296,1504), new Point(296,1504), new Point(296,1504), new Point(296,1504),
		new Point(152,1528), new Point(152,1528), new Point(152,1528), new Point(152,1528),
		new Point(0,1536),
		new Point(-152,1528), new Point(-152,1528), new Point(-152,1528), new Point(-152,1528),
		new Point(-296,1504), new Point(-296,1504), new Point(-296,1504), new Point(-296,1504),
		new Point(-440,1472), new Point(-440,1472), new Point(-440,1472), new Point(-440,1472),
		new Point(-584,1416), new Point(-584,1416), new Point(-584,1416), new Point(-584,1416),
		new Point(-720,1360), new Point(-720,1360), new Point(-720,1360), new Point(-720,1360),
		new Point(-856,1280), new Point(-856,1280), new Point(-856,1280), new Point(-856,1280),
		new Point(-976,1192), new Point(-976,1192), new Point(-976,1192), new Point(-976,1192),
		new Point(-1088,1088), new Point(-1088,1088), new Point(-1088,1088), new Point(-1088,1088),
		new Point(-1192,976), new Point(-1192,976), new Point(-1192,976), new Point(-1192,976),
		new Point(-1280,856), new Point(-1280,856), new Point(-1280,856), new Point(-1280,856),
		new Point(-1360,720), new Point(-1360,720), new Point(-1360,720), new Point(-1360,720),
		new Point(-1416,584), new Point(-1416,584), new Point(-1416,584), new Point(-1416,584),
		new Point(-1472,440), new Point(-1472,440), new Point(-1472,440), new Point(-1472,440),
		new Point(-1504,296), new Point(-1504,296), new Point(-1504,296), new Point(-1504,296),
		new Point(-1528,152), new Point(-1528,152), new Point(-1528,152), new Point(-1528,152),
		new Point(-1536,0), new Point(-1536,0), new Point(-1536,0), new Point(-1536,0),
		new Point(-1536,0), new Point(-1536,0), new Point(-1536,0),
		new Point(-1528,-152), new Point(-1528,-152), new Point(-1528,-152), new Point(-1528,-152),
		new Point(-1504,-296), new Point(-1504,-296), new Point(-1504,-296), new Point(-1504,-296),
		new Point(-1472,-440), new Point(-1472,-440), new Point(-1472,-440), new Point(-1472,-440),
		new Point(-1416,-584), new Point(-1416,-584), new Point(-1416,-584), new Point(-1416,-584),
		new Point(-1360,-720), new Point(-1360,-720), new Point(-1360,-720), new Point(-1360,-720),
		new Point(-1280,-856), new Point(-1280,-856), new Point(-1280,-856), new Point(-1280,-856),
		new Point(-1192,-976), new Point(-1192,-976), new Point(-1192,-976), new Point(-1192,-976),
		new Point(-1088,-1088), new Point(-1088,-1088), new Point(-1088,-1088), new Point(-1088,-1088),
		new Point(-976,-1192), new Point(-976,-1192), new Point(-976,-1192), new Point(-976,-1192),
		new Point(-856,-1280), new Point(-856,-1280), new Point(-856,-1280), new Point(-856,-1280),
		new Point(-720,-1360), new Point(-720,-1360), new Point(-720,-1360), new Point(-720,-1360),
		new Point(-584,-1416), new Point(-584,-1416), new Point(-584,-1416), new Point(-584,-1416),
		new Point(-440,-1472), new Point(-440,-1472), new Point(-440,-1472), new Point(-440,-1472),
		new Point(-296,-1504), new Point(-296,-1504), new Point(-296,-1504), new Point(-296,-1504),
		new Point(-152,-1528), new Point(-152,-1528), new Point(-152,-1528), new Point(-152,-1528),
		new Point(0,-1536),
		new Point(152,-1528), new Point(152,-1528), new Point(152,-1528), new Point(152,-1528),
		new Point(296,-1504), new Point(296,-1504), new Point(296,-1504), new Point(296,-1504),
		new Point(440,-1472), new Point(440,-1472), new Point(440,-1472), new Point(440,-1472),
		new Point(584,-1416), new Point(584,-1416), new Point(584,-1416), new Point(584,-1416),
		new Point(720,-1360), new Point(720,-1360), new Point(720,-1360), new Point(720,-1360),
		new Point(856,-1280), new Point(856,-1280), new Point(856,-1280), new Point(856,-1280),
		new Point(976,-1192), new Point(976,-1192), new Point(976,-1192), new Point(976,-1192),
		new Point(1088,-1088), new Point(1088,-1088), new Point(1088,-1088), new Point(1088,-1088),
		new Point(1192,-976), new Point(1192,-976), new Point(1192,-976), new Point(1192,-976),
		new Point(1280,-856), new Point(1280,-856), new Point(1280,-856), new Point(1280,-856),
		new Point(1360,-720), new Point(1360,-720), new Point(1360,-720), new Point(1360,-720),
		new Point(1416,-584), new Point(1416,-584), new Point(1416,-584), new Point(1416,-584),
		new Point(1472,-440), new Point(1472,-440), new Point(1472,-440), new Point(1472,-440),
		new Point(1504,-296), new Point(1504,-296), new Point(1504,-296), new Point(1504,-296),
		new Point(1528,-152), new Point(1528,-152), new Point(1528,-152), new Point(1528,-152),
		new Point(1536,0), new Point(1536,0), new Point(1536,0)
	};


	// lookup tables for expensive calculations
	private double[][] atan2 = new double[Utils.COMBAT_FIELD_HEIGHT + 1][Utils.COMBAT_FIELD_WIDTH + 1];
	/**
	 * dist is indexed [x][y] but atan2 [y][x]. In both, a centre-relative offset (0,0) maps to
	 * index (512,384), so offsets from -512..512 and -384..384 fit.
	 */
	private double[][] dist = new double[Utils.COMBAT_FIELD_WIDTH + 1][Utils.COMBAT_FIELD_HEIGHT + 1];

	/**
	 * Lookups use index round(alpha*64000), so only non-negative angles whose scaled value stays
	 * below this length have an entry.
	 */
	private double[] sin = new double[(int) Math.ceil(50391.46111021222)];
	/**
	 * Both arrays hold whole numbers from -127 to 127, stored as doubles.
	 */
	private double[] astSin = new double[256];
	private double[] astCos = new double[256];

	/**
	 * Row 0 is the top band and column 0 the left band. Each cell holds the angle pointing from
	 * the field centre toward that region: top rows are positive, bottom rows negative, left
	 * columns near π and right columns near 0.
	 */
	private double[][] preparationDirections = new double[][]
	{
		{ 3*Math.PI/4, 3*Math.PI/4, Math.PI/2, Math.PI/2, Math.PI/2, Math.PI/2, Math.PI/4, Math.PI/4 },
		{ 3*Math.PI/4, 3*Math.PI/4, Math.PI/2, Math.PI/2, Math.PI/2, Math.PI/2, Math.PI/4, Math.PI/4 },
		{ Math.PI, Math.PI, 3*Math.PI/4, Math.PI/2, Math.PI/2, Math.PI/4, EE, EE },
		{ Math.PI, Math.PI, Math.PI, 3*Math.PI/4, Math.PI/4, EE, EE, EE },
		{ Math.PI, Math.PI, Math.PI, -3*Math.PI/4, -Math.PI/4, EE, EE, EE },
		{ Math.PI, Math.PI, -3*Math.PI/4, -Math.PI/2, -Math.PI/2, -Math.PI/4, EE, EE },
		{ -3*Math.PI/4, -3*Math.PI/4, -Math.PI/2, -Math.PI/2, -Math.PI/2, -Math.PI/2, -Math.PI/4, -Math.PI/4 },
		{ -3*Math.PI/4, -3*Math.PI/4, -Math.PI/2, -Math.PI/2, -Math.PI/2, -Math.PI/2, -Math.PI/4, -Math.PI/4 }
	};

	// constructor for init, pre-calculating the necessary tables/lookups
	public Tables()
	{
		// pre-calculate asteroid directions
		for(int a = 0; a < 256; a++)
		{
			// a=64 gives 127 and a=192 gives -127, so 64 byte steps equal a quarter turn.
			astSin[a] = Math.round(127 * Math.sin(a * Math.PI/128));
			astCos[a] = Math.round(127 * Math.cos(a * Math.PI/128));
		}
		// shot base directions
		for(int a = 0; a < 256; a++)
		{
			// astCos is a double, so the division is not integer division and floor rounds toward
			// negative infinity: 127 gives 63 but -127 gives -64.
			double x = Math.floor(astCos[a] / 2);
			double y = Math.floor(astSin[a] / 2);
			// Dividing by 8 turns eighth-units into field units per frame; a=0 yields (7.875, 0).
			shotBaseDirections[a] = new Point2D.Double(x/8, y/8);
		}

		// shot offsets
		for(int a = 0; a < 256; a++)
		{
			// The offset is 2h + floor(h/2) with h = floor(c/2); for c=127, h=63 and x = 126 + 31
			// = 157, which becomes 19.625 after dividing by 8.
			double x = 2*Math.floor(astCos[a] / 2) + Math.floor(Math.floor(astCos[a] / 2) / 2);
			double y = 2*Math.floor(astSin[a] / 2) + Math.floor(Math.floor(astSin[a] / 2) / 2);
			shotOffsets[a] = new Point2D.Double(x/8, y/8);
		}

		// atan2[y][x]
		for(int y = 0; y < atan2.length; y++)
			for(int x = 0; x < atan2[y].length; x++)
				atan2[y][x] = Math.atan2(y-Utils.COMBAT_FIELD_CENTER_Y, x-Utils.COMBAT_FIELD_CENTER_X);

		// dist[x][y]
		for(int x = 0; x < dist.length; x++)
		{
			for(int y = 0; y < dist[x].length; y++)
			{
				// The squares fit in an int, since the largest sum is 512² + 384² = 409600.
				int x1 = (x-Utils.COMBAT_FIELD_CENTER_X)*(x-Utils.COMBAT_FIELD_CENTER_X);
				int x2 = (y-Utils.COMBAT_FIELD_CENTER_Y)*(y-Utils.COMBAT_FIELD_CENTER_Y);
				dist[x][y] = Math.sqrt(x1+x2);
			}
		}

		// sin[alpha*64000]
		for(int a = 0; a < sin.length; a++)
			sin[a] = Math.sin(a/64000.0);
	}


	/**
	 * Maps a ship position to one cell of the preparation grid. x=1023 gives column 1023*8/1024 =
	 * 7. y is measured from the top edge at HEIGHT+OFFSET_Y, so y=896 gives row 0.
	 */
	public double getPreparationDirection(int shipPosX, int shipPosY)
	{
		int index1 = 0, index2 = 0;

		// combatField width (1024) divided in 8 tables with width 128
		index1 = shipPosX * 8/Utils.COMBAT_FIELD_WIDTH;

		// combatField height (768) divided in 8 tables with height 96, position 0 on top
		index2 = (Utils.COMBAT_FIELD_HEIGHT + Utils.COMBAT_FIELD_OFFSET_Y - shipPosY) * 8/Utils.COMBAT_FIELD_HEIGHT;

		// Math.min only caps the upper end. For example, y=128 gives (768+128-128)*8/768 = 8,
		// which is clamped to the bottom row 7. Lower-edge values are not raised.
		return preparationDirections[Math.min(7, index2)][Math.min(7, index1)];
	}


	public Point2D.Double getShotBaseDirection(int ind)
	{
		return shotBaseDirections[ind];
	}


	public Point2D.Double getShotOffset(int ind)
	{
		return shotOffsets[ind];
	}


	/**
	 * Multiplying by 8 undoes the scaling so the components become integer offsets into dist. The
	 * result is divided by 8 again; a=0 looks up dist at offset (63,0) and returns 7.875.
	 */
	public double getShotSpeed(int ind)
	{
		return dist[(int)(shotBaseDirections[ind].x * 8) + Utils.COMBAT_FIELD_CENTER_X][(int)(shotBaseDirections[ind].y * 8) + Utils.COMBAT_FIELD_CENTER_Y] / 8;
	}


	// based on speed in x and y
	public double getSpeed(double x, double y)
	{
		// The (int) cast truncates toward zero, so the speed is taken at 1/8 precision. Components
		// beyond ±64 in x or ±48 in y fall outside the grid.
		return dist[(int)(x * 8) + Utils.COMBAT_FIELD_CENTER_X][(int)(y * 8) + Utils.COMBAT_FIELD_CENTER_Y] / 8;
	}


	/**
	 * Uses the same offset scheme as getShotSpeed, but atan2 takes y first. For a=64 the offset is
	 * (0,63) and the result is π/2.
	 */
	public double getAngle(int ind)
	{
		// based on an angle being atan(y/x), we can just convert the speeds to a fitting angle
		return atan2[(int)(shotBaseDirections[ind].y * 8) + Utils.COMBAT_FIELD_CENTER_Y][(int)(shotBaseDirections[ind].x * 8) + Utils.COMBAT_FIELD_CENTER_X];
	}


	// based on speed in x and y
	public double getAngle(double x, double y)
	{
		// The (int) cast truncates toward zero, so the angle reflects the velocity only at
		// 1/8-unit precision.
		return atan2[(int)(y * 8) + Utils.COMBAT_FIELD_CENTER_Y][(int)(x * 8) + Utils.COMBAT_FIELD_CENTER_X];
	}


	/**
	 * Returns the table's own Point object, so changing the result changes the table for every
	 * later caller.
	 */
	public Point getDirection(int shipState)
	{
		return directions[shipState];
	}


	public double dist(int x, int y)
	{
		// x and y are offsets from the field centre, valid from -512 to 512 and -384 to 384.
		return dist[x + Utils.COMBAT_FIELD_CENTER_X][y + Utils.COMBAT_FIELD_CENTER_Y];
	}


	public double atan2(int y, int x)
	{
		// The parameter order is y, x, matching Math.atan2. Offsets are centre-relative, as in
		// dist.
		return atan2[y + Utils.COMBAT_FIELD_CENTER_Y][x + Utils.COMBAT_FIELD_CENTER_X];
	}
	

	public double sin(double alpha)
	{
		// Angles are rounded to the nearest 1/64000 radian before the lookup.
		return sin[(int)Math.round(alpha * 64000)];
	}


	/**
	 * index is a byte angle 0..255. The result is 127·sin rounded, not a unit value.
	 */
	public double astSin(int index)
	{
		return astSin[index];
	}


	public double astCos(int index)
	{
		return astCos[index];
	}

}

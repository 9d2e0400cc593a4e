package helpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.Utils;

public class CombatStatistics {

	public static final String STATISTICS_FILE = "./log/stats.txt";

	// time measures
	public static int TIME = 1;
	public static int PACKET_LOSS = 0;
	public static int IDLE_TIME = 0;
	
	// performance
	public static int SPACE_SECTOR = 0;
	public static int DEATHS = 0;
	public static int ESCAPES = 0;
	public static int SHOTS_FIRED = 0;
	public static int SHOTS_MISSED = 0;
	public static int TARGET_COUNT = 0;
	public static int SECTOR_START_TIME = 0;

	// internal
	private static int SCORE_BASE = 0;
	private static int SCORE = 0;
	private static int LAST_SAUCER_SPAWN_TIME = 0;
	private static int SECTOR_SAUCER_COUNT = 0;
	private static int GLOBAL_SAUCER_COUNT = 0;
	private static int SAUCER_SPAWN_DELAY = 0;	
	
	/**
	 * reset all statistics
	 */
	public static void reset() {
		// Saucer counters and spawn timing are left unchanged here; setNewGameStarted clears them.
		TIME = 1;
		PACKET_LOSS = 0;
		IDLE_TIME = 0;
		SCORE = 0;
		SPACE_SECTOR = 0;
		SCORE_BASE = 0;
		DEATHS = 0;
		ESCAPES = 0;
		SHOTS_FIRED = 0;
		SHOTS_MISSED = 0;
		TARGET_COUNT = 0;
	}
	
	/**
	 * starting a new game, reset all temp statistics
	 */
	public static void setNewGameStarted() {
		SPACE_SECTOR = 1;
		SECTOR_SAUCER_COUNT = 0;
		GLOBAL_SAUCER_COUNT = 0;
		SECTOR_START_TIME = TIME;
		LAST_SAUCER_SPAWN_TIME = 0;
		SAUCER_SPAWN_DELAY = 0;
	}
	
	/**
	 * starting a new sector, 
	 */
	public static void setSectorFinished() {
		SECTOR_SAUCER_COUNT = 0;
		SPACE_SECTOR++;
	}
	
	/**
	 * count a destroyed saucer and restart the saucer wait time
	 */
	public static void setSaucerDestroyed() {
		SECTOR_SAUCER_COUNT++;
		GLOBAL_SAUCER_COUNT++;
		LAST_SAUCER_SPAWN_TIME = TIME;
		SAUCER_SPAWN_DELAY = 0;
	}
	
	public static void setScore(int score) {
		// A score lower than the previous one counts as a wrap and adds one base step.
		if (score < SCORE) SCORE_BASE++;
		SCORE = score;
	}
	
	/**
	 * dump statistics to file
	 */
	public static void dumpToFile() {
		try {	
	        // Appends one tab-separated line per call.
	        FileOutputStream fileOut = new FileOutputStream(STATISTICS_FILE, true);
	        PrintWriter writer = new PrintWriter(fileOut);
	        SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM|HH:mm");
	        Date time = new Date();
	        writer.print(timeFormat.format(time) + "\t");
	        writer.print(CombatStatistics.TIME + "\t");
	        writer.print(CombatStatistics.PACKET_LOSS + "\t");
	        writer.print(CombatStatistics.getScore() + "\t");
	        writer.print(CombatStatistics.SPACE_SECTOR + "\t");
	        writer.print(CombatStatistics.DEATHS + "\t");
	        writer.print(CombatStatistics.ESCAPES + "\t");
	        writer.print(CombatStatistics.SHOTS_FIRED + "\t");
	        writer.print(CombatStatistics.GLOBAL_SAUCER_COUNT + "\t");
	        writer.print(CombatStatistics.getTargetRate() + "\t");
	        writer.print(CombatStatistics.getShootingRate() + "\t");
	        writer.print(CombatStatistics.getHitRate() + "\t");
	        writer.println(CombatStatistics.getActivityRate());


	        writer.flush();
	        writer.close();
	        fileOut.close();
		} catch(IOException e) {}
	}
	
	public static String dumpToScreen() {
		StringBuffer result = new StringBuffer();
		result.append("\n\n\nCombat Statistics");
		result.append("\n==============");
		result.append("\nTime: ");
		result.append(TIME);
		result.append("\nPacket Loss: ");
		result.append(PACKET_LOSS);
		result.append("\nIdle Time: ");
		result.append(IDLE_TIME);
		result.append("\nScore: ");
		result.append(getScore());
		result.append("\nSector: ");
		result.append(SPACE_SECTOR);
		result.append("\nLosses: ");
		result.append(DEATHS);
		result.append("\nEscapes: ");
		result.append(ESCAPES);
		String str = String.format("\nShots Fired: %d (%d hit)", SHOTS_FIRED, SHOTS_FIRED-SHOTS_MISSED);
		result.append(str);
		str = String.format("\nShots Missed: %d (%.2f%%)", SHOTS_MISSED, (SHOTS_FIRED == 0) ? 0.0 : (double)(100 * SHOTS_MISSED)/SHOTS_FIRED);
		result.append(str);
		return result.toString();		
	}

	/**
	 * get the number of saucers destroyed in this sector
	 * @return the number of saucers destroyed in this sector
	 */
	public static int getSectorSaucerCount() {
		return SECTOR_SAUCER_COUNT;
	}
	
	/**
	 * get the number of saucers destroyed globally in the session
	 * @return the number of saucers destroyed globally in the session
	 */
	public static int getGlobalSaucerCount() {
		return GLOBAL_SAUCER_COUNT;
	}	
	
	/**
	 * get the currently scored points
	 * @return scored points
	 */
	public static int getScore() {
		// Example: after 99990 then 20, the base is 1 and the result is 100020.
		return SCORE_BASE * 100000 + SCORE;
	}
	
	/**
	 * get the number of targets destroyed per minute
	 * @return the number of targets destroyed per minute
	 */
	public static float getTargetRate() {
		// Example: 10 targets with TIME 600 gives 1.0.
		return (float)(60*TARGET_COUNT)/TIME;
	}
	
	/**
	 * get the number of torpedos fired per minute
	 * @return the number of torpedos fired per minute
	 */
	public static float getShootingRate() {
		return (float)(60*SHOTS_FIRED)/TIME;
	}
	
	/**
	 * get the hit rate of torpedos in percent
	 * @return the hit rate of torpedos in percent
	 */
	public static float getHitRate() {
		// Reports 100 when nothing has been fired, avoiding 0/0.
		if (SHOTS_FIRED == 0) return 100;
		return 100*(1-(float)SHOTS_MISSED/SHOTS_FIRED);
	}
	
	/**
	 * get the activity rate in percent
	 * @return the activity rate in percent
	 */
	public static float getActivityRate() {
		return 100*(1-(float)IDLE_TIME/TIME);
	}
	
	/**
	 * get the time passed since last saucer was destroyed, minus the spawn delay
	 * @return time passed since last saucer was destroyed, minus the spawn delay
	 */
	public static int getPassedSaucerWaitTime() {
		// Can go negative once the delay exceeds the elapsed time, which makes the camping check
		// in CombatHeuristics fail.
		return TIME-LAST_SAUCER_SPAWN_TIME-SAUCER_SPAWN_DELAY;
	}
	
	/**
	 * increase the saucer spawn delay
	 */
	public static void increaseSaucerDelay() {
		// Delay only starts growing 37 ticks after the last destroyed saucer.
		if (TIME > LAST_SAUCER_SPAWN_TIME+Utils.EXPLOSION_DELAY)
			SAUCER_SPAWN_DELAY++;
	}
	
	/**
	 * massive saucer spawn delay
	 */
	public static void exaggerateSaucerDelay() {
		// Makes the passed wait time hugely negative, so saucer camping is not considered again
		// until the next saucer is destroyed.
		SAUCER_SPAWN_DELAY = 100000;
	}
	
}

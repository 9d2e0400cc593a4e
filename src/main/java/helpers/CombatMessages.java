package helpers;

import gui.CombatPanel;

/**
 * Writes the combat events, each with the game time, to the combat panel.
 */
public class CombatMessages {

	/**
	 * A repeat of the last event is shown again only after this many frames without it.
	 */
	public static final int REPEAT_DELAY = 60;

	private static CombatPanel guiOut = null;
	private static int lastCode = -1;
	private static int lastTime = 0;

	public static void setGUIOutput(CombatPanel panel) {
		guiOut = panel;
	}

	/**
	 * Shows the event with the given code: 0 sector finished, 1 new sector, 2 saucer appeared,
	 * 3 saucer targeted, 4 enemy shot near the ship, 5 saucer gone, 6 ship lost, 7 ship back,
	 * 8 asteroid targeted, 9 hyperspace escape.
	 */
	public static void verbose(int code) {
		int time = CombatStatistics.TIME;
		boolean isRepeat = (code == lastCode) && (time - lastTime < REPEAT_DELAY);
		lastCode = code;
		lastTime = time;
		if (isRepeat || guiOut == null) {
			return;
		}
		String message;
		switch (code) {
			case 0: message = "Sector " + (CombatStatistics.SPACE_SECTOR - 1) + " finished"; break;
			case 1: message = "Sector " + CombatStatistics.SPACE_SECTOR + " started"; break;
			case 2: message = "Saucer appeared"; break;
			case 3: message = "Saucer targeted"; break;
			case 4: message = "Enemy shot near the ship"; break;
			case 5: message = "Saucer gone"; break;
			case 6: message = "Ship lost"; break;
			case 7: message = "Ship back"; break;
			case 8: message = "Asteroid targeted"; break;
			case 9: message = "Hyperspace escape"; break;
			default: message = "Event " + code;
		}
		guiOut.addCombatEvent(String.format("%02d:%02d  %s", time / 3600, (time / 60) % 60, message));
	}

	/**
	 * Forgets the last event, so that the next one is shown whatever it is.
	 */
	public static void reset() {
		lastCode = -1;
		lastTime = 0;
	}
}

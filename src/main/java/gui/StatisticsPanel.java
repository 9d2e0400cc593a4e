/*
 * Fills the eleven value labels of a LabelPanel in three groups, each writing from its own start
 * index.
 */
package gui;

/**
 * Shows the bot's statistics.
 */
public class StatisticsPanel extends LabelPanel {

	private static final long serialVersionUID = 1L;

	public StatisticsPanel() {
		super("Statistics", "Score", "Sector", "Asteroids", "Shots fired", "Deaths", "Escapes", "Saucers",
				"Target rate (/min)", "Shooting rate (/min)", "Hit rate (%)", "Activity rate (%)");
	}

	public void updateStatus(int score, int sector, int asteroids) {
		// Writes the score, sector and asteroid count into indices 0 to 2.
		setValues(0, String.valueOf(score), String.valueOf(sector), String.valueOf(asteroids));
	}

	public void updateActions(int shots, int deaths, int escapes, int saucers) {
		// Writes the shots, deaths, escapes and saucers into indices 3 to 6.
		setValues(3, String.valueOf(shots), String.valueOf(deaths), String.valueOf(escapes),
				String.valueOf(saucers));
	}

	public void updateRatings(float targetRate, float shootingRate, float hitRate, float activityRate) {
		// Writes the four rates into indices 7 to 10 with one decimal each. String.format uses the
		// default locale, so 12.34f may show as 12.3 or as 12,3.
		setValues(7, String.format("%.1f", targetRate), String.format("%.1f", shootingRate),
				String.format("%.1f", hitRate), String.format("%.1f", activityRate));
	}
}

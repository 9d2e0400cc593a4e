package gui;

/**
 * Shows the server, the connection state, the game time, the frame and the packet loss.
 */
public class StatusPanel extends LabelPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The connection states as CombatConnection.updateStatus gives them.
	 */
	public static final String[] STATES = { "0 (no socket)", "1 (no valid frame yet)", "2 (watching)",
			"3 (bot in control)" };

	public StatusPanel() {
		super("Status", "Server", "State", "Game time", "Frame", "Packet loss");
	}

	public void updateConnection(String host, int port) {
		setValues(0, host + ":" + port);
	}

	public void updateState(int state) {
		setValues(1, STATES[state]);
	}

	/**
	 * Shows the frames as minutes:seconds at 60 frames a second.
	 */
	public void updateTime(int frames) {
		setValues(2, String.format("%d:%02d", frames / 3600, (frames / 60) % 60));
	}

	public void updateFrame(int frame) {
		setValues(3, String.valueOf(frame));
	}

	public void updateLoss(int loss) {
		setValues(4, String.valueOf(loss));
	}
}

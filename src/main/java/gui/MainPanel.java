/*
 * Builds the four panels and stacks control, status and statistics top to bottom in a column on
 * the west side. The combat panel takes the centre, so BorderLayout gives it whatever space the
 * column leaves. Only the control panel receives the listener.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Holds the control, status, statistics and combat panels.
 */
public class MainPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Public so that callers can reach each subpanel directly to update it or read it.
	 */
	public ControlPanel controlPanel;
	public StatusPanel statusPanel;
	public StatisticsPanel statisticsPanel;
	public CombatPanel combatPanel;

	public MainPanel(ActionListener listener) {
		super(new BorderLayout());
		controlPanel = new ControlPanel(listener);
		statusPanel = new StatusPanel();
		statisticsPanel = new StatisticsPanel();
		combatPanel = new CombatPanel();

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.add(controlPanel);
		left.add(statusPanel);
		left.add(statisticsPanel);
		add(left, BorderLayout.WEST);
		add(combatPanel, BorderLayout.CENTER);
	}
}

/*
 * Lays out two buttons and two check boxes in a two-by-two grid and sends the actions of all four
 * to the one listener given to the constructor. That listener tells the sources apart with the
 * isXxx methods, which compare the event source by identity. updateButtons only changes the Start
 * button's text; the panel keeps no activation state of its own.
 */
package gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Server and Start/Stop buttons and the Auto-Start and Auto-Stop boxes.
 */
public class ControlPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton serverButton = new JButton("Server");
	private JButton startButton = new JButton("Start");
	/**
	 * Both boxes start ticked, so auto-start and auto-stop are on until the user clears them.
	 */
	private JCheckBox autoStartBox = new JCheckBox("Auto-Start", true);
	private JCheckBox autoStopBox = new JCheckBox("Auto-Stop", true);

	public ControlPanel(ActionListener listener) {
		super(new GridLayout(2, 2, 4, 4));
		setBorder(BorderFactory.createTitledBorder("Control"));
		add(serverButton);
		add(startButton);
		add(autoStartBox);
		add(autoStopBox);
		// A single listener serves all four controls, so it must check the source of each event
		// before acting.
		serverButton.addActionListener(listener);
		startButton.addActionListener(listener);
		autoStartBox.addActionListener(listener);
		autoStopBox.addActionListener(listener);
	}

	public boolean isServerButtonClicked(ActionEvent e) {
		// Comparing by identity works because each control is created once with the panel and
		// never replaced.
		return e.getSource() == serverButton;
	}

	public boolean isStartButtonClicked(ActionEvent e) {
		return e.getSource() == startButton;
	}

	public boolean isAutoStartBoxToggled(ActionEvent e) {
		return e.getSource() == autoStartBox;
	}

	public boolean isAutoStopBoxToggled(ActionEvent e) {
		return e.getSource() == autoStopBox;
	}

	/**
	 * The button reads Stop while the bot is activated, Start otherwise.
	 */
	public void updateButtons(final boolean activated) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				startButton.setText(activated ? "Stop" : "Start");
			}
		});
	}
}

/*
 * Keeps a scrolling list of combat event texts that addCombatEvent appends to and
 * resetCombatEventList empties. Both queue their change on the Swing event thread with
 * invokeLater, so they may be called from any thread, and the changes run in the order they were
 * requested.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The list of combat events, newest last.
 */
public class CombatPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The model behind the list; it is only changed inside the queued runnables, so always on the
	 * event thread.
	 */
	private DefaultListModel<String> events = new DefaultListModel<String>();
	private JList<String> eventList = new JList<String>(events);

	public CombatPanel() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Combat Events"));
		JScrollPane scrollPane = new JScrollPane(eventList);
		scrollPane.setPreferredSize(new Dimension(320, 360));
		add(scrollPane, BorderLayout.CENTER);
	}

	public void addCombatEvent(final String event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				events.addElement(event);
				// Scrolls to the element just appended, at index size minus one, so the newest
				// event stays in view.
				eventList.ensureIndexIsVisible(events.size() - 1);
			}
		});
	}

	public void resetCombatEventList() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				events.clear();
			}
		});
	}
}

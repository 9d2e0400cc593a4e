package gui;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A titled panel of labelled values, which may be set from any thread.
 */
class LabelPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel[] values;

	LabelPanel(String title, String... names) {
		super(new GridLayout(names.length, 2, 8, 2));
		setBorder(BorderFactory.createTitledBorder(title));
		values = new JLabel[names.length];
		for (int i = 0; i < names.length; i++) {
			add(new JLabel(names[i] + ":"));
			values[i] = new JLabel("-");
			add(values[i]);
		}
	}

	/**
	 * Shows the texts in the value labels from the given index on.
	 */
	void setValues(final int index, final String... texts) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < texts.length; i++) {
					values[index + i].setText(texts[i]);
				}
			}
		});
	}
}

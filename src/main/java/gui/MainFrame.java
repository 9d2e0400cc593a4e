package gui;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * The window of the bot.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds the window with the icon from the given classpath resource; closing it ends the
	 * program.
	 */
	public MainFrame(String iconResource, String title, MainPanel panel) {
		super(title);
		URL icon = MainFrame.class.getResource(iconResource);
		if (icon != null) {
			setIconImage(new ImageIcon(icon).getImage());
		}
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setContentPane(panel);
	}

	public void centerOnScreen() {
		setLocationRelativeTo(null);
	}
}

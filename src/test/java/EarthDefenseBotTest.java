/*
 * Starts one bot against a FakeServer on loopback before all tests, then runs the tests in a fixed
 * order. They share the bot, its panel, the server and the static CombatStatistics fields, so each
 * test leaves behind state that the next one starts from. The FakeServer records the key byte of
 * every packet the bot sends and streams back frames built from whatever field supplier the
 * current test has set. The tests drive the bot through its own buttons and check it by reading
 * the labels, the event list and the statistics file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import gui.MainPanel;

import helpers.CombatStatistics;

import io.CombatControl;
import io.FrameBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import objects.Asteroid;
import objects.Ship;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import structures.TargetConfiguration;

/**
 * The jobs, run through the bot as main() joins it, against a UDP socket that answers each key
 * packet with a frame it builds.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EarthDefenseBotTest {

	/** Streams a frame of its field every 8 ms to the client of the newest key packet. */
	static class FakeServer extends Thread {
		/**
		 * Bound to port 0 on loopback, so the system picks a free port; tests read it back with
		 * getLocalPort.
		 */
		final DatagramSocket socket;
		/**
		 * Written by the receive thread and read by tests; pressed must hold its lock while it
		 * streams over it, as a synchronized list requires for iteration.
		 */
		final List<Integer> keys = Collections.synchronizedList(new ArrayList<Integer>());
		/** The field each frame is drawn from; null while the server sends nothing. */
		volatile Supplier<FrameBuilder> field;
		/**
		 * The newest packet received; its address is where frames are sent and its byte 7 is
		 * passed to build. It is volatile because one thread writes it and another reads it.
		 */
		volatile DatagramPacket client;

		/**
		 * Starts two daemon threads, one receiving and one sending, so neither keeps the JVM
		 * running once the tests end.
		 */
		FakeServer() throws IOException {
			socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			setDaemon(true);
			start();
			Thread sender = new Thread(this::send);
			sender.setDaemon(true);
			sender.start();
		}

		@Override
		public void run() {
			// Once the socket is closed, receive throws, the exception is swallowed and this check
			// ends the loop.
			while (!socket.isClosed()) {
				try {
					// Only 8 bytes are read; a longer packet is cut off.
					DatagramPacket packet = new DatagramPacket(new byte[8], 8);
					socket.receive(packet);
					// Masks the key byte to an unsigned value between 0 and 255.
					keys.add(packet.getData()[6] & 0xff);
					client = packet;
				} catch (IOException e) {
				}
			}
		}

		void send() {
			// The counter goes up every 8 ms and is passed to build modulo 256, so it runs 0 to
			// 255 and then starts again.
			for (int counter = 0; !socket.isClosed(); counter++) {
				try {
					Thread.sleep(8);
					// Each volatile field is read once into a local, so the null check and the use
					// see the same value even if a test swaps the field in between.
					Supplier<FrameBuilder> current = field;
					DatagramPacket last = client;
					if (current != null && last != null) {
						byte[] out = current.get().build(counter % 256, last.getData()[7] & 0xff);
						socket.send(new DatagramPacket(out, out.length, last.getSocketAddress()));
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * True if any recorded key byte shares a bit with the mask; pressed(0xff) is false only if
		 * every recorded byte was zero.
		 */
		boolean pressed(int key) {
			synchronized (keys) {
				return keys.stream().anyMatch(k -> (k & key) != 0);
			}
		}
	}

	static final Path STATS = Paths.get(CombatStatistics.STATISTICS_FILE);
	static FakeServer server;
	static EarthDefenseBot bot;
	static MainPanel panel;
	/**
	 * Counts the frames built in the enemy-shot scene, so that its shot moves a little from one
	 * frame to the next.
	 */
	static final AtomicInteger frames = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception {
		// Creates the folder of the statistics file before the bot starts, so statLines can read
		// the file once a stop writes it.
		Files.createDirectories(STATS.getParent());
		server = new FakeServer();
		bot = new EarthDefenseBot(new String[] { "127.0.0.1", String.valueOf(server.socket.getLocalPort()) });
		bot.show();
		// Reads the bot's private panel by reflection, since that is the only way the test can
		// reach the labels and buttons.
		Field field = EarthDefenseBot.class.getDeclaredField("mainPanel");
		field.setAccessible(true);
		panel = (MainPanel) field.get(bot);
	}

	/** Nothing more reaches the bot, so the other tests have the statistics to themselves. */
	@AfterAll
	static void stop() {
		// A null field stops the frames; closing the socket ends both server threads.
		server.field = null;
		server.socket.close();
	}

	static FrameBuilder inGame() {
		// A ship at (524, 524) and an asteroid 200 further along x on the same row.
		return new FrameBuilder().ship(524, 524, 0).asteroid(724, 524, 0).ingame(1230, 3);
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails after 9 seconds, because GUI updates arrive later through
		// invokeLater.
		long end = System.currentTimeMillis() + 9000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Searches depth first in the order components were added, so in the control panel index 0 is
	 * Server, 1 Start/Stop, 2 Auto-Start and 3 Auto-Stop.
	 */
	static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** The text of the value beside the label "name:" in a panel. */
	static String value(Container panel, String name) {
		// A LabelPanel adds a name label and then its value label, so the value is the component
		// right after "name:". The cast assumes every component is a JLabel.
		Component[] components = panel.getComponents();
		for (int i = 0; i < components.length - 1; i++) {
			if (((JLabel) components[i]).getText().equals(name + ":")) {
				return ((JLabel) components[i + 1]).getText();
			}
		}
		throw new AssertionError("no label " + name);
	}

	static String state() {
		return value(panel.statusPanel, "State");
	}

	static AbstractButton control(int index) {
		return find(panel.controlPanel, AbstractButton.class).get(index);
	}

	static void click(int index) throws Exception {
		// invokeAndWait runs the click on the event thread and returns only after the listener has
		// run.
		SwingUtilities.invokeAndWait(() -> control(index).doClick());
	}

	static void setBox(int index, boolean selected) throws Exception {
		// Clicks only when the box differs from the wanted state, so an action fires only on a
		// real change.
		if (control(index).isSelected() != selected) {
			click(index);
		}
	}

	static void setActive(boolean active) throws Exception {
		if (bot.isActivated() != active) {
			click(1);
		}
	}

	/**
	 * Counts 0 while the file does not exist yet.
	 */
	static int statLines() throws IOException {
		return Files.exists(STATS) ? Files.readAllLines(STATS).size() : 0;
	}

	static List<String> events() {
		// Reads the list model directly; additions arrive through invokeLater, so callers wait for
		// them with await.
		JList<?> list = find(panel.combatPanel, JList.class).get(0);
		List<String> events = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			events.add(list.getModel().getElementAt(i).toString());
		}
		return events;
	}

	@Test
	@Order(1)
	void startOpensTheWindowAndRetriesWhileNoServerAnswers() throws Exception {
		Frame window = (Frame) SwingUtilities.getWindowAncestor(panel);
		assertEquals("Earth Defense Bot v.0.5.1", window.getTitle());
		assertFalse(window.getIconImages().isEmpty());
		assertTrue(panel.controlPanel.isShowing() && panel.statusPanel.isShowing()
				&& panel.statisticsPanel.isShowing() && panel.combatPanel.isShowing());
		// No field is set yet, so no frames arrive and the state stays 1, while the bot still
		// sends key packets.
		await("state 1", () -> state().startsWith("1"));
		assertEquals("127.0.0.1:" + server.socket.getLocalPort(), value(panel.statusPanel, "Server"));
		await("a key packet", () -> !server.keys.isEmpty());
	}

	@Test
	@Order(2)
	void watchingParsesFramesAndPressesNoKey() throws Exception {
		// Clears Auto-Start so that valid frames lead only to watching.
		setBox(2, false);
		server.field = EarthDefenseBotTest::inGame;
		await("state 2", () -> state().startsWith("2"));
		// Clearing and then waiting 300 ms keeps only packets sent while watching; pressed(0xff)
		// being false means each of their key bytes was zero.
		server.keys.clear();
		Thread.sleep(300);
		assertFalse(server.keys.isEmpty());
		assertFalse(server.pressed(0xff));
		assertFalse(bot.isActivated());
	}

	@Test
	@Order(3)
	void autoStartStartsTheBotWhichPressesStart() throws Exception {
		// A frame without the in-game part of inGame; with Auto-Start ticked again, the bot is
		// expected to press START on it.
		server.field = () -> new FrameBuilder().at(400, 500, 1).word(0xCA9B);
		setBox(2, true);
		await("START", () -> server.pressed(CombatControl.START));
		server.field = EarthDefenseBotTest::inGame;
		await("state 3", () -> state().startsWith("3"));
		assertEquals("Stop", control(1).getText());
	}

	@Test
	@Order(4)
	void playFiresAtTheAsteroidAheadAndEscapesAnEnemyShot() throws Exception {
		setActive(true);
		server.field = EarthDefenseBotTest::inGame;
		await("FIRE", () -> server.pressed(CombatControl.FIRE));

		// a saucer's shot flies at the ship
		frames.set(0);
		// The shot starts at y = 740 and moves 6 towards the ship's row for each frame built, so
		// after 10 frames it is at 680 and after 59 at 386. It then jumps back to 740.
		server.field = () -> new FrameBuilder().ship(524, 524, 0).at(524, 760, 15).word(0xC929)
				.shot(524, 740 - 6 * (frames.getAndIncrement() % 60)).ingame(1230, 3);
		await("HYPERSPACE", () -> server.pressed(CombatControl.HYPERSPACE));
		// ESCAPES is a static counter, so it also holds any escapes counted before this test.
		assertTrue(CombatStatistics.ESCAPES > 0);
	}

	@Test
	@Order(5)
	void statisticsAndStatusAreShown() throws Exception {
		setActive(true);
		server.field = EarthDefenseBotTest::inGame;
		await("score and asteroids", () -> value(panel.statisticsPanel, "Score").equals("1230")
				&& value(panel.statisticsPanel, "Asteroids").equals("1"));
		// Accepts a dot or a comma because String.format writes the decimal separator of the
		// default locale.
		assertTrue(value(panel.statisticsPanel, "Hit rate (%)").matches("\\d+[.,]\\d"));
		await("the game time", () -> value(panel.statusPanel, "Game time").matches("\\d+:\\d\\d"));
		assertTrue(Integer.parseInt(value(panel.statusPanel, "Frame")) > 0);
		assertTrue(Integer.parseInt(value(panel.statusPanel, "Packet loss")) >= 0);
	}

	@Test
	@Order(6)
	void combatEventsAreListedAndClearedWhenTheBotStartsAgain() throws Exception {
		setActive(true);
		// Frames without a ship for 200 ms, then an asteroid and a saucer are added, still without
		// a ship.
		server.field = () -> new FrameBuilder().ingame(1230, 3);
		Thread.sleep(200);
		server.field = () -> new FrameBuilder().asteroid(724, 524, 0).at(100, 300, 15).word(0xC929).ingame(1230, 3);
		await("sector and saucer events", () -> events().stream().anyMatch(e -> e.endsWith("started"))
				&& events().stream().anyMatch(e -> e.endsWith("Saucer appeared")));
		// the ship has been away for longer than a hyperspace jump
		await("ship lost", () -> events().stream().anyMatch(e -> e.endsWith("Ship lost")));
		server.field = EarthDefenseBotTest::inGame;
		await("saucer gone and ship back", () -> events().stream().anyMatch(e -> e.endsWith("Saucer gone"))
				&& events().stream().anyMatch(e -> e.endsWith("Ship back")));

		server.field = () -> new FrameBuilder().ship(524, 524, 0).ingame(1230, 3);
		// Stopping and starting again must empty the event list.
		setActive(false);
		setActive(true);
		await("an empty list", () -> events().isEmpty());
	}

	@Test
	@Order(7)
	void startStopButtonSwitchesTheBotAndEachStopWritesAStatisticsLine() throws Exception {
		server.field = EarthDefenseBotTest::inGame;
		setActive(false);
		// Counted after the bot is stopped, so only the stop at the end of this test can add a
		// line.
		int lines = statLines();
		click(1);
		assertTrue(bot.isActivated());
		await("Stop", () -> control(1).getText().equals("Stop"));
		await("state 3", () -> state().startsWith("3"));
		click(1);
		assertFalse(bot.isActivated());
		await("Start", () -> control(1).getText().equals("Start"));
		assertEquals(lines + 1, statLines());
		// Each line holds 13 tab-separated fields.
		assertEquals(13, Files.readAllLines(STATS).get(lines).split("\t").length);
	}

	static JDialog openServerDialog() throws Exception {
		// invokeLater returns at once, so the test thread can go on to poll for the dialog;
		// invokeAndWait would wait until the click handler returned.
		SwingUtilities.invokeLater(() -> control(0).doClick());
		JDialog[] dialog = new JDialog[1];
		await("the dialog", () -> {
			// Keeps the last showing JDialog it finds.
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog[0] = (JDialog) w;
				}
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}

	static void press(JDialog dialog, String button) throws Exception {
		// Clicks every button in the dialog whose text matches.
		for (JButton b : find(dialog.getContentPane(), JButton.class)) {
			if (b.getText().equals(button)) {
				SwingUtilities.invokeAndWait(b::doClick);
			}
		}
	}

	@Test
	@Order(8)
	void serverButtonReconnectsToTheEnteredServerAndCancelKeepsIt() throws Exception {
		server.field = EarthDefenseBotTest::inGame;
		setActive(true);
		String old = "127.0.0.1:" + server.socket.getLocalPort();
		JDialog dialog = openServerDialog();
		JTextField input = find(dialog.getContentPane(), JTextField.class).get(0);
		// The input starts out holding the current host:port.
		assertEquals(old, input.getText());
		press(dialog, "Cancel");
		assertTrue(bot.isActivated());
		assertEquals(old, value(panel.statusPanel, "Server"));

		// A second server on another free port, already sending in-game frames.
		FakeServer other = new FakeServer();
		other.field = EarthDefenseBotTest::inGame;
		dialog = openServerDialog();
		JTextField newInput = find(dialog.getContentPane(), JTextField.class).get(0);
		SwingUtilities.invokeAndWait(() -> newInput.setText("127.0.0.1:" + other.socket.getLocalPort()));
		press(dialog, "OK");
		// Choosing a new server with OK is expected to stop the bot and reconnect.
		await("the bot stopped", () -> !bot.isActivated());
		await("the new server", () -> value(panel.statusPanel, "Server").endsWith(":" + other.socket.getLocalPort()));
		await("packets to the new server", () -> !other.keys.isEmpty());
		assertNotNull(other.keys.get(0));

		dialog = openServerDialog();
		JTextField back = find(dialog.getContentPane(), JTextField.class).get(0);
		SwingUtilities.invokeAndWait(() -> back.setText(old));
		press(dialog, "OK");
		// The bot was stopped by the switch, so with the old server it only watches and the state
		// is 2.
		await("the old server", () -> value(panel.statusPanel, "Server").equals(old) && state().startsWith("2"));
		other.socket.close();
	}

	@Test
	@Order(9)
	void autoStopStopsTheBotAtGameTime18000OnlyWhileTicked() throws Exception {
		server.field = EarthDefenseBotTest::inGame;
		setBox(3, false);
		setActive(true);
		// Sets the game time just below 18000; with Auto-Stop cleared, the bot must still be
		// active once the time passes 18100.
		CombatStatistics.TIME = 17950;
		await("game time past 18000", () -> CombatStatistics.TIME > 18100);
		assertTrue(bot.isActivated());

		setBox(3, true);
		setActive(false);
		setActive(true);
		CombatStatistics.TIME = 17950;
		await("the bot stopped", () -> !bot.isActivated());
		// With Auto-Stop ticked, the stop must come between 18000 and 18100.
		assertTrue(CombatStatistics.TIME >= 18000 && CombatStatistics.TIME < 18100);
	}

	@Test
	@Order(10)
	void connectionLossResetsTheBotAndTheCycleReconnects() throws Exception {
		server.field = EarthDefenseBotTest::inGame;
		setActive(true);
		await("state 3", () -> state().startsWith("3"));
		int lines = statLines();
		// With no frames the connection drops to state 1; the bot must be deactivated and have
		// written one statistics line.
		server.field = null;
		await("state 1", () -> state().startsWith("1"));
		assertFalse(bot.isActivated());
		assertEquals(lines + 1, statLines());
		server.field = EarthDefenseBotTest::inGame;
		await("state 2 again", () -> state().startsWith("2"));
	}

	@Test
	@Order(11)
	void anAsteroidOnCollisionCourseRaisesTheEvasionSpeedOnEitherSide() throws Exception {
		setActive(false);
		// Reads the private maximum evasion speed by reflection after checkCollisionStatus has set
		// it.
		Field speed = EarthDefenseBot.class.getDeclaredField("maxEvasionSpeed");
		speed.setAccessible(true);
		// behind the ship on its right-hand side, already touching it
		TargetConfiguration config = new TargetConfiguration();
		// Asteroid at (504, 514), 20 and 10 away from the ship along x and y.
		config.calculate(new Ship(524, 524, 1536, 0), new Asteroid(504, 514, 1, 0));
		assertTrue(config.info.angleDif < -1.427996660722633);
		bot.checkCollisionStatus(config, false);
		// Since |angleDif| is above the bound the previous assert checks, the ratio is above 1 and
		// the expected speed is above 8.
		assertEquals(Math.abs(config.info.angleDif) / 1.427996660722633 * 8.0, speed.getDouble(bot), 1e-9);
	}
}

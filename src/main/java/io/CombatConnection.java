package io;

import gui.StatusPanel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Connects an AI to the game over datagrams.
 */
public class CombatConnection {

	/**
	 * Default values for the connection.
	 */
	public static final String DEFAULT_HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 1979;
	/**
	 * Milliseconds a receive may block; a timeout marks the game as not alive.
	 */
	public static final int RECEIVE_TIMEOUT = 5000;
	public static final int RETRY_DELAY = 2000;

	/**
	 * Buffers for the packet connection.
	 * 
	 * The outgoing buffer holds a fixed header, the control byte at index 6
	 * and the packet count at index 7.
	 */
	private byte[] inBuffer = new byte[1026];
	private byte[] outBuffer = new byte[] { 99, 116, 109, 97, 109, 101, 0, 0 };

	/**
	 * Network connection state.
	 */
	private String host = DEFAULT_HOST;
	private int port = DEFAULT_PORT;
	private DatagramSocket socket = null;
	private boolean isConnected = false;
	private boolean isAlive = false;

	/**
	 * Model of the current game state and the control to send.
	 */
	private CombatState state = new CombatState();
	private CombatControl control = new CombatControl();

	/**
	 * Listener and communication cycle.
	 */
	private CombatAI listener;
	private volatile boolean stop = false;
	/**
	 * Runs until stopped: open a socket, send controls until a valid state arrives, then answer
	 * each received state with one control. Losing either link resets state, control and AI, and
	 * the cycle starts over.
	 */
	private Runnable communicationCycle = new Runnable() {
		@Override
		public void run() {
			while (!stop) {
				if (!stop) {
					connect();
					while (!isConnected && !isAlive && !stop) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e) {
						}
						connect();
					}
					updateStatus();
				}
				if (!stop) {
					sendControl(control);
					receiveState(state);
					updateStatus();
					while (isConnected && !isAlive && !stop) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e) {
						}
						sendControl(control);
						receiveState(state);
						updateStatus();
					}
				}
				if (!stop) {
					while (isConnected && isAlive && !stop) {
						// A timeout or invalid packet clears isAlive and ends this loop without
						// calling the AI.
						if (receiveState(state)) {
							if (listener.isActivated()) {
								listener.handleState(state, control);
							} else {
								listener.watchState(state, control);
							}
							// Sent only after a valid state, so one control answers each received
							// state.
							sendControl(control);
						}
					}
					// Clears counters, history and AI memory so nothing carries over into the next
					// connection.
					state.reset();
					control.reset();
					listener.reset();
				}
			}
			disconnect();
		}
	};
	private Thread communicationThread = new Thread(communicationCycle);

	/**
	 * Optional GUI output for connection and status display.
	 */
	private StatusPanel guiOut = null;

	public CombatConnection(String host, int port, CombatAI listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
	}

	/**
	 * Opens a datagram socket to the configured host and port.
	 */
	private void connect() {
		try {
			disconnect();
			InetAddress adress = InetAddress.getByName(host);
			socket = new DatagramSocket();
			socket.setSoTimeout(RECEIVE_TIMEOUT);
			// Connecting a datagram socket sends nothing, so isConnected does not mean the game
			// has answered.
			socket.connect(adress, port);
			isConnected = true;
			System.out.println("connected to " + host + " at port " + port);
		} catch (UnknownHostException uhe) {
			isConnected = false;
			System.out.println("unable to connect: " + uhe);
		} catch (IOException ioe) {
			isConnected = false;
			System.out.println("unable to connect: " + ioe);
		}
	}

	private void disconnect() {
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * Returns the configured hostname.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Returns the configured port number.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the last known alive status.
	 * 
	 * Updated on every {@link #receiveState(CombatState)} call.
	 */
	public boolean isAlive() {
		return isAlive;
	}

	/**
	 * Returns the last known connected status based on {@link #connect()} and
	 * {@link #sendControl(CombatControl)}.
	 */
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Receives a state packet and converts it for internal use.
	 */
	private boolean receiveState(CombatState state) {
		try {
			DatagramPacket packet = new DatagramPacket(inBuffer,
					inBuffer.length);
			socket.receive(packet);
			state.update(inBuffer);
			if (state.isValid()) {
				// Byte 1025 carries a packet count; the mask reads it as 0 to 255 rather than as a
				// signed byte.
				control.onApproval(inBuffer[1025] & 0xff);
				// Must follow onApproval, which has just updated the packet difference.
				state.update(control);
				isAlive = true;
			} else {
				isAlive = false;
			}
		} catch (IOException e) {
			isAlive = false;
		}
		return isAlive;
	}

	/**
	 * Sets a new connection given as "host" or "host:port".
	 */
	public void selectHost(String server) {
		// A single part also resets the port to the default; three or more parts change nothing. A
		// non-numeric port throws NumberFormatException.
		String[] values = server.split(":");
		if (values.length < 3) {
			if (values.length > 0) {
				host = values[0];
			}
			if (values.length > 1) {
				port = Integer.parseInt(values[1]);
			} else {
				port = DEFAULT_PORT;
			}
			// Closing the socket fails any pending receive, so the cycle resets and reconnects
			// with the new host.
			disconnect();
			updateConnection();
		}
	}

	/**
	 * Sends the control in a packet.
	 */
	private void sendControl(CombatControl control) {
		try {
			// The control is read before onSend clears it, and the count after onSend advances it,
			// so the first packet after a reset carries count 1.
			outBuffer[6] = control.getControl();
			control.onSend();
			outBuffer[7] = control.getPacketCount();
			DatagramPacket packet = new DatagramPacket(outBuffer,
					outBuffer.length);
			socket.send(packet);
			isConnected = true;
		} catch (IOException e) {
			isConnected = false;
		}
	}

	/**
	 * Connects the connection to the GUI.
	 */
	public void setGUIOutput(StatusPanel guiOut) {
		this.guiOut = guiOut;
		this.updateConnection();
		this.updateStatus();
	}

	/**
	 * Starts the thread.
	 */
	public void startCommunication() {
		communicationThread.setName("Connection Cycle Thread");
		communicationThread.setPriority(Thread.MAX_PRIORITY);
		communicationThread.start();
	}

	public void stopCommunication() {
		stop = true;
		try {
			communicationThread.interrupt();
			communicationThread.join();
		} catch (InterruptedException e) {
		}
	}

	@Override
	public String toString() {
		return String.format("%s:%d", host, port);
	}

	/**
	 * Updates the GUI with the current connection settings.
	 * 
	 * Called by {@link #setGUIOutput(StatusPanel)} and
	 * {@link #selectHost(String)}.
	 */
	public void updateConnection() {
		if (guiOut != null) {
			guiOut.updateConnection(getHost(), getPort());
		}
	}

	/**
	 * Updates the GUI with the current connection status.
	 */
	public void updateStatus() {
		// State codes: 0 no socket, 1 socket but no valid state, 2 watching, 3 the AI in control.
		if (guiOut != null) {
			if (isConnected) {
				if (isAlive) {
					if (listener != null && listener.isActivated()) {
						guiOut.updateState(3);
					} else {
						guiOut.updateState(2);
					}
				} else {
					guiOut.updateState(1);
				}
			} else {
				guiOut.updateState(0);
			}
		}
	}
}

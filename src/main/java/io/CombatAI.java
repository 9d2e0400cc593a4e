package io;

/**
 * An artificial intelligence handling a connected game.
 */
public interface CombatAI {

	/**
	 * Observes the current state without controlling the game.
	 */
	public void watchState(CombatState state, CombatControl control);

	/**
	 * Changes the control according to the current state.
	 * 
	 * @param state
	 * @param control
	 */
	public void handleState(CombatState state, CombatControl control);

	/**
	 * When true, the connection calls handleState and sends its control; otherwise it calls
	 * watchState.
	 */
	public boolean isActivated();

	/**
	 * Resets the entire AI, used on loss of connection.
	 */
	public void reset();

}

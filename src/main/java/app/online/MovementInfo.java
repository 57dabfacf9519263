package app.online;

/** An entry of a news feed. */
public final class MovementInfo {
	/**
	 * The only field; it stays null until set.
	 */
	public String message;
}

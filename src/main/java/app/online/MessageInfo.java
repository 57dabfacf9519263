package app.online;

/** A message from a friend or from the system. */
public final class MessageInfo {
	/**
	 * Every field except status is a string and stays null until set.
	 */
	public String id;
	public String fromId;
	public String fromName;
	public String content;
	public String date;
	/**
	 * The only numeric field; it starts at 0.
	 */
	public int status;
}

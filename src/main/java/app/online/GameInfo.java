package app.online;

/** A recommended game or a game of a user. */
public final class GameInfo {
	/**
	 * Every field is a plain string and stays null until set.
	 */
	public String productName;
	public String imageUrl;
	public String userNum;
	public String detailsUrl;
}

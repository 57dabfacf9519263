package app.online;

/** A leaderboard of the board tree, or a game level. */
public final class LeaderboardInfo {
	/**
	 * Every field is a plain string and stays null until set.
	 */
	public String leaderboardId;
	public String title;
	public String parent;
	public String type;
}

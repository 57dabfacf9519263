package app.online;

/** A player: the logged-in user, a leaderboard row, a friend or an arena participant. */
public final class ScoreEntry {
	public String uid;
	public String ub;
	public String name;
	/**
	 * Rank and score start at 0; the other fields stay null until set.
	 */
	public int rank;
	public int score;
	public String pictureUrl;
	public String feint;
	public String province;
	public String city;
	public String mood;
	public String completeDate;
	public String achievementNum;
}

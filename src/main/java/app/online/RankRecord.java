/*
 * A plain data record: title, status and message start as empty strings, the three id strings as
 * null, and challengerType as 0.
 */
package app.online;

public final class RankRecord {
    public String challengerId;
    public String title;
    public String status;
    public int challengerType;
    public String message;
    public String challengerUid;
    public String leaderboardId;

    public RankRecord() {
        title = "";
        status = "";
        message = "";
    }
}

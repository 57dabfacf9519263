/*
 * A plain data holder whose three string fields start as empty strings rather than null.
 */
package app.online;

public final class PlayerInfo {
    public String title;
    public String description;
    public int feint;
    public boolean unlocked;
    public String unlockDate;

    public PlayerInfo() {
        title = "";
        description = "";
        unlockDate = "";
    }
}

package app.online;

public final class PlayerInfo {
    public String nickname;
    public String avatarUrl;
    public int score;
    public boolean flag;
    public String remark;

    public PlayerInfo() {
        nickname = "";
        avatarUrl = "";
        remark = "";
    }
}

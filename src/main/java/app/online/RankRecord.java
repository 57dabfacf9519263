package app.online;

public final class RankRecord {
    public String name;
    public String title;
    public String subtitle;
    public int rank;
    public String detail;
    public String key;
    public String type;

    public RankRecord() {
        title = "";
        subtitle = "";
        detail = "";
    }
}

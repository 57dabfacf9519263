package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory data of the platform server stand-in ({@link PlatformServer}): players, modules, leaderboards and
 * scores, challenges, friends, messages, achievements, movements, games and settings. Everything is public so a test
 * may read or change it directly (hold the lock of this object while the server runs).
 */
public final class PlatformData {

    /** Image URLs name the platform's host; the client fetches gateway + path, so only the path matters. */
    public static final String IMG = "http://api.gamehub.example/img/";
    public static final long HOUR = 3600000L;

    public static final class User {
        public String uid, ub, name, tel, province, city, mood;
        public int honor;
        /** ids of the games this player has. */
        public final List<String> games = new ArrayList<String>();

        public String pictureUrl() {
            return IMG + "u" + uid + ".png";
        }
    }

    /** A leaderboard tree node; the leaves are boards. Type "1" leaves are the game levels. */
    public static final class Board {
        public String id, parent, title, type;

        Board(String id, String parent, String title, String type) {
            this.id = id;
            this.parent = parent;
            this.title = title;
            this.type = type;
        }
    }

    /** type 0: one-to-one (sponsor against target); type 5: arena (擂台), open to anyone. */
    public static final class Challenge {
        public String id, sponsor, target, board;
        public int type, hours;
        public long start;
        /** participant uid to challenge score, in order of joining. */
        public final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();

        public boolean finished(long now) {
            return now >= start + hours * HOUR;
        }

        /** Participants by score, highest first (ties: earlier joined first). */
        public List<String> ranking() {
            List<String> r = new ArrayList<String>(scores.keySet());
            Collections.sort(r, (a, b) -> scores.get(b) - scores.get(a));
            return r;
        }
    }

    /** A message; {@code from} "0" is the system. */
    public static final class Message {
        public String id, from, to, content;
        public long time;
        public int status;
    }

    public static final class Achievement {
        public String id, title, description;
        public int feint;
    }

    /** A feed entry: kind "score" (arg = board id), "challenge" / "friend" (arg = other uid), "achievement" (arg = achievement id). */
    public static final class Movement {
        public String uid, kind, arg;
        public long time;
    }

    public static final class Game {
        public String id, name;

        public String imageUrl() {
            return IMG + "g" + id + ".png";
        }

        public String detailsUrl() {
            return "http://api.gamehub.example/wap/game?id=" + id + "&from=hub";
        }
    }

    public static final class Setting {
        public String id, name, defaultValue;
    }

    /** The user of a login without a UID header. */
    public String defaultUid = "10001";
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** product_module_list tags: leaderboard, achievement, challenger, friend, message, stroll, userAccount. */
    public final Map<String, Boolean> modules = new LinkedHashMap<String, Boolean>();
    public final List<Board> boards = new ArrayList<Board>();
    /** board id to uid to score, for the level boards; board "0" (overall) is the sum over them. */
    public final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();
    public final List<Challenge> challenges = new ArrayList<Challenge>();
    /** uid to its friends (kept symmetric). */
    public final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    /** uid to the uids that asked to become its friend. */
    public final Map<String, Set<String>> applies = new HashMap<String, Set<String>>();
    public final List<Message> messages = new ArrayList<Message>();
    public final List<Achievement> achievements = new ArrayList<Achievement>();
    /** uid to achievement id to unlock time. */
    public final Map<String, Map<String, Long>> unlocked = new HashMap<String, Map<String, Long>>();
    public final List<Movement> movements = new ArrayList<Movement>();
    public final List<Game> games = new ArrayList<Game>();
    public final List<Setting> settings = new ArrayList<Setting>();
    /** uid to setting id to "0" or "1" (absent: the setting's default). */
    public final Map<String, Map<String, String>> settingValues = new HashMap<String, Map<String, String>>();
    public int nextId = 500;

    private static final String[] NAMES = {"阿强", "小红", "老王", "大刘", "小李", "张三丰", "李四", "王五", "赵六",
            "孙七", "周八", "吴九", "郑十"};
    private static final String[] CITIES = {"广东,广州", "北京,北京", "上海,上海", "四川,成都", "浙江,杭州"};
    private static final String[] GAMES = {"疯狂斗地主", "欢乐麻将", "中国象棋", "五子棋", "俄罗斯方块", "贪吃蛇",
            "泡泡龙", "连连看", "围棋", "跳棋", "桥牌", "台球"};

    /** The starting data: 14 players (the default one first), three levels, a few challenges, friends and messages. */
    public PlatformData() {
        long now = System.currentTimeMillis();
        for (String m : new String[] {"leaderboard", "achievement", "challenger", "friend", "message", "stroll",
                "userAccount"}) {
            modules.put(m, Boolean.TRUE);
        }
        boards.add(new Board("0", "-1", "总排行", "0"));
        boards.add(new Board("100", "-1", "关卡排行", "0"));
        String[] levels = {"第一关", "第二关", "第三关"};
        for (int j = 0; j < levels.length; j++) {
            boards.add(new Board(String.valueOf(j + 1), "100", levels[j], "1"));
            scores.put(String.valueOf(j + 1), new HashMap<String, Integer>());
        }
        for (int j = 0; j < GAMES.length; j++) {
            Game g = new Game();
            g.id = String.valueOf(j + 1);
            g.name = GAMES[j];
            games.add(g);
        }
        String[][] ach = {{"初出茅庐", "赢得第一局", "10"}, {"连胜三局", "连续赢三局", "20"}, {"春天", "打出一次春天", "30"},
                {"炸弹狂人", "一局打出三个炸弹", "50"}, {"地主之王", "当地主赢一百局", "100"}};
        for (int j = 0; j < ach.length; j++) {
            Achievement a = new Achievement();
            a.id = String.valueOf(j + 1);
            a.title = ach[j][0];
            a.description = ach[j][1];
            a.feint = Integer.parseInt(ach[j][2]);
            achievements.add(a);
        }
        String[][] cfg = {{"1", "允许陌生人加我为好友", "1"}, {"2", "接收挑战通知", "1"}, {"3", "接收系统消息推送", "0"}};
        for (String[] c : cfg) {
            Setting s = new Setting();
            s.id = c[0];
            s.name = c[1];
            s.defaultValue = c[2];
            settings.add(s);
        }
        for (int i = 0; i <= NAMES.length; i++) {
            User u = new User();
            u.uid = String.valueOf(10001 + i);
            u.ub = "ub-" + Integer.toHexString(u.uid.hashCode() * 31 + 7);
            u.name = i == 0 ? "玩家10001" : NAMES[i - 1];
            u.tel = "1380000" + (1000 + i);
            String[] pc = CITIES[i % CITIES.length].split(",");
            u.province = pc[0];
            u.city = pc[1];
            u.mood = i % 3 == 0 ? null : "今天手气不错";
            u.honor = 20 * i + 40;
            for (int j = 0; j < GAMES.length; j++) {
                if (j == 0 || (i + j) % 4 == 0) {
                    u.games.add(String.valueOf(j + 1));
                }
            }
            users.put(u.uid, u);
            for (int j = 1; j <= levels.length; j++) {
                scores.get(String.valueOf(j)).put(u.uid, (i * 37 + j * 53) % 100 * 10 + 100 * j);
            }
            for (Achievement a : achievements) {
                if ((i + Integer.parseInt(a.id)) % 3 != 0 && Integer.parseInt(a.id) <= 1 + i % 5) {
                    unlock(u.uid, a.id, now - (i + 1) * 5 * HOUR);
                }
            }
            movement(u.uid, "score", String.valueOf(1 + i * 2 % levels.length), now - (i + 2) * HOUR);
        }
        befriend("10001", "10002", now - 30 * HOUR);
        befriend("10001", "10003", now - 29 * HOUR);
        befriend("10001", "10005", now - 28 * HOUR);
        befriend("10002", "10004", now - 27 * HOUR);
        applies("10001").add("10006");
        applies("10001").add("10007");
        applies("10004").add("10001");

        challenge("10002", "10001", "1", 0, 24, now - 2 * HOUR, 0, 0);
        Challenge arena = challenge("10003", null, "2", 5, 48, now - 3 * HOUR, 0, 0);
        arena.scores.put("10001", 480);
        arena.scores.put("10004", 730);
        arena.scores.put("10008", 610);
        challenge("10001", "10003", "1", 0, 6, now - 50 * HOUR, 520, 380);
        challenge("10005", "10001", "3", 0, 12, now - 60 * HOUR, 900, 650);
        Challenge old = challenge("10002", null, "1", 5, 24, now - 70 * HOUR, 300, 0);
        old.scores.put("10001", 560);
        old.scores.put("10006", 410);

        message("10002", "10001", "晚上一起打一局?", now - 3 * HOUR);
        message("10003", "10001", "你的炸弹打得真好", now - 20 * HOUR);
        message("0", "10001", "欢迎来到游戏中心,完成挑战可获得荣誉点数", now - 40 * HOUR);
        message("0", "10001", "周末擂台赛开始报名了", now - HOUR);
    }

    // ---- derived values ----

    public String name(String uid) {
        User u = users.get(uid);
        return u == null ? uid : u.name;
    }

    public Board board(String id) {
        for (Board b : boards) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** Whether the tree node has children (it is no board then). */
    public boolean isFolder(String id) {
        for (Board b : boards) {
            if (id.equals(b.parent)) {
                return true;
            }
        }
        return false;
    }

    /** A player's score on a board; "0" is the sum over the level boards. */
    public int score(String board, String uid) {
        if ("0".equals(board)) {
            int sum = 0;
            for (Map<String, Integer> m : scores.values()) {
                Integer s = m.get(uid);
                sum += s == null ? 0 : s;
            }
            return sum;
        }
        Map<String, Integer> m = scores.get(board);
        Integer s = m == null ? null : m.get(uid);
        return s == null ? 0 : s;
    }

    /** The given players who have a score on the board, best first (ties by uid). */
    public List<String> ranking(String board, Collection<String> uids) {
        List<String> r = new ArrayList<String>();
        for (String uid : uids) {
            if ("0".equals(board) || (scores.containsKey(board) && scores.get(board).containsKey(uid))) {
                r.add(uid);
            }
        }
        Collections.sort(r, (a, b) -> {
            int d = score(board, b) - score(board, a);
            return d != 0 ? d : a.compareTo(b);
        });
        return r;
    }

    public Set<String> friends(String uid) {
        Set<String> s = friends.get(uid);
        if (s == null) {
            friends.put(uid, s = new LinkedHashSet<String>());
        }
        return s;
    }

    public Set<String> applies(String uid) {
        Set<String> s = applies.get(uid);
        if (s == null) {
            applies.put(uid, s = new LinkedHashSet<String>());
        }
        return s;
    }

    public Map<String, Long> unlocked(String uid) {
        Map<String, Long> m = unlocked.get(uid);
        if (m == null) {
            unlocked.put(uid, m = new LinkedHashMap<String, Long>());
        }
        return m;
    }

    public String setting(String uid, Setting s) {
        Map<String, String> m = settingValues.get(uid);
        String v = m == null ? null : m.get(s.id);
        return v == null ? s.defaultValue : v;
    }

    /** How many players have the game. */
    public int userNum(String gameId) {
        int n = 0;
        for (User u : users.values()) {
            n += u.games.contains(gameId) ? 1 : 0;
        }
        return n;
    }

    /** A movement's text, with today's names and titles. */
    public String text(Movement m) {
        String who = name(m.uid);
        if ("challenge".equals(m.kind)) {
            return who + "向" + name(m.arg) + "发起了挑战";
        } else if ("friend".equals(m.kind)) {
            return who + "和" + name(m.arg) + "成为了好友";
        } else if ("achievement".equals(m.kind)) {
            for (Achievement a : achievements) {
                if (a.id.equals(m.arg)) {
                    return who + "获得了成就「" + a.title + "」";
                }
            }
        } else if ("score".equals(m.kind) && board(m.arg) != null) {
            return who + "在" + board(m.arg).title + "中得了" + score(m.arg, m.uid) + "分";
        }
        return who;
    }

    // ---- changes ----

    public String newId() {
        return String.valueOf(++nextId);
    }

    public void befriend(String a, String b, long time) {
        friends(a).add(b);
        friends(b).add(a);
        movement(a, "friend", b, time);
    }

    public void unlock(String uid, String achievementId, long time) {
        unlocked(uid).put(achievementId, time);
        movement(uid, "achievement", achievementId, time);
    }

    public void movement(String uid, String kind, String arg, long time) {
        Movement m = new Movement();
        m.uid = uid;
        m.kind = kind;
        m.arg = arg;
        m.time = time;
        movements.add(m);
    }

    public Message message(String from, String to, String content, long time) {
        Message m = new Message();
        m.id = newId();
        m.from = from;
        m.to = to;
        m.content = content;
        m.time = time;
        messages.add(m);
        return m;
    }

    /** A challenge; a one-to-one one has its sponsor and target as participants with the given scores. */
    public Challenge challenge(String sponsor, String target, String board, int type, int hours, long start,
                               int sponsorScore, int targetScore) {
        Challenge c = new Challenge();
        c.id = newId();
        c.sponsor = sponsor;
        c.target = target;
        c.board = board;
        c.type = type;
        c.hours = hours;
        c.start = start;
        c.scores.put(sponsor, sponsorScore);
        if (target != null) {
            c.scores.put(target, targetScore);
        }
        challenges.add(c);
        return c;
    }
}

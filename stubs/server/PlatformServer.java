package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import server.PlatformData.Achievement;
import server.PlatformData.Board;
import server.PlatformData.Challenge;
import server.PlatformData.Game;
import server.PlatformData.Message;
import server.PlatformData.Movement;
import server.PlatformData.Setting;
import server.PlatformData.User;

/**
 * A stand-in for the game platform's HTTP server (the "cmgcenter" API that {@code app.online.MainCanvas} talks to),
 * not the real one: a small loopback server that answers every call of the client from the in-memory data of
 * {@link PlatformData}, computed from that data and the request. Transport as the client reads it: HTTP 200,
 * {@code application/octet-stream}, an XML declaration line, then one element with {@code <status>} first. Users are
 * told apart by the {@code UID} header (none: the default user). Any path outside {@code /cmgcenter/op/} is a PNG.
 * It binds to 127.0.0.1 only and contacts nothing.
 *
 * <pre>java -cp target/classes server.PlatformServer [port]</pre>
 */
public final class PlatformServer {

    private static final String OP = "/cmgcenter/op/";
    private static final String FAIL = "1";

    /** The data it answers from; a test may change it (synchronized on it while the server runs). */
    public final PlatformData data = new PlatformData();
    private final HttpServer http;
    private final byte[] png;
    private boolean verbose;

    private PlatformServer(int port) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x59A9DE));
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.WHITE);
        g.fillOval(8, 4, 16, 16);
        g.fillRect(6, 22, 20, 10);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        png = bytes.toByteArray();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one (see {@link #port()}). */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The gateway address for the client, e.g. {@code http://127.0.0.1:8765}. */
    public String gateway() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        s.verbose = true;
        System.out.println("Platform server stand-in on " + s.gateway() + " (user " + s.data.defaultUid + ")");
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        byte[] body;
        String type;
        if (path.startsWith(OP)) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (data) {
                body = answer(path.substring(OP.length()), q, ex.getRequestHeaders().getFirst("UID"),
                        ex.getRequestHeaders().getFirst("UB")).getBytes("UTF-8");
            }
            type = "application/octet-stream";
        } else {
            body = png;
            type = "image/png";
        }
        if (verbose) {
            System.out.println(ex.getRequestURI() + " -> " + (body == png ? "png" : new String(body, "UTF-8")));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** name=value pairs, percent-decoded as UTF-8 (the client keeps '=' in values, so split at the first). */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return q;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The whole document: declaration line, the op's root element named after its last path segment, status first. */
    private String answer(String op, Map<String, String> q, String uid, String ub) {
        if (op.startsWith("games/")) {
            op = op.substring(op.indexOf('/', 6) + 1);
        }
        String last = op.substring(op.lastIndexOf('/') + 1);
        StringBuilder root = new StringBuilder();
        for (String part : last.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            root.append(root.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        root.append("Response");
        User me = uid == null ? data.users.get(data.defaultUid) : data.users.get(uid);
        StringBuilder out = new StringBuilder();
        String status;
        if (op.equals("auto_reg")) {
            status = autoReg(uid, out);
        } else if (me == null || (ub != null && !ub.equals(me.ub))) {
            status = "1003";
            el(out, "message", "请重新登录");
        } else {
            status = call(op, q, me, out);
        }
        StringBuilder doc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        boolean tree = op.equals("leaderboards/game_type_leaderboard_list");
        String name = !tree ? root.toString()
                : data.boards.size() == 1 ? "leaderboardResponse" : "gameLeaderboardListResponse";
        if (tree) {
            doc.append("<response>");
        }
        doc.append('<').append(name).append('>');
        el(doc, "status", status);
        doc.append(out).append("</").append(name).append('>');
        if (tree) {
            doc.append("</response>");
        }
        return doc.toString();
    }

    private static void el(StringBuilder out, String tag, Object value) {
        if (value == null || value.toString().isEmpty()) {
            return;
        }
        String s = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        out.append('<').append(tag).append('>').append(s).append("</").append(tag).append('>');
    }

    /** One element holding the given tag/value pairs (empty values left out). */
    private static void item(StringBuilder out, String tag, Object... pairs) {
        out.append('<').append(tag).append('>');
        for (int i = 0; i < pairs.length; i += 2) {
            el(out, (String) pairs[i], pairs[i + 1]);
        }
        out.append("</").append(tag).append('>');
    }

    /** Opens a paged container and returns the page's part of the list (pageNo clamped to 1..pagecount). */
    private static <T> List<T> page(StringBuilder out, String container, List<T> all, Map<String, String> q) {
        int size = Math.max(1, number(q.get("pageSize"), 10));
        int count = Math.max(1, (all.size() + size - 1) / size);
        int current = Math.min(count, Math.max(1, number(q.get("pageNo"), 1)));
        out.append('<').append(container).append(" pagecount=\"").append(count).append("\" currentPage=\"")
                .append(current).append("\">");
        return all.subList(Math.min(all.size(), (current - 1) * size), Math.min(all.size(), current * size));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String fail(StringBuilder out, String message) {
        el(out, "message", message);
        return FAIL;
    }

    private static String ok(StringBuilder out, String message) {
        el(out, "message", message);
        return "0";
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    // ---- endpoints ----

    /** auto_reg: the UID header's user if known, else the default user; always status 0 (never 1003). */
    private String autoReg(String uid, StringBuilder out) {
        User u = uid != null && data.users.containsKey(uid) ? data.users.get(uid) : data.users.get(data.defaultUid);
        el(out, "message", "登录成功");
        item(out, "user", "uid", u.uid, "ub", u.ub, "name", u.name, "profilePictureUrl", u.pictureUrl(),
                "gamerScore", data.score("0", u.uid), "rank", data.ranking("0", data.users.keySet()).indexOf(u.uid) + 1);
        return "0";
    }

    private String call(String op, Map<String, String> q, User me, StringBuilder out) {
        long now = System.currentTimeMillis();
        switch (op) {
            case "product_module_list":
                for (Map.Entry<String, Boolean> m : data.modules.entrySet()) {
                    el(out, m.getKey(), m.getValue());
                }
                return "0";
            case "up_nick_name": {
                String name = q.containsKey("name") ? q.get("name").trim() : "";
                if (name.isEmpty()) {
                    return fail(out, "昵称不能为空");
                }
                me.name = name;
                return ok(out, "昵称修改成功");
            }
            case "leaderboards/game_type_leaderboard_list":
                if (data.boards.size() == 1) {
                    // a game with a single board answers with its scores
                    String board = data.boards.get(0).id;
                    highScores(out, board, data.ranking(board, data.users.keySet()), q);
                    return "0";
                }
                for (Board b : data.boards) {
                    out.append("<leaderboard leaderboardId=\"").append(b.id).append("\" parent=\"").append(b.parent)
                            .append("\">");
                    el(out, "title", b.title);
                    el(out, "type", b.type);
                    out.append("</leaderboard>");
                }
                return "0";
            case "leaderboards/high_scores": {
                String board = q.containsKey("leaderboard_id") ? q.get("leaderboard_id") : "0";
                highScores(out, board, data.ranking(board, data.users.keySet()), q);
                return "0";
            }
            case "leaderboards/friends_scores": {
                Set<String> who = new LinkedHashSet<String>(data.friends(me.uid));
                who.add(me.uid);
                highScores(out, "0", data.ranking("0", who), q);
                return "0";
            }
            case "leaderboards/game_levels":
                for (Board b : data.boards) {
                    if ("1".equals(b.type)) {
                        item(out, "levels", "leaderboardId", b.id, "title", b.title);
                    }
                }
                return "0";
            case "challenger/user_sponsor_challenge":
                return sponsor(q, me, out, now);
            case "challenger/user_challenger": {
                int won = 0, lost = 0;
                for (Challenge c : data.challenges) {
                    if (c.finished(now) && c.scores.containsKey(me.uid)) {
                        if (c.ranking().get(0).equals(me.uid)) {
                            won++;
                        } else {
                            lost++;
                        }
                    }
                }
                el(out, "victoryNum", won);
                el(out, "failureNum", lost);
                el(out, "ratio", (won + lost == 0 ? 0 : won * 100 / (won + lost)) + "%");
                el(out, "honorPoints", me.honor);
                return "0";
            }
            case "challenger/my_challenge_list":
            case "challenger/my_challenge_exp": {
                boolean results = op.endsWith("exp");
                List<Challenge> list = new ArrayList<Challenge>();
                for (Challenge c : data.challenges) {
                    boolean mine = c.scores.containsKey(me.uid) || me.uid.equals(c.sponsor);
                    if (c.finished(now) == results && (mine || (!results && c.type == 5))) {
                        list.add(c);
                    }
                }
                Collections.reverse(list);
                for (Challenge c : page(out, "challengers", list, q)) {
                    item(out, "challenger", "challengerId", c.id, "content", content(c, me, results), "challengerUid",
                            c.sponsor, "challengerType", c.type, "participantNum", c.scores.size(), "leaderboardId",
                            c.board);
                }
                out.append("</challengers>");
                return "0";
            }
            case "challenger/challenge_situation": {
                Challenge c = challenge(q.get("challenger_id"));
                List<String> ranked = c == null ? new ArrayList<String>() : c.ranking();
                for (String uid : page(out, "users", ranked, q)) {
                    item(out, "challengeUser", "uid", uid, "name", data.name(uid), "challengeScore", c.scores.get(uid),
                            "challengeRank", ranked.indexOf(uid) + 1);
                }
                out.append("</users>");
                return "0";
            }
            case "challenger/delete_challenger": {
                Challenge c = challenge(q.get("challengerId"));
                if (c == null || !(me.uid.equals(c.sponsor) || me.uid.equals(c.target))) {
                    return fail(out, "挑战不存在");
                }
                data.challenges.remove(c);
                return ok(out, "删除成功");
            }
            case "gameStore/recommended_game_list":
                games(out, "gameInfo", data.games, q);
                return "0";
            case "user_game_list": {
                User u = data.users.get(q.get("uid"));
                List<Game> list = new ArrayList<Game>();
                for (Game g : data.games) {
                    if (u != null && u.games.contains(g.id)) {
                        list.add(g);
                    }
                }
                games(out, "userGame", list, q);
                return "0";
            }
            case "user/user_cfgDetails_list":
                for (Setting s : data.settings) {
                    item(out, "cfgDetails", "configId", s.id, "configName", s.name, "configValue",
                            data.setting(me.uid, s));
                }
                return "0";
            case "user/update_userCfg": {
                String id = q.get("config_id"), value = q.get("config_value");
                boolean known = false;
                for (Setting s : data.settings) {
                    known |= s.id.equals(id);
                }
                if (!known || !("0".equals(value) || "1".equals(value))) {
                    return fail(out, "设置失败");
                }
                if (!data.settingValues.containsKey(me.uid)) {
                    data.settingValues.put(me.uid, new HashMap<String, String>());
                }
                data.settingValues.get(me.uid).put(id, value);
                return ok(out, "设置成功");
            }
            case "friend_requests/friend_query": {
                String name = q.get("name"), tel = q.get("tel");
                List<User> found = new ArrayList<User>();
                for (User u : data.users.values()) {
                    if (u != me && (name == null || u.name.contains(name)) && (tel == null || tel.equals(u.tel))) {
                        found.add(u);
                    }
                }
                users(out, "users", found, q);
                return "0";
            }
            case "friend_requests/friend_list":
                users(out, "users", users(data.friends(me.uid)), q);
                return "0";
            case "friend_requests/friend_applyList":
                users(out, "applyList", users(data.applies(me.uid)), q);
                return "0";
            case "friend_requests/friend_add":
            case "friend_requests/friend_accept":
            case "friend_requests/friend_ignore":
            case "friend_requests/friend_delete":
                return friend(op.substring(op.lastIndexOf('_') + 1), q.get("friendId"), me, out, now);
            case "message/send_message": {
                String text = q.containsKey("message") ? q.get("message").trim() : "";
                if (!data.users.containsKey(q.get("friendId"))) {
                    return fail(out, "用户不存在");
                } else if (text.isEmpty()) {
                    return fail(out, "消息内容不能为空");
                }
                data.message(me.uid, q.get("friendId"), text, now);
                return ok(out, "消息发送成功");
            }
            case "message/receive_messages":
            case "message/user_sys_msgList": {
                boolean sys = op.endsWith("List");
                boolean unreadOnly = sys && !"1".equals(q.get("all_flag"));
                List<Message> list = new ArrayList<Message>();
                for (Message m : data.messages) {
                    if (m.to.equals(me.uid) && "0".equals(m.from) == sys && !(unreadOnly && m.status != 0)) {
                        list.add(m);
                    }
                }
                Collections.sort(list, (a, b) -> Long.compare(b.time, a.time));
                for (Message m : page(out, "messages", list, q)) {
                    item(out, "message", "msgid", m.id, "msgfromid", m.from, "msgfrom", sys ? "系统消息" : data.name(m.from),
                            "content", m.content, "dateline", date(m.time), "status", m.status);
                    m.status = 1;
                }
                out.append("</messages>");
                return "0";
            }
            case "message/delete_message":
                for (Message m : data.messages) {
                    if (m.id.equals(q.get("msgid")) && m.to.equals(me.uid)) {
                        data.messages.remove(m);
                        return ok(out, "消息已删除");
                    }
                }
                return fail(out, "消息不存在");
            case "game_movement":
            case "friend_movement":
            case "user_movement": {
                List<Movement> list = new ArrayList<Movement>();
                for (Movement m : data.movements) {
                    if (op.startsWith("game") || (op.startsWith("friend") ? data.friends(me.uid).contains(m.uid)
                            : m.uid.equals(q.get("uid")))) {
                        list.add(m);
                    }
                }
                Collections.sort(list, (a, b) -> Long.compare(b.time, a.time));
                for (Movement m : page(out, "movements", list, q)) {
                    User u = data.users.get(m.uid);
                    item(out, "movement", "uid", m.uid, "name", data.name(m.uid), "profilePictureUrl",
                            u == null ? null : u.pictureUrl(), "message", data.text(m));
                }
                out.append("</movements>");
                return "0";
            }
            case "achievements":
                for (Achievement a : data.achievements) {
                    Long at = data.unlocked(me.uid).get(a.id);
                    item(out, "achievement", "title", a.title, "description", a.description, "feint", a.feint,
                            "isUnlocked", at != null, "unlockDate", at == null ? null : date(at));
                }
                return "0";
            case "achievement/achievement_leaderboard":
                return achievementBoard(q, me, out);
            default:
                return FAIL;
        }
    }

    private void highScores(StringBuilder out, String board, List<String> ranked, Map<String, String> q) {
        for (String uid : page(out, "highScores", ranked, q)) {
            item(out, "highScore", "uid", uid, "rank", ranked.indexOf(uid) + 1, "name", data.name(uid), "score",
                    data.score(board, uid), "profilePictureUrl", data.users.get(uid).pictureUrl());
        }
        out.append("</highScores>");
    }

    /**
     * challenger/user_sponsor_challenge: a new one-to-one (or arena) challenge seen by sponsor and target; 3001 for an
     * open duplicate.
     */
    private String sponsor(Map<String, String> q, User me, StringBuilder out, long now) {
        String target = q.get("by_challenger_uid"), board = q.get("g_leaderboard_id");
        int type = number(q.get("challenger_type"), 0);
        if (type != 5 && !data.users.containsKey(target)) {
            return fail(out, "对手不存在");
        } else if (me.uid.equals(target)) {
            return fail(out, "不能挑战自己");
        } else if (data.board(board) == null || data.isFolder(board)) {
            return fail(out, "关卡不存在");
        }
        for (Challenge c : data.challenges) {
            if (!c.finished(now) && c.type == type && me.uid.equals(c.sponsor) && board.equals(c.board)
                    && (type == 5 || target.equals(c.target))) {
                el(out, "message", "已发起过挑战");
                return "3001";
            }
        }
        Challenge c = data.challenge(me.uid, type == 5 ? null : target, board, type,
                Math.max(1, number(q.get("time_long"), 24)), now, 0, 0);
        if (type != 5) {
            data.movement(me.uid, "challenge", target, now);
        }
        el(out, "message", "创建挑战成功");
        item(out, "challenger", "challengerId", c.id, "content", content(c, me, false), "challengerUid", c.sponsor,
                "challengerType", c.type, "leaderboardId", c.board);
        return "0";
    }

    /** A challenge's text for the viewer, with today's names; results say won/lost or the arena place. */
    private String content(Challenge c, User me, boolean result) {
        Board b = data.board(c.board);
        String level = b == null ? "" : b.title;
        if (c.type == 5) {
            String s = "擂台: " + level;
            int place = c.ranking().indexOf(me.uid) + 1;
            return result && place > 0 ? s + " 第" + place + "名" : s;
        }
        String s = me.uid.equals(c.sponsor) ? "挑战" + data.name(c.target) : data.name(c.sponsor) + "向你挑战";
        s += "(" + level + "," + c.hours + "小时)";
        return result ? s + (c.ranking().get(0).equals(me.uid) ? " 胜" : " 负") : s;
    }

    private Challenge challenge(String id) {
        for (Challenge c : data.challenges) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private void games(StringBuilder out, String tag, List<Game> list, Map<String, String> q) {
        for (Game g : page(out, "gameList", list, q)) {
            item(out, tag, "productName", g.name, "gameImgUrl", g.imageUrl(), "userNum", data.userNum(g.id),
                    "gameDetailsUrl", g.detailsUrl());
        }
        out.append("</gameList>");
    }

    private List<User> users(Set<String> uids) {
        List<User> list = new ArrayList<User>();
        for (String uid : uids) {
            if (data.users.containsKey(uid)) {
                list.add(data.users.get(uid));
            }
        }
        return list;
    }

    private void users(StringBuilder out, String container, List<User> list, Map<String, String> q) {
        for (User u : page(out, container, list, q)) {
            item(out, "user", profile(u));
        }
        out.append("</").append(container).append('>');
    }

    private static Object[] profile(User u, Object... more) {
        Object[] head = {"uid", u.uid, "name", u.name, "profilePictureUrl", u.pictureUrl(), "province", u.province,
                "city", u.city, "mood", u.mood};
        Object[] all = Arrays.copyOf(head, head.length + more.length);
        System.arraycopy(more, 0, all, head.length, more.length);
        return all;
    }

    /**
     * friend_requests/friend_add, friend_accept, friend_ignore and friend_delete: add sends a request, accept makes
     * friends of a request, ignore drops it, delete ends a friendship.
     */
    private String friend(String action, String other, User me, StringBuilder out, long now) {
        if (!data.users.containsKey(other) || me.uid.equals(other)) {
            return fail(out, "用户不存在");
        }
        boolean isFriend = data.friends(me.uid).contains(other);
        switch (action) {
            case "add":
                if (isFriend) {
                    return fail(out, "已经是好友");
                }
                data.applies(other).add(me.uid);
                return ok(out, "好友申请已发送");
            case "accept":
            case "ignore":
                if (!data.applies(me.uid).remove(other)) {
                    return fail(out, "没有该好友申请");
                }
                if (action.equals("ignore")) {
                    return ok(out, "已忽略好友申请");
                }
                data.befriend(me.uid, other, now);
                return ok(out, "已添加好友");
            default:
                if (!isFriend) {
                    return fail(out, "不是好友");
                }
                data.friends(me.uid).remove(other);
                data.friends(other).remove(me.uid);
                return ok(out, "已删除好友");
        }
    }

    /**
     * achievement/achievement_leaderboard: players (all, or with friend_flag=1 the user and friends) with an
     * achievement, by achievement points.
     */
    private String achievementBoard(Map<String, String> q, User me, StringBuilder out) {
        Set<String> who = new LinkedHashSet<String>(data.users.keySet());
        if ("1".equals(q.get("friend_flag"))) {
            who = new LinkedHashSet<String>(data.friends(me.uid));
            who.add(me.uid);
        }
        final Map<String, Integer> points = new HashMap<String, Integer>();
        List<String> ranked = new ArrayList<String>();
        for (String uid : who) {
            int p = 0;
            for (Achievement a : data.achievements) {
                p += data.unlocked(uid).containsKey(a.id) ? a.feint : 0;
            }
            if (!data.unlocked(uid).isEmpty()) {
                points.put(uid, p);
                ranked.add(uid);
            }
        }
        Collections.sort(ranked, (a, b) -> points.get(b) - points.get(a));
        for (String uid : page(out, "users", ranked, q)) {
            item(out, "user", profile(data.users.get(uid), "rank", ranked.indexOf(uid) + 1, "feint", points.get(uid),
                    "achievementNum", data.unlocked(uid).size(), "completeDate",
                    date(Collections.max(data.unlocked(uid).values()))));
        }
        out.append("</users>");
        return "0";
    }
}

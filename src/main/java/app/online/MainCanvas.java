/*
 * Runs the online-service screens of a game on a MIDP canvas and exchanges XML with the service
 * over HTTP. Each public request method builds a path and query and sends it through
 * requestWithRetry and httpGet. httpGet adds the signature, key and user headers and skips a
 * request that repeats the previous one within one second. The XML body is then turned into a
 * Vector, a record or a status flag by the parse helpers, and errors are logged and replaced by an
 * empty result. Server messages go to showMessage, which puts a message page in the upper of two
 * screen slots that tick and paintScreens drive every frame, while goToScreen installs the page
 * for the current state.
 */
package app.online;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import eb.BaseCanvas;
import eb.GameState;

/**
 * Only one instance is expected: the constructor stores itself in mainCanvas, and exitApp,
 * loadLeaderboardTypes and getInputDialog read that field, so the canvas must be built before any
 * of them runs.
 */
public final class MainCanvas extends BaseCanvas implements CommandListener {

	/**
	 * apiKey is sent as the X-OF-Key header; secret never leaves the device directly and is only
	 * used inside signRequest, both in the base string and as the HMAC key.
	 */
	private static String apiKey;
	private static String secret;

	/**
	 * Set by retryLogin; when it has a uid or ub, httpGet sends them as the UID and UB headers,
	 * and onAction writes a changed nickname into its name.
	 */
	public static ScoreEntry currentUser;

	/**
	 * Sent as the x-up-calling-line-id header, but only when it is non-null and non-empty.
	 */
	public static String callingLineId;
	public static MIDlet midlet;

	/**
	 * When false, showMessage returns at once, so every server reply and error text is dropped
	 * silently; exitApp clears it before shutting down.
	 */
	public static boolean messagesEnabled;

	/**
	 * Eight flags filled by parseModules: slot 0 leaderboard, 1 achievement, 2 challenger, 3
	 * friend, 5 message, 6 stroll and 7 userAccount; no tag maps to slot 4.
	 */
	public static boolean[] modulesEnabled;
	public static boolean offlineStatus;
	/**
	 * loadLeaderboardTypes sets this true when the server answers with a list of leaderboards and
	 * false when it answers with a single leaderboard.
	 */
	public static boolean hasLeaderboardList;
	public static boolean showMenu;
	public static boolean showHint;

	/**
	 * tick polls these after starting the loader threads; once one becomes non-null the loading
	 * state ends and nextState moves on.
	 */
	MainPage loadedMainPage;
	GameListPage loadedGameListPage;

	public static MainCanvas mainCanvas;

	/**
	 * Slot 0 holds the current page and slot 1 the message overlay created by showMessage.
	 * Painting walks both slots upward, while updates and pointer events go only to the highest
	 * visible one, so a visible message blocks input to the page below.
	 */
	public static Screen[] screenStack;

	/** Step and tick counters of the loading animation. */
	private int loadCount;
	/**
	 * loadCount picks one of five square positions and sizes; loadTick only slows its pace.
	 */
	private int loadTick;

	/** Paging values of the last parsed list response. */
	public static int pageCount = 1;
	/**
	 * Both are reset to 1 at the start of parseList and parseMessages and change only when a list
	 * element carries at least two attributes, so a response without paging reads as page 1 of 1.
	 */
	public static int currentPage = 1;

	/** Sprite sheet the shared images are cut from. */
	private static Image spriteSheet;
	public static final Image leftLargeIcon;
	public static final Image smallMarker;
	public static final Image bannerImage;
	public static final Image rightLargeIcon;
	public static Image lowerSmallIcon;
	public static Image upperSmallIcon;
	public static Image mediumIcon;
	public static Image labelStrip;

	static {
		apiKey = "";
		secret = "";
		currentUser = null;
		callingLineId = "";
		messagesEnabled = false;
		offlineStatus = false;
		hasLeaderboardList = true;
		showMenu = true;
		showHint = false;
	}

	static {
		lowerSmallIcon = null;
		upperSmallIcon = null;
		mediumIcon = null;
		labelStrip = null;
		// The sheet is read once, and every icon is a rectangle cut from it, given as x, y, width
		// and height; for example bannerImage is the 100 by 50 area whose top-left corner is at
		// (1, 55).
		leftLargeIcon = LayoutHelper.crop(spriteSheet = LayoutHelper.readImage("/res/p.png"), 1, 1, 32, 32);
		rightLargeIcon = LayoutHelper.crop(spriteSheet, 70, 1, 32, 32);
		smallMarker = LayoutHelper.crop(spriteSheet, 81, 37, 11, 8);
		bannerImage = LayoutHelper.crop(spriteSheet, 1, 55, 100, 50);
		lowerSmallIcon = LayoutHelper.crop(spriteSheet, 103, 17, 15, 15);
		upperSmallIcon = LayoutHelper.crop(spriteSheet, 103, 1, 15, 15);
		mediumIcon = LayoutHelper.crop(spriteSheet, 34, 1, 35, 35);
		labelStrip = LayoutHelper.crop(spriteSheet, 1, 37, 80, 17);
	}

	/**
	 * Messages are disabled first so that showMessage adds no page during shutdown; then nextState
	 * -1 ends the state flow, the display is cleared, and exitRequested tells the game loop to
	 * stop.
	 */
	public static void exitApp() {
		messagesEnabled = false;
		mainCanvas.nextState = -1;
		Display.getDisplay(midlet).setCurrent(null);
		GameState.exitRequested = true;
	}

	/**
	 * The static reference is stored first because static helpers use mainCanvas. nextState 99
	 * enters the state in which tick starts MainPageLoader on the first frame.
	 */
	public MainCanvas() {
		mainCanvas = this;
		screenStack = new Screen[2];

		// All modules count as enabled until loadModules reads the server's list.
		modulesEnabled = new boolean[8];
		for (int i = 0; i < modulesEnabled.length; i++) {
			modulesEnabled[i] = true;
		}

		nextState = 99;
	}

	/** Whether the loading animation is shown instead of the screens' input handling. */
	private static boolean loading;

	/**
	 * While loading is set, tick returns before any screen update or pointer handling, and
	 * paintScreens draws the animated square above the screens.
	 */
	public static void showLoading() {
		loading = true;
	}

	public static void hideLoading() {
		loading = false;
	}

	/**
	 * Tries to log in up to three times, one second apart.
	 */
	public static void retryLogin() {
		// Makes up to three attempts and pauses one second between them, but not before the first.
		// Each attempt goes through requestWithRetry, which can itself send twice one second
		// apart, so three failed attempts can take about five seconds plus network time.
		for (int i = 0; i < 3; i++) {
			if (i != 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			currentUser = fetchLogin();
			if (currentUser != null)
				break;
		}

		System.out.println(currentUser);
	}

	/**
	 * Sends the auto_reg request without a query. It returns the parsed user when the status is
	 * "0"; otherwise it shows the server message and returns null.
	 */
	private static ScoreEntry fetchLogin() {
		boolean gotResponse = false;
		try {
			String url = "/op/games/" + 0 + "/auto_reg";
			byte[] respData = requestWithRetry(url, null);

			// Recorded before decoding, because new String on a null array throws; the catch block
			// then uses this flag to tell a missing response from a body that could not be read.
			gotResponse = respData != null;
			String resp = new String(respData, "UTF-8");
			System.out.println(resp);

			ByteArrayInputStream is = new ByteArrayInputStream(respData);
			// Parses the body from a fresh stream over the same bytes; parseHighScore collects
			// user fields until a user or highScore end tag or the end of the document.
			ScoreEntry user = parseHighScore(newXmlReader(is));
			is.close();

			// If the body lacks a status element, extractStatus throws, and since a response did
			// arrive the catch block shows its second message.
			String status = extractStatus(resp);

			if (status.equals("0")) {
				return user;
			} else {
				String msg = extractMessage(resp);
				showMessage(msg);
				return null;
			}

		} catch (Exception ex) {
			// false means no body came back at all; true means a body arrived but decoding,
			// parsing or tag extraction failed. Each case shows a different fixed text, and both
			// return null so retryLogin tries again.
			if (!gotResponse) {
				System.out.println("net bad....!!!!!!!!!!");

				showMessage("\u8fde\u63a5\u5931\u8d25,\u8bf7\u4fee\u6539\u7f51\u7edc\u8bbe\u7f6e,\u91c7\u7528CMWAP\u8fde\u63a5");
			} else {
				System.out.println("net ok....!!!!!!!!!!");

				showMessage("\u7cfb\u7edf\u7ef4\u62a4\u4e2d,\u8bf7\u7a0d\u540e\u767b\u9646");
			}
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * Returns true only for status "0". The server's message is shown whatever the status, and any
	 * exception, such as no response or missing tags, gives false without a message.
	 */
	private static boolean updateNickName(String nickname) {
		try {
			String url = "/op/games/" + 0 + "/up_nick_name";
			// The raw nickname goes into the query here; httpGet encodes it through encodeQuery
			// and signs the unencoded form.
			byte[] resp = requestWithRetry(url, new StringBuffer("name=").append(nickname).toString());
			String msg = new String(resp, "UTF-8");
			System.out.println(new StringBuffer("upNickName ").append(msg).toString());

			showServerMessage(msg);

			return extractStatus(msg).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a two-parameter query; the result is only shown to the user, and any failure is
	 * logged and otherwise ignored.
	 */
	public static void sendMessageTo(String friendId, String message) {
		try {
			System.out.println("sending message to.......");

			String query = "friendId=" + friendId;

			query += "&message=" + message;
			byte[] data = requestWithRetry("/op/message/send_message", query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("sendMsgTo ").append(resp).toString());
			showServerMessage(resp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This and the following friend and setting calls share one pattern: send a single request,
	 * show the server's message, and return true only when the status is "0", or false on any
	 * exception.
	 */
	public static boolean deleteUserFriend(String friendId) {
		try {
			String query = "friendId=" + friendId;
			byte[] data = requestWithRetry("/op/friend_requests/friend_delete", query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("deleteUserFriend ").append(resp).toString());
			showServerMessage(resp);
			return extractStatus(resp).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean addFriend(String friendId) {
		try {
			String query = "friendId=" + friendId;
			byte[] data = requestWithRetry("/op/friend_requests/friend_add", query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("addFriend").append(resp).toString());
			showServerMessage(resp);
			return extractStatus(resp).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean acceptFriend(String friendId) {
		try {
			String query = "friendId=" + friendId;
			byte[] data = requestWithRetry("/op/friend_requests/friend_accept", query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("addFriend").append(resp).toString());
			showServerMessage(resp);
			return extractStatus(resp).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean ignoreFriend(String friendId) {
		try {
			String query = "friendId=" + friendId;
			byte[] data = requestWithRetry("/op/friend_requests/friend_ignore", query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("ignoreFriend").append(resp).toString());
			showServerMessage(resp);
			return extractStatus(resp).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean updateUserSetting(String configId, String configValue) {
		try {
			// Both values go into the query unencoded; encodeQuery encodes each whole parameter
			// when the URL is built.
			String query = "config_id=" + configId + "&config_value=" + configValue;
			byte[] data = requestWithRetry("/op/user/update_userCfg", query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("updateUserSetting").append(resp).toString());
			showServerMessage(resp);
			return extractStatus(resp).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates a challenge; on failure the returned record carries the status code and the server message.
	 */
	public static RankRecord sponsorChallenge(int experimentNum,
											  String timeLong, String byChallengerUid, String leaderboardId) {
		// people_num, honor_use and challenger_type are fixed; only the count, time, opponent and
		// leaderboard vary. There are three outcomes: a parsed record with status "0", a bare
		// record carrying the server's status and message, or null on any exception.
		try {
			String url = "/op/games/" + 0 + "/challenger/user_sponsor_challenge";

			String query = "experiment_num=" + experimentNum;

			query += "&time_long=" + timeLong;
			query += "&people_num=1";
			query += "&honor_use=0";
			query += "&challenger_type=0";
			query += "&by_challenger_uid=" + byChallengerUid;
			query += "&g_leaderboard_id=" + leaderboardId;

			byte[] data = requestWithRetry(url, query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("sponsor_challenger ").append(resp).toString());

			String status = extractStatus(resp);

			if ("0".equals(status)) {
				ByteArrayInputStream is = new ByteArrayInputStream(data);
				// On success the whole body is parsed from the start; parseChallenger reads the
				// challenger fields until a challenger end tag or the end of the document.
				RankRecord rank = parseChallenger(newXmlReader(is));
				rank.status = "0";
				// Only success shows a message here; on failure the server text is returned in
				// rank.message for the caller to show.
				showMessage("\u521b\u5efa\u6311\u6218\u6210\u529f");
				return rank;
			} else {
				RankRecord rank = new RankRecord();
				rank.status = status;
				rank.message = extractMessage(resp);
				return rank;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static boolean deleteChallenger(String challengeID) {
		try {
			String url = "/op/games/" + 0 + "/challenger/delete_challenger";
			String query = "challengerId=" + challengeID;
			byte[] data = requestWithRetry(url, query);

			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("deleteChallenger ").append(resp).toString());
			showServerMessage(resp);

			return extractStatus(resp).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * @return victories, failures, ratio and honor points of the user
	 */
	public static String[] getUserChallenger() {
		// The array order is fixed: 0 victories, 1 failures, 2 ratio, 3 honor points. A missing
		// element leaves its slot null, and any exception returns four nulls, so callers must
		// check each entry.
		try {
			String url = "/op/games/" + 0 + "/challenger/user_challenger";
			byte[] data = requestWithRetry(url, null);
			System.out.println(
					new StringBuffer("getUserChallenger:").append(new String(data, "UTF-8")).toString());
			return parseUserChallenger(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new String[4];
		}
	}

	/**
	 * Every list getter below follows one pattern: send the page request, log the body, and return
	 * parseList's items, or an empty Vector on any exception. parseList also updates pageCount and
	 * currentPage, which the caller reads right after the call.
	 */
	public static Vector getFriendsScores(int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/leaderboards/friends_scores";
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize;
			byte[] data = requestWithRetry(url, query);
			System.out.println(
					new StringBuffer("friends_scores").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getHighScores(int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/leaderboards/high_scores";
			// data_span is always 0; getLeaderboardScores uses the same path and adds the
			// leaderboard id and type.
			String query = "data_span=0" + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
			byte[] data = requestWithRetry(url, query);
			System.out
					.println(new StringBuffer("highScoresTop10").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getLeaderboardScores(String id, String type, int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/leaderboards/high_scores";

			String query = "data_span=0" + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
			query = query + "&leaderboard_id=" + id;
			query = query + "&leaderboard_type=" + type;

			byte[] data = requestWithRetry(url, query);
			System.out
					.println(new StringBuffer("highScoresTop10").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}

	}

	/**
	 * Shows the text between the first <message> and the first </message>. If either tag is
	 * missing, substring throws, and the exception reaches the calling method's catch, so nothing
	 * is shown.
	 */
	private static void showServerMessage(String msg) {
		String messageTag = "<message>";

		int start = msg.indexOf(messageTag) + messageTag.length();

		int end = msg.indexOf("</message>");

		String s1 = msg.substring(start, end);

		System.out.println(new StringBuffer("+++message:").append(s1).toString());
		showMessage(s1);
	}

	/**
	 * Same extraction without showing it; for "<status>5</status><message>busy</message>" it
	 * returns "busy".
	 */
	private static String extractMessage(String msg) {
		String tagStart = "<message>";
		String tagEnd = "</message>";

		int start = msg.indexOf(tagStart) + tagStart.length();

		int end = msg.indexOf(tagEnd);

		return msg.substring(start, end);
	}

	/**
	 * Worked example: for "<r><status>0</status></r>", start = 3 + 8 = 11 and end = 12, giving
	 * "0". Without the tag, start = -1 + 8 = 7 and end = -1, so substring throws
	 * StringIndexOutOfBoundsException and the caller's catch decides the outcome.
	 */
	private static String extractStatus(String msg) {
		String tagStart = "<status>";
		String tagEnd = "</status>";

		int start = msg.indexOf(tagStart) + tagStart.length();

		int end = msg.indexOf(tagEnd);

		String status = msg.substring(start, end);

		return status;
	}

	public static Vector findPlayers(String nickname, String phone, int pageNo, int pageSize) {
		try {
			// Both search terms are optional; each is added, trimmed, only when non-null and
			// non-empty, so with neither the request asks only for a page of results.
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize;
			if ((nickname != null) && (!"".equals(nickname)))
				query = query + "&name=" + nickname.trim();
			if ((phone != null) && (!"".equals(phone))) {
				query = query + "&tel=" + phone.trim();
			}
			System.out.println(new StringBuffer("....................").append(query).toString());
			byte[] data = requestWithRetry("/op/friend_requests/friend_query", query);
			System.out
					.println(new StringBuffer("findPlayers").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getFriendList(int pageNo, int pageSize) {
		try {
			byte[] data = requestWithRetry("/op/friend_requests/friend_list",
					"pageNo=" + pageNo + "&pageSize=" + pageSize);
			System.out
					.println(new StringBuffer("getFriendList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}

	}

	public static Vector getFriendApplyList(int pageNo, int pageSize) {
		try {
			byte[] data = requestWithRetry("/op/friend_requests/friend_applyList",
					"pageNo=" + pageNo + "&pageSize=" + pageSize);
			System.out.println(
					new StringBuffer("getFriendApplyList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Loads the leaderboard list; a single leaderboard response opens the rank page directly.
	 */
	public static void loadLeaderboardTypes() {
		try {
			// Unlike the other getters, every failure here, including a missing response,
			// propagates to the caller through rethrow instead of giving an empty result.
			String url = "/op/games/" + 0 + "/leaderboards/game_type_leaderboard_list";
			byte[] data = requestWithRetry(url, null);
			System.out.println(
					new StringBuffer("getLeadBoardTypeList").append(new String(data, "UTF-8")).toString());
			ByteArrayInputStream is = new ByteArrayInputStream(data);

			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			XmlReader parser = new XmlReader(reader);

			// The first event is skipped and the second is taken as the root element; if that
			// event is not a start tag, the switch matches nothing and no field is set.
			int type = parser.next();

			type = parser.next();

			int eventType = parser.getEventType();
			switch (eventType) {
				case 2:
					if (parser.getName().equals("gameLeaderboardListResponse")) {
						hasLeaderboardList = true;

						// The body is parsed again from a fresh stream, because this parser has
						// already consumed the root element.
						RankMenuPage.allRankData = parseList(new ByteArrayInputStream(data));
					} else if (parser.getName().equals("leaderboardResponse")) {
						hasLeaderboardList = false;

						// The menu of leaderboards is skipped here, so loading ends at once; the
						// paging that parseList has just stored is copied into RankPage, and
						// nextState 12 opens the rank page directly.
						loading = false;

						RankPage.topRankList = parseList(new ByteArrayInputStream(data));

						RankPage.topTotalPages = pageCount;
						RankPage.topCurrentPage = currentPage;
						RankPage.topPageIndex = RankPage.topCurrentPage;
						mainCanvas.nextState = 12;
					} else {
						// Any other root element becomes an exception, which the catch below
						// rethrows unchecked along with every other failure.
						throw new Exception();
					}

					break;
			}

		} catch (Throwable ex) {
			// rethrow returns nothing, but writing "throw" lets the compiler see that the method
			// ends here.
			throw rethrow(ex);
		}
	}

	public static Vector getGameLevels() {
		try {
			String url = "/op/games/" + 0 + "/leaderboards/game_levels";
			byte[] data = requestWithRetry(url, null);

			System.out
					.println(new StringBuffer("getGameLevels").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getMovementList(int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/game_movement";
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize;

			byte[] data = requestWithRetry(url, query);
			System.out
					.println(new StringBuffer("getMovementList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();

			return new Vector();
		}

	}

	public static Vector getFriendMovementList(int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/friend_movement";
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize;

			byte[] data = requestWithRetry(url, query);
			System.out.println(
					new StringBuffer("getFriendMovementList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();

			return new Vector();
		}

	}

	public static Vector getUserMovementList(String uid, int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/user_movement";
			String query = "uid=" + uid + "&pageNo=" + pageNo + "&pageSize=" + pageSize;

			byte[] data = requestWithRetry(url, query);
			System.out.println(
					new StringBuffer("getUserMovementList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();

			return new Vector();
		}
	}

	public static Vector getUserGameList(String uid, int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/user_game_list";
			String query = "uid=" + uid + "&pageNo=" + pageNo + "&pageSize=" + pageSize;

			byte[] data = requestWithRetry(url, query);
			System.out
					.println(new StringBuffer("getUserGameList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();

			return new Vector();
		}
	}

	public static Vector getAchievementList() {
		try {
			String url = "/op/games/" + 0 + "/achievements";
			byte[] data = requestWithRetry(url, null);
			System.out.println(
					new StringBuffer("getAchievementList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getAchievementRankList(String flag, int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/achievement/achievement_leaderboard";
			String query = "friend_flag=" + flag + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
			byte[] data = requestWithRetry(url, query);
			System.out.println(
					new StringBuffer("getAchievementRankList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getMessageList(int pageNo, int pageSize) {
		try {
			byte[] data = requestWithRetry("/op/message/receive_messages",
					"pageNo=" + pageNo + "&pageSize=" + pageSize);
			System.out
					.println(new StringBuffer("getMessageList").append(new String(data, "UTF-8")).toString());
			return parseMessages(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}

	}

	/**
	 * With allInfo, a paged request with all_flag=1 is sent; without it, the request carries no
	 * query at all.
	 */
	public static Vector getSysMessageList(int pageNo, int pageSize, boolean allInfo) {
		try {
			byte[] msgListData;
			if (allInfo) {
				msgListData = requestWithRetry("/op/message/user_sys_msgList",
						"pageNo=" + pageNo + "&pageSize=" + pageSize + "&all_flag=1");
			} else {
				msgListData = requestWithRetry("/op/message/user_sys_msgList", null);
			}
			System.out
					.println(new StringBuffer("getSysMessageList").append(new String(msgListData, "UTF-8"))
							.toString());
			return parseMessages(new ByteArrayInputStream(msgListData));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static boolean deleteMessage(String id) {
		try {
			String query = "msgid=" + id;
			byte[] data = requestWithRetry("/op/message/delete_message", query);
			String resp = new String(data, "UTF-8");
			System.out.println(new StringBuffer("deleteMessage ").append(resp).toString());
			showServerMessage(resp);
			return extractStatus(resp).equals("0");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static Vector getRecommendedGames(int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/gameStore/recommended_game_list";
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize;
			byte[] data = requestWithRetry(url, query);
			System.out
					.println(new StringBuffer("getMoreGame").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getMyChallengeList(int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/challenger/my_challenge_list";
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize;

			byte[] data = requestWithRetry(url, query);
			System.out
					.println(new StringBuffer("getChallengerArenaList").append(new String(data, "UTF-8"))
							.toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getChallengeResultList(int pageNo, int pageSize) {
		try {
			String url = "/op/games/" + 0 + "/challenger/my_challenge_exp";
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize;
			byte[] data = requestWithRetry(url, query);
			System.out
					.println(new StringBuffer("getChallengerResultList").append(new String(data, "UTF-8"))
							.toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	public static Vector getChallengeSituationList(int pageNo, int pageSize, String id) {
		try {
			String url = "/op/games/" + 0 + "/challenger/challenge_situation";
			String query = "pageNo=" + pageNo + "&pageSize=" + pageSize + "&challenger_id=" + id;
			byte[] data = requestWithRetry(url, query);
			System.out.println(
					new StringBuffer("getChallengerSituationList").append(new String(data, "UTF-8"))
							.toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}

	}

	public static Vector getSettingList() {
		try {
			String url = "/op/user/user_cfgDetails_list";
			byte[] data = requestWithRetry(url, null);
			System.out
					.println(new StringBuffer("getSettingList").append(new String(data, "UTF-8")).toString());
			return parseList(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Vector();
		}
	}

	/**
	 * Loads which online modules are enabled and tells the user when none is.
	 */
	public static void loadModules() {
		// Reset before the request so that a failed or partial response leaves every module
		// enabled; only a tag present in the body can turn a module off.
		modulesEnabled = new boolean[8];
		for (int i = 0; i < modulesEnabled.length; i++) {
			modulesEnabled[i] = true;
		}

		System.out.println("getModulesEnabled");
		try {
			String url = "/op/games/" + 0 + "/product_module_list";
			byte[] data = requestWithRetry(url, null);
			System.out.println(
					new StringBuffer("getModulesEnabled").append(new String(data, "UTF-8")).toString());
			// parseModules always clears slot 4 first, but only when the request succeeds; if it
			// throws earlier, all eight flags stay true.
			parseModules(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The message appears only if every slot is false, which after a successful parse means
		// all seven recognised tags held something other than "true".
		boolean noneEnabled = true;
		for (int i = 0; i < modulesEnabled.length; i++) {
			if (modulesEnabled[i]) {
				noneEnabled = false;
				break;
			}
		}
		if (noneEnabled)
			showMessage("\u5f31\u8054\u7f51\u529f\u80fd\u672a\u5f00\u542f");
	}

	private static void parseModules(InputStream is) throws IOException {
		// Each recognised start tag is followed by one next() to reach its text, which is trimmed
		// and compared with "true"; values such as "True" or "1" count as disabled. Unknown tags
		// are ignored, and the loop ends at the end of the document.
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		XmlReader parser = new XmlReader(reader);
		modulesEnabled[4] = false; // no module tag sets slot 4

		for (;;) {
			int start = parser.next();
			if (start == 1)
				return;
			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("leaderboard")) {
						parser.next();

						boolean flag = "true".equals(parser.getText().trim());
						modulesEnabled[0] = flag;
					} else if (parser.getName().equals("achievement")) {
						parser.next();
						boolean flag = "true".equals(parser.getText().trim());

						modulesEnabled[1] = flag;
					} else if (parser.getName().equals("challenger")) {
						parser.next();
						boolean flag = "true".equals(parser.getText().trim());

						modulesEnabled[2] = flag;
					} else if (parser.getName().equals("friend")) {
						parser.next();
						boolean flag = "true".equals(parser.getText().trim());

						modulesEnabled[3] = flag;
					} else if (parser.getName().equals("message")) {
						parser.next();
						boolean flag = "true".equals(parser.getText().trim());

						modulesEnabled[5] = flag;
					} else if (parser.getName().equals("stroll")) {
						parser.next();
						boolean flag = "true".equals(parser.getText().trim());

						modulesEnabled[6] = flag;
					} else if (parser.getName().equals("userAccount")) {
						parser.next();
						boolean flag = "true".equals(parser.getText().trim());

						modulesEnabled[7] = flag;
					}
					break;

			}
		}
	}

	private static Vector parseMessages(InputStream is) throws IOException {
		// The paging is reset first so that a message list without paging attributes does not keep
		// the values of the previous list.
		pageCount = 1;
		currentPage = 1;

		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		XmlReader parser = new XmlReader(reader);
		Vector set = new Vector();

		for (;;) {
			int start = parser.next();
			if (start == 1)
				return set;
			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("message")) {
						try {
							MessageInfo message = parseMessage(parser);

							set.addElement(message);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (parser.getName().equals("messages")) {
						// Both attributes are needed; with fewer than two, paging stays at page 1
						// of 1.
						if (parser.getAttributeCount() >= 2) {
							pageCount = Integer.parseInt(parser.getAttributeValue("pagecount"));

							currentPage = Integer.parseInt(parser.getAttributeValue("currentPage"));
						}

					} else if (parser.getName().equals("sysMsgList")) {
						// System message entries use the same field parser as ordinary messages.
						try {
							set.addElement(parseMessage(parser));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
			}
		}
	}

	/**
	 * Parses any list response into its items and stores the paging attributes of the list element.
	 */
	private static Vector parseList(InputStream is) throws IOException {
		// Reset before parsing so that paging from an earlier list never carries over into this
		// one.
		pageCount = 1;
		currentPage = 1;

		Object ok = null;

		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		XmlReader parser = new XmlReader(reader);
		Vector set = new Vector();

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return set;
			}
			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("status")) {
						try {
							// A status other than "0" ends parsing at once and returns the items
							// read so far. An exception while reading the status is only logged,
							// and parsing continues.
							parser.next();

							String statusStr = parser.getText();
							if (!"0".equals(statusStr)) {
								return set;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if (parser.getName().equals("user") || parser.getName().equals("highScore")) {
						// Each item parser consumes events up to its own end tag, so the outer
						// loop resumes after the item. An exception inside one item is logged and
						// only that item is dropped.
						try {
							ScoreEntry user = parseHighScore(parser);
							set.addElement(user);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (parser.getName().equals("movement")) {
						try {
							MovementInfo movementInfo = parseMovement(parser);
							set.addElement(movementInfo);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (parser.getName().equals("userGame")) {
						try {
							GameInfo userGameInfo = parseGame(parser);
							set.addElement(userGameInfo);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (parser.getName().equals("game")) {
						try {
							GameInfo gameItem = parseGame(parser);
							set.addElement(gameItem);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (parser.getName().equals("levels")) {
						try {
							LeaderboardInfo levelInfo = parseLevels(parser);
							set.addElement(levelInfo);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (parser.getName().equals("achievement")) {
						try {
							PlayerInfo achievementInfo = parseAchievement(parser);
							set.addElement(achievementInfo);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (parser.getName().equals("gameInfo")) {
						try {
							GameInfo gameinfo = parseGame(parser);
							set.addElement(gameinfo);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if (!parser.getName().equals("users") && !parser.getName().equals("highScores")
							&& !parser.getName().equals("applyList") && !parser.getName().equals("comments")
							&& !parser.getName().equals("challengers") && !parser.getName().equals("movements")
							&& !parser.getName().equals("gameList")) {
						if (parser.getName().equals("leaderboard")) {
							try {
								LeaderboardInfo leaderboardInfo = parseLeaderBoard(parser);
								set.addElement(leaderboardInfo);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else if (parser.getName().equals("message")) {
							try {
								System.out.println("this is praseXMl");
								MessageInfo msg = parseMessage(parser);
								set.addElement(msg);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else if (parser.getName().equals("challenger")) {
							try {
								System.out.println("this is praseXMl");
								RankRecord challenger = parseChallenger(parser);
								set.addElement(challenger);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else if (parser.getName().equals("challengeUser")) {
							try {
								System.out.println("this is praseXMl");
								ScoreEntry challengeUser = parseChallengeUser(parser);
								set.addElement(challengeUser);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else if (parser.getName().equals("cfgDetails")) {
							try {
								System.out.println("cfgDetails");
								SettingInfo challenger = parseCfgDetail(parser);
								set.addElement(challenger);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else {
						// Both attributes are required; a value that is not a number makes
						// parseInt throw out of parseList, so the calling getter returns an empty
						// Vector.
						if (parser.getAttributeCount() >= 2) {
							pageCount = Integer.parseInt(parser.getAttributeValue("pagecount"));

							currentPage = Integer.parseInt(parser.getAttributeValue("currentPage"));
						}
					}

					break;
			}
		}
	}

	private static XmlReader newXmlReader(InputStream is) throws IOException {
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		XmlReader parser = new XmlReader(reader);
		return parser;
	}

	/**
	 * Fills the four fixed slots described at getUserChallenger and stops at the
	 * userChallengerResponse end tag or the end of the document.
	 */
	private static String[] parseUserChallenger(InputStream is) throws IOException {
		String[] array = new String[4];

		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		XmlReader parser = new XmlReader(reader);

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return array;
			}
			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("victoryNum")) {
						parser.next();

						String s = parser.getText();
						array[0] = s;
					} else if (parser.getName().equals("failureNum")) {
						parser.next();

						String s = parser.getText();
						array[1] = s;
					} else if (parser.getName().equals("ratio")) {
						parser.next();

						String s = parser.getText();
						array[2] = s;
					} else if (parser.getName().equals("honorPoints")) {
						parser.next();

						String s = parser.getText();
						array[3] = s;
					}
					break;
				case 3:
					if (!parser.getName().equals("userChallengerResponse")) {
						break;
					}
					return array;
			}
		}
	}

	/**
	 * Keeps the id, name and value of one setting; the description is read but dropped. It returns
	 * at the cfgDetails end tag.
	 */
	private static SettingInfo parseCfgDetail(XmlReader parser) throws IOException {
		SettingInfo info = new SettingInfo();

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return info;
			}
			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("configId")) {
						parser.next();
						info.configId = parser.getText();
					} else if (parser.getName().equals("configName")) {
						parser.next();
						info.configName = parser.getText();
					} else if (parser.getName().equals("description")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("configValue")) {
						parser.next();
						info.configValue = parser.getText();
					}
					break;
				case 3:
					if (!parser.getName().equals("cfgDetails")) {
						break;
					}
					return info;
			}
		}
	}

	/**
	 * Only the message text is kept; uid, name and picture URL are read past and discarded.
	 */
	private static MovementInfo parseMovement(XmlReader parser) throws IOException {
		MovementInfo movement = new MovementInfo();

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return movement;
			}

			switch (parser.getEventType()) {
				case 2:

					if (parser.getName().equals("uid")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("name")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("profilePictureUrl")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("message")) {
						parser.next();
						String s = parser.getText();
						movement.message = s;
					}
					break;
				case 3:

					if (parser.getName().equals("movement")) {
						return movement;
					}
					break;

			}
		}
	}

	/**
	 * feint is parsed as an int, so text that is not a number throws and the item is dropped by
	 * parseList. isUnlocked is true only for the exact text "true".
	 */
	private static PlayerInfo parseAchievement(XmlReader parser) throws IOException {
		PlayerInfo achievementInfo = new PlayerInfo();

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return achievementInfo;
			}
			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("iconUrl")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("title")) {
						parser.next();
						achievementInfo.title = parser.getText();
					} else if (parser.getName().equals("description")) {
						parser.next();
						achievementInfo.description = parser.getText();
					} else if (parser.getName().equals("feint")) {
						parser.next();
						achievementInfo.feint = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("isUnlocked")) {
						parser.next();
						achievementInfo.unlocked = "true".equals(parser.getText());
					} else if (parser.getName().equals("unlockDate")) {
						parser.next();
						achievementInfo.unlockDate = parser.getText();
					}
					break;

				case 3:

					if (parser.getName().equals("achievement")) {
						return achievementInfo;
					}
					break;
			}
		}
	}

	/**
	 * Keeps the id, content as title, challenger uid, type and leaderboard id; the other fields
	 * are read and dropped. A challengerType that is not a number throws to the caller.
	 */
	private static RankRecord parseChallenger(XmlReader parser) throws IOException {
		RankRecord rank = new RankRecord();

		for (;;) {
			int start = parser.next();

			if (start == 1) {
				return rank;
			}

			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("challengerId")) {
						parser.next();
						String s = parser.getText();
						rank.challengerId = s;
					} else if (parser.getName().equals("content")) {
						parser.next();
						rank.title = parser.getText();
					} else if (parser.getName().equals("challengerUid")) {
						parser.next();
						String s = parser.getText();
						rank.challengerUid = s;
					} else if (parser.getName().equals("ratio")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("honorPoints")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("challengerType")) {
						parser.next();
						rank.challengerType = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("participantNum")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("score")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("availableTime")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("startTime")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("experimentNum")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("leaderboardId")) {
						parser.next();
						String s = parser.getText();
						rank.leaderboardId = s;
					}
					break;

				case 3:
					if (parser.getName().equals("challenger")) {
						return rank;
					}
					break;

			}
		}
	}

	/**
	 * Score and rank are parsed as ints; any other child element is skipped.
	 */
	private static ScoreEntry parseChallengeUser(XmlReader parser) throws IOException {
		ScoreEntry set = new ScoreEntry();

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return set;
			}

			switch (parser.getEventType()) {
				case 2:

					if (parser.getName().equals("name")) {
						parser.next();
						set.name = parser.getText();
					} else if (parser.getName().equals("uid")) {
						parser.next();
						set.uid = parser.getText();
					} else if (parser.getName().equals("challengeScore")) {
						parser.next();
						set.score = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("challengeRank")) {
						parser.next();
						set.rank = Integer.parseInt(parser.getText());
					}
					break;
				case 3:

					if (parser.getName().equals("challengeUser")) {
						return set;
					}
					break;

			}
		}
	}

	/**
	 * Maps the message id, sender id and name, content, date and int status; the remaining known
	 * fields are read and discarded. It stops at a message end tag or the end of the document.
	 */
	private static MessageInfo parseMessage(XmlReader parser) throws IOException {
		MessageInfo msg = new MessageInfo();

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return msg;
			}

			switch (parser.getEventType()) {

				case 2:

					if (parser.getName().equals("msgid")) {
						parser.next();
						msg.id = parser.getText();
					} else if (parser.getName().equals("msgfromid")) {
						parser.next();
						msg.fromId = parser.getText();
					} else if (parser.getName().equals("msgfrom")) {
						parser.next();
						msg.fromName = parser.getText();
					} else if (parser.getName().equals("content")) {
						parser.next();
						msg.content = parser.getText();
					} else if (parser.getName().equals("dateline")) {
						parser.next();
						msg.date = parser.getText();
					} else if (parser.getName().equals("status")) {
						parser.next();
						msg.status = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("msgTitle")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("message")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("type")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("createDate")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("subject")) {
						parser.next();
						parser.getText();
					}
					break;

				case 3:
					if (parser.getName().equals("message")) {
						return msg;
					}
					break;

			}
		}
	}

	/**
	 * Parses a user or high score element; also used for the login response.
	 */
	private static ScoreEntry parseHighScore(XmlReader parser) throws IOException {
		// Two spellings map to one field: name or nickName, and gamerScore or score; gameFeint and
		// feint both set feint, so whichever comes later wins.
		ScoreEntry user = new ScoreEntry();

		for (;;) {
			int start = parser.next();

			if (start == 1) {
				return user;
			}

			switch (parser.getEventType()) {
				case 2:
					if (parser.getName().equals("uid")) {
						parser.next();
						user.uid = parser.getText();
					} else if (parser.getName().equals("ub")) {
						parser.next();
						user.ub = parser.getText();
					} else if (parser.getName().equals("gameFeint")) {
						parser.next();
						user.feint = parser.getText();
					} else if (parser.getName().equals("rank")) {
						parser.next();
						user.rank = Integer.parseInt(parser.getText());
					} else if ((parser.getName().equals("name")) || (parser.getName().equals("nickName"))) {
						parser.next();
						user.name = parser.getText();
					} else if ((parser.getName().equals("gamerScore")) || (parser.getName().equals("score"))) {
						parser.next();
						user.score = Integer.parseInt(parser.getText());
					} else if (parser.getName().equals("profilePictureUrl")) {
						parser.next();
						user.pictureUrl = parser.getText();
					} else if (parser.getName().equals("province")) {
						parser.next();
						user.province = parser.getText();

					} else if (parser.getName().equals("city")) {
						parser.next();
						user.city = parser.getText();
					} else if (parser.getName().equals("mood")) {
						parser.next();
						user.mood = parser.getText();
					} else if (parser.getName().equals("feint")) {
						parser.next();
						user.feint = parser.getText();
					} else if (parser.getName().equals("completeDate")) {
						parser.next();
						user.completeDate = parser.getText();
					} else if (parser.getName().equals("achievementNum")) {
						parser.next();
						user.achievementNum = parser.getText();
					}
					break;

				case 3:

					if ((parser.getName().equals("user")) || (parser.getName().equals("highScore"))) {
						return user;
					}
					break;

			}
		}
	}

	/**
	 * One parser serves gameInfo, userGame and game elements, and any of the three end tags ends
	 * it; only the name, image URL, user count and details URL are kept.
	 */
	private static GameInfo parseGame(XmlReader parser) throws IOException {
		GameInfo game = new GameInfo();

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return game;
			}

			switch (parser.getEventType()) {
				case 2:

					if (parser.getName().equals("productName")) {
						parser.next();
						String s = parser.getText();
						game.productName = s;
					} else if (parser.getName().equals("productId")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("lastDate")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("typeName")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("gameImgUrl")) {
						parser.next();
						String s = parser.getText();
						game.imageUrl = s;
					} else if (parser.getName().equals("userNum")) {
						parser.next();
						game.userNum = parser.getText();
					} else if (parser.getName().equals("sharingNum")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("achievementNum")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("gameFeint")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("highestScore")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("rank")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("gameDetailsUrl")) {
						parser.next();
						game.detailsUrl = parser.getText();
					}

					break;

				case 3:

					if ((parser.getName().equals("gameInfo")) || (parser.getName().equals("userGame")) || (parser.getName().equals("game"))) {
						return game;
					}
					break;

			}
		}
	}

	private static LeaderboardInfo parseLeaderBoard(XmlReader parser) throws IOException {
		LeaderboardInfo leaderboard = new LeaderboardInfo();
		// The id and parent come from attributes of the current start tag, so this must be called
		// while the parser is still on the leaderboard start tag.
		leaderboard.leaderboardId = parser.getAttributeValue("leaderboardId");

		leaderboard.parent = parser.getAttributeValue("parent");
		System.out.println("this is parseLeaderBoardFromXml");
		System.out.println(leaderboard.parent);

		for (;;) {
			int start = parser.next();
			if (start == 1) {
				return leaderboard;
			}

			switch (parser.getEventType()) {
				case 2:

					if (parser.getName().equals("title")) {
						parser.next();
						leaderboard.title = parser.getText();
					} else if (parser.getName().equals("type")) {
						parser.next();
						leaderboard.type = parser.getText();
					} else if (parser.getName().equals("description")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("startTime")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("endTime")) {
						parser.next();
						parser.getText();
					}
					break;

				case 3:

					if (parser.getName().equals("leaderboard")) {
						return leaderboard;
					}
					break;

			}
		}
	}

	/**
	 * Keeps only the title and leaderboardId child texts of one levels element.
	 */
	private static LeaderboardInfo parseLevels(XmlReader parser) throws IOException {
		LeaderboardInfo levels = new LeaderboardInfo();

		for (;;) {
			int start = parser.next();
			if (start == 1) {

				return levels;
			}

			switch (parser.getEventType()) {
				case 2:

					if (parser.getName().equals("title")) {
						parser.next();
						String s = parser.getText();
						levels.title = s;
					} else if (parser.getName().equals("leaderboardId")) {
						parser.next();
						String s = parser.getText();
						levels.leaderboardId = s;
					}
					break;

				case 3:

					if (parser.getName().equals("levels")) {
						return levels;
					}

					break;
			}
		}
	}

	/**
	 * Sends the request and, if nothing came back, tries once more after one second.
	 */
	private static byte[] requestWithRetry(String url, String data) {
		// A null result covers a failure, a body that is not octet-stream, and a skipped repeat.
		// Example: if the same request runs twice within a second, the first call returns null as
		// a repeat; after the one-second sleep the interval has passed, because lastRequestTime
		// was not moved, so the second call goes out.
		byte[] respData = httpGet(url, data);

		if (respData == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			respData = httpGet(url, data);
		}
		return respData;
	}

	/**
	 * Together these identify the previous request; lastData may be null, and a null matches only
	 * another request without a query.
	 */
	private static long lastRequestTime;
	/** Requests equal to the previous one within this many milliseconds are skipped. */
	private static long REQUEST_INTERVAL;
	private static String lastUrl;
	private static String lastData;

	private static InputDialog inputDialog;

	static {
		lastUrl = "";
		lastData = "";
		lastRequestTime = 0L;
		REQUEST_INTERVAL = 1000L;
	}

	/**
	 * Sends a signed GET request through the WAP gateway.
	 *
	 * @return the response body, or null for a skipped repeat, a failure or a non-binary response
	 */
	private static byte[] httpGet(String url, String data) {
		byte[] respData = null;
		InputStream is = null;
		InputConnection conn = null;
		try {
			boolean duplicate = false;
			// A request counts as a repeat only inside the interval and only if the URL matches
			// and the query is equal or both are null. A repeat does not move lastRequestTime, so
			// the interval is counted from the last request actually sent.
			if (System.currentTimeMillis() - lastRequestTime < REQUEST_INTERVAL) {
				if (data == null) {
					if (lastData == null) {
						if (url.equals(lastUrl)) {
							duplicate = true;

							System.out.println(
									"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
							System.out.println(new StringBuffer("url:").append(url).toString());
							System.out.println(new StringBuffer("url_last:").append(lastUrl).toString());
							System.out.println(new StringBuffer("data:").append(data).toString());
							System.out
									.println(new StringBuffer("data_last:").append(lastData).toString());
							System.out.println(
									"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
						}
					}
				} else {
					if ((data.equals(lastData)) && (url.equals(lastUrl))) {
						duplicate = true;

						System.out.println(
								"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
						System.out.println(new StringBuffer("url:").append(url).toString());
						System.out.println(new StringBuffer("url_last:").append(lastUrl).toString());
						System.out.println(new StringBuffer("data:").append(data).toString());
						System.out.println(new StringBuffer("data_last:").append(lastData).toString());
						System.out
								.println(
										"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
					}
				}
			}

			// Recorded before connecting, so a request that later fails still counts toward the
			// repeat interval.
			if (!duplicate) {
				lastUrl = url;
				lastData = data;
				lastRequestTime = System.currentTimeMillis();

				// Without a query the path is opened as is; otherwise the encoded query follows a
				// '?'. Either way the path is prefixed by gateway() and "/cmgcenter".
				if (data == null) {
					System.out.println(new StringBuffer(gateway() + "/").append("cmgcenter").append(url)
							.toString());
					conn = (InputConnection) Connector
							.open(new StringBuffer(gateway() + "/").append("cmgcenter").append(url)
									.toString());
				} else {
					conn = (InputConnection) Connector.open(new StringBuffer(gateway() + "/")
							.append("cmgcenter").append(url).append("?").append(encodeQuery(data)).toString());
				}

				((HttpConnection) conn).setRequestProperty("X-Online-Host", "api.gamehub.example");
				((HttpConnection) conn).setRequestMethod("GET");

				((HttpConnection) conn).setRequestProperty("X-OF-Signature", signRequest(url,
						buildSignedQuery(data)));

				System.out.println(new StringBuffer(" sig  ").append(signRequest(url, data)).toString());

				((HttpConnection) conn).setRequestProperty("X-OF-Key", apiKey);

				((HttpConnection) conn).setRequestProperty("Response-Type", "xml");

				// The calling line header and the user headers are added only when their values
				// exist, so requests before login carry neither UB nor UID.
				if ((callingLineId != null) && (!callingLineId.equals(""))) {
					((HttpConnection) conn).setRequestProperty("x-up-calling-line-id", callingLineId);
				}

				if ((currentUser != null) && (currentUser.ub != null)) {
					((HttpConnection) conn).setRequestProperty("UB", currentUser.ub);
				}

				if ((currentUser != null) && (currentUser.uid != null)) {
					((HttpConnection) conn).setRequestProperty("UID", currentUser.uid);
				}

				((HttpConnection) conn).setRequestProperty("OS_TYPE", "2");

				is = conn.openInputStream();

				// Only octet-stream bodies are returned; any other content type leaves the result
				// null, and a missing header makes indexOf throw, which also ends in null.
				String contentType = ((HttpConnection) conn).getHeaderField("Content-Type");
				if (contentType.indexOf("application/octet-stream") != -1) {
					byte[] body = readAll(is);

					// status 1003 means the session is no longer valid
					if ("1003".equals(extractStatus(new String(body, "UTF-8")))) {
						// retryLogin calls httpGet again for the login request and replaces
						// lastUrl and lastData. The original body is still returned, so the caller
						// sees status 1003 and fails this operation.
						retryLogin();
					}

					respData = body;
				}

			}

		} catch (Exception e) {
			// a failed request returns null
		} finally {
			// The stream is closed before the connection; if Connector.open failed, both are null
			// and nothing is closed.
			if (conn != null) {
				try {
					if (is != null) is.close();
					conn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return respData;
	}

	/**
	 * URL-encodes each '&amp;'-separated parameter of the query.
	 */
	private static String encodeQuery(String query) {
		// Example: "pageNo=1&pageSize=10" is split into two parameters, each whole parameter is
		// encoded, then they are joined with '&' and the trailing '&' is removed. Null or empty
		// input gives "".
		String result = "";

		if ((query != null) && (!"".equals(query))) {
			String[] params = LayoutHelper.split(query, "&");
			for (int i = 0; i < params.length; i++) {
				result = new StringBuffer(String.valueOf(result))
						.append(UrlEncoder.encode(params[i], "UTF-8")).append("&").toString();
			}
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Sorts the query parameters for the signature base string.
	 */
	private static String buildSignedQuery(String query) {
		// Splits each parameter on '=' into key and value and sorts the pairs with
		// SortKeyComparator, so the signature does not depend on the order in which the query was
		// built; values stay unencoded.
		String result = "";

		if ((query != null) && (!"".equals(query))) {
			String[] params = LayoutHelper.split(query, "&");
			NameValue[] nameValues = new NameValue[params.length];

			for (int i = 0; i < nameValues.length; i++) {
				String[] tmp = LayoutHelper.split(params[i], "=");
				NameValue nameValue = new NameValue();
				nameValue.setKey(tmp[0]);
				nameValue.setValue(tmp[1]);
				nameValues[i] = nameValue;
			}

			Sorter.sort(nameValues, new SortKeyComparator());

			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < nameValues.length; i++) {
				sb.append(nameValues[i].getKey());
				sb.append("=");
				sb.append(nameValues[i].getValue());
				sb.append("&");
			}

			result = sb.toString();
			// Drops the '&' appended after the last pair; this runs only when at least one
			// parameter exists.
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public static Image loadImage(String url)
	{
		return fetchImage(url);
	}

	/**
	 * splitUrl must give the host in parts[0] and the path in parts[1]; the path goes through the
	 * gateway and the host is sent as X-Online-Host. A null split, a failed request or undecodable
	 * bytes all return null.
	 */
	private static Image fetchImage(String url) {
		String[] parts;
		if ((parts = LayoutHelper.splitUrl(url)) == null) {
			return null;
		}

		Image newImage = null;

		InputConnection conn = null;
		InputStream is = null;
		try {
			System.out.println(new StringBuffer("get img ").append(url).toString());
			System.out
					.println(new StringBuffer(gateway()).append(parts[1]).toString());
			System.out.println(parts[0]);

			conn = (InputConnection) Connector
					.open(new StringBuffer(gateway()).append(parts[1]).toString());

			((HttpConnection) conn).setRequestProperty("X-Online-Host", parts[0]);
			((HttpConnection) conn).setRequestProperty("Accept", "*/*");

			is = conn.openInputStream();
			byte[] buf = readAll(is);
			newImage = Image.createImage(buf, 0, buf.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					if (is != null) is.close();
					conn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newImage;
	}

	/**
	 * Reads in 256-byte chunks until read returns -1 and returns all bytes; an empty stream gives
	 * an empty array.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buf = new byte[256];
		int length;
		while ((length = is.read(buf)) != -1) {
			baos.write(buf, 0, length);
		}

		return baos.toByteArray();
	}

	/**
	 * Builds the request signature from the path, the secret and the sorted query.
	 */
	private static String signRequest(String url, String query) {
		// The base string is path, "+", secret, "+GET+", then the sorted query or nothing; for
		// "/op/user/user_cfgDetails_list" without a query it ends in "+GET+". The HMAC key is the
		// secret followed by '&', and Signer encodes the result.
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		sb.append("+");

		sb.append(secret);

		if (query != null) {
			sb.append("+GET+");
			sb.append(query);
		} else {
			sb.append("+GET+");
		}
		return Signer.encode(XmlReader.hmac(sb.toString(), new StringBuffer(String.valueOf(secret)).append("&").toString()));
	}

	private static String gateway;

	/** The WAP gateway: the MIDlet's Gateway-URL property, else the system property cmgcenter.gateway. */
	private static String gateway() {
		// Resolved once and cached: the MIDlet property is tried first, then the system property,
		// then a fixed default, so later changes to either property are not picked up.
		if (gateway == null) {
			gateway = midlet == null ? null : midlet.getAppProperty("Gateway-URL");
			if (gateway == null) {
				gateway = System.getProperty("cmgcenter.gateway");
			}
			if (gateway == null) {
				gateway = "http://10.0.0.172:80";
			}
		}
		return gateway;
	}

	/**
	 * Replaces only slot 0, so a message shown in slot 1 stays on top.
	 */
	public static void setScreen(Screen page) {
		screenStack[0] = page;
	}

	/**
	 * The page is chosen from the current state field; the action argument is not read.
	 */
	public final void goToScreen(int action) {
		switch (state) {
			case 0:
				loading = false;
				Screen mainPage = loadedMainPage;
				screenStack[0] = mainPage;
				break;

			case 1:
				// Most states are opened through PageLauncher, which receives this canvas and the
				// state number as a byte.
				new PageLauncher(this, (byte) 1);
				break;

			case 2:
				new PageLauncher(this, (byte) 2);
				break;

			case 3:
				new PageLauncher(this, (byte) 3);
				break;

			case 5:
				new PageLauncher(this, (byte) 5);
				break;

			case 6:
				new PageLauncher(this, (byte) 6);
				break;

			case 7:
				new PageLauncher(this, (byte) 7);
				break;

			case 8:
				new PageLauncher(this, (byte) 8);
				break;

			case 9:
				// The input page reads inputType and returnAction as statics, so they must be set
				// before it is constructed.
				InputPage.inputType = 5;
				InputPage.returnAction = 9;
				InputPage inputPage = new InputPage();
				screenStack[0] = inputPage;
				break;

			case 11:
				new PageLauncher(this, (byte) 11);
				break;

			case 12:
				new PageLauncher(this, (byte) 12);
				break;

			case 16:
				ProfilePage profilePage = new ProfilePage();
				screenStack[0] = profilePage;
				break;

			case 17:
				InputPage.returnAction = 17;
				InputPage.inputType = 6;
				InputPage inputPage2 = new InputPage();
				screenStack[0] = inputPage2;
				break;

			case 32:
				new PageLauncher(this, (byte) 32);

				break;

			case 52:
				NicknamePage nicknamePage = new NicknamePage();
				screenStack[0] = nicknamePage;
				break;
			case 53:
				new PageLauncher(this, (byte) 53);

				break;

			case 99:
				// Polls every 100 ms until GameState.lastHeight differs from
				// GameState.screenHeight, so the start page is built only after the heights
				// diverge.
				do {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (GameState.lastHeight == GameState.screenHeight);
				Page startPage = new OverlayPage();
				startPage.softKeys = new String[] { "", "\u8fd4\u56de\u6e38\u620f" };
				screenStack[0] = startPage;
				break;

			case 100:
				do {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (GameState.lastHeight == GameState.screenHeight);
				DownloadPage downloadPage = new DownloadPage();
				downloadPage.softKeys[0] = "\u4e0b\u8f7d";
				downloadPage.softKeys[1] = "\u8fd4\u56de\u6e38\u620f";
				screenStack[0] = downloadPage;
				break;

			case 111:
				new PageLauncher(this, (byte) 111);

				break;

			case 112:
				new PageLauncher(this, (byte) 112);
				break;
		}
	}

	public final void paintScreens(Graphics graphics) {
		// The clip is reset before each screen because a screen's paint may narrow it, which would
		// cut off the next one.
		graphics.setClip(0, 0, canvasWidth, canvasHeight);

		for (int i = 0; i < screenStack.length; i++) {
			Screen screen = screenStack[i];
			if ((screen != null) && (screen.visible)) {
				graphics.setClip(0, 0, canvasWidth, canvasHeight);

				screen.paint(graphics);
			}
		}

		if (loading) {
			graphics.setClip(0, 0, canvasWidth, canvasHeight);

			// The caller's color is saved and restored so the square does not change the color
			// used for later drawing.
			int color = graphics.getColor();

			graphics.setColor(13303664);

			// a growing square that moves across five positions around the center
			int x = canvasWidth >> 1;
			// x runs through center - 20, - 10, 0, + 10 and + 20 while the side grows from 5 to 9
			// pixels.
			if (loadCount == 0) {
				x -= 20;
			} else if (loadCount == 1) {
				x -= 10;
			} else if (loadCount == 2) {
				x -= 0;
			} else if (loadCount == 3) {
				x += 10;
			} else if (loadCount == 4) {
				x += 20;
			}
			graphics.fillRect(x, canvasHeight >> 1, 5 + loadCount, 5 + loadCount);

			graphics.setColor(color);
			// loadCount advances only on even ticks, so each position is held for two paints after
			// the first; at 5 it wraps back to the left position.
			if (loadTick % 2 == 0) {
				loadCount += 1;
			}

			loadTick += 1;
			if (loadCount >= 5) {
				loadCount = 0;
			}
		}
	}

	/**
	 * Shows the text in a message box sized to fit it, if messages are enabled.
	 */
	public static void showMessage(String str) {
		// The wrap width is the content width minus 11 pixels, and the text height is the line
		// count times the font height plus 1. If that height is below contentHeight, the panel
		// fills the default content area.
		if (messagesEnabled) {
			MessagePage messagePage = new MessagePage();

			int i = messagePage.contentWidth - 5 - 6;

			int textHeight = LayoutHelper.wrapLines(str, Fonts.textFont, i).length * (Fonts.textFont.getHeight() + 1);

			Menu panel = Panel.createTextPanel(str, i, Fonts.textFont);

			messagePage.addComponent(panel);

			if (textHeight < messagePage.contentHeight) {
				panel.setBounds(messagePage.contentX, messagePage.contentY, messagePage.contentWidth, messagePage.contentHeight);

			} else {
				// Otherwise the page grows to the text height plus one bar and is centered
				// vertically, with screenY clamped at 0. With a 320-pixel screen, 200 pixels of
				// text and a 20-pixel bar, screenHeight is 220, screenY is 50 and contentY is 70.
				messagePage.screenHeight = (textHeight + Page.BAR_HEIGHT);
				messagePage.contentHeight = textHeight;
				messagePage.screenY = ((GameState.screenHeight - messagePage.screenHeight) / 2 > 0 ? (GameState.screenHeight - messagePage.screenHeight) / 2
						: 0);
				messagePage.contentY = (messagePage.screenY + Page.BAR_HEIGHT);
				panel.setBounds(messagePage.contentX, messagePage.contentY, messagePage.contentWidth, textHeight);
			}

			// The message replaces any earlier one in slot 1 and then receives updates and pointer
			// events ahead of slot 0.
			screenStack[1] = messagePage;
		}
	}

	/**
	 * Loads the start pages, then updates the topmost visible screen and passes pointer events to it.
	 */
	public final void tick() {
		// States 99 and 100 start a loader thread on their first frame and keep the loading flag
		// set until the loaded page appears, then move to state 0 or 7.
		if (state == 99) {
			if (stateFrame == 0) {
				loading = true;
				new MainPageLoader(this).start();
			}

			if (loadedMainPage != null) {
				System.out.println(".........loadedMainPage is not null.........1");
				loading = false;
				System.out.println(".........loadedMainPage is not null.........2");

				System.out.println(".........loadedMainPage is not null.........3");

				nextState = 0;

				System.out.println(".........loadedMainPage is not null.........4");

			}
		} else if (state == 100) {
			if (stateFrame == 0) {
				loading = true;
				new ScreenLoader(this).start();
			}

			if (loadedGameListPage != null) {
				loading = false;
				nextState = 7;
			}
		}

		// Input is held back during loading so screens cannot act while a request or loader is
		// running.
		if (loading) {
			return;
		}

		// Only the highest visible screen is updated, and afterUpdate runs only for screens that
		// are Pages.
		for (int i = screenStack.length - 1; i >= 0; i--) {
			Screen screen = screenStack[i];
			if ((screen != null) && (screen.visible)) {
				screen.update();
				if ((screen instanceof Page)) {
					((Page) screen).afterUpdate();
				}
				break;
			}
		}

		// Press takes priority over release in the same frame, and, like updates, the event goes
		// only to the highest visible screen.
		if ((GameState.pointerPressed) || (GameState.pointerReleased)) {
			for (int i = screenStack.length - 1; i >= 0; i--) {
				Screen screen = screenStack[i];
				if ((screen != null) && (screen.visible)) {
					if (GameState.pointerPressed) {
						System.out.println("+++++++++++++RuoLianWang pointerPressed");
						screen.handlePointerPressed();
					} else if (GameState.pointerReleased) {
						System.out.println("+++++++++++++RuoLianWang pointerReleased");
						screen.handlePointerReleased();
					}
					break;
				}
			}
		}
	}

	/**
	 * Created lazily with this canvas as listener, so mainCanvas must already exist or onAction
	 * will never receive the dialog's actions.
	 */
	public static InputDialog getInputDialog() {
		if (inputDialog == null) {
			inputDialog = new InputDialog();

			inputDialog.listener = mainCanvas;
		}
		return inputDialog;
	}

	/**
	 * Acts only on the shared input dialog. Action 1 submits a nickname; 11, 13 and 14 copy the
	 * text field into the InputPage in slot 0; 3 and 6 fill the two fields of the NicknamePage.
	 * Each cast assumes slot 0 holds that page type.
	 */
	public final void onAction(Object widget, int action) {
		if (widget == inputDialog) {
			String s = inputDialog.getInputField().getString();

			switch (action) {
				case 1:
					// The text is checked in order for special characters, then for a length
					// between 4 and 16; only then is it sent, and each rejection shows a message
					// and returns.
					if (!LayoutHelper.hasSpecialChars(s)) {
						if ((LayoutHelper.textLength(s) > 16) || (LayoutHelper.textLength(s) < 4)) {
							showMessage("\u8f93\u5165\u7684\u6635\u79f0\u957f\u5ea6\u8bf7\u5927\u4e8e4,\u5c0f\u4e8e16");
							return;
						}

						if (LayoutHelper.textLength(s) == 0) {
							showMessage("\u4e0d\u80fd\u4e3a\u7a7a!");
							return;
						}

						if (updateNickName(s)) {
							currentUser.name = s;
							// After a successful rename the nickname item is removed, the page is
							// laid out again and the item is re-added, so it is drawn with the new
							// name.
							if ((screenStack[0] instanceof MainPage)) {
								MainPage mainPage = (MainPage) screenStack[0];
								mainPage.children.removeElement(mainPage.nicknameItem);
								mainPage.relayout();

								mainPage.addComponent(mainPage.nicknameItem);
							}
							return;
						}
					} else {
						showMessage("\u542b\u6709\u7279\u6b8a\u5b57\u7b26");
						return;
					}
					break;
				case 14:
					((InputPage) screenStack[0]).editor.setText(inputDialog.getTextField().getString());

					break;
				case 11:
					((InputPage) screenStack[0]).editor.setText(inputDialog.getTextField().getString());

					break;
				case 13:
					((InputPage) screenStack[0]).editor.setText(inputDialog.getTextField().getString());

					break;
				case 3:
					((NicknamePage) screenStack[0]).firstInput.text = s;
					break;
				case 6:
					((NicknamePage) screenStack[0]).secondInput.text = s;
					break;
			}

		}
	}

	/** Rethrows any throwable without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler demands no throws
		// clause. The cast is unchecked and erased, so the original throwable, checked or not, is
		// thrown unchanged.
		throw (T) thrown;
	}

}

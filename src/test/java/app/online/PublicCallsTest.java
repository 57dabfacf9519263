/*
 * Calls MainCanvas's static platform requests directly after login and checks each result against
 * the server's data, which these requests change as they run. The friend, message, achievement,
 * movement and game calls each get their own test with fresh data from setUp. uids reduces a
 * result list to a printed list of user ids for a compact comparison.
 */
package app.online;

import static app.online.Online.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.PlatformData;

/** MainCanvas's calls that no page uses, read back from what the platform server stand-in holds. */
public class PublicCallsTest {
	private PlatformData data;

	@Before
	public void setUp() throws Exception {
		data = startServer().data;
		startClient();
	}

	@After
	public void tearDown() throws Exception {
		stopClient();
	}

	@Test
	public void friends() throws Exception {
		// After accepting 10006, it joins the friend list and 10007 is left as the only pending
		// application.
		assertTrue(MainCanvas.acceptFriend("10006"));
		assertEquals("[10002, 10003, 10005, 10006]", uids(MainCanvas.getFriendList(1, 10)));
		assertEquals("[10007]", uids(MainCanvas.getFriendApplyList(1, 10)));
		// Ignoring that last applicant empties the application list.
		assertTrue(MainCanvas.ignoreFriend("10007"));
		assertEquals(0, MainCanvas.getFriendApplyList(1, 10).size());
		assertTrue(MainCanvas.deleteUserFriend("10002"));
		assertFalse(data.friends("10001").contains("10002"));
		// Adding a friend only files 10001 among the applicants of 10008 and does not touch the
		// friend list.
		assertTrue(MainCanvas.addFriend("10008"));
		assertTrue(data.applies("10008").contains("10001"));
		// A search by the name, or by the number string with the name null, finds the same single
		// user.
		assertEquals("[10007]", uids(MainCanvas.findPlayers("张三丰", null, 1, 10)));
		assertEquals("[10007]", uids(MainCanvas.findPlayers(null, "13800001006", 1, 10)));
	}

	@Test
	public void messages() throws Exception {
		MainCanvas.sendMessageTo("10002", "明天再战");
		// The newest message on the server is the one just sent.
		PlatformData.Message sent = data.messages.get(data.messages.size() - 1);
		assertEquals("10002", sent.to);
		assertEquals("明天再战", sent.content);
		Vector inbox = MainCanvas.getMessageList(1, 10);
		assertTrue(inbox.size() > 0);
		MessageInfo first = (MessageInfo) inbox.elementAt(0);
		assertNotNull(first.fromName);
		assertTrue(MainCanvas.deleteMessage(first.id));
		// Deleting the first message shortens the inbox by exactly one.
		assertEquals(inbox.size() - 1, MainCanvas.getMessageList(1, 10).size());
		assertEquals(2, MainCanvas.getSysMessageList(1, 10, true).size());
	}

	@Test
	public void achievements() throws Exception {
		Vector list = MainCanvas.getAchievementList();
		assertEquals(data.achievements.size(), list.size());
		PlayerInfo first = (PlayerInfo) list.elementAt(0);
		assertEquals("初出茅庐", first.title);
		assertEquals(10, first.feint);
		// The achievement board for "0" returns ScoreEntry rows that carry an achievement count.
		Vector board = MainCanvas.getAchievementRankList("0", 1, 10);
		assertTrue(board.size() > 0);
		assertNotNull(((ScoreEntry) board.elementAt(0)).achievementNum);
	}

	@Test
	public void movements() throws Exception {
		assertTrue(MainCanvas.getMovementList(1, 10).size() > 0);
		assertTrue(MainCanvas.getFriendMovementList(1, 10).size() > 0);
		Vector mine = MainCanvas.getUserMovementList("10002", 1, 10);
		assertTrue(((MovementInfo) mine.elementAt(0)).message.indexOf("阿强") >= 0);
	}

	@Test
	public void userGames() throws Exception {
		Vector games = MainCanvas.getUserGameList("10002", 1, 20);
		assertEquals(data.users.get("10002").games.size(), games.size());
		assertEquals("疯狂斗地主", ((GameInfo) games.elementAt(0)).productName);
	}

	private static String uids(Vector entries) {
		Vector uids = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			uids.addElement(((ScoreEntry) entries.elementAt(i)).uid);
		}
		return uids.toString();
	}
}

/*
 * Drives the challenge centre with key presses against a fresh platform server whose data each
 * test seeds or reads back. setUp starts the server and keeps its data. Most tests then log in and
 * choose the second main-page entry through openChallenges. Assertions compare the flattened page
 * texts, or only the rows below the tabs from rows(), with the server's challenge list after each
 * action. tearDown ends the client's frame loop so the next test can launch its own.
 */
package app.online;

import static app.online.Online.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import eb.GameState;
import server.PlatformData;

/** The challenge centre from the main page's 挑战 entry, and the arena status page. */
public class ChallengeTest {
	private PlatformData data;

	@Before
	public void setUp() throws Exception {
		data = startServer().data;
	}

	@After
	public void tearDown() throws Exception {
		stopClient();
	}

	@Test
	public void theArenaTabShowsWhatEachChallengeAllows() throws Exception {
		// Seeds one challenge from the logged-in user 10001 to 10004, with 6 as the duration,
		// dated now. It appears as a running challenge with a continue and a delete action.
		data.challenge("10001", "10004", "1", 0, 6, System.currentTimeMillis(), 0, 0);
		openChallenges();
		assertEquals("发起挑战\n胜率:66%\n荣誉点数:40\n竞技场\n查看战果\n"
				+ "挑战老王(第一关,6小时)\n继续\n删除\n擂台: 第二关\n参加\n查看\n阿强向你挑战(第一关,24小时)\n应战\n拒绝\n",
				texts(page()));
		keys(DOWN, FIRE);
		assertTrue(GameState.exitRequested);
	}

	@Test
	public void deleteAndRefuseRemoveTheChallengeAndAnEmptiedPageReloads() throws Exception {
		// Ten challenges to the targets 10004 to 10013 give the arena tab more rows than one page
		// shows.
		for (int i = 0; i < 10; i++) {
			data.challenge("10001", String.valueOf(10004 + i), "1", 0, 6, System.currentTimeMillis(), 0, 0);
		}
		int size = data.challenges.size();
		openChallenges();
		String first = rows().substring(0, rows().indexOf('\n'));
		// Right moves from the first row's continue button to its delete button, and the two fires
		// carry the delete out. The server then holds one challenge fewer.
		keys(DOWN, RIGHT, FIRE, FIRE);
		assertEquals(size - 1, data.challenges.size());
		assertFalse(rows().contains(first));
		// Nine downs reach the next-page row. The page behind it holds only the incoming challenge
		// and a previous-page row.
		for (int i = 0; i < 9; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertEquals("阿强向你挑战(第一关,24小时)\n应战\n拒绝\n上一页\n", rows());
		// Refusing the only challenge on that page empties it, so the client reloads and the list
		// ends with the arena rows.
		keys(RIGHT, FIRE, FIRE);
		assertEquals(size - 2, data.challenges.size());
		assertTrue(rows().endsWith("擂台: 第二关\n参加\n查看\n"));
	}

	@Test
	public void theResultsTabPagesTheResults() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten challenges with duration 1 that started two hours ago have run out, so they fill
			// the results tab rather than the arena tab.
			data.challenge("10001", "10004", "1", 0, 1, System.currentTimeMillis() - 2 * PlatformData.HOUR, i, 5);
		}
		openChallenges();
		keys(RIGHT, DOWN);
		assertEquals(10, count(rows(), "挑战老王"));
		assertTrue(rows().endsWith("下一页\n"));
		// Ten downs move the focus past the ten results onto the next-page row.
		for (int i = 0; i < 10; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertTrue(rows().startsWith("擂台: 第一关 第1名\n查看\n"));
		assertTrue(rows().endsWith("\n上一页\n"));
		assertFalse(rows().contains("挑战老王"));
	}

	@Test
	public void viewOnAnArenaShowsItsParticipantsAndBackReturns() throws Exception {
		openChallenges();
		keys(DOWN, RIGHT, FIRE);
		Page status = waitForPage(BoardStatusScreen.class);
		PlatformData.Challenge arena = null;
		// Finds the challenge whose id matches the challenger id of the result the status page
		// shows, so its ranking and scores give the expected first row.
		for (int i = 0; i < data.challenges.size(); i++) {
			if (data.challenges.get(i).id.equals(BoardStatusScreen.selectedResult.challengerId)) {
				arena = data.challenges.get(i);
			}
		}
		String first = arena.ranking().get(0);
		assertTrue(texts(status).startsWith("1. " + data.name(first) + "\n分数:" + arena.scores.get(first) + "\n2. "));
		key(RIGHT_SOFT);
		waitForPage(ChallengeMenu.class);
	}

	@Test
	public void theButtonOpensTheLeaderboardsAndBackReturnsToTheMainPage() throws Exception {
		openChallenges();
		keys(DOWN, UP);
		assertTrue(((Menu) page().children.elementAt(3)).focused);
		keys(UP, FIRE);
		waitForPage(RankMenuPage.class);
		key(RIGHT_SOFT);
		waitForPage(MainPage.class);
		key(FIRE);
		waitForPage(ChallengeMenu.class);
		key(RIGHT_SOFT);
		waitForPage(MainPage.class);
	}

	@Test
	public void aFailedStatsRequestStillOpensThePage() throws Exception {
		startClient();
		server.stop();
		keys(DOWN, FIRE);
		// The server is stopped after login, so the stats request fails. The page still opens with
		// null for both values and leaves no message box in the overlay.
		assertTrue(texts(waitForPage(ChallengeMenu.class)).contains("胜率:null\n荣誉点数:null\n"));
		assertNull(overlay());
	}

	private static void openChallenges() throws Exception {
		startClient();
		keys(DOWN, FIRE);
		waitForPage(ChallengeMenu.class);
	}

	/** The texts of the list below the tabs. */
	private static String rows() {
		String all = texts(page());
		// Skips the results-tab label and its newline, five characters in all, so only the list
		// rows remain.
		return all.substring(all.indexOf("查看战果\n") + 5);
	}
}

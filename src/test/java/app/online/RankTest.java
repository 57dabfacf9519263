/*
 * Exercises the leaderboard tree and the challenge form reached from a board. Each test logs in
 * and steers with key presses. setUp resets RankPage.topPageIndex and tearDown restores
 * MainCanvas.hasLeaderboardList, static state that would otherwise carry over between tests.
 * Expected rows come from the server's own ranking, and sent challenges are read back from its
 * challenge list. openOverallBoard fires twice from the main page to reach the overall board.
 */
package app.online;

import static app.online.Online.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import eb.GameState;
import server.PlatformData;

/** The leaderboards from the main page's 排行 entry, and challenging a player from them. */
public class RankTest {
	private PlatformData data;

	@Before
	public void setUp() throws Exception {
		data = startServer().data;
		// RankPage keeps its page index in a static field, so every test starts it at 1.
		RankPage.topPageIndex = 1;
	}

	@After
	public void tearDown() throws Exception {
		stopClient();
		MainCanvas.hasLeaderboardList = true;
	}

	@Test
	public void theTreeOpensItsChildrenAndALevelBoard() throws Exception {
		startClient();
		// Fire on the main page's first entry opens the leaderboard tree.
		key(FIRE);
		assertEquals("总排行\n关卡排行\n", texts(waitForPage(RankMenuPage.class)));
		keys(DOWN, FIRE);
		assertEquals("第一关\n第二关\n第三关\n", texts(page()));
		key(FIRE);
		Page board = waitForPage(SinglePageRankPage.class);
		assertEquals("第一关", board.title);
		// The board's first row names the top player of ranking "1" across all users.
		assertTrue(texts(board).startsWith("1. " + data.name(data.ranking("1", data.users.keySet()).get(0))));
		assertTrue(texts(board).endsWith("发起挑战\n下一页\n"));
		key(RIGHT_SOFT);
		waitForPage(RankMenuPage.class);
		key(RIGHT_SOFT);
		waitForPage(MainPage.class);
	}

	@Test
	public void theOverallBoardPagesAndItsFriendsTabKeepsTheFocus() throws Exception {
		// Eleven extra friends, 10004 to 10014, give the friends tab a second page.
		for (int uid = 10004; uid <= 10014; uid++) {
			data.friends("10001").add(String.valueOf(uid));
		}
		startClient();
		openOverallBoard();
		String first = texts(page());
		assertEquals(10, count(first, "发起挑战"));
		assertTrue(first.endsWith("下一页\n"));
		assertFalse(first.contains("上一页"));
		// The first down leaves the tabs for the list, and ten more reach the next-page row.
		key(DOWN);
		for (int i = 0; i < 10; i++) {
			key(DOWN);
		}
		key(FIRE);
		String second = texts(page());
		// The second page starts at rank 11, here user 10001, and holds three challengeable rows.
		assertTrue(second.startsWith("总排名\n好友排名\n11.玩家10001\n  分数:"));
		assertEquals(3, count(second, "发起挑战"));
		assertTrue(second.endsWith("上一页\n"));
		// Up returns to the tabs, and right switches to the friends tab, which starts again at
		// rank 1.
		keys(UP, RIGHT);
		RankPage rank = (RankPage) page();
		assertTrue(texts(rank).startsWith("总排名\n好友排名\n1.阿强"));
		keys(DOWN, DOWN);
		assertEquals(1, rank.friendListView.selectedIndex);
		for (int i = 0; i < 9; i++) {
			key(DOWN);
		}
		// Paging the friends tab keeps the focus on its list, so one down again selects index 1.
		key(FIRE);
		assertTrue(texts(rank).startsWith("总排名\n好友排名\n11."));
		assertTrue(rank.friendListView.focused);
		key(DOWN);
		assertEquals(1, rank.friendListView.selectedIndex);
	}

	@Test
	public void aChallengeIsSentWithTheChosenDurationAndLevel() throws Exception {
		startClient();
		openOverallBoard();
		// The top player of ranking "0" is the target of the first row's challenge.
		String target = data.ranking("0", data.users.keySet()).get(0);
		keys(DOWN, FIRE);
		assertTrue(texts(waitForPage(LevelSelectScreen.class))
				.startsWith("持续时间：\n＜\n6\n＞\n小时\n选择关卡：\n＜\n第一关\n＞\n确定\n取消\n"));
		// Right and fire raise the duration from 6 to 12 hours. Down, right and fire then move the
		// level to the second one, so the board is "2". The final down and fire confirm, and
		// sending ends the frame loop.
		keys(RIGHT, FIRE, DOWN, RIGHT, FIRE, DOWN, FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return GameState.exitRequested;
			}
		});
		PlatformData.Challenge sent = data.challenges.get(data.challenges.size() - 1);
		assertEquals("10001", sent.sponsor);
		assertEquals(target, sent.target);
		assertEquals(12, sent.hours);
		assertEquals("2", sent.board);
	}

	@Test
	public void aDuplicateChallengeOffersTheChallengeCentre() throws Exception {
		startClient();
		openOverallBoard();
		keys(DOWN, FIRE);
		waitForPage(LevelSelectScreen.class);
		String target = LevelSelectScreen.opponentUid;
		// The direct call succeeds with status "0", so the form's own request for the same
		// opponent is a duplicate.
		assertEquals("0", MainCanvas.sponsorChallenge(1, "6", target, "1").status);
		keys(FIRE, DOWN, DOWN, FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return overlay() instanceof ViewDialog;
			}
		});
		assertEquals("已发起过挑战\n查看\n返回\n", texts(overlay()));
		// Right and fire choose the dialog's back button, which closes the dialog and leaves the
		// form open.
		keys(RIGHT, FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return overlay() == null;
			}
		});
		assertTrue(page() instanceof LevelSelectScreen);
		// Confirming again brings the same dialog back. Fire on its first button then opens the
		// challenge centre.
		keys(FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return overlay() instanceof ViewDialog;
			}
		});
		key(FIRE);
		waitForPage(ChallengeMenu.class);
	}

	@Test
	public void aRefusedChallengeShowsTheServerMessage() throws Exception {
		startClient();
		openOverallBoard();
		keys(DOWN, FIRE);
		waitForPage(LevelSelectScreen.class);
		// Removing the opponent under the data's lock makes the server refuse the challenge. The
		// client shows the server's message and keeps running.
		synchronized (data) {
			data.users.remove(LevelSelectScreen.opponentUid);
		}
		keys(DOWN, DOWN, FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return overlay() instanceof MessagePage;
			}
		});
		assertEquals("对手不存在\n", texts(overlay()));
		assertFalse(GameState.exitRequested);
	}

	@Test
	public void cancelAndBackReturnToTheBoardTheUserCameFrom() throws Exception {
		startClient();
		// Fire, down, fire, fire opens the first level board through the tree.
		keys(FIRE, DOWN, FIRE, FIRE);
		waitForPage(SinglePageRankPage.class);
		keys(DOWN, FIRE);
		waitForPage(LevelSelectScreen.class);
		// Down, down, right and fire choose cancel, which returns to the level board. Later the
		// right soft key does the same.
		keys(DOWN, DOWN, RIGHT, FIRE);
		waitForPage(SinglePageRankPage.class);
		keys(DOWN, FIRE);
		waitForPage(LevelSelectScreen.class);
		key(RIGHT_SOFT);
		waitForPage(SinglePageRankPage.class);
	}

	@Test
	public void aGameWithASingleBoardOpensItDirectly() throws Exception {
		// Keeping only the first board makes the entry open the overall board directly and drops
		// the level row from the form. The challenge therefore goes out with board "0".
		data.boards.subList(1, data.boards.size()).clear();
		startClient();
		key(FIRE);
		Page board = waitForPage(RankPage.class);
		assertEquals(10, count(texts(board), "发起挑战"));
		key(RIGHT_SOFT);
		waitForPage(MainPage.class);
		keys(FIRE, DOWN, FIRE);
		assertTrue(texts(waitForPage(LevelSelectScreen.class)).startsWith("持续时间：\n＜\n6\n＞\n小时\n确定\n取消\n"));
		keys(DOWN, DOWN, FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return GameState.exitRequested;
			}
		});
		assertEquals("0", data.challenges.get(data.challenges.size() - 1).board);
	}

	private static void openOverallBoard() throws Exception {
		keys(FIRE, FIRE);
		waitForPage(RankPage.class);
	}
}

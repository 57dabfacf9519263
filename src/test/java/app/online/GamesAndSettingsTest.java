/*
 * Walks the recommended-games list and the settings page with key presses. setUp logs in, and each
 * test checks the page texts and, for settings, the values the server stored. Both tests end with
 * the right soft key, which returns to the main page.
 */
package app.online;

import static app.online.Online.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.PlatformData;

/** The recommended games (逛逛) and the personal settings. */
public class GamesAndSettingsTest {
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
	public void theGamesPageListsPagesAndReturnsToTheMainPage() throws Exception {
		// Two downs and fire choose the third main-page entry.
		keys(DOWN, DOWN, FIRE);
		GameListPage games = (GameListPage) waitForPage(GameListPage.class);
		assertTrue(texts(games).startsWith("疯狂斗地主\n有14人在玩\n下载\n欢乐麻将\n"));
		assertTrue(texts(games).endsWith("跳棋\n有3人在玩\n下载\n下一页\n"));
		assertTrue(games.menu.allItems.elementAt(0) instanceof ContainerRow);
		// Fire on a game row leaves the same page object shown.
		key(FIRE);
		assertSame(games, page());
		// Ten downs move the focus to the next-page row below the listed games.
		for (int i = 0; i < 10; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertEquals("桥牌\n有3人在玩\n下载\n台球\n有4人在玩\n下载\n上一页\n", texts(games));
		keys(DOWN, DOWN, FIRE);
		assertTrue(texts(games).startsWith("疯狂斗地主\n"));
		key(RIGHT_SOFT);
		waitForPage(MainPage.class);
	}

	@Test
	public void choosingASettingSendsItAndTheListShowsTheNewValue() throws Exception {
		keys(DOWN, DOWN, DOWN, FIRE);
		Page settings = waitForPage(SettingsPage.class);
		assertEquals("允许陌生人加我为好友\n允许\n拒绝\n接收挑战通知\n允许\n拒绝\n接收系统消息推送\n允许\n拒绝\n", texts(settings));
		assertEquals("拒绝", choice(settings, 0));
		assertEquals("允许", choice(settings, 2));
		// Fire twice on the first setting stores "0" under setting key "1" for user 10001. The row
		// then offers the opposite choice.
		keys(FIRE, FIRE);
		assertEquals("0", data.settingValues.get("10001").get("1"));
		assertEquals("允许", choice(settings, 0));
		// The third setting stores "1" under key "3", and its row flips to offering refusal.
		keys(DOWN, DOWN, FIRE, FIRE);
		assertEquals("1", data.settingValues.get("10001").get("3"));
		assertEquals("拒绝", choice(settings, 2));
		key(RIGHT_SOFT);
		waitForPage(MainPage.class);
	}

	/** The choice a setting's row offers: the value it does not have. */
	private static String choice(Page settings, int row) {
		// A row's offered choice is the first focusable item of its text panel.
		Menu list = ((SettingsPage) settings).settingsList;
		Panel panel = ((TextAreaListItem) list.allItems.elementAt(row)).textArea;
		return ((TextItem) panel.focusables.elementAt(0)).text;
	}
}

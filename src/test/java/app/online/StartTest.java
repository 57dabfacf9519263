package app.online;

import static app.online.Online.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import org.microemu.MIDletBridge;

import eb.GameState;
import support.Emulator;

/** Start-up, login, the main page, the nickname, messages and the return to the game. */
public class StartTest {

	@After
	public void tearDown() throws Exception {
		stopClient();
	}

	@Test
	public void loginOnAClosedPortShowsTheConnectionFailure() throws Exception {
		startServer().stop();
		launch();
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return !loading() && texts(overlay()).startsWith("连接失败,请修改网络设置");
			}
		});
		assertNull(MainCanvas.base_user);
		keys(FIRE, RIGHT_SOFT);
		assertTrue(GameState.exitRequested);
	}

	@Test
	public void loginOpensTheMainPageWithTheNicknameAndAnEntryPerModule() throws Exception {
		startServer();
		startClient();
		assertEquals("10001", MainCanvas.base_user.uid);
		assertEquals("昵称: 玩家10001\n排行\n挑战\n逛逛\n个人设置\n", texts(page()));
		key(FIRE);
		waitForPage(RankMenuPage.class);
	}

	@Test
	public void aModuleTheServerTurnsOffHasNoEntry() throws Exception {
		startServer().data.modules.put("stroll", Boolean.FALSE);
		startClient();
		assertEquals("昵称: 玩家10001\n排行\n挑战\n个人设置\n", texts(page()));
		keys(DOWN, DOWN, FIRE);
		waitForPage(SettingsPage.class);
	}

	@Test
	public void theRightSoftKeyOnTheMainPageReturnsToTheGame() throws Exception {
		startServer();
		startClient();
		key(RIGHT_SOFT);
		assertTrue(GameState.exitRequested);
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(MainCanvas.midlet) == null;
			}
		});
	}

	@Test
	public void aMessageShowsInTheBoxAndAKeyClosesIt() throws Exception {
		startServer();
		startClient();
		MainCanvas.showMessage("设置成功");
		assertTrue(overlay() instanceof MessagePage);
		assertEquals("设置成功\n", texts(overlay()));
		key(DOWN);
		assertNull(overlay());
		assertTrue(page().children.contains(((MainPage) page()).nicknameItem));
	}

	@Test
	public void aNewNicknameIsSentAndShown() throws Exception {
		startServer();
		startClient();
		enterNickname("小明_2号");
		assertEquals("昵称修改成功\n", texts(overlay()));
		assertEquals("小明_2号", server.data.users.get("10001").name);
		assertTrue(texts(page()).contains("昵称: 小明_2号\n"));
		MainCanvas.base_user = null;
		MainCanvas.retryLogin();
		assertEquals("小明_2号", MainCanvas.base_user.name);
	}

	@Test
	public void aNicknameWithSpecialCharactersOrOfTheWrongLengthIsRefused() throws Exception {
		startServer();
		startClient();
		enterNickname("ab cd");
		assertEquals("含有特殊字符\n", texts(overlay()));
		key(FIRE);
		enterNickname("abc");
		assertEquals("输入的昵称长度请大于4,小于16\n", texts(overlay()));
		key(FIRE);
		enterNickname("一二三四五六七八九");
		assertEquals("输入的昵称长度请大于4,小于16\n", texts(overlay()));
		assertEquals("玩家10001", server.data.users.get("10001").name);
	}

	/** Chooses the nickname on the main page, types the name and confirms the text entry. */
	private static void enterNickname(String name) throws Exception {
		key(UP);
		key(FIRE);
		InputDialog dialog = MainCanvas.getInputDialog();
		assertSame(dialog, Emulator.current(MainCanvas.midlet));
		dialog.getInputField().setString(name);
		Command ok = (Command) field(InputDialog.class, dialog, "ok");
		dialog.commandAction(ok, (Displayable) dialog);
		assertSame(MainCanvas.base_Main_Canvas, Emulator.current(MainCanvas.midlet));
	}
}

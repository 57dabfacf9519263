/*
 * Covers start-up, login, the main page and its soft key, message boxes and nickname changes, plus
 * one direct check of BaseCanvas's key timing. Most tests start a server, launch the client and
 * read the page or overlay texts. The failure tests stop the server, and one also binds a plain
 * socket to its port that answers every request with status 500. tearDown ends any frame loop
 * still running so that later launches begin afresh.
 */
package app.online;

import static app.online.Online.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

import org.microemu.MIDletBridge;

import eb.BaseCanvas;
import eb.GameState;
import server.PlatformServer;
import support.Emulator;

/** Start-up, login, the main page, the nickname, messages and the return to the game. */
public class StartTest {

	@After
	public void tearDown() throws Exception {
		stopClient();
	}

	@Test
	public void loginOnAClosedPortShowsTheConnectionFailure() throws Exception {
		// Starting and then stopping the server leaves the gateway pointing at a closed port, so
		// login ends with the connection-failure message.
		startServer().stop();
		launch();
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return !loading() && texts(overlay()).startsWith("连接失败,请修改网络设置");
			}
		});
		assertNull(MainCanvas.currentUser);
		// Fire closes the message, and the right soft key then ends the loop.
		keys(FIRE, RIGHT_SOFT);
		assertTrue(GameState.exitRequested);
	}

	@Test
	public void loginWhoseResponseCannotBeOpenedAsksTwiceAnAttemptThenShowsTheConnectionFailure() throws Exception {
		PlatformServer stopped = startServer();
		stopped.stop();
		// Binds the freed port on loopback, so the client's gateway, still set to it, reaches this
		// socket.
		final ServerSocket failing = new ServerSocket(stopped.port(), 50, InetAddress.getByName("127.0.0.1"));
		final AtomicInteger requests = new AtomicInteger();
		new Thread() {
			public void run() {
				try {
					for (;;) {
						Socket socket = failing.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						// Reads up to the empty line that ends the request headers before counting
						// the request.
						while (!"".equals(in.readLine())) {
						}
						requests.incrementAndGet();
						socket.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
						socket.close();
					}
				} catch (IOException e) {
				}
			}
		}.start();
		try {
			Thread.sleep(1000); // the client skips a repeat of the last test's request within a second
			launch();
			waitFor(new Condition() {
				public boolean holds() throws Exception {
					// The loop waits for six requests in total, which at two per attempt means
					// three attempts before the failure message.
					return requests.get() == 6 && texts(overlay()).startsWith("连接失败,请修改网络设置");
				}
			});
			assertNull(MainCanvas.currentUser);
		} finally {
			failing.close();
		}
	}

	@Test
	public void aKeyPressedAndReleasedWithinAFrameIsHeldOnlyInTheFrameThatHandlesIt() throws Exception {
		Emulator.boot();
		// A bare canvas whose first tick presses and releases fire, so both events arrive between
		// two frames.
		BaseCanvas canvas = new BaseCanvas() {
			private boolean pressed;

			public void tick() {
				if (!pressed) {
					pressed = true;
					keyPressed(Online.FIRE);
					keyReleased(Online.FIRE);
				}
			}

			public void paintScreens(Graphics g) {
			}

			public void goToScreen(int state) {
			}
		};
		Method frame = BaseCanvas.class.getDeclaredMethod("frame");
		frame.setAccessible(true);
		// First frame: the tick sets pendingKey to the fire action and releasePending to true, but
		// pendingKey is nonzero, so heldKey stays. Second frame: pendingKey moves into pressedKey
		// and heldKey and is cleared. After its tick, the pending release sets heldKey to 0.
		frame.invoke(canvas);
		frame.invoke(canvas);
		assertEquals(Canvas.FIRE, InputState.current.pressedKey);
		assertEquals("released after the frame that saw the press", 0, InputState.current.heldKey);
	}

	@Test
	public void loginOpensTheMainPageWithTheNicknameAndAnEntryPerModule() throws Exception {
		startServer();
		startClient();
		assertEquals("10001", MainCanvas.currentUser.uid);
		// The page shows the nickname line and one entry per module the server enables.
		assertEquals("昵称: 玩家10001\n排行\n挑战\n逛逛\n个人设置\n", texts(page()));
		key(FIRE);
		waitForPage(RankMenuPage.class);
	}

	@Test
	public void aModuleTheServerTurnsOffHasNoEntry() throws Exception {
		// Turning off the "stroll" module removes one entry, so two downs now reach the settings
		// entry.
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
		// The right soft key ends the loop and then the MIDlet. The wait checks that the MIDlet's
		// context is gone.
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
		// showMessage places the box in the overlay slot at once, and any key closes it.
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
		MainCanvas.currentUser = null;
		// A fresh login reads the changed name back from the server.
		MainCanvas.retryLogin();
		assertEquals("小明_2号", MainCanvas.currentUser.name);
	}

	@Test
	public void aNicknameWithSpecialCharactersOrOfTheWrongLengthIsRefused() throws Exception {
		startServer();
		startClient();
		// A space is refused as a special character. Both the three-letter and the nine-character
		// names are refused on length, and the server keeps the old name.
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
		// Up moves the focus to the nickname line, and fire opens the text-entry dialog.
		key(UP);
		key(FIRE);
		InputDialog dialog = MainCanvas.getInputDialog();
		assertSame(dialog, Emulator.current(MainCanvas.midlet));
		dialog.getInputField().setString(name);
		Command ok = (Command) field(InputDialog.class, dialog, "ok");
		// Invokes the dialog's private ok command directly. Afterwards the client canvas must be
		// the current display again.
		dialog.commandAction(ok, dialog);
		assertSame(MainCanvas.mainCanvas, Emulator.current(MainCanvas.midlet));
	}
}

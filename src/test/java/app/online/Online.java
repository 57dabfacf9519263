package app.online;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import eb.BaseCanvas;
import eb.GameState;
import server.PlatformServer;
import support.Emulator;

/**
 * Test fixture of the online client: a fresh platform server stand-in on a loopback port (the same
 * port for the whole run, since the client reads its gateway setting once) and the MainMidlet with
 * its own frame loop, driven by key presses.
 */
final class Online {
	/**
	 * Negative key codes of the soft and navigation keys, as sent to the canvas.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

	static PlatformServer server;
	/**
	 * Zero until the first server starts; later servers reuse that port, since the client reads
	 * its gateway setting once.
	 */
	private static int port;
	private static boolean launched;

	/** A new stand-in with its starting data; the client's gateway points at it. */
	static PlatformServer startServer() throws Exception {
		Emulator.boot();
		// The running client is ended before the server it talks to goes away.
		stopClient();
		if (server != null) {
			server.stop();
		}
		server = PlatformServer.start(port);
		port = server.port();
		System.setProperty("cmgcenter.gateway", server.gateway());
		return server;
	}

	/** Starts MainMidlet as the phone would. */
	static void launch() throws Exception {
		stopClient();
		// Cleared, or the new frame loop would end at once on the last client's exit.
		GameState.exitRequested = false;
		MIDlet midlet = Emulator.create(Class.forName("MainMidlet").asSubclass(MIDlet.class));
		// Cleared so a failed login leaves it null rather than keeping an earlier test's user.
		MainCanvas.currentUser = null;
		Emulator.startApp(midlet);
		Emulator.paint(MainCanvas.mainCanvas);
		launched = true;
	}

	/** Starts MainMidlet and waits for the main page after the login. */
	static MainCanvas startClient() throws Exception {
		launch();
		waitFor(new Condition() {
			public boolean holds() {
				return page() instanceof MainPage;
			}
		});
		return MainCanvas.mainCanvas;
	}

	/** Ends the frame loop of the last client, if it still runs. */
	static void stopClient() throws InterruptedException {
		// The flag is set only when a loop still runs; the 200 ms sleep gives it time to see the
		// flag and end.
		if (launched && !GameState.exitRequested) {
			GameState.exitRequested = true;
			Thread.sleep(200);
		}
	}

	/**
	 * Presses and releases the key, waits until the loop has taken it and run the frames in which it
	 * acts (the page change comes a frame after the key) or has ended, then waits for any page load
	 * it starts.
	 */
	static void key(int keyCode) throws Exception {
		final MainCanvas canvas = MainCanvas.mainCanvas;
		Emulator.key(canvas, keyCode);
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				// pendingKey back at 0 means the loop has taken the key.
				return GameState.exitRequested || ((Integer) field(BaseCanvas.class, canvas, "pendingKey")).intValue() == 0;
			}
		});
		// Three changes of state or frame count cover the frame that takes the key and the next
		// one, where a page change shows.
		for (int i = 0; i < 3; i++) {
			final int state = canvas.state, frame = canvas.stateFrame;
			waitFor(new Condition() {
				public boolean holds() {
					return GameState.exitRequested || canvas.state != state || canvas.stateFrame != frame;
				}
			});
		}
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return !loading();
			}
		});
	}

	/** Whether the client shows its loading animation (a page or a list is being fetched). */
	static boolean loading() throws Exception {
		return ((Boolean) field(MainCanvas.class, null, "loading")).booleanValue();
	}

	static void keys(int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; i++) {
			key(keyCodes[i]);
		}
	}

	/** Waits until a page of the class is shown. */
	static Page waitForPage(final Class<?> pageClass) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return pageClass.isInstance(page());
			}
		});
		return page();
	}

	static Page page() {
		// Slot 0 holds the page, slot 1 the overlay, which is null when none is shown.
		return (Page) MainCanvas.screenStack[0];
	}

	static Page overlay() {
		return (Page) MainCanvas.screenStack[1];
	}

	/** All texts a screen shows, in order, one per line. */
	static String texts(Page screen) {
		StringBuffer sb = new StringBuffer();
		if (screen != null) {
			collect(screen.children, sb);
		}
		return sb.toString();
	}

	private static void collect(Vector items, StringBuffer sb) {
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof Menu) {
				collect(((Menu) item).allItems, sb);
			} else if (item instanceof TextAreaListItem) {
				collect(((TextAreaListItem) item).textArea.allItems, sb);
			} else if (item instanceof ContainerRow) {
				collect(((ContainerRow) item).textArea.allItems, sb);
			} else if (((TextItem) item).text != null) {
				sb.append(((TextItem) item).text).append('\n');
			}
		}
	}

	/** How often the part occurs in the text. */
	static int count(String text, String part) {
		int n = 0;
		// Overlapping matches count: "aa" occurs twice in "aaa".
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		// Gives up after 15 s, polling every 50 ms; the error shows the page and overlay texts to
		// tell where the client stopped.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; page " + page() + ":\n" + texts(page()) + "overlay:\n" + texts(overlay()));
			}
			Thread.sleep(50);
		}
	}

	/** A private field of the client, for what the user sees but no member exposes. */
	static Object field(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}

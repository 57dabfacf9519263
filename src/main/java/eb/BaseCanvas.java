package eb;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.online.InputState;

/**
 * The full-screen canvas of the client. The frame loop of {@link MyMidlet} moves {@link #nextState}
 * into {@link #state}, calls {@link #goToScreen(int)} on a change, then {@link #tick()}, then repaints.
 * Key codes are the MIDP game actions (1 up, 6 down, 2 left, 5 right, 8 fire), 99 for the left and
 * 98 for the right soft key.
 */
public abstract class BaseCanvas extends Canvas {

	public int state;
	public int nextState;
	/** Frames since the last change of state; 0 during the first tick after it. */
	public int stateFrame;
	public int canvasWidth;
	public int canvasHeight;

	private int pendingKey;
	private boolean releasePending;
	private boolean pendingPress;
	private boolean pendingRelease;

	public BaseCanvas() {
		// The client draws over the whole display, with no system bars.
		setFullScreenMode(true);
		if (InputState.current == null) {
			InputState.current = new InputState();
		}
	}

	public abstract void tick();

	public abstract void paintScreens(Graphics g);

	public abstract void goToScreen(int state);

	/** One frame of the loop. */
	final void frame() {
		// Keys arrive on the event thread; a press during a frame waits for the next one, and of
		// two presses between frames only the last is kept.
		synchronized (this) {
			InputState.current.pressedKey = pendingKey;
			GameState.currentKey = pendingKey;
			if (pendingKey != 0) {
				// heldKey keeps the last key until its release is seen.
				InputState.current.heldKey = pendingKey;
			}
			pendingKey = 0;
			GameState.pointerPressed = pendingPress;
			GameState.pointerReleased = pendingRelease;
			pendingPress = pendingRelease = false;
		}
		// The screen changes before tick, so the new screen's first tick sees stateFrame 0.
		if (nextState != state) {
			state = nextState;
			stateFrame = 0;
			goToScreen(state);
		}
		tick();
		stateFrame++;
		repaint();
		// Painting finishes before the release check below.
		serviceRepaints();
		synchronized (this) {
			// A release clears heldKey only when no new press is waiting; keyPressed also cancels
			// a pending release.
			if (releasePending && pendingKey == 0) {
				InputState.current.heldKey = 0;
				releasePending = false;
			}
		}
	}

	protected void paint(Graphics g) {
		// The size is read again on every paint.
		sizeChanged(getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		paintScreens(g);
	}

	protected void sizeChanged(int w, int h) {
		canvasWidth = w;
		canvasHeight = h;
		if (h != GameState.screenHeight) {
			// lastHeight changes only when the height does, so it stays 0 until the height has
			// changed twice.
			GameState.lastHeight = GameState.screenHeight;
			GameState.screenHeight = h;
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		// -6 and -7 map to the soft-key codes 99 and 98; other keys become game actions, 0 for
		// none.
		if (keyCode == -6) {
			pendingKey = 99;
		} else if (keyCode == -7) {
			pendingKey = 98;
		} else {
			pendingKey = getGameAction(keyCode);
		}
		releasePending = false;
	}

	protected synchronized void keyReleased(int keyCode) {
		releasePending = true;
	}

	protected synchronized void pointerPressed(int x, int y) {
		pendingPress = true;
	}

	protected synchronized void pointerReleased(int x, int y) {
		pendingRelease = true;
	}
}

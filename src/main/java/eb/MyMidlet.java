package eb;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet of the client: {@link #mainLoop} runs the frames of the controller canvas until
 * {@link GameState#exitRequested}, then ends the MIDlet.
 */
public abstract class MyMidlet extends MIDlet {

	/** Milliseconds between two frames. */
	private static final int FRAME_TIME = 50;

	protected Runnable mainLoop = new Runnable() {
		public void run() {
			while (!GameState.exitRequested) {
				long start = System.currentTimeMillis();
				try {
					GameState.controller.frame();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				long rest = FRAME_TIME - (System.currentTimeMillis() - start);
				try {
					Thread.sleep(rest > 0 ? rest : 1);
				} catch (InterruptedException e) {
				}
			}
			destroyApp(true);
			notifyDestroyed();
		}
	};

	protected void startApp() {
		Display.getDisplay(this).setCurrent(GameState.controller);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}

package app.online;

import javax.microedition.lcdui.Graphics;

/** Something MainCanvas shows: a page in screenStack[0] or an overlay in screenStack[1]. */
public abstract class Screen {
	/**
	 * Starts true; nothing in Screen itself reads it.
	 */
	public boolean visible = true;

	public abstract void paint(Graphics g);

	public void update() {
	}

	public void handlePointerPressed() {
	}

	public void handlePointerReleased() {
	}
}

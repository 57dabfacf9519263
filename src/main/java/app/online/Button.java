/*
 * A framed text button: the frame is orange when focused, and FIRE, read from the shared
 * InputState, reaches the listener page's onEvent only when the owning page calls update.
 */
package app.online;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A framed button; FIRE calls the listener's onEvent while the page updates it. */
public class Button extends TextItem {
	public int align;
	public boolean focused;
	public Page listener;

	public Button(String text, Font font, int width) {
		super(0, text, font);
		this.width = width;
		// Four extra pixels leave room for the two-pixel gap above the text, which paint draws at
		// top + 2.
		height = font.getHeight() + 4;
	}

	public static Button createButton(String text, Font font) {
		return new Button(text, font, font.stringWidth(text) + 8);
	}

	public void update() {
		if (InputState.current.pressedKey == Canvas.FIRE && listener != null) {
			listener.onEvent(this, Canvas.FIRE);
		}
	}

	public void paint(Graphics g) {
		g.setColor(focused ? 0xFF6600 : Page.BAR_COLOR);
		g.drawRect(left, top, width - 1, height - 1);
		g.setFont(font);
		g.setColor(color);
		int x = align == 1 ? left + (width - font.stringWidth(text)) / 2 : left + 4;
		g.drawString(text, x, top + 2, Graphics.TOP | Graphics.LEFT);
	}
}

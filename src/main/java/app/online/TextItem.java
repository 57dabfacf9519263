package app.online;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text. Its position is relative to the container that paints it; {@code kind} tells list
 * rows apart: 0 a data row, 1 a pager row, anything else a notice.
 */
public class TextItem {
	public int left, top, width, height, color;
	public String text;
	public Font font;
	public int kind;

	public TextItem() {
	}

	public TextItem(int color, String text, Font font) {
		this.color = color;
		this.text = text;
		this.font = font;
		width = font.stringWidth(text);
		height = font.getHeight();
	}

	public void paint(Graphics g) {
		if (text != null) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
		}
	}
}

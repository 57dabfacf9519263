package app.online;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A framed value shown on a page (the text is set by the page, not typed here). */
public class TextField extends TextItem {

	public TextField(String label, Font font, int width) {
		this.font = font;
		this.width = width;
		height = font.getHeight() + 2;
		text = "";
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void paint(Graphics g) {
		g.setColor(0xADADAD);
		g.drawRect(left, top, width + 3, height - 1);
		g.setFont(font);
		g.setColor(0);
		g.drawString(text, left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
	}
}

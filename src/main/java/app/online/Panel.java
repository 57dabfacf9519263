package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Items laid out in lines, a row's content or a small form. Item positions are relative to the
 * panel. {@code focusables} are the items LEFT/RIGHT move through; FIRE calls the listener's onEvent.
 */
public class Panel extends Menu {
	static final int LINK_COLOR = 0x59A9DE;

	public Vector focusables = new Vector();
	public Font font = Fonts.defaultFont;
	public int paddingLeft, paddingRight, paddingTop, paddingBottom, lineSpacing;
	public boolean bordered;
	/** Natural height of the content with the paddings; layoutHeight is the same. */
	public int fitHeight, layoutHeight;
	private int lineTop, lineHeight;

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Paddings must be set before setBounds, or innerWidth does not account for them.
		innerWidth = w - paddingLeft - paddingRight;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Adds the item on a new line. */
	public void addItem(TextItem item) {
		if (allItems.size() > 0) {
			// Starts below the tallest item of the previous line; the first line stays at 0.
			lineTop += lineHeight + lineSpacing;
		}
		// lineHeight restarts for the new line and grows as items join it.
		lineHeight = 0;
		item.left = paddingLeft;
		place(item);
	}

	/** Adds the item on the current line, right of the last one. */
	public void appendInline(TextItem item) {
		if (allItems.size() == 0) {
			// With no items there is no line to join, so the item starts the first one.
			addItem(item);
			return;
		}
		TextItem last = (TextItem) allItems.lastElement();
		// Four pixels after the last item; nothing wraps here.
		item.left = last.left + last.width + 4;
		place(item);
	}

	private void place(TextItem item) {
		item.top = paddingTop + lineTop;
		lineHeight = Math.max(lineHeight, item.height);
		allItems.addElement(item);
		// Recomputed on each add: paddingTop 3, a line at 20 that is 16 high, and paddingBottom 3
		// give 42.
		fitHeight = layoutHeight = paddingTop + lineTop + lineHeight + paddingBottom;
	}

	public TextItem addText(String text, int color) {
		TextItem item = new TextItem(color, text, font);
		addItem(item);
		return item;
	}

	public TextItem addText(String text, Font font) {
		TextItem item = new TextItem(0, text, font);
		addItem(item);
		return item;
	}

	public void addButton(String text, int color) {
		// Only a text item; it is not added to focusables.
		addText(text, color);
	}

	public void addLabel(String text, int color, Font font) {
		appendInline(new TextItem(color, text, font));
	}

	public void addLabel(String text, Font font) {
		addLabel(text, LINK_COLOR, font);
	}

	/** Adds the image right of the last item; a missing image adds nothing. */
	public void addImage(final Image image, int anchor) {
		if (image == null) {
			return;
		}
		// Overrides paint to draw only the image at the item's position.
		TextItem item = new TextItem() {
			public void paint(Graphics g) {
				g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
			}
		};
		item.width = image.getWidth();
		item.height = image.getHeight();
		appendInline(item);
	}

	public void update() {
		int key = InputState.current.pressedKey;
		// Moves through focusables only, not through all the items.
		if (key == Canvas.LEFT && selectedIndex > 0) {
			selectedIndex--;
		} else if (key == Canvas.RIGHT && selectedIndex < focusables.size() - 1) {
			selectedIndex++;
		} else if (key == Canvas.FIRE && selectedIndex >= 0) {
			fire(key);
		}
	}

	public void paint(Graphics g) {
		draw(g);
	}

	public void pointerPressed() {
	}

	public void pointerReleased() {
	}

	public void draw(Graphics g) {
		// Item positions are relative to the panel, so the origin moves there for painting and
		// back afterwards.
		g.translate(left, top);
		for (int i = 0; i < allItems.size(); i++) {
			((TextItem) allItems.elementAt(i)).paint(g);
		}
		// The focus frame is drawn after the items so it sits on top of them.
		if (focused && selectedIndex >= 0 && selectedIndex < focusables.size()) {
			TextItem item = (TextItem) focusables.elementAt(selectedIndex);
			g.setColor(0xFF6600);
			g.drawRect(item.left - 2, item.top - 1, item.width + 3, item.height + 1);
		}
		if (bordered) {
			g.setColor(Page.BAR_COLOR);
			g.drawRect(0, 0, width - 1, height - 1);
		}
		g.translate(-left, -top);
	}

	/** A panel of the text wrapped to the width, one line per line. */
	public static Panel createTextPanel(String text, int width, Font font) {
		Panel panel = new Panel();
		panel.font = font;
		// Set before the text is added, since each added line takes paddingLeft and paddingTop.
		panel.paddingLeft = 5;
		panel.paddingRight = 6;
		panel.lineSpacing = 1;
		LayoutHelper.addWrappedText(panel, text, width, 0);
		return panel;
	}
}

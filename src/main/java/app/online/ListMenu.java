/*
 * A scrolling list of rows. setSelectedIndex moves panel focus between rows and adjusts scrollY,
 * and update turns UP/DOWN into selection changes or hands LEFT/RIGHT to the selected row's panel.
 * paint stacks the rows from the top, then draws only the visible ones, shifted by scrollY.
 */
package app.online;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of rows, scrolled to keep the selected row in view: UP/DOWN select a row,
 * LEFT/RIGHT move within the row's panel, FIRE calls the listener's onEvent.
 */
public class ListMenu extends Menu {
	/**
	 * Pixels of list content hidden above the view; it is reset to zero whenever no row is
	 * selected.
	 */
	private int scrollY;

	public void setSelectedIndex(int index) {
		Panel old = panelOf(getSelectedItem());
		if (old != null) {
			old.focused = false;
		}
		selectedIndex = index;
		TextItem item = getSelectedItem();
		Panel panel = panelOf(item);
		if (panel != null) {
			panel.focused = true;
			// A row entered for the first time gets its first focusable item highlighted.
			if (panel.selectedIndex < 0 && panel.focusables.size() > 0) {
				panel.selectedIndex = 0;
			}
		}
		if (item == null) {
			scrollY = 0;
		} else if (scrollable) {
			// The row tops must be current before they are compared. For example, height 100, row
			// top 120, row height 30 and scrollY 0 give scrollY 50.
			layout();
			if (item.top < scrollY) {
				scrollY = item.top;
			} else if (item.top + item.height > scrollY + height) {
				scrollY = item.top + item.height - height;
			}
		}
	}

	public void update() {
		int key = InputState.current.pressedKey;
		if (key == Canvas.UP && selectedIndex > 0) {
			setSelectedIndex(selectedIndex - 1);
		} else if (key == Canvas.DOWN && selectedIndex < allItems.size() - 1) {
			setSelectedIndex(selectedIndex + 1);
		} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
			Panel panel = panelOf(getSelectedItem());
			if (panel != null) {
				panel.update();
			}
		} else if (key == Canvas.FIRE && selectedIndex >= 0) {
			fire(key);
		}
	}

	static Panel panelOf(TextItem item) {
		if (item instanceof TextAreaListItem) {
			return ((TextAreaListItem) item).textArea;
		}
		if (item instanceof ContainerRow) {
			return ((ContainerRow) item).textArea;
		}
		return null;
	}

	/** Stacks the rows from the top of the list. */
	private void layout() {
		int y = 0;
		for (int i = 0; i < allItems.size(); i++) {
			TextItem item = (TextItem) allItems.elementAt(i);
			item.top = y;
			y += item.height;
		}
	}

	public void paint(Graphics g) {
		layout();
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(left, top, width, height);
		// Rows carry tops relative to the list, so this shift puts them on screen; the reverse
		// shift and the saved clip are restored afterwards.
		g.translate(left, top - scrollY);
		for (int i = 0; i < allItems.size(); i++) {
			TextItem item = (TextItem) allItems.elementAt(i);
			if (item.top + item.height > scrollY && item.top < scrollY + height) {
				g.setColor(i == selectedIndex && focused ? 0xDDE8F3 : 0xF2F7FC);
				g.fillRect(0, item.top, width, item.height);
				g.setColor(0xDDE8F3);
				g.drawLine(0, item.top + item.height - 1, width, item.top + item.height - 1);
				item.paint(g);
			}
		}
		g.translate(-left, scrollY - top);
		g.setClip(cx, cy, cw, ch);
	}
}

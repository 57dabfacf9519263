/*
 * Base of the item containers. It keeps the items, the selected index (-1 for none) and the
 * listener page, and its update turns LEFT/RIGHT into a new selection followed by onEvent with
 * that key. Subclasses override setSelectedIndex, layout and paint while reusing fire and
 * getSelectedItem.
 */
package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A row of items, such as a two-tab header: LEFT/RIGHT change the selection and call the listener's
 * onEvent, FIRE calls it too. ListMenu and Panel lay their items out otherwise.
 */
public class Menu {
	public int left, top, width, height;
	public int innerWidth;
	public boolean scrollable;
	public boolean focused;
	public int selectedIndex = -1;
	public Vector allItems = new Vector();
	public Page listener;

	public void setWidth(int width) {
		this.width = width;
		// Without paddings the whole width is usable; Panel recomputes this value in its
		// setBounds.
		innerWidth = width;
	}

	public void setBounds(int x, int y, int w, int h) {
		left = x;
		top = y;
		setWidth(w);
		height = h;
	}

	public void addItem(TextItem item) {
		allItems.addElement(item);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void focusFirst() {
		setSelectedIndex(allItems.size() > 0 ? 0 : -1);
	}

	public void refresh() {
		// Reapplies the same index so subclasses redo their focus and scrolling for it.
		setSelectedIndex(selectedIndex);
	}

	public TextItem getSelectedItem() {
		if (selectedIndex < 0 || selectedIndex >= allItems.size()) {
			return null;
		}
		return (TextItem) allItems.elementAt(selectedIndex);
	}

	public void removeSelected() {
		if (getSelectedItem() != null) {
			allItems.removeElementAt(selectedIndex);
			// Keeps the position, clamped to the new last row: removing index 2 of three rows
			// selects index 1, and removing the only row gives -1.
			setSelectedIndex(Math.min(selectedIndex, allItems.size() - 1));
		}
	}

	public void update() {
		int key = InputState.current.pressedKey;
		int index = selectedIndex;
		if (key == Canvas.LEFT && index > 0) {
			index--;
		} else if (key == Canvas.RIGHT && index < allItems.size() - 1) {
			index++;
		} else if (key == Canvas.FIRE) {
			fire(key);
			return;
		}
		if (index != selectedIndex) {
			setSelectedIndex(index);
			fire(key);
		}
	}

	void fire(int key) {
		if (listener != null) {
			listener.onEvent(this, key);
		}
	}

	public void paint(Graphics g) {
		int n = allItems.size();
		for (int i = 0; i < n; i++) {
			TextItem item = (TextItem) allItems.elementAt(i);
			// Equal cells: width 100 with two items gives cells at 0 and 50, each filled one pixel
			// narrow to leave a gap.
			int x = left + width * i / n;
			int w = width / n;
			g.setColor(i == selectedIndex ? Page.BAR_COLOR : 0xDDE8F3);
			g.fillRect(x, top, w - 1, height);
			if (i == selectedIndex && focused) {
				g.setColor(0xFF6600);
				g.drawRect(x, top, w - 2, height - 1);
			}
			g.setFont(item.font);
			g.setColor(i == selectedIndex ? 0xFFFFFF : 0);
			g.drawString(item.text, x + w / 2, top + (height - item.font.getHeight()) / 2,
					Graphics.TOP | Graphics.HCENTER);
		}
	}
}

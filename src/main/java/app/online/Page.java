package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page: a frame with a 25-pixel title bar, a content rectangle below it and, on full pages, a
 * soft-key bar at the bottom. Its components (menus, panels, items) are painted in order.
 */
public class Page extends Screen {
	/**
	 * Height of both the title bar and the soft-key bar.
	 */
	static final int BAR_HEIGHT = 25;
	static final int BAR_COLOR = 0x59A9DE;

	public int contentX, contentY, contentWidth, contentHeight;
	public int screenX, screenY, screenWidth, screenHeight;
	public String title;
	public int screenType;
	/**
	 * Left and right soft-key labels; index 1 is the right key, which acts as Back.
	 */
	public String[] softKeys = { "", "返回" };
	public Font font = Fonts.defaultFont;
	public Vector children = new Vector();
	private boolean box;

	public Page() {
		screenWidth = MainCanvas.mainCanvas.getWidth();
		screenHeight = MainCanvas.mainCanvas.getHeight();
		contentX = 0;
		contentY = BAR_HEIGHT;
		contentWidth = screenWidth;
		// Both bars come off the screen: a 320-pixel screen leaves 270 pixels for content.
		contentHeight = screenHeight - 2 * BAR_HEIGHT;
	}

	/** Makes the frame a centred box: 1 a dialog, 4 a tall dialog. */
	public void setStyle(byte style) {
		int width = MainCanvas.mainCanvas.getWidth();
		int height = MainCanvas.mainCanvas.getHeight();
		box = true;
		// A 240 by 320 canvas gives a 200-wide box, 100 high for style 1 or 160 high for style 4.
		screenWidth = width * 5 / 6;
		screenHeight = style == 4 ? height / 2 : height * 5 / 16;
		screenX = (width - screenWidth) / 2;
		screenY = (height - screenHeight) / 2;
		contentX = screenX;
		contentY = screenY + BAR_HEIGHT;
		contentWidth = screenWidth;
		// A box has no soft-key bar, so only the title bar is taken off.
		contentHeight = screenHeight - BAR_HEIGHT;
	}

	public void addComponent(Object component) {
		children.addElement(component);
		// Only menus and buttons get this page as their listener; other components are not wired
		// to it.
		if (component instanceof Menu) {
			((Menu) component).listener = this;
		} else if (component instanceof Button) {
			((Button) component).listener = this;
		}
	}

	/** A header of two tabs; the menu calls onEvent whenever its selection changes. */
	public Menu createTabs(String first, String second, int x, int y, int w, int h, int margin) {
		Menu tabs = new Menu();
		// The margin is taken off both sides.
		tabs.setBounds(x + margin, y, w - 2 * margin, h);
		tabs.addItem(new TextItem(0, first, font));
		tabs.addItem(new TextItem(0, second, font));
		addComponent(tabs);
		return tabs;
	}

	public void paint(Graphics g) {
		paintFrame(g);
		// The frame is painted first so the components paint over its background.
		drawContent(g);
	}

	public void paintFrame(Graphics g) {
		g.setColor(0xF2F7FC);
		g.fillRect(screenX, screenY, screenWidth, screenHeight);
		g.setColor(BAR_COLOR);
		g.fillRect(screenX, screenY, screenWidth, BAR_HEIGHT);
		if (box) {
			// A box gets an outline in place of the soft-key bar, drawn in the bar colour still
			// set.
			g.drawRect(screenX, screenY, screenWidth - 1, screenHeight - 1);
		} else {
			g.fillRect(screenX, screenY + screenHeight - BAR_HEIGHT, screenWidth, BAR_HEIGHT);
		}
		g.setColor(0xFFFFFF);
		g.setFont(Fonts.defaultFont);
		// Centres the default font in a bar: a 16-pixel font sits 4 pixels down.
		int textY = (BAR_HEIGHT - Fonts.defaultFont.getHeight()) / 2;
		if (title != null) {
			g.drawString(title, screenX + screenWidth / 2, screenY + textY, Graphics.TOP | Graphics.HCENTER);
		}
		if (!box) {
			int y = screenY + screenHeight - BAR_HEIGHT + textY;
			g.drawString(softKeys[0], screenX + 4, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(softKeys[1], screenX + screenWidth - 4, y, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public void drawContent(Graphics g) {
		// Children paint in the order they were added, so later ones cover earlier ones; other
		// types are skipped.
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof Menu) {
				((Menu) child).paint(g);
			} else if (child instanceof TextItem) {
				((TextItem) child).paint(g);
			}
		}
	}

	/** Handles the right soft key (98) as Back; pages handle the rest after calling this. */
	public void update() {
		if (InputState.current.pressedKey == 98) {
			handleBack();
		}
	}

	public void afterUpdate() {
	}

	public void onEvent(Object source, int code) {
	}

	public void handleBack() {
	}

	public void onShow() {
	}

	public void onPause() {
	}
}

/*
 * The hub page: a nickname button above a list of entries, with focus held by one of the two.
 * update moves focus between them on DOWN and UP. onEvent either opens the text entry with action
 * 1 or sets the canvas's next state to the screen number stored for the chosen row.
 */
package app.online;

import javax.microedition.lcdui.Canvas;

/**
 * The first page after login: the nickname (FIRE opens the text entry) and an entry for each
 * enabled module that has a page. Back returns to the game.
 */
public final class MainPage extends Page {
	/** Module index, screen number and label of each entry. */
	private static final int[][] ENTRIES = { { 0, 1 }, { 2, 3 }, { 6, 7 }, { 7, 8 } };
	private static final String[] LABELS = { "排行", "挑战", "逛逛", "个人设置" };

	Button nicknameItem;
	private Menu entryMenu;
	/**
	 * Screen numbers by row index, needed because rows of disabled modules are skipped; unused
	 * slots stay zero.
	 */
	private int[] entryStates = new int[ENTRIES.length];

	public MainPage() {
		title = "游戏中心";
		screenType = 2;
		softKeys[1] = "返回游戏";
		relayout();
		addComponent(nicknameItem);
		entryMenu = new ListMenu();
		entryMenu.setBounds(contentX, nicknameItem.top + nicknameItem.height + 6, contentWidth,
				contentHeight - nicknameItem.height - 10);
		for (int i = 0; i < ENTRIES.length; i++) {
			if (MainCanvas.modulesEnabled[ENTRIES[i][0]]) {
				// Example: with module 2 disabled, row 1 is 逛逛 and entryStates[1] is 7.
				entryStates[entryMenu.allItems.size()] = ENTRIES[i][1];
				TextAreaListItem item = new TextAreaListItem();
				item.width = entryMenu.innerWidth;
				Panel panel = new Panel();
				panel.paddingTop = panel.paddingBottom = 3;
				panel.font = Fonts.large;
				panel.addText(LABELS[i], Panel.LINK_COLOR);
				panel.focusables.addElement(panel.allItems.lastElement());
				item.setTextArea(panel);
				entryMenu.addItem(item);
			}
		}
		// Adding the menu makes this page its listener, so FIRE in the list reaches onEvent.
		addComponent(entryMenu);
		entryMenu.focused = true;
		entryMenu.focusFirst();
	}

	/** Builds the nickname item anew from the user's name. */
	void relayout() {
		// Keeps the focus the old button had; this is false on the first call, when there is no
		// old button.
		boolean focused = nicknameItem != null && nicknameItem.focused;
		nicknameItem = new Button("昵称: " + MainCanvas.currentUser.name, Fonts.buttonFont, contentWidth - 12);
		nicknameItem.left = contentX + 6;
		nicknameItem.top = contentY + 4;
		nicknameItem.focused = focused;
	}

	public void update() {
		super.update();
		int key = InputState.current.pressedKey;
		if (nicknameItem.focused) {
			if (key == Canvas.DOWN && entryMenu.allItems.size() > 0) {
				nicknameItem.focused = false;
				entryMenu.focused = true;
				entryMenu.focusFirst();
			} else {
				nicknameItem.update();
			}
		} else if (key == Canvas.UP && entryMenu.selectedIndex <= 0) {
			nicknameItem.focused = true;
			entryMenu.focused = false;
			entryMenu.setSelectedIndex(-1);
		} else {
			entryMenu.update();
		}
	}

	public void onEvent(Object source, int code) {
		if (source == nicknameItem) {
			MainCanvas.getInputDialog().show("修改昵称", MainCanvas.currentUser.name, 1);
		} else if (source == entryMenu) {
			MainCanvas.mainCanvas.nextState = entryStates[entryMenu.selectedIndex];
		}
	}

	public void handleBack() {
		MainCanvas.exitApp();
	}
}

/*
 * Lists the score entries of one challenge, picked by the static selectedResult, which must be set
 * before this screen is constructed. The constructor fetches the first page of up to ten entries
 * synchronously and copies MainCanvas's page count and current page. It then lays out one panel
 * row per entry, followed by a pager, or by an empty notice if the fetch returned nothing.
 */
package app.online;

import java.util.Vector;

public final class BoardStatusScreen extends Page {
	private int resultPage = 1;
	private int resultPageSize = 10;
	private int resultTotalPages;
	private int resultCurrentPage;
	private Menu resultMenu;
	private Vector resultEntries;
	public static RankRecord selectedResult;

	public BoardStatusScreen() {
		title = "擂台战况";
		screenType = 2;

		resultEntries = MainCanvas.getChallengeSituationList(resultPage,
				resultPageSize, selectedResult.challengerId);
		resultTotalPages = MainCanvas.pageCount;
		resultCurrentPage = MainCanvas.currentPage;
		resultPage = resultCurrentPage;

		resultMenu = new ListMenu();
		TextAreaListItem listItem;
		ScoreEntry entry;
		Panel textArea;
		resultMenu.setWidth(contentWidth);

		resultMenu.scrollable = true;
		resultMenu.setBounds(contentX, contentY, contentWidth, contentHeight);
		int size = resultEntries.size();
		for (int i = 0; i < size; i++) {
			entry = (ScoreEntry) resultEntries.elementAt(i);
			(listItem = new TextAreaListItem()).width = resultMenu.innerWidth;
			(textArea = new Panel()).paddingRight = 5;
			textArea.paddingBottom = 2;
			textArea.paddingTop = 2;
			textArea.font = Fonts.defaultFont;
			textArea.bordered = false;
			listItem.setTextArea(textArea);
			// Each row shows "rank. name" on its first line and the score line under it.
			textArea.addText(new StringBuffer(String.valueOf(entry.rank))
					.append(". ").append(entry.name).toString(), 0);
			textArea.addText(new StringBuffer("分数:").append(entry.score)
					.toString(), 0);
			textArea.focused = false;
			textArea.setSelectedIndex(0);
			listItem.setTextArea(textArea);
			resultMenu.addItem(listItem);
			listItem.setTextArea(textArea);
		}

		if (resultEntries.size() == 0) {
			// The second argument is screenWidth / 40, for example 6 on a 240-pixel-wide screen.
			resultMenu.addItem(LayoutHelper.createEmptyNotice(
					resultMenu.innerWidth, (byte) (screenWidth / 40)));
		} else {
			LayoutHelper.addPager(resultMenu, screenWidth, resultTotalPages,
					resultCurrentPage);
		}
		addComponent(resultMenu);
		// The list takes focus at once and update forwards input to it only while it keeps that
		// focus.
		resultMenu.focused = true;
		resultMenu.focusFirst();
	}

	public final void update() {
		super.update();
		if (resultMenu.focused) {
			resultMenu.update();
		}
	}

	public final void onEvent(Object source, int code) {
		super.onEvent(source, code);
	}

	public final void handleBack() {
		// Back sets the canvas's next state to 3.
		MainCanvas.mainCanvas.nextState = 3;
	}

}

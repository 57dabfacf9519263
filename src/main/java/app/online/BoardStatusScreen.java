package app.online;

import java.util.Vector;

public final class BoardStatusScreen extends Screen2 {
	private int resultPage = 1;
	private int resultPageSize = 10;
	private int resultStartOffset;
	private int resultPageCount;
	private Menu resultMenu;
	private Vector resultEntries;
	public static RankRecord selectedResult;

	public BoardStatusScreen() {
		title = "擂台战况";
		screenType = 2;

		resultEntries = MainCanvas.getChallengeSituationList(resultPage,
				resultPageSize, selectedResult.name);
		resultStartOffset = MainCanvas.pageCount;
		resultPageCount = MainCanvas.currentPage;
		resultPage = resultPageCount;

		resultMenu = new ListMenu();
		TextAreaListItem listItem;
		ScoreEntry entry;
		Panel textArea;
		resultMenu.setWidth(width);

		resultMenu.enabled = true;
		resultMenu.setBounds(x, y, width, height);
		int size = resultEntries.size();
		for (int i = 0; i < size; i++) {
			entry = (ScoreEntry) resultEntries.elementAt(i);
			(listItem = new TextAreaListItem()).width = resultMenu.contentWidth;
			(textArea = new Panel()).layout = 5;
			textArea.gapX = 2;
			textArea.gapY = 2;
			textArea.font = Fonts.defaultFont;
			textArea.wrapAround = false;
			listItem.setTextArea(textArea);
			textArea.addText(new StringBuffer(String.valueOf(entry.position))
					.append(". ").append(entry.playerName).toString(), 0);
			textArea.addText(new StringBuffer("分数:").append(entry.score)
					.toString(), 0);
			textArea.active = false;
			textArea.setState(0);
			listItem.setTextArea(textArea);
			resultMenu.addItem(listItem);
			listItem.setTextArea(textArea);
		}

		if (resultEntries.size() == 0) {
			resultMenu.addItem(LayoutHelper.createPlaceholder(
					resultMenu.contentWidth, (byte) (screenWidth / 40)));
		} else {
			LayoutHelper.layoutPanel(resultMenu, screenWidth, resultStartOffset,
					resultPageCount);
		}
		addComponent(resultMenu);
		resultMenu.active = true;
		resultMenu.show();
	}

	public final void update() {
		super.update();
		if (resultMenu.active) {
			resultMenu.update();
		}
	}

	public final void onEvent(Object source, int code) {
		super.onEvent(source, code);
	}

	public final void goBack() {
		MainCanvas.instance.nextScreen = 3;
	}

}

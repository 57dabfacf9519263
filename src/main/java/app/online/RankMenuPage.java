/*
 * A leaderboard menu that lists LeaderboardInfo entries from the shared allRankData vector,
 * starting with the entries whose parent is "-1". Choosing an entry that has children rebuilds the
 * list in place with those children. Choosing a leaf copies its id, type and title into static
 * fields of RankPage (for id "0") or SinglePageRankPage (for any other id), then sets nextState to
 * 12 or 11. If allRankData is still null after loading, no list is built and update returns early.
 */
package app.online;

import java.util.Vector;

public final class RankMenuPage extends Page {

	private Menu listView;
	/**
	 * It is static and read by the constructor right after loadLeaderboardTypes; while it is null,
	 * no list exists.
	 */
	public static Vector allRankData;
	private Vector filteredList;

	public RankMenuPage() {
		title = "排行";
		screenType = 2;
		// Loading is tried twice, and only a second failure shows the error message.
		try {
			MainCanvas.loadLeaderboardTypes();
		} catch (Exception e) {
			try {
				MainCanvas.loadLeaderboardTypes();
			} catch (Exception e2) {
				MainCanvas.showMessage("页面加载失败,请重试");
				e2.printStackTrace();
			}
		}
		
		if(allRankData!=null){
			filteredList = filterByParent("-1");
		}
		if(allRankData!=null){
			this.buildListView();
			addComponent(listView);
			listView.focused=true;
			listView.setSelectedIndex(0);
		}
	}

	private void buildListView() {
		listView = new ListMenu();
		listView.setWidth(screenWidth);
		listView.scrollable = false;
		listView.setBounds(contentX, contentY, contentWidth,contentHeight);
		int count = filteredList.size();
		for (int i = 0; i < count; i++) {
			LeaderboardInfo item = (LeaderboardInfo) filteredList
					.elementAt(i);
			TextAreaListItem listItem = new TextAreaListItem();
			listItem.width = listView.innerWidth;
			Panel area = new Panel();
			area.paddingLeft = 10;
			area.paddingRight = (byte) (screenWidth / 40);
			area.paddingBottom = 3;
			area.paddingTop = 3;
			area.font = Fonts.large;
			area.bordered = false;
			listItem.setTextArea(area);
			area.addText(item.title, Panel.LINK_COLOR).font = Fonts.large;
			// Registering the title text as a focusable makes it index 0 of the panel, which is
			// the index onEvent checks.
			area.focusables.addElement(area.allItems.lastElement());
			listItem.setTextArea(area);
			listView.addItem(listItem);
			listItem.setTextArea(area);
		}

	}

	/**
	 * A linear scan that compares each parent with equals and keeps the source order; when nothing
	 * matches it returns an empty vector, not null.
	 */
	private static Vector filterByParent(String key) {
		Vector result = new Vector();
		int count = allRankData.size();
		for (int i = 0; i < count; i++) {
			LeaderboardInfo item = (LeaderboardInfo) allRankData
					.elementAt(i);
			if (item.parent.equals(key)) {
				result.addElement(item);
			}
		}
		return result;
	}

	public void update() {
		super.update();
		if (allRankData == null) {
			return;
		}
		listView.update();
	}

	public void onEvent(Object src, int event) {
		super.onEvent(src, event);
		if (src == listView) {
			TextItem selectedItem = listView.getSelectedItem();
			if (selectedItem instanceof TextAreaListItem) {
				TextAreaListItem item = (TextAreaListItem) selectedItem;
				if (item.textArea.selectedIndex == 0) {
					LeaderboardInfo info = (LeaderboardInfo) filteredList
							.elementAt(listView.selectedIndex);
					Vector subBoards = filterByParent(info.leaderboardId);
					if (subBoards.size() == 0) {
						if (info.leaderboardId.equals("0")) {
							RankPage.rankPageTitle = info.title;
							RankPage.topRankList=null;
							RankPage.boardId=info.leaderboardId;
							MainCanvas.mainCanvas.nextState = 12;
						} else {
							SinglePageRankPage.boardId = info.leaderboardId;
							SinglePageRankPage.boardType = info.type;
							SinglePageRankPage.singlePageRankTitle = info.title;
							MainCanvas.mainCanvas.nextState = 11;
						}
						return;
					} else {
						// This moves one level down with no parent stack, so back leaves for state
						// 0 rather than going up a level.
						filteredList = subBoards;
						children.removeElement(listView);
						buildListView();
						listView.focused = true;
						listView.focusFirst();
						addComponent(listView);
					}
				}
			}
		}
	}

	public void handleBack() {
		MainCanvas.mainCanvas.nextState = 0;
	}
}

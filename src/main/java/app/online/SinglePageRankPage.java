/*
 * A single-leaderboard page. It reads the board id, type and title from static fields set by
 * RankMenuPage and fetches one page of scores. Rows of other players carry a challenge button, and
 * a pager closes the list. A pager choice changes pageIndex and starts SinglePageRankReloader,
 * which refetches and rebuilds through the static helpers at the bottom. A challenge choice opens
 * LevelSelectScreen (state 32) with returnState 11, so it can come back here.
 */
package app.online;

import java.util.Vector;

public final class SinglePageRankPage extends Page {
	
	private int pageIndex = 1;
	private int pageSize = 10;
	private int totalPages;
	private int currentPage;
	public static String singlePageRankTitle;
	/**
	 * This must be set before construction, because loadRankList passes it straight to the fetch.
	 */
	public static String boardId;
	public static String boardType;
	private Vector rankList;
	public Menu listView;

	public SinglePageRankPage() {
		System.out.println("CM_Rank_Single_Page");
		screenType = 2;
		title = singlePageRankTitle;
		// Loading comes first because buildRankView reads the size of rankList.
		this.loadRankList();
		this.buildRankView();
		addComponent(listView);
		listView.focused = true;
		listView.setSelectedIndex(0);
	}
	private void buildRankView() {
		listView = new ListMenu();
		listView.setWidth(contentWidth);
		listView.scrollable=true;
		listView.setBounds(contentX, contentY, contentWidth,contentHeight);
		int count = rankList.size();
		for (int i = 0; i < count; i++) {
			ScoreEntry entry = (ScoreEntry) rankList.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			item.width = listView.innerWidth;
			Panel area = new Panel();
			area.paddingRight=5;
			area.paddingBottom=2;
			area.paddingTop=2;
			area.font=Fonts.medium;
			area.bordered=false;
			item.setTextArea(area);
			if (entry.name == null || entry.name.length() == 0) {
				entry.name = "游客";
			}
			area.addText((entry.rank) + ". " + entry.name,0);//姓名
			System.out.println(entry.pictureUrl);
			area.addImage(MainCanvas.loadImage(entry.pictureUrl), 0);
			area.addText("分数:" + entry.score,0);//分数
			if(!entry.uid.equals(MainCanvas.currentUser.uid)){
				area.addButton("发起挑战", Panel.LINK_COLOR);
				area.focusables.addElement(area.allItems.lastElement());
			}
			area.focused = false;
			// Preselecting index 0 lines the panel up with onEvent's check, since the challenge
			// button is a row's only focusable.
			area.setSelectedIndex(0);
			item.setTextArea(area);
			listView.addItem(item);
			item.setTextArea(area);
		}
		if(rankList.size()==0){
			listView.addItem(LayoutHelper.createEmptyNotice(listView.innerWidth,(byte) (screenWidth / 40)));
		}else{
			LayoutHelper.addPager(listView, screenWidth, totalPages, currentPage);
		}
		
	}
	private void reloadPage(){
		MainCanvas.showLoading();
		new SinglePageRankReloader(this).start();
	}
	/**
	 * pageCount and currentPage are read straight after the fetch, and pageIndex is reset to the
	 * page that came back.
	 */
	private void loadRankList() {
		rankList = MainCanvas.getLeaderboardScores(boardId, boardType,
				pageIndex, pageSize);
		totalPages = MainCanvas.pageCount;
		currentPage = MainCanvas.currentPage;
		pageIndex = currentPage;
	}
	public void onEvent(Object src, int event) {
		super.onEvent(src, event);
		if (src == listView) {
			TextItem selectedItem = listView.getSelectedItem();
			switch (selectedItem.kind) {
			case 0:
				TextAreaListItem item = (TextAreaListItem) listView.getSelectedItem();
				if(item.textArea.focusables.size()==0){
					return;
				}
				// Index 0 is the challenge button; the current user's own row has no focusables
				// and is turned away above.
				if(item.textArea.selectedIndex==0){
					ScoreEntry entry = (ScoreEntry) rankList
							.elementAt(listView.selectedIndex);
					LevelSelectScreen.returnState = 11;
					LevelSelectScreen.opponentUid = entry.uid;
					LevelSelectScreen.selectedLevelId = boardId;
					MainCanvas.mainCanvas.nextState = 32;
				}
				break;
			case 1:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem obj=(TextAreaListItem)selectedItem;
					TextItem titem=(TextItem) obj.textArea.focusables.elementAt(obj.textArea.selectedIndex);
					String s=titem.text;
					// The text 上一页 moves back a page; any other focusable text on a pager row
					// moves forward.
					if(s.equals("上一页")){
						pageIndex--;
						reloadPage();
					}else{
						pageIndex++;
						reloadPage();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public void update() {
		super.update();
		// Focus is forced back on every frame, so this list always takes key input.
		listView.focused = true;
		listView.update();
	}
	public void onPause() {
		super.onPause();
	}
	public void onShow() {
		super.onShow();
	}
	public void handleBack() {
		// Goes back to state 1, the leaderboard menu that opens this page.
		MainCanvas.mainCanvas.nextState = 1;
	}

	// 以下供后台加载线程调用
	static void reloadRankList(SinglePageRankPage page) {
		page.loadRankList();
	}

	static void rebuildRankView(SinglePageRankPage page) {
		page.buildRankView();
	}
}

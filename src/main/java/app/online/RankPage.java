/*
 * A two-tab ranking page. The tab menu switches between an overall top list, held in static fields
 * shared across instances, and a per-instance friend list. The constructor loads the first top
 * page synchronously. Later page changes, and the first visit to the friend tab, run on
 * OverallRankLoader or FriendRankLoader threads, which call the static helpers at the bottom to
 * refetch, rebuild and re-add a list. Focus moves between the tabs and the visible list: DOWN
 * leaves the tabs and UP on the first row returns to them. Choosing a challenge button fills
 * LevelSelectScreen fields and sets nextState to 32.
 */
package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import eb.GameState;

public final class RankPage extends Page {

	private int pageIndex = 1;
	private int pageSize = 10;
	private int friendTotalPages;
	private int friendCurrentPage;
	/**
	 * It is static, so the page number carries over between RankPage instances; each load
	 * overwrites it with the page the fetch reports.
	 */
	public static int topPageIndex = 1;
	private static int topPageSize = 10;
	public static int topTotalPages;
	public static int topCurrentPage;
	/**
	 * Set by RankMenuPage before it navigates here, and passed on as the level id when a challenge
	 * starts.
	 */
	public static String boardId;
	
	/**
	 * Null until the friend tab is first opened; onEvent treats null as a cue to load in the
	 * background.
	 */
	public Vector friendList;
	public static Vector topRankList;
	
	public Menu topListView;
	public Menu friendListView;
	private Menu tabMenu;
	public static String rankPageTitle;

	private int listY = 0;
	private int headerHeight = 25;

	public RankPage() {
		title = rankPageTitle;
		screenType = 3;
		// This must run before buildTopListView, which reads the size of topRankList.
		this.loadTopList();
		font = Fonts.medium;
		listY = contentY;
		tabMenu = createTabs("总排名", "好友排名", contentX, listY, screenWidth, headerHeight, 0);
		tabMenu.listener=this;
		tabMenu.focused=true;
		tabMenu.focusFirst();
		// listY starts at contentY and moves below the tab strip, so both lists begin under the
		// tabs.
		listY += headerHeight;
		this.buildTopListView();
		addComponent(topListView);
		topListView.listener=this;
		topListView.focused=false;
	}
	private void buildFriendListView() {
		friendListView = new ListMenu();
		friendListView.setWidth(contentWidth);
		friendListView.scrollable=true;
		friendListView.focused=false;
		friendListView.listener=this;
		// Both lists share this height: the screen height minus the tab strip, the bottom bar and
		// 3 pixels.
		friendListView.setBounds(contentX, listY, contentWidth,screenHeight-headerHeight-BAR_HEIGHT-3);
		int count = friendList.size();
		for (int i = 0; i < count; i++) {
			ScoreEntry entry = (ScoreEntry) friendList.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			System.out.println("++++++++++++============"+friendList.size());
			// The width is taken from topListView, which the constructor always builds with the
			// same contentWidth.
			item.width=topListView.innerWidth;
			Panel area = new Panel();
			area.paddingRight=5;
			area.paddingBottom=2;
			area.paddingTop=2;
			area.font=Fonts.medium;
			area.bordered=false;
			item.setTextArea(area);
			// A null or empty name is replaced on the entry itself, so the placeholder also stays
			// in the cached list.
			if (entry.name == null || entry.name.length() == 0) {
				entry.name = "游客";
			}
			area.addText((entry.rank) + "." + entry.name,0);//名次+昵称
			area.addImage(MainCanvas.loadImage(entry.pictureUrl), 0);//头像
			area.addText("  " + "分数:" + entry.score,0);//分数
			// Only other players get a challenge button. The current user's own row ends up with
			// no focusables, and onEvent returns early on such a row.
			if(!entry.uid.equals(MainCanvas.currentUser.uid)){
				area.addButton("发起挑战", Panel.LINK_COLOR);
				area.focusables.addElement(area.allItems.lastElement());
			}
			item.setTextArea(area);
			friendListView.addItem(item);
			item.setTextArea(area);
			
		}
		// An empty page shows a notice in place of the pager.
		if (count == 0){
			friendListView.addItem(LayoutHelper.createEmptyNotice(friendListView.innerWidth,(byte) (screenWidth / 40)));
		}else{
			LayoutHelper.addPager(friendListView, screenWidth, friendTotalPages, friendCurrentPage);
		}
		
	}

	private void buildTopListView() {
		topListView = new ListMenu();
		topListView.setWidth(contentWidth);
		topListView.scrollable=true;
		topListView.focused=false;
		topListView.listener=this;
		topListView.setBounds(contentX, listY, contentWidth,screenHeight-headerHeight-BAR_HEIGHT-3);
		int count = topRankList.size();
		for (int i = 0; i < count; i++) {
			ScoreEntry entry = (ScoreEntry) topRankList.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			item.width = topListView.innerWidth;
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
			area.addText((entry.rank) + "." + entry.name,0);//名次+昵称
			area.addImage(MainCanvas.loadImage(entry.pictureUrl), 0);//头像
			area.addText("  " + "分数:" + entry.score,0);//分数
			if(!entry.uid.equals(MainCanvas.currentUser.uid)){
				area.addButton("发起挑战", Panel.LINK_COLOR);
				area.focusables.addElement(area.allItems.lastElement());
			}
			item.setTextArea(area);
			topListView.addItem(item);
			item.setTextArea(area);
			
		}
		if (count == 0){
			topListView.addItem( LayoutHelper.createEmptyNotice(topListView.innerWidth,(byte) (screenWidth / 40)));
		}else{
			LayoutHelper.addPager(topListView, screenWidth, topTotalPages, topCurrentPage);
		}
	}
	/**
	 * pageCount and currentPage are read from MainCanvas straight after the fetch, so they must
	 * still hold that fetch's values. topPageIndex is then reset to the returned page, which
	 * corrects a requested index that the fetch adjusted.
	 */
	private static void loadTopList() {
		topRankList = MainCanvas.getHighScores(
				topPageIndex, topPageSize);
		topTotalPages = MainCanvas.pageCount;
		topCurrentPage = MainCanvas.currentPage;
		topPageIndex = topCurrentPage;
		System.out.println("TOP>SIZE+++++++"+topRankList.size());
	}
	
	public void onEvent(Object src, int event) {
		super.onEvent(src, event);
		if (src == tabMenu) {
			if (tabMenu.selectedIndex == 0) {
				children.removeElement(friendListView);
				children.removeElement(topListView);
				buildTopListView();
				children.addElement(topListView);
				if (friendListView != null) 
					friendListView.focused = false;
					// These lines run whether or not friendListView is null; only the line above
					// depends on that check. Clearing the selection leaves focus with the tab
					// menu.
					topListView.focused=false;
					topListView.setSelectedIndex(-1);
				return;
			}
			if (tabMenu.selectedIndex == 1) {
				// The first visit loads in the background; later visits rebuild from the cached
				// friendList without refetching.
				if (friendList == null) {
					reloadFriendPage();
				} else {
					children.removeElement(topListView);
					children.removeElement(friendListView);
					buildFriendListView();
					children.addElement(friendListView);
					friendListView.focused=false;
					if (topListView!=null) 
						topListView.focused = false;
					friendListView.setSelectedIndex(-1);
				}
				return;
			}
		}
		
		if (src == friendListView) {
			TextItem selectedItem = friendListView.getSelectedItem();
			// Rows of kind 1 are handled as pager rows: the text 上一页 moves back a page, and any
			// other focusable text moves forward.
			switch (selectedItem.kind) {
			case 0:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem item=(TextAreaListItem)selectedItem;
					if(item.textArea.focusables.size()==0){
						return;
					}
					// Index 0 is the challenge button, which is the only focusable a player row
					// gets.
					if(item.textArea.selectedIndex==0){
						// Items are added in friendList order and the pager comes after them, so
						// the row index is the list index.
						ScoreEntry entry = (ScoreEntry) friendList.elementAt(friendListView.selectedIndex);
						LevelSelectScreen.returnState = 12;
						LevelSelectScreen.opponentUid = entry.uid;
						LevelSelectScreen.selectedLevelId = boardId;
						MainCanvas.mainCanvas.nextState = 32;
					}
				}
				break;
			case 1:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem item=(TextAreaListItem)selectedItem;
					TextItem titem=(TextItem) item.textArea.focusables.elementAt(item.textArea.selectedIndex);
					String s=titem.text;
					if(s.equals("上一页")){
						// The index changes before the load, and the loader then resyncs it to the
						// page that the fetch returns.
						pageIndex--;
						reloadFriendPage();
					}else{
						pageIndex++;
						reloadFriendPage();
					}
				}
				break;
			}

		} else if (src == topListView) {
			TextItem selectedItem = topListView.getSelectedItem();
			switch (selectedItem.kind) {
			case 0:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem item=(TextAreaListItem)selectedItem;
					System.out.println("##################:"+item.textArea.selectedIndex);
					if(item.textArea.focusables.size()==0){
						return;
					}
					if(item.textArea.selectedIndex==0){
						ScoreEntry entry = (ScoreEntry) topRankList.elementAt(topListView.selectedIndex);
                        LevelSelectScreen.returnState = 12;
						LevelSelectScreen.opponentUid = entry.uid;
						LevelSelectScreen.selectedLevelId = boardId;
						MainCanvas.mainCanvas.nextState = 32;
					}
				}
				break;
			case 1:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem item=(TextAreaListItem)selectedItem;
					TextItem titem=(TextItem) item.textArea.focusables.elementAt(item.textArea.selectedIndex);
					String s=titem.text;
					if(s.equals("上一页")){
						topPageIndex--;
						reloadTopPage();
					}else{
						topPageIndex++;
						reloadTopPage();
					}
				}
				break;
			}
		}
	}

	private void reloadTopPage() {
		MainCanvas.showLoading();
		new OverallRankLoader(this).start();
	}

	private void reloadFriendPage() {
		MainCanvas.showLoading();
		new FriendRankLoader(this).start();
	}
	

	public void update() {
		super.update();
		if (tabMenu.focused) {
			tabMenu.update();
			// With index 0 the method returns at once. With index 1 it falls through to default,
			// and then reaches the return after the switch.
			switch (GameState.currentKey) {
			case Canvas.DOWN:
				if (tabMenu.selectedIndex == 0) {
					tabMenu.focused = false;
					topListView.focused=true;
					topListView.focusFirst();
					return;
				} else if (tabMenu.selectedIndex == 1) {
					tabMenu.focused = false;
					friendListView.focused=true;
					friendListView.focusFirst();
				}else{
					return;
				}
			default:
				break;
			}
			return;
		}
		// The top list is checked first, so only one list handles keys in a frame.
		if (topListView != null && topListView.focused) {
			// UP on the first row gives focus back to the tabs. It also clears the row's inner
			// selection, so no button stays highlighted.
			if(GameState.currentKey == Canvas.UP && 
					topListView.selectedIndex == 0){
				if(topListView.getSelectedItem() instanceof TextAreaListItem){
					TextAreaListItem item=(TextAreaListItem)topListView.getSelectedItem();
					item.textArea.focused=false;
					item.textArea.setSelectedIndex(-1);
				}
				tabMenu.focused = true;
				topListView.focused = false;
				topListView.setSelectedIndex(-1);
			}else{
				topListView.update();
			}
		} else if (friendListView != null && friendListView.focused) {
			if(GameState.currentKey == Canvas.UP && 
					friendListView.selectedIndex == 0){
				if(friendListView.getSelectedItem() instanceof TextAreaListItem){
					TextAreaListItem item=(TextAreaListItem)friendListView.getSelectedItem();
					item.textArea.focused=false;
					item.textArea.setSelectedIndex(-1);
				}
				tabMenu.focused = true;
				friendListView.focused = false;
				friendListView.setSelectedIndex(-1);

			}else{
				friendListView.update();
			}
		}
	}
	public void onShow() {
		super.onShow();
	}
	public void onPause() {
		super.onPause();
	}
	public void handleBack() {		
		// Goes back to state 1, the leaderboard menu, when a leaderboard list exists, and to state
		// 0 otherwise.
		if (MainCanvas.hasLeaderboardList) {
			MainCanvas.mainCanvas.nextState = 1;
		} else {
			MainCanvas.mainCanvas.nextState = 0;
		}
	}

	// 以下供后台加载线程调用
	static void reloadTopList() {
		loadTopList();
	}

	static void rebuildTopView(RankPage page) {
		page.buildTopListView();
	}

	static void loadFriendList(RankPage page) {
		// Uses this page's own pageIndex and pageSize, then resyncs pageIndex to the page the
		// fetch returned.
		page.friendList = MainCanvas.getFriendsScores(page.pageIndex, page.pageSize);
		page.friendTotalPages = MainCanvas.pageCount;
		page.friendCurrentPage = MainCanvas.currentPage;
		page.pageIndex = page.friendCurrentPage;
	}

	static void rebuildFriendView(RankPage page) {
		page.buildFriendListView();
	}
}

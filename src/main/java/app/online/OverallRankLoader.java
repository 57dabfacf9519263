/*
 * A background thread that refetches the overall top list and swaps in a rebuilt, focused top list
 * view in place of both list views.
 */
package app.online;

final class OverallRankLoader extends Thread{

	private RankPage page;
	OverallRankLoader(RankPage page){
		this.page=page;
	}
	public void run() {
		page.topRankList=null;
		RankPage.reloadTopList();
		page.children.removeElement(page.friendListView);
		page.children.removeElement(page.topListView);
		RankPage.rebuildTopView(page);
		page.addComponent(page.topListView);
		if (page.friendListView != null) 
			page.friendListView.focused = false;
			// These three lines run whether or not friendListView is null; only the assignment
			// just above depends on that check.
			page.topListView.focused = true;
			page.topListView.focusFirst();
			MainCanvas.hideLoading();
		
	}
}

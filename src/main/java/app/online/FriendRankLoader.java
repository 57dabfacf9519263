/*
 * A background thread that refetches a RankPage's friend scores. It swaps both list views out for
 * a rebuilt friend list, gives that list focus on its first entry, and hides the loading
 * indicator.
 */
package app.online;

final class FriendRankLoader extends Thread{

	private RankPage page;
	FriendRankLoader(RankPage page){
		this.page=page;
	}
	public void run() {
		page.friendList=null;
		RankPage.loadFriendList(page);
		page.children.removeElement(page.topListView);
		page.children.removeElement(page.friendListView);
		RankPage.rebuildFriendView(page);
		page.addComponent(page.friendListView);
		if (page.topListView!=null) {
			page.topListView.focused = false;
		}
		page.friendListView.focused = true;
		page.friendListView.focusFirst();
		MainCanvas.hideLoading();
		
	}
}

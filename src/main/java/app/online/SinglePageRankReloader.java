/*
 * A thread that refetches one page of a single leaderboard and swaps in a rebuilt list focused on
 * its first entry. It then hides the loading indicator.
 */
package app.online;

final class SinglePageRankReloader extends Thread{

	private SinglePageRankPage page;
	SinglePageRankReloader(SinglePageRankPage page){
		this.page=page;
	}
	public void run() {
		SinglePageRankPage.reloadRankList(page);
		page.children.removeElement(page.listView);
		SinglePageRankPage.rebuildRankView(page);
		page.addComponent(page.listView);
		page.listView.focused=true;
		page.listView.focusFirst();
		MainCanvas.hideLoading();
	}
}

/*
 * A thread that retries login if needed. It then stores a new GameListPage in the owner's
 * loadedGameListPage, or hides the loading indicator if still logged out.
 */
package app.online;

final class ScreenLoader extends Thread {
	private MainCanvas owner;

	ScreenLoader(MainCanvas owner) {
		this.owner = owner;
	}

	public void run() {
		// 再次尝试登录
		if (MainCanvas.currentUser == null) {
			MainCanvas.retryLogin();
		}
		if (MainCanvas.currentUser != null) {
			owner.loadedGameListPage = new GameListPage();
		}else{
			MainCanvas.hideLoading();
		}
	}
}

package app.online;

final class ScreenLoader extends Thread {
	private MainCanvas owner;

	ScreenLoader(MainCanvas owner) {
		this.owner = owner;
	}

	public void run() {
		// 再次尝试登录
		if (MainCanvas.base_user == null) {
			MainCanvas.retryLogin();
		}
		if (MainCanvas.base_user != null) {
			owner.base_Game_List_Page = new GameListPage();
		}else{
			MainCanvas.hideLoading();
		}
	}
}

/*
 * A thread that retries login when no user is set. On success it loads modules and stores a new
 * MainPage in the owner's loadedMainPage; otherwise it hides the loading indicator.
 */
package app.online;

final class MainPageLoader extends Thread {
	private MainCanvas owner;

	MainPageLoader(MainCanvas owner) {
		this.owner = owner;
	}

	public void run() {
		// 再次尝试登录
		if (MainCanvas.currentUser == null) {
			MainCanvas.retryLogin();
		}
		if (MainCanvas.currentUser != null) {
			MainCanvas.loadModules();
			System.out.println("before new CM_Base_Main_Page");
			owner.loadedMainPage = new MainPage();
			System.out.println("after new CM_Base_Main_Page");
		}else{
			MainCanvas.hideLoading();
		}
	}
}

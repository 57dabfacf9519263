/*
 * A thread that refetches the settings and swaps in a rebuilt list focused on its first entry. It
 * then hides the loading indicator that reloadSettings showed.
 */
package app.online;

final class SettingsReloader extends Thread {
	private SettingsPage page;

	SettingsReloader(SettingsPage page) {
		this.page = page;
	}
	public void run() {
		SettingsPage.reloadSettingsItems(page);
		page.children.removeElement(page.settingsList);
		SettingsPage.rebuildSettingsView(page);
		page.addComponent(page.settingsList);
		page.settingsList.focused = true;
		page.settingsList.focusFirst();
		MainCanvas.hideLoading();
	}
}

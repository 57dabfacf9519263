/*
 * Refetches and redraws a GameListPage on its own thread. It clears entries so that loadEntries
 * fetches again, replaces the old menu with a rebuilt one, refocuses it and then hides the loading
 * indicator.
 */
package app.online;

final class ReloadThread extends Thread {
    private GameListPage listPage = null;

    ReloadThread(GameListPage screen) {
        this.listPage = screen;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        this.listPage.entries = null;
        this.listPage.loadEntries();
        this.listPage.children.removeElement(this.listPage.menu);
        this.listPage.rebuildPage();
        this.listPage.addComponent(this.listPage.menu);
        this.listPage.menu.focused = true;
        this.listPage.menu.focusFirst();
        MainCanvas.hideLoading();
    }
}

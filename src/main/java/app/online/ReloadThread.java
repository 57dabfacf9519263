package app.online;

final class ReloadThread extends Thread {
    private GameListPage factory = null;

    ReloadThread(GameListPage screen) {
        this.factory = screen;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        this.factory.entries = null;
        this.factory.loadEntries();
        this.factory.children.removeElement(this.factory.menu);
        this.factory.rebuildPage();
        this.factory.addComponent(this.factory.menu);
        this.factory.menu.focused = true;
        this.factory.menu.focusFirst();
        MainCanvas.hideLoading();
    }
}

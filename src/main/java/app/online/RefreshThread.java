package app.online;

final class RefreshThread extends Thread {

    private DetailScreen screen;
    
    RefreshThread(DetailScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        DetailScreen.refreshMain(this.screen);
        this.screen.screens.removeElement(this.screen.mainMenu);
        this.screen.screens.removeElement(this.screen.subMenu);
        this.screen.buildMenu();
        this.screen.addComponent(this.screen.mainMenu);
        this.screen.mainMenu.active = true;
        
        if (this.screen.subMenu != null) {
            this.screen.subMenu.active = false;
        }
        
        this.screen.mainMenu.show();
        MainCanvas.hideLoading();
    }
    
}

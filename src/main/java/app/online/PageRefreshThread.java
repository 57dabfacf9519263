package app.online;

final class PageRefreshThread extends Thread {

    private ChallengeMenu screen;
    
    PageRefreshThread(ChallengeMenu screen) {
        this.screen = screen;
    }

    public final void run() {
        ChallengeMenu.refreshLevels(this.screen);
        this.screen.screens.removeElement(this.screen.levelMenu);
        this.screen.screens.removeElement(this.screen.detailMenu);
        this.screen.buildLevelMenu();
        this.screen.addComponent(this.screen.levelMenu);
        this.screen.levelMenu.active = true;
        
        if (this.screen.detailMenu != null) {
            this.screen.detailMenu.active = false;
        }
        
        this.screen.levelMenu.show();
        MainCanvas.hideLoading();
    }
    
}

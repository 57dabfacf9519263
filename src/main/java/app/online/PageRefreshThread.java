package app.online;

final class PageRefreshThread extends Thread {

    private ChallengeMenu screen;
    
    PageRefreshThread(ChallengeMenu screen) {
        this.screen = screen;
    }

    public final void run() {
        ChallengeMenu.refreshLevels(this.screen);
        this.screen.children.removeElement(this.screen.levelMenu);
        this.screen.children.removeElement(this.screen.detailMenu);
        this.screen.buildLevelMenu();
        this.screen.addComponent(this.screen.levelMenu);
        this.screen.levelMenu.focused = true;
        
        if (this.screen.detailMenu != null) {
            this.screen.detailMenu.focused = false;
        }
        
        this.screen.levelMenu.focusFirst();
        MainCanvas.hideLoading();
    }
    
}

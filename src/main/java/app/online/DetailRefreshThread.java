package app.online;

final class DetailRefreshThread extends Thread {

    private ChallengeMenu screen;
    
    DetailRefreshThread(ChallengeMenu screen) {
        this.screen = screen;
    }

    public final void run() {
        ChallengeMenu.refreshDetails(this.screen);
        this.screen.screens.removeElement(this.screen.levelMenu);
        this.screen.screens.removeElement(this.screen.detailMenu);
        this.screen.buildDetailMenu();
        this.screen.addComponent(this.screen.detailMenu);
        this.screen.detailMenu.active = true;
        
        if (this.screen.levelMenu != null) {
            this.screen.levelMenu.active = false;
        }
        
        this.screen.detailMenu.show();
        MainCanvas.hideLoading();
    }
    
}

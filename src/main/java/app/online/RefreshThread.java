/*
 * Follows the same steps as the paging loader: fetch challenges for the screen's pageIndex,
 * rebuild and re-add challengeList with its first row focused, unfocus detailMenu if present, and
 * hide the loading indicator.
 */
package app.online;

final class RefreshThread extends Thread {

    private ChallengeMenu screen;
    
    RefreshThread(ChallengeMenu screen) {
        this.screen = screen;
    }

    public final void run() {
        ChallengeMenu.refreshChallenges(this.screen);
        this.screen.children.removeElement(this.screen.challengeList);
        this.screen.children.removeElement(this.screen.detailMenu);
        this.screen.buildChallengeList();
        this.screen.addComponent(this.screen.challengeList);
        this.screen.challengeList.focused = true;
        
        if (this.screen.detailMenu != null) {
            this.screen.detailMenu.focused = false;
        }
        
        this.screen.challengeList.focusFirst();
        MainCanvas.hideLoading();
    }
    
}

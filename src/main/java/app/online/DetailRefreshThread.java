/*
 * Loads a results page for ChallengeMenu in the background, swaps the rebuilt results list into
 * the screen with focus on its first row, and hides the loading indicator.
 */
package app.online;

final class DetailRefreshThread extends Thread {

    private ChallengeMenu screen;
    
    DetailRefreshThread(ChallengeMenu screen) {
        this.screen = screen;
    }

    public final void run() {
        ChallengeMenu.refreshDetails(this.screen);
        // Both lists leave children before the rebuild, because buildDetailMenu replaces the field
        // and the old instance would otherwise stay in children.
        this.screen.children.removeElement(this.screen.challengeList);
        this.screen.children.removeElement(this.screen.detailMenu);
        this.screen.buildDetailMenu();
        this.screen.addComponent(this.screen.detailMenu);
        this.screen.detailMenu.focused = true;
        
        if (this.screen.challengeList != null) {
            this.screen.challengeList.focused = false;
        }
        
        this.screen.detailMenu.focusFirst();
        MainCanvas.hideLoading();
    }
    
}

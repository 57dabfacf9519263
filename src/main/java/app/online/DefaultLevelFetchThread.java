/*
 * Runs in the background when no level list exists and sponsors a challenge with the literal level
 * id "0", using the screen's mode, the trimmed duration text and the static opponent uid. After
 * hiding the loading indicator, it exits the app on status "0", opens a view dialog on "3001" and
 * otherwise shows the server message. A null result shows nothing.
 */
package app.online;

final class DefaultLevelFetchThread extends Thread {

    private LevelSelectScreen screen;
    
    DefaultLevelFetchThread(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        String levelId = "0";
        RankRecord challenge = MainCanvas.sponsorChallenge(LevelSelectScreen
                .getMode(this.screen), this.screen.durationField.text.trim(), LevelSelectScreen.opponentUid,
                levelId);

        MainCanvas.hideLoading();
        if (challenge != null) {
            if ("0".equals(challenge.status)) {
                MainCanvas.exitApp();
                System.out
                        .println(new StringBuffer(
                                "....................levelId:").append(
                                levelId).toString());
                return;
            }
            
            if ("3001".equals(challenge.status)) {
                LevelSelectScreen.showMessage(this.screen, challenge.message);
                return;
            }
            MainCanvas.showMessage(challenge.message);
        }
    }
    
}

/*
 * Alert dialog whose first-button choice sets the canvas's next state to 3; any other choice
 * pauses 600 ms.
 */
package app.online;

final class ViewDialog extends AlertDialog {
    public final void onDismiss() {
        if (this.choice == 1) {
            MainCanvas.mainCanvas.nextState = 3;
            return;
        }
        
        try {
            Thread.sleep(600L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
}

/*
 * Sets the MainCanvas flags, installs a new MainCanvas as the GameState controller, registers this
 * midlet with it, then starts the inherited mainLoop on its own thread.
 */
import app.online.MainCanvas;

import eb.GameState;
import eb.MyMidlet;

public class MainMidlet extends MyMidlet {
	private MainCanvas controller;
    public MainMidlet() {
    	MainCanvas.showHint = false;
    	MainCanvas.messagesEnabled = true;
        controller = new MainCanvas();
        GameState.setController(controller);
		MainCanvas.midlet = this;
		new Thread(mainLoop).start();
    }    
}

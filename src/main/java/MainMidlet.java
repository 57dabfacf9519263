import app.online.MainCanvas;

import eb.GameState;
import eb.MyMidlet;

public class MainMidlet extends MyMidlet {
	private MainCanvas controller;
    public MainMidlet() {
    	MainCanvas.showHintFlag = false;
    	MainCanvas.messageShown = true;
        controller = new MainCanvas();
        GameState.setController(controller);
		MainCanvas.midlet = this;
		new Thread(mainLoop).start();
    }    
}

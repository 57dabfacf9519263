/*
 * A page that paints its frame and content; key code 98 exits the app and every other key goes to
 * Page.update.
 */
package app.online;

import javax.microedition.lcdui.Graphics;

import eb.GameState;

final class OverlayPage extends Page {
	public void paint(Graphics g) {
		paintFrame(g);
		drawContent(g);
	}
	public void update() {
		if(GameState.currentKey == 98){
			MainCanvas.exitApp();
		}else{
			super.update();
		}
	}
}

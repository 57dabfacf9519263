/*
 * Modal two-button dialog, shown by placing it in MainCanvas.screenStack[1] and closed by clearing
 * that slot. Callers assign okLabel and cancelLabel and then call setMessage, which builds a
 * wrapped text panel with both buttons on one line beneath it. When the panel reports a selection,
 * onEvent stores the answer in choice and calls the onDismiss hook before removing the dialog, so
 * subclasses can act on the answer.
 */
package app.online;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AlertDialog extends Page {
	private Panel messageMenu;
	public String cancelLabel;
	/**
	 * Stays 0 until a button is picked; onEvent sets 1 when the panel's selectedIndex is 0 and 2
	 * for any other index.
	 */
	public int choice;
	public String okLabel;

	public AlertDialog() {
		this.choice = 0;
		this.okLabel = "确定";
		this.cancelLabel = "取消";
		setStyle((byte) 1);
		this.contentX = this.screenX;
		this.contentY = this.screenY;
		this.contentWidth = this.screenWidth;
		this.contentHeight = this.screenHeight;

		try {
			Thread.sleep(600L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void setMessage(String message) {
		// The wrap width is ten elevenths of the content width: with contentWidth 220, i is 200,
		// so a 230-pixel message gets style 4 and a 150-pixel one gets style 1.
		int i = this.contentWidth * 10 / 11;
		if (Fonts.defaultFont.stringWidth(message) > i) {
			setStyle((byte) 4);
		} else {
			setStyle((byte) 1);
		}

		// Content bounds are reset to the whole screen after the style change, and the panel is
		// then sized from them.
		this.contentX = this.screenX;
		this.contentY = this.screenY;
		this.contentWidth = this.screenWidth;
		this.contentHeight = this.screenHeight;
		this.messageMenu = Panel.createTextPanel(message, i,
				Fonts.defaultFont);
		this.messageMenu.font = Fonts.defaultFont;
		// The labels are read here, so they must be assigned before setMessage is called; each
		// button is registered as a focusable right after it is added, so OK comes before cancel
		// in focus order.
		Button button = Button.createButton(this.okLabel, Fonts.defaultFont);
		this.messageMenu.addItem(button);
		this.messageMenu.focusables.addElement(this.messageMenu.allItems
				.lastElement());
		TextItem item = Button.createButton(this.cancelLabel,
				Fonts.defaultFont);
		this.messageMenu.appendInline(item);
		// Moves the inline cancel button 10 pixels to the right of the OK button.
		item.left += 10;
		this.messageMenu.focusables.addElement(this.messageMenu.allItems
				.lastElement());
		this.messageMenu.focused = true;
		this.messageMenu.selectedIndex = 0;
		addComponent(this.messageMenu);
		this.messageMenu.setBounds(this.contentX + this.contentWidth >> 2, this.contentY + 20,
				this.contentWidth, this.contentHeight);
	}

	public final void paintFrame(Graphics graphics) {
		graphics.setClip(this.screenX, this.screenY, this.screenWidth,
				this.screenHeight);
		graphics.setColor(16777215);
		graphics.fillRect(this.screenX, this.screenY, this.screenWidth,
				this.screenHeight);
		graphics.setColor(BAR_COLOR);
		// Width and height minus one keep the outline inside the screen rectangle, because
		// drawRect covers width + 1 by height + 1 pixels.
		graphics.drawRect(this.screenX, this.screenY, this.screenWidth - 1,
				this.screenHeight - 1);
		// Leaves the colour black for whatever is painted next.
		graphics.setColor(0);
	}

	public final void update() {
		super.update();
		this.messageMenu.update();
		// FIRE and key codes 99 and 98 close the dialog directly, without calling onDismiss or
		// changing choice.
		if (InputState.current.heldKey == Canvas.FIRE
				|| InputState.current.heldKey == 99
				|| InputState.current.heldKey == 98) {
			MainCanvas.screenStack[1] = null;
		}
	}

	public final void onEvent(Object source, int code) {
		if (source == this.messageMenu) {
			if (this.messageMenu.selectedIndex == 0) {
				this.choice = 1;
			} else {
				this.choice = 2;
			}

			// onDismiss runs after choice is set and while the dialog is still in slot 1.
			onDismiss();
			MainCanvas.screenStack[1] = null;
		}
	}

	public void onDismiss() {
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
	}

}

package app.online;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The phone's own text entry, shown in place of the canvas. OK returns to the canvas and passes
 * the action to the listener; Cancel only returns.
 */
final class InputDialog extends Form implements javax.microedition.lcdui.CommandListener {
	CommandListener listener;
	/**
	 * Holds at most 32 characters of any kind.
	 */
	private final javax.microedition.lcdui.TextField field = new javax.microedition.lcdui.TextField("", "", 32,
			javax.microedition.lcdui.TextField.ANY);
	private final Command ok = new Command("确定", Command.OK, 1);
	private final Command cancel = new Command("取消", Command.CANCEL, 1);
	private int action;

	InputDialog() {
		super("");
		append(field);
		addCommand(ok);
		addCommand(cancel);
		setCommandListener(this);
	}

	/** Shows the entry with the text; OK reports the action. */
	void show(String title, String text, int action) {
		this.action = action;
		setTitle(title);
		field.setString(text);
		Display.getDisplay(MainCanvas.midlet).setCurrent(this);
	}

	/**
	 * Returns the same field as getTextField.
	 */
	javax.microedition.lcdui.TextField getInputField() {
		return field;
	}

	javax.microedition.lcdui.TextField getTextField() {
		return field;
	}

	public void commandAction(Command command, Displayable displayable) {
		// The canvas is shown again first, so the listener runs with the canvas current; Cancel
		// does nothing more.
		Display.getDisplay(MainCanvas.midlet).setCurrent(MainCanvas.mainCanvas);
		if (command == ok) {
			// listener must be set before OK can be pressed; the action is the one given to the
			// last show.
			listener.onAction(this, action);
		}
	}
}

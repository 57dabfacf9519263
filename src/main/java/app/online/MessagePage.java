package app.online;

/** The message box of showMessage; any key closes it. */
final class MessagePage extends Page {

	MessagePage() {
		// Style 1 makes this a centred dialog box without a soft-key bar.
		setStyle((byte) 1);
		title = "提示";
	}

	public void update() {
		if (InputState.current.pressedKey != 0) {
			// Clearing the overlay slot closes the box on the next paint.
			MainCanvas.screenStack[1] = null;
		}
	}
}

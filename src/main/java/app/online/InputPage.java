package app.online;

/** Built by MainCanvas.goToScreen; no page here opens it. */
final class InputPage extends Page {
	static int inputType;
	static int returnAction;
	/**
	 * Field initialisers run after Page's constructor, so contentWidth already holds the screen
	 * width.
	 */
	TextField editor = new TextField(null, Fonts.defaultFont, contentWidth);
}

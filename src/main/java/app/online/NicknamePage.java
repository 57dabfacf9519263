package app.online;

/** Built by MainCanvas.goToScreen; no page here opens it. */
final class NicknamePage extends Page {
	/**
	 * Both fields span the content width, which Page's constructor sets before these initialisers
	 * run.
	 */
	TextField firstInput = new TextField(null, Fonts.defaultFont, contentWidth);
	TextField secondInput = new TextField(null, Fonts.defaultFont, contentWidth);
}

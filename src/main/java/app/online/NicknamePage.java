package app.online;

/** A page the dispatcher names; nothing here opens it. */
final class NicknamePage extends Page {
	TextField firstInput = new TextField(null, Fonts.defaultFont, contentWidth);
	TextField secondInput = new TextField(null, Fonts.defaultFont, contentWidth);
}

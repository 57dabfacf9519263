package app.online;

/** A page the dispatcher names; nothing here opens it. */
final class NicknamePage extends Screen2 {
	TextField firstInput = new TextField(null, Fonts.defaultFont, contentWidth);
	TextField secondInput = new TextField(null, Fonts.defaultFont, contentWidth);
}

package app.online;

/** A page the dispatcher names; nothing here opens it. */
final class InputPage extends Page {
	static int inputType;
	static int returnAction;
	TextField editor = new TextField(null, Fonts.defaultFont, contentWidth);
}

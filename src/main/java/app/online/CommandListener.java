package app.online;

/** Receives the actions of widgets that are not screens, such as the text input dialog. */
public interface CommandListener {
	void onAction(Object source, int action);
}

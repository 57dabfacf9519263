package app.online;

/** A page the dispatcher names; nothing here opens it. */
final class FunctionsMenuPage extends Page {
}

package app.online;

/** Built by the PageLauncher that MainCanvas.goToScreen starts; no page here opens it. */
final class SendChallengeScreen extends Page {
}

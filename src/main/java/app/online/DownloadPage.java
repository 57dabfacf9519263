package app.online;

/** Built by MainCanvas.goToScreen; no page here opens it. */
final class DownloadPage extends Page {
}

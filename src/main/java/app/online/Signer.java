package app.online;

final class Signer {
	/** Standard Base64 with '=' padding and no line breaks. */
	static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}

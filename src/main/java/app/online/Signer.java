package app.online;

final class Signer {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/** Standard Base64 with '=' padding and no line breaks (CLDC has no encoder of its own). */
	static String encode(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xFF) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xFF) << 8 : 0)
					| (i + 2 < data.length ? data[i + 2] & 0xFF : 0);
			for (int j = 0; j < 4; j++) {
				// One leftover byte lets j run to 1, giving two characters and "=="; two leftover
				// bytes give three and "=".
				sb.append(j <= data.length - i ? ALPHABET.charAt(n >> 18 - 6 * j & 63) : '=');
			}
		}
		return sb.toString();
	}
}

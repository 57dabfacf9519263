package app.online;

import java.io.UnsupportedEncodingException;

final class UrlEncoder {
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Percent-encodes a whole {@code name=value} piece: '=' and the unreserved characters
	 * {@code A-Z a-z 0-9 - _ . *} stay, every other byte of the encoding is escaped.
	 */
	static String encode(String s, String enc) {
		byte[] bytes;
		try {
			bytes = s.getBytes(enc);
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9'
					|| b == '=' || b == '-' || b == '_' || b == '.' || b == '*') {
				sb.append((char) b);
			} else {
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
			}
		}
		return sb.toString();
	}
}

/*
 * Wraps a kXML parser so that parse errors surface as IOException, with getEventType returning -1
 * instead. It also adds a standalone HMAC-SHA1 built on its own SHA-1. The input is set in the
 * constructor, and events are read through next before names, text or attributes are asked for.
 */
package app.online;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML 2: event types 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
final class XmlReader {
	private final KXmlParser parser = new KXmlParser();

	XmlReader(Reader reader) throws IOException {
		try {
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	int next() throws IOException {
		try {
			return parser.next();
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	int getEventType() {
		try {
			return parser.getEventType();
		} catch (XmlPullParserException e) {
			return -1;
		}
	}

	String getName() {
		return parser.getName();
	}

	String getText() {
		return parser.getText();
	}

	int getAttributeCount() {
		return parser.getAttributeCount();
	}

	/**
	 * A null namespace matches the attribute by its name alone.
	 */
	String getAttributeValue(String name) {
		return parser.getAttributeValue(null, name);
	}

	/** HMAC-SHA1 of the UTF-8 bytes of data under the UTF-8 bytes of key (CLDC has no javax.crypto). */
	static byte[] hmac(String data, String key) {
		try {
			byte[] k = key.getBytes("UTF-8");
			// Keys longer than the 64-byte block are first hashed down to 20 bytes; shorter ones
			// are zero-padded by the loop.
			if (k.length > 64) {
				k = sha1(k);
			}
			byte[] inner = new byte[64];
			byte[] outer = new byte[64];
			for (int i = 0; i < 64; i++) {
				int b = i < k.length ? k[i] : 0;
				inner[i] = (byte) (b ^ 0x36);
				outer[i] = (byte) (b ^ 0x5C);
			}
			return sha1(concat(outer, sha1(concat(inner, data.getBytes("UTF-8")))));
		} catch (Exception e) {
			// Failures, such as a missing UTF-8 encoding, become unchecked, so callers need no
			// catch.
			throw new RuntimeException(e.toString());
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	private static byte[] sha1(byte[] message) {
		// Leaves room for the 0x80 marker and the 8-byte bit length, rounded up to 64: 3 bytes
		// give 64, and 56 bytes give 128.
		byte[] m = new byte[(message.length + 72) / 64 * 64];
		System.arraycopy(message, 0, m, 0, message.length);
		m[message.length] = (byte) 0x80;
		long bits = (long) message.length << 3;
		for (int i = 0; i < 8; i++) {
			// The message length in bits fills the last 8 bytes, big-endian.
			m[m.length - 1 - i] = (byte) (bits >>> 8 * i);
		}
		int[] h = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };
		int[] w = new int[80];
		for (int block = 0; block < m.length; block += 64) {
			for (int t = 0; t < 80; t++) {
				int x = t < 16 ? 0 : w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
				// The first byte needs no mask, since shifting by 24 pushes its sign bits out.
				w[t] = t < 16 ? m[block + 4 * t] << 24 | (m[block + 4 * t + 1] & 0xFF) << 16
						| (m[block + 4 * t + 2] & 0xFF) << 8 | m[block + 4 * t + 3] & 0xFF : x << 1 | x >>> 31;
			}
			int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
			for (int t = 0; t < 80; t++) {
				int f = t < 20 ? (b & c | ~b & d) + 0x5A827999 : t < 40 ? (b ^ c ^ d) + 0x6ED9EBA1
						: t < 60 ? (b & c | b & d | c & d) + 0x8F1BBCDC : (b ^ c ^ d) + 0xCA62C1D6;
				int temp = (a << 5 | a >>> 27) + f + e + w[t];
				e = d;
				d = c;
				c = b << 30 | b >>> 2;
				b = a;
				a = temp;
			}
			h[0] += a;
			h[1] += b;
			h[2] += c;
			h[3] += d;
			h[4] += e;
		}
		byte[] digest = new byte[20];
		for (int i = 0; i < 20; i++) {
			// Big-endian bytes of each word: i = 5 takes h[1] shifted right by 16.
			digest[i] = (byte) (h[i >> 2] >>> 24 - 8 * (i & 3));
		}
		return digest;
	}
}

package app.online;

import java.io.IOException;
import java.io.Reader;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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

	String getAttributeValue(String name) {
		return parser.getAttributeValue(null, name);
	}

	/** HMAC-SHA1 of the UTF-8 bytes of data under the UTF-8 bytes of key. */
	static byte[] hmac(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return mac.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}

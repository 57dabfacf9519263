package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/** Shared helpers of the pages: list rows, text wrapping, images, and string splitting. */
final class LayoutHelper {

	/** The row a list shows when it has no data. */
	static TextItem createEmptyNotice(int width, byte padding) {
		TextAreaListItem item = new TextAreaListItem();
		item.kind = 2;
		item.width = width;
		Panel panel = new Panel();
		panel.paddingLeft = padding;
		panel.addText("暂无数据", 0);
		item.setTextArea(panel);
		return item;
	}

	/** Adds the row with "上一页" and/or "下一页" when there is another page. */
	static void addPager(Menu menu, int width, int pageCount, int currentPage) {
		if (currentPage <= 1 && currentPage >= pageCount) {
			return;
		}
		TextAreaListItem item = new TextAreaListItem();
		item.kind = 1;
		item.width = Math.min(width, menu.innerWidth);
		Panel panel = new Panel();
		panel.paddingTop = panel.paddingBottom = 2;
		if (currentPage > 1) {
			panel.addText("上一页", Panel.LINK_COLOR);
			panel.focusables.addElement(panel.allItems.lastElement());
		}
		if (currentPage < pageCount) {
			panel.addLabel("下一页", Panel.LINK_COLOR, panel.font);
			panel.focusables.addElement(panel.allItems.lastElement());
		}
		item.setTextArea(panel);
		menu.addItem(item);
	}

	static void addWrappedText(Panel panel, String text, int width, int color) {
		String[] lines = wrapLines(text, panel.font, width);
		for (int i = 0; i < lines.length; i++) {
			panel.addText(lines[i], color);
		}
	}

	/** Breaks the text into lines no wider than width, and at each '\n'. */
	static String[] wrapLines(String text, Font font, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || line.length() > 0 && lineWidth + font.charWidth(c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				if (c == '\n') {
					continue;
				}
			}
			line.append(c);
			lineWidth += font.charWidth(c);
		}
		if (line.length() > 0 || lines.size() == 0) {
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Length for the nickname limits: a character outside ASCII counts two. */
	static int textLength(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			length += s.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/** Whether the text has anything but letters, digits, '_' and Chinese characters. */
	static boolean hasSpecialChars(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_'
					|| c >= '\u4e00' && c <= '\u9fa5')) {
				return true;
			}
		}
		return false;
	}

	static Image scaleImage(Image image, int width, int height) {
		if (image == null) {
			return null;
		}
		int w = image.getWidth(), h = image.getHeight();
		int[] source = new int[w * h];
		image.getRGB(source, 0, w, 0, 0, w, h);
		int[] target = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				target[y * width + x] = source[(y * h / height) * w + x * w / width];
			}
		}
		return Image.createRGBImage(target, width, height, true);
	}

	/** An image of the JAR, or null. */
	static Image readImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static Image crop(Image image, int x, int y, int width, int height) {
		if (image == null) {
			return null;
		}
		return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
	}

	/** Hands the link to the phone (browser or installer). */
	static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Splits at each occurrence of the separator, keeping empty pieces (also a trailing one). */
	static String[] split(String s, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(separator, start)) != -1) {
			parts.addElement(s.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** {host[:port], path and query} of an http:// URL, or null for anything else. */
	static String[] splitUrl(String url) {
		if (url == null || !url.startsWith("http://") || url.length() == 7) {
			return null;
		}
		String rest = url.substring(7);
		int slash = rest.indexOf('/');
		if (slash == -1) {
			return new String[] { rest, "/" };
		}
		return new String[] { rest.substring(0, slash), rest.substring(slash) };
	}
}

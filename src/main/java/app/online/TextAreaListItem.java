/*
 * A list row that wraps a Panel. setTextArea sizes the row to the panel's fit height plus padding
 * and places the panel right of a marker strip. paint recentres the panel vertically and draws it,
 * and pointer events pass on to the panel.
 */
package app.online;

import javax.microedition.lcdui.Graphics;

public final class TextAreaListItem extends TextItem {

	public Panel textArea;
	public int markerWidth = 9;
	public int gapWidth = 4;
	public int padding = 3;

	/**
	 * width must be set before calling, because the panel width comes from it. For example,
	 * fitHeight 30 with padding 3 gives height 36, and width 200 gives a panel width of 200-9-4 =
	 * 187.
	 */
	public void setTextArea(Panel panel) {
		int b = 0;
		this.textArea = panel;
		if (textArea != null) {
			b = textArea.fitHeight;
		}
		height = b + padding + padding;
		int r = markerWidth;
		int textWidth = width - r - gapWidth;   // 文本框宽度
		if (textArea != null) {
			textArea.setHeight(height);                       // 设置文本高度
			// The minus binds tighter than >>, so this is top plus half the spare height. For
			// example, height 36 with layoutHeight 30 gives top+3.
			textArea.setBounds(r,top + (height - textArea.layoutHeight >> 1),textWidth, height);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (textArea != null) {
			textArea.top = top + (height - textArea.layoutHeight >> 1);
			textArea.draw(g);
		}
	}

	public void pointerPressed() {
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
		if (textArea != null) {
			textArea.pointerPressed();
		}
	}

	public void pointerReleased() {
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
		if (textArea != null) {
			textArea.pointerReleased();
		}
	}

}

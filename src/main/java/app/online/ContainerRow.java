/*
 * Lays out a list row with an optional icon on the left and a Panel filling the rest. setIcon must
 * come before setTextArea, because setTextArea sizes the row from the icon and places the panel.
 */
package app.online;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A list row with an icon on the left and a panel beside it. */
public class ContainerRow extends TextItem {
	public int gap;
	public int paddingTop, paddingBottom, padding;
	public boolean selectable;
	public Panel textArea;
	private Image icon;

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public void setTextArea(Panel panel) {
		textArea = panel;
		int iconWidth = icon == null ? 0 : icon.getWidth() + gap;
		int iconHeight = icon == null ? 0 : icon.getHeight();
		// The row is as tall as the taller of icon and panel plus the paddings: icon 20, fitHeight
		// 30, paddingTop 2, paddingBottom 2, padding 3 gives 40.
		height = Math.max(iconHeight, panel.fitHeight) + paddingTop + paddingBottom + 2 * padding;
		panel.setBounds(left + padding + iconWidth, top + paddingTop + padding,
				width - iconWidth - 2 * padding, height);
	}

	public void paint(Graphics g) {
		if (icon != null) {
			g.drawImage(icon, left + padding, top + paddingTop + padding, Graphics.TOP | Graphics.LEFT);
		}
		// The panel's top is recomputed from the row's top on each paint, so a row moved after
		// setTextArea still draws its panel in place.
		textArea.top = top + paddingTop + padding;
		textArea.draw(g);
	}
}

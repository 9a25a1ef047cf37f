// Stand-in for Kuix's Picture: holds only what the project calls. src is a resource path or a
// bound Image.
package org.kalmeo.kuix.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Picture extends Widget {

	Image image;

	public boolean setObjectAttribute(String name, Object value) {
		if (!"src".equals(name) || !(value instanceof Image)) return false;
		image = (Image) value;
		invalidate();
		return true;
	}

	void setAttribute(String name, String value) {
		if (!"src".equals(name)) {
			super.setAttribute(name, value);
			return;
		}
		image = null;
		try {
			if (value.length() > 0) image = Image.createImage(value);
		} catch (Exception e) {
		}
		invalidate();
	}

	int layout(int w, int room) {
		width = w;
		height = image == null ? 0 : image.getHeight() + 2 * PAD;
		return height;
	}

	protected void paintImpl(Graphics g) {
		if (image != null) g.drawImage(image, PAD, PAD, Graphics.TOP | Graphics.LEFT);
	}
}

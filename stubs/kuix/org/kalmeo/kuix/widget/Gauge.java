// Stand-in for Kuix's Gauge: holds only what the project calls. A bar for a value 0..100.
package org.kalmeo.kuix.widget;

import javax.microedition.lcdui.Graphics;

public class Gauge extends Widget {

	int value;

	/** 0..100 */
	public int getValue() {
		return value;
	}

	void setAttribute(String name, String v) {
		if (!"value".equals(name)) {
			super.setAttribute(name, v);
			return;
		}
		try {
			value = Math.max(0, Math.min(100, Integer.parseInt(v.trim())));
		} catch (NumberFormatException e) {
			value = 0;
		}
		invalidate();
	}

	int layout(int w, int room) {
		width = w;
		height = 12 + 2 * PAD;
		return height;
	}

	protected void paintImpl(Graphics g) {
		int w = width - 2 * PAD - 1;
		g.drawRect(PAD, PAD, w, 11);
		g.fillRect(PAD, PAD, w * value / 100, 12);
	}
}

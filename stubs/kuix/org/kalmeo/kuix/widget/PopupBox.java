// Stand-in for Kuix's PopupBox: holds only what the project calls. Shown boxed in the middle of
// the desktop; it takes the keys while it is the top popup.
package org.kalmeo.kuix.widget;

import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.core.Kuix;

public class PopupBox extends Widget {

	final FocusManager fm = new FocusManager(this);

	public PopupBox() {
		tag = "popupBox";
	}

	public FocusManager getFocusManager() {
		return fm;
	}

	/** Takes the popup off the desktop. */
	public void remove() {
		close();
	}

	void close() {
		Kuix.getCanvas().getDesktop().removePopup(this);
	}

	/** The first (left soft key) or last (right soft key) button of the popup. */
	Button softButton(boolean last) {
		java.util.Vector v = fm.focusables();
		Button b = null;
		for (int i = 0; i < v.size(); i++) {
			if (v.elementAt(i) instanceof Button) {
				b = (Button) v.elementAt(i);
				if (!last) break;
			}
		}
		return b;
	}

	void layoutPopup(int w, int h) {
		width = w - 16;
		height = Math.min(layoutChildren(4, 4, width - 8, 0) + 8, h - 8);
		x = 8;
		y = (h - height) / 2;
	}

	int bgColor() {
		int c = super.bgColor();
		return c < 0 ? 0xFFFFFF : c;
	}

	protected void paintImpl(Graphics g) {
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawRect(1, 1, width - 3, height - 3);
	}
}

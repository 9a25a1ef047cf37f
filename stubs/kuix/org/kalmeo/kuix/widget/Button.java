// Stand-in for Kuix's Button: holds only what the project calls. FIRE or a tap sends onAction;
// inside a popup it closes the popup first.
package org.kalmeo.kuix.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Button extends Widget {

	public boolean isFocusable() {
		return true;
	}

	public boolean processKeyEvent(int keyCode, int gameAction, boolean repeated) {
		if (gameAction != Canvas.FIRE || repeated) return false;
		activate();
		return true;
	}

	void activate() {
		Widget r = root();
		if (r instanceof PopupBox && r != this) ((PopupBox) r).close();
		fire("onaction");
	}

	boolean border() {
		return true;
	}

	protected void paintImpl(Graphics g) {
		super.paintImpl(g);
		if (border()) g.drawRect(0, 0, width - 1, height - 1);
	}
}

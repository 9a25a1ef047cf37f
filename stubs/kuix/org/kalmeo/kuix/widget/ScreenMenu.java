// Stand-in for Kuix's screen menus (screenFirstMenu / screenSecondMenu): holds only what the
// project calls. Its label shows in the bottom bar; its soft key sends onAction or opens its
// menuPopup.
package org.kalmeo.kuix.widget;

import org.kalmeo.kuix.core.Kuix;

public class ScreenMenu extends Button {

	final boolean second;

	public ScreenMenu() {
		this(false);
	}

	public ScreenMenu(boolean second) {
		this.second = second;
	}

	public boolean isFocusable() {
		return false;
	}

	void activate() {
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof MenuPopup) {
				Kuix.getCanvas().getDesktop().addPopup((MenuPopup) children.elementAt(i));
				return;
			}
		}
		fire("onaction");
	}

	void collectText(StringBuffer sb) {
		if (visible) appendLine(sb, text);
	}
}

// Stand-in for Kuix's Desktop: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Desktop extends Widget {

	public Screen getCurrentScreen() {
		return null;
	}

	public void removeAllPopupFromTag(String tag) {
	}

	public PopupBox getTopPopup() {
		return null;
	}
}

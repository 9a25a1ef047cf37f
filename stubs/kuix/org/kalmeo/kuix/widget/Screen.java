// Stand-in for Kuix's Screen: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Screen extends Widget {

	/** The bottom bar holding the soft-key labels. */
	public static class ScreenBar extends Widget {
	}

	public void setCurrent() {
	}

	public FocusManager getFocusManager() {
		return null;
	}

	public ScreenBar getBottomBar() {
		return null;
	}

	public void setShortcuts(String shortcuts, byte kinds) {
	}

	public String getTitle() {
		return null;
	}
}

// Stand-in for Kuix's PopupBox: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class PopupBox extends Widget {

	public FocusManager getFocusManager() {
		return null;
	}
}

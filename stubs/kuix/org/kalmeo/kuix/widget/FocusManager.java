// Stand-in for Kuix's FocusManager: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class FocusManager {

	public Widget getFocusedWidget() {
		return null;
	}
}

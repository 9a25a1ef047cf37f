// Stand-in for Kuix's TextField: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class TextField extends Widget {

	public String getText() {
		return "";
	}

	public void setText(String text) {
	}
}

// Stand-in for Kuix's Choice: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Choice extends Widget {

	public String getValue() {
		return null;
	}

	/** Sends no onChange. */
	public void setValue(String value) {
	}
}

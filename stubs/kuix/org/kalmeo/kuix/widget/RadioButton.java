// Stand-in for Kuix's RadioButton: holds only what the project calls. A value and its label,
// shown by its choice.
package org.kalmeo.kuix.widget;

public class RadioButton extends Widget {

	String getValue() {
		String v = attr("value");
		return v != null ? v : text;
	}
}

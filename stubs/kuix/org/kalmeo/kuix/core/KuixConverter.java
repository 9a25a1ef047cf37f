// Stand-in for Kuix's KuixConverter: holds only what the project calls.
package org.kalmeo.kuix.core;

import org.kalmeo.kuix.widget.Widget;

public class KuixConverter {

	public Widget convertWidgetTag(String tag) {
		return null;
	}
}

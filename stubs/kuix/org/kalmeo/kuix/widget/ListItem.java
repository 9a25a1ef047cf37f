// Stand-in for Kuix's ListItem: holds only what the project calls. A focusable row of a list;
// getDataProvider() gives the item it was built for.
package org.kalmeo.kuix.widget;

public class ListItem extends Button {

	boolean border() {
		return false;
	}
}

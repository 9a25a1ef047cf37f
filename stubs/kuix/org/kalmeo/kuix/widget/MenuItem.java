// Stand-in for Kuix's MenuItem: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class MenuItem extends Button {

	boolean border() {
		return false;
	}
}

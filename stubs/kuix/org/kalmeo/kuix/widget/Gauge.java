// Stand-in for Kuix's Gauge: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Gauge extends Widget {

	/** 0..100 */
	public int getValue() {
		return 0;
	}
}

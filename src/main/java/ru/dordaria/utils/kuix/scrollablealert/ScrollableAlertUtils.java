/*
 * Shows a scrollable alert and records the current screen, so that screen comes back when the
 * alert closes.
 */
package ru.dordaria.utils.kuix.scrollablealert;

import org.kalmeo.kuix.core.Kuix;

public class ScrollableAlertUtils {

	public static final void showAlert(String message) {
		Kuix.getFrameHandler().pushFrame(new ScrollableAlertFrame(Kuix.getCanvas().getDesktop().getCurrentScreen(), message));
	}
	
}

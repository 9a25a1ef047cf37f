package ru.dordaria.utils.kuix.scrollablealert;

import org.kalmeo.kuix.core.Kuix;

public class ScrollableAlertUtils {

	public static final void showAlert(String message) {
		// Captures the screen shown now, so closing the alert returns to it.
		ScrollableAlertFrame frame = new ScrollableAlertFrame(Kuix.getCanvas().getDesktop().getCurrentScreen(), message);
		Kuix.getFrameHandler().pushFrame(frame);
	}
	
}

/*
 * Frame that loads scrollable_popupbox.xml with the message when it is added. When it is removed,
 * it takes the popup off the desktop and makes the screen passed at construction current again.
 */
package ru.dordaria.utils.kuix.scrollablealert;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.util.frame.Frame;

public class ScrollableAlertFrame implements Frame {

	private String message;

	private Screen screen;

	public ScrollableAlertFrame(Screen screen, String message) {
		this.screen = screen;
		this.message = message;
	}
	
	public boolean onMessage(Object sender, Object[] args) {
		// Only the OK action closes the alert: returning false ends handling here, and any other
		// message returns true so handling continues.
		if ("scrollable_alert_ok".equals(sender)) {
			Kuix.getFrameHandler().removeFrame(this);
			return false;
		} else {
			return true;
		}
	}

	public void onAdded() {
		Kuix.loadScreen("scrollable_popupbox.xml", new AlerMessageDataProvider(message)).setCurrent();
	}

	public void onRemoved() {
		// Обязательно надо закрывать предыдущий диалоговый скрин
		Kuix.getCanvas().getDesktop().getCurrentScreen().remove();
		
		// This runs only after the popup is removed, so the saved screen is shown in its place.
		screen.setCurrent();
	}

}

// Stand-in for Kuix's KuixMIDlet: holds only what the project calls.
package org.kalmeo.kuix.core;

import javax.microedition.midlet.MIDlet;

import org.kalmeo.kuix.widget.Desktop;

public abstract class KuixMIDlet extends MIDlet {

	public static KuixMIDlet getDefault() {
		return null;
	}

	public void initDesktopStyles() {
	}

	public void initDesktopContent(Desktop desktop) {
	}

	protected void onStarted() {
	}

	public String getInitializationMessage() {
		return null;
	}

	public String getInitializationImageFile() {
		return null;
	}

	protected KuixConverter createNewConverterInstance() {
		return new KuixConverter();
	}

	public KuixConverter getConverter() {
		return null;
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}

// Stand-in for Kuix's KuixMIDlet: holds only what the project calls.
package org.kalmeo.kuix.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.kalmeo.kuix.widget.Desktop;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

public abstract class KuixMIDlet extends MIDlet {

	private static KuixMIDlet defaultInstance;

	private boolean started;

	public static KuixMIDlet getDefault() {
		return defaultInstance;
	}

	public void initDesktopStyles() {
	}

	public void initDesktopContent(Desktop desktop) {
	}

	/** Called on the Worker once both init calls have run. */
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
		return Kuix.getConverter();
	}

	/** Builds the canvas and desktop, starts the Worker and runs the init calls on it. */
	protected void startApp() {
		if (started) {
			Display.getDisplay(this).setCurrent(Kuix.getCanvas());
			return;
		}
		started = true;
		defaultInstance = this;
		Kuix.init(this);
		final KuixCanvas canvas = Kuix.getCanvas();
		canvas.setSplash(getInitializationImageFile(), getInitializationMessage());
		Display.getDisplay(this).setCurrent(canvas);
		Worker.instance.start();
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				try {
					initDesktopStyles();
					initDesktopContent(canvas.getDesktop());
				} finally {
					canvas.setStarted();
				}
				onStarted();
				return true;
			}
		});
	}

	protected void pauseApp() {
	}

	/** Stops the Worker and ends the MIDlet ("!exit" comes here too). */
	protected void destroyApp(boolean unconditional) {
		Worker.instance.stop();
		notifyDestroyed();
	}

	void exit() {
		destroyApp(true);
	}
}

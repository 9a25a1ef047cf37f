// Stand-in for Kuix's KuixCanvas: holds only what the project calls. Key and pointer events are
// queued onto the Worker; painting waits for the task the Worker runs.
package org.kalmeo.kuix.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.widget.Desktop;
import org.kalmeo.kuix.widget.Widget;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

public class KuixCanvas extends Canvas {

	private final Desktop desktop = new Desktop();
	private boolean started;
	private Image splash;
	private String splashText;

	public KuixCanvas() {
		setFullScreenMode(true);
	}

	void setSplash(String imageFile, String message) {
		try {
			if (imageFile != null) splash = Image.createImage(imageFile);
		} catch (Exception e) {
		}
		splashText = message;
	}

	void setStarted() {
		started = true;
		repaint();
	}

	public Desktop getDesktop() {
		return desktop;
	}

	public boolean getSupportTouch() {
		return hasPointerEvents();
	}

	protected void paint(Graphics g) {
		synchronized (Worker.instance) {
			int w = getWidth(), h = getHeight();
			if (started) {
				desktop.paintDesktop(g, w, h);
				return;
			}
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, w, h);
			if (splash != null) g.drawImage(splash, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
			if (splashText != null) {
				g.setColor(0);
				g.setFont(Font.getDefaultFont());
				g.drawString(splashText, w / 2, h - 4, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	private void post(final int type, final int a, final int b) {
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				if (type == 0) desktop.processKey(a, false);
				else if (type == -1) desktop.processKey(a, true);
				else desktop.processPointer(type, a, b);
				return true;
			}
		});
	}

	public void keyPressed(int keyCode) {
		post(0, keyCode, 0);
	}

	public void keyReleased(int keyCode) {
	}

	public void keyRepeated(int keyCode) {
		post(-1, keyCode, 0);
	}

	public void pointerPressed(int x, int y) {
		post(Widget.POINTER_PRESSED, x, y);
	}

	public void pointerDragged(int x, int y) {
		post(Widget.POINTER_DRAGGED, x, y);
	}

	public void pointerReleased(int x, int y) {
		post(Widget.POINTER_RELEASED, x, y);
	}
}

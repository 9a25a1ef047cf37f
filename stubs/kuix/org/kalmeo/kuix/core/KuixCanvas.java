// Stand-in for Kuix's KuixCanvas: holds only what the project calls.
package org.kalmeo.kuix.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.widget.Desktop;

public class KuixCanvas extends Canvas {

	public Desktop getDesktop() {
		return null;
	}

	public boolean getSupportTouch() {
		return false;
	}

	protected void paint(Graphics g) {
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void keyRepeated(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}
}

// Stand-in for Kuix's Choice: holds only what the project calls. Shows the selected radio
// button's label; LEFT/RIGHT (or FIRE, a tap) change it and send onChange.
package org.kalmeo.kuix.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Choice extends Widget {

	String value;

	public boolean isFocusable() {
		return true;
	}

	public String getValue() {
		return value;
	}

	/** Sends no onChange. */
	public void setValue(String value) {
		this.value = value;
		invalidate();
	}

	void setAttribute(String name, String v) {
		if ("value".equals(name)) setValue(v);
		else super.setAttribute(name, v);
	}

	private Vector radios() {
		Vector v = new Vector();
		collect(this, v);
		return v;
	}

	private static void collect(Widget w, Vector v) {
		for (int i = 0; i < w.children.size(); i++) {
			Widget c = (Widget) w.children.elementAt(i);
			if (c instanceof RadioButton) v.addElement(c);
			else collect(c, v);
		}
	}

	private int index(Vector radios) {
		for (int i = 0; i < radios.size(); i++) {
			if (((RadioButton) radios.elementAt(i)).getValue().equals(value)) return i;
		}
		return -1;
	}

	String label() {
		Vector r = radios();
		int i = index(r);
		return i < 0 ? "" : ((RadioButton) r.elementAt(i)).text;
	}

	void collectText(StringBuffer sb) {
		if (visible) appendLine(sb, label());
	}

	int layout(int w, int room) {
		width = w;
		height = font().getHeight() + 2 * PAD;
		return height;
	}

	protected void paintImpl(Graphics g) {
		g.drawString("< " + label() + " >", PAD, PAD, Graphics.TOP | Graphics.LEFT);
	}

	public boolean processKeyEvent(int keyCode, int gameAction, boolean repeated) {
		if (gameAction == Canvas.LEFT) step(-1);
		else if (gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE && !repeated) step(1);
		else return false;
		return true;
	}

	void activate() {
		step(1);
	}

	private void step(int d) {
		Vector r = radios();
		if (r.isEmpty()) return;
		int i = index(r);
		i = i < 0 ? 0 : (i + d + r.size()) % r.size();
		setValue(((RadioButton) r.elementAt(i)).getValue());
		fire("onchange");
	}
}

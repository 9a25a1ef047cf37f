// Stand-in for Kuix's FocusManager: holds only what the project calls. One per screen and per
// popup; focus moves among the visible focusable widgets in document order.
package org.kalmeo.kuix.widget;

import java.util.Vector;

public class FocusManager {

	final Widget root;
	Widget focused;

	FocusManager(Widget root) {
		this.root = root;
	}

	public Widget getFocusedWidget() {
		return focused;
	}

	Vector focusables() {
		Vector v = new Vector();
		collect(root, v);
		return v;
	}

	private static void collect(Widget w, Vector v) {
		for (int i = 0; i < w.children.size(); i++) {
			Widget c = (Widget) w.children.elementAt(i);
			if (!c.visible || c instanceof PopupBox) continue;
			if (c.isFocusable()) v.addElement(c);
			collect(c, v);
		}
	}

	/** Moves the focus, sending onLostFocus then onFocus (with the widget as "this"). */
	void setFocus(Widget w) {
		if (w == focused) return;
		Widget old = focused;
		focused = w;
		if (old != null) {
			old.focused = false;
			old.fire("onlostfocus");
		}
		if (w != null) {
			w.focused = true;
			w.fire("onfocus");
		}
		if (focused != null && root instanceof Screen) ((Screen) root).ensureVisible(focused);
		root.invalidate();
	}

	void drop() {
		if (focused != null) focused.focused = false;
		focused = null;
	}

	boolean move(int step) {
		Vector v = focusables();
		int i = v.indexOf(focused);
		int j = i < 0 ? 0 : i + step;
		if (j < 0 || j >= v.size()) return false;
		setFocus((Widget) v.elementAt(j));
		return true;
	}

	void focusFirst() {
		if (focused != null) return;
		Vector v = focusables();
		if (!v.isEmpty()) setFocus((Widget) v.elementAt(0));
	}

	/** The first focusable widget that is not one of the stand-in's own (the project's widget). */
	Widget custom() {
		Vector v = focusables();
		for (int i = 0; i < v.size(); i++) {
			if (!v.elementAt(i).getClass().getName().startsWith("org.kalmeo.")) return (Widget) v.elementAt(i);
		}
		return null;
	}
}

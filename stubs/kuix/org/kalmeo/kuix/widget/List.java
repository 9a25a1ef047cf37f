// Stand-in for Kuix's List: holds only what the project calls. items="@{p}" builds one copy of
// the _renderer content per item DataProvider and follows addItem / removeItem / removeAllItems.
package org.kalmeo.kuix.widget;

import java.util.Vector;

import org.kalmeo.kuix.core.model.DataProvider;
import org.kalmeo.util.LinkedList;

public class List extends Widget {

	Loader.Node template;

	public boolean setObjectAttribute(String name, Object value) {
		if (!"items".equals(name) || !(value instanceof LinkedList)) return false;
		LinkedList items = (LinkedList) value;
		int keep = focusIndex();
		clear();
		for (int i = 0; i < items.getLength(); i++) addItem(items.get(i));
		refocus(keep);
		return true;
	}

	void setAttribute(String name, String value) {
		if ("items".equals(name)) clear();
		else super.setAttribute(name, value);
	}

	public void dataChanged(DataProvider provider, String property, int op, DataProvider item) {
		String t = bindings == null ? null : (String) bindings.get("items");
		if (op == 0 || provider != boundDp || !("@{" + property + "}").equals(t)) {
			super.dataChanged(provider, property, op, item);
		} else if (op == 1) {
			addItem(item);
		} else if (op == 2) {
			for (int i = 0; i < children.size(); i++) {
				Widget c = (Widget) children.elementAt(i);
				if (c.dp != item) continue;
				int keep = focusIndex();
				c.cleanUp();
				c.remove();
				if (keep == i) refocus(i);
				break;
			}
		} else {
			clear();
		}
	}

	private void addItem(Object item) {
		if (template == null || !(item instanceof DataProvider)) return;
		for (int i = 0; i < template.children.size(); i++) {
			Loader.build((Loader.Node) template.children.elementAt(i), this, (DataProvider) item, true);
		}
	}

	private void clear() {
		while (!children.isEmpty()) {
			Widget c = (Widget) children.lastElement();
			c.cleanUp();
			c.remove();
		}
	}

	private int focusIndex() {
		FocusManager fm = focusManager();
		if (fm == null || fm.focused == null) return -1;
		for (int i = 0; i < children.size(); i++) {
			if (fm.focused.isIn((Widget) children.elementAt(i))) return i;
		}
		return -1;
	}

	/** Focuses the row at the index (or the last one) after rows were replaced. */
	private void refocus(int index) {
		FocusManager fm = focusManager();
		if (index < 0 || fm == null || fm.focused != null || children.isEmpty()) return;
		Widget row = (Widget) children.elementAt(Math.min(index, children.size() - 1));
		Vector v = fm.focusables();
		for (int i = 0; i < v.size(); i++) {
			Widget w = (Widget) v.elementAt(i);
			if (w.isIn(row)) {
				fm.setFocus(w);
				return;
			}
		}
	}
}

// Stand-in for Kuix's DataProvider: holds only what the project calls. Widgets bound to it are
// told of changes on the Worker thread (at once when called there or when no Worker runs).
package org.kalmeo.kuix.core.model;

import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.kuix.widget.Widget;
import org.kalmeo.util.LinkedList;
import org.kalmeo.util.LinkedList.LinkedListEnumeration;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

public class DataProvider {

	private final Hashtable lists = new Hashtable();
	private final Vector bindings = new Vector();
	/** Properties whose update waits on the Worker; more updates of one are folded into it. */
	private final Vector pendingUpdates = new Vector();

	protected Object getUserDefinedValue(String property) {
		return null;
	}

	/** getUserDefinedValue, else the item list (null when none). */
	public Object getValue(String property) {
		Object v = getUserDefinedValue(property);
		return v != null ? v : getItemsValue(property);
	}

	public void dispatchUpdateEvent(String property) {
		notify(property, 0, null);
	}

	/** Appends the item; returns its index. */
	public int addItem(String property, DataProvider item) {
		LinkedList list = (LinkedList) lists.get(property);
		if (list == null) {
			list = new LinkedList();
			lists.put(property, list);
		}
		list.add(item);
		notify(property, 1, item);
		return list.getLength() - 1;
	}

	/** Returns 0 when removed, -1 when the item was not there. */
	public int removeItem(String property, DataProvider item) {
		LinkedList list = (LinkedList) lists.get(property);
		if (list == null || !list.remove(item)) return -1;
		notify(property, 2, item);
		return 0;
	}

	public void removeAllItems(String property) {
		LinkedList list = (LinkedList) lists.get(property);
		if (list != null) list.clear();
		notify(property, 3, null);
	}

	public LinkedListEnumeration enumerateItems(String property, boolean filtered) {
		LinkedList list = (LinkedList) lists.get(property);
		return (list != null ? list : new LinkedList()).enumerate(null);
	}

	/** null when the property has no items. */
	public LinkedList getItemsValue(String property) {
		LinkedList list = (LinkedList) lists.get(property);
		return list == null || list.getLength() == 0 ? null : list;
	}

	/** Used by the loader: the widget follows this provider's changes. */
	public void addBinding(Widget widget) {
		if (!bindings.contains(widget)) bindings.addElement(widget);
	}

	public void removeBinding(Widget widget) {
		bindings.removeElement(widget);
	}

	private void notify(final String property, final int op, final DataProvider item) {
		if (bindings.isEmpty()) return;
		final Widget[] widgets = new Widget[bindings.size()];
		bindings.copyInto(widgets);
		WorkerTask task = new WorkerTask() {
			public boolean run() {
				pendingUpdates.removeElement(property);
				for (int i = 0; i < widgets.length; i++) widgets[i].dataChanged(DataProvider.this, property, op, item);
				return true;
			}
		};
		if (Worker.instance.isWorkerThread() || !Worker.instance.isRunning()) {
			task.run();
		} else if (op != 0 || !pendingUpdates.contains(property)) {
			if (op == 0) pendingUpdates.addElement(property);
			Worker.instance.pushTask(task);
		}
	}
}

// Stand-in for Kuix's LinkedList: holds only what the project calls.
package org.kalmeo.util;

import java.util.Vector;

public class LinkedList {

	public interface LinkedListFilter {
		boolean accept(Object item);
	}

	public interface LinkedListEnumeration {
		boolean hasNextItems();
		Object nextItem();
	}

	private final Vector items = new Vector();

	public int getLength() {
		return items.size();
	}

	public void add(Object item) {
		items.addElement(item);
	}

	public boolean remove(Object item) {
		return items.removeElement(item);
	}

	public void clear() {
		items.removeAllElements();
	}

	public Object get(int i) {
		return items.elementAt(i);
	}

	/** Enumerates a copy of the items (those the filter accepts; null takes all). */
	public LinkedListEnumeration enumerate(LinkedListFilter filter) {
		final Vector copy = new Vector();
		for (int i = 0; i < items.size(); i++) {
			Object o = items.elementAt(i);
			if (filter == null || filter.accept(o)) copy.addElement(o);
		}
		return new LinkedListEnumeration() {
			int i;
			public boolean hasNextItems() {
				return i < copy.size();
			}
			public Object nextItem() {
				return copy.elementAt(i++);
			}
		};
	}
}

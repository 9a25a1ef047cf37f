// Stand-in for Kuix's DataProvider: holds only what the project calls.
package org.kalmeo.kuix.core.model;

import org.kalmeo.util.LinkedList;
import org.kalmeo.util.LinkedList.LinkedListEnumeration;

public class DataProvider {

	protected Object getUserDefinedValue(String property) {
		return null;
	}

	public Object getValue(String property) {
		return null;
	}

	public void dispatchUpdateEvent(String property) {
	}

	public int addItem(String property, DataProvider item) {
		return 0;
	}

	public int removeItem(String property, DataProvider item) {
		return 0;
	}

	public void removeAllItems(String property) {
	}

	public LinkedListEnumeration enumerateItems(String property, boolean filtered) {
		return null;
	}

	public LinkedList getItemsValue(String property) {
		return null;
	}
}

package ru.dordaria.localcatalog;

import java.util.Vector;

import org.kalmeo.kuix.core.model.DataProvider;

/**
 * The entries of the directory shown in the file browser, as the item list "entries".
 */
public class DirectoryEntriesListDataProvider extends DataProvider {

	public static final String PROPERTY_ENTRIES = "entries";

	public void setEntries(Vector entries) {
		removeAllItems(PROPERTY_ENTRIES);
		for (int i = 0; i < entries.size(); i++) {
			addItem(PROPERTY_ENTRIES, (DataProvider) entries.elementAt(i));
		}
	}
}

package ru.dordaria.localcatalog;

import org.kalmeo.kuix.core.model.DataProvider;

/**
 * One entry of a directory listing; a directory name ends with '/'. Bound as "name".
 */
public class DirectoryEntryDataProvider extends DataProvider {

	private final String name;

	public DirectoryEntryDataProvider(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	protected Object getUserDefinedValue(String property) {
		if ("name".equals(property)) {
			return name;
		}
		return null;
	}
}

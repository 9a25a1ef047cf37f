package ru.dordaria.localcatalog;

import java.util.Vector;

/**
 * Result of a DirectoryScaner, called on the Worker.
 */
public interface DirectoryScanerHandler {

	/**
	 * @param error null on success
	 * @param entries the DirectoryEntryDataProvider of every entry
	 */
	void directoryScannerDone(Exception error, Vector entries);
}

/*
 * Holds one reading position (a top block id and a y descriptor) with a display name and date,
 * plus a progress string that can be replaced. Kuix reads the name, date and progress by property
 * name through getUserDefinedValue.
 */
package ru.dordaria.kuix.frames.bookmarks;

import org.kalmeo.kuix.core.model.DataProvider;

/**
 * A bookmark or a table of contents entry: a position in the book. Bound as "name", "date" and
 * "progress".
 */
public class BookmarkDataProvider extends DataProvider {

	private final String name;
	/**
	 * Together with topYDescriptor, this restores the reading position; BookmarksFrame hands both
	 * to the book provider.
	 */
	private final int topBlockId;
	private final int topYDescriptor;
	private final String date;
	private String progress;

	public BookmarkDataProvider(String name, int topBlockId, int topYDescriptor, String date, String progress) {
		this.name = name;
		this.topBlockId = topBlockId;
		this.topYDescriptor = topYDescriptor;
		this.date = date;
		this.progress = progress;
	}

	public String getName() {
		return name;
	}

	public int getTopBlockId() {
		return topBlockId;
	}

	public int getTopYDescriptor() {
		return topYDescriptor;
	}

	public String getDateString() {
		return date;
	}

	public String getProgressString() {
		return progress;
	}

	public void setProgressString(String progress) {
		this.progress = progress;
	}

	protected Object getUserDefinedValue(String property) {
		if ("name".equals(property)) {
			return name;
		}
		if ("date".equals(property)) {
			return date;
		}
		if ("progress".equals(property)) {
			return progress;
		}
		// Any other property name gives null.
		return null;
	}
}

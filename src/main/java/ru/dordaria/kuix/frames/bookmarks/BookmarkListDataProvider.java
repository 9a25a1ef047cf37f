package ru.dordaria.kuix.frames.bookmarks;

import org.kalmeo.kuix.core.model.DataProvider;
import org.kalmeo.util.LinkedList;

/**
 * Bookmarks or table of contents entries, as the item list "bookmarks".
 */
public class BookmarkListDataProvider extends DataProvider {

	public static final String PROPERTY_BOOKMARKS = "bookmarks";

	public void addBookmark(BookmarkDataProvider bookmark) {
		addItem(PROPERTY_BOOKMARKS, bookmark);
	}

	/** Null when there is none. */
	public LinkedList getBookmarks() {
		return getItemsValue(PROPERTY_BOOKMARKS);
	}

	public int getBookmarksCount() {
		LinkedList bookmarks = getBookmarks();
		return bookmarks == null ? 0 : bookmarks.getLength();
	}
}

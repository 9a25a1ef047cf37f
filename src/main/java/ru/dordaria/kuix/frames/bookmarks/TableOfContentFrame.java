package ru.dordaria.kuix.frames.bookmarks;

import ru.dordaria.megaconverter.BookContentDataProvider;

/**
 * Lists the table of contents of the open book; it works as BookmarksFrame does.
 */
public class TableOfContentFrame extends BookmarksFrame {

	public TableOfContentFrame(BookContentDataProvider bookContentDataProvider, BookmarkListDataProvider tableOfContent) {
		super(bookContentDataProvider, tableOfContent);
		screenName = "table_of_content.xml";
	}
}

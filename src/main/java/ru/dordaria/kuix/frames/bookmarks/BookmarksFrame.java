/*
 * Shows a list of book positions on a Kuix screen. On "open", it writes the chosen block id and y
 * descriptor into the book provider, then replaces itself with a new BookRendererFrame built over
 * that provider. Subclasses change only screenName, which has to be set before onAdded loads the
 * screen.
 */
package ru.dordaria.kuix.frames.bookmarks;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.util.frame.Frame;

import ru.dordaria.kuix.frames.BookRendererFrame;
import ru.dordaria.megaconverter.BookContentDataProvider;

/**
 * Lists the bookmarks of the open book. Choosing one moves the book there and goes back to the
 * reader; "return" goes back without moving.
 */
public class BookmarksFrame implements Frame {

	private final BookContentDataProvider bookContentDataProvider;
	private final BookmarkListDataProvider bookmarks;
	/** The list screen; TableOfContentFrame sets its own. */
	protected String screenName = "bookmarks.xml";
	private Screen screen;

	public BookmarksFrame(BookContentDataProvider bookContentDataProvider, BookmarkListDataProvider bookmarks) {
		this.bookContentDataProvider = bookContentDataProvider;
		this.bookmarks = bookmarks;
	}

	public boolean onMessage(Object action, Object[] data) {
		if ("open".equals(action)) {
			// An "open" without exactly one BookmarkDataProvider is consumed but changes nothing.
			if (data != null && data.length == 1 && data[0] instanceof BookmarkDataProvider) {
				final BookmarkDataProvider bookmark = (BookmarkDataProvider) data[0];
				// The position is written before returnToBook, so the new renderer frame starts
				// from it.
				bookContentDataProvider.setCurrentTopVisibleBlockId(bookmark.getTopBlockId());
				bookContentDataProvider.setCurrentDescriptorOfTopYRenderingLayout(bookmark.getTopYDescriptor());
				returnToBook();
			}
			return false;
		}
		if ("return".equals(action)) {
			returnToBook();
			return false;
		}
		return true;
	}

	private void returnToBook() {
		Kuix.getFrameHandler().removeFrame(this);
		Kuix.getFrameHandler().pushFrame(new BookRendererFrame(bookContentDataProvider));
	}

	public void onAdded() {
		screen = Kuix.loadScreen(screenName, bookmarks);
		screen.setCurrent();
	}

	public void onRemoved() {
		// screen is assigned in onAdded, so this relies on onAdded having run first.
		screen.cleanUp();
	}
}

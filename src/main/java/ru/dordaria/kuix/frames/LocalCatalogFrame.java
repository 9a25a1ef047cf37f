/*
 * Shows the local catalog book list and routes the user's actions on it. Import replaces this
 * frame with a file browser. Delete removes the focused book's directory and its list entry. Open
 * starts an asynchronous index load for a book behind a loading popup. The content provider calls
 * back into this frame: on success the popup is removed and the frame is swapped for a
 * BookRendererFrame that gets the same provider; on failure the popup is removed, an alert is
 * shown and the provider is released. Focus messages restyle the author label of list items.
 */
package ru.dordaria.kuix.frames;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.model.DataProvider;
import org.kalmeo.kuix.widget.ListItem;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.kuix.widget.Widget;
import org.kalmeo.util.frame.Frame;

import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.localcatalog.LocalCatalogBooksListDataProvider;
import ru.dordaria.megaconverter.BookBlockData;
import ru.dordaria.megaconverter.BookContentDataProvider;
import ru.dordaria.megaconverter.BookContentDataProviderListener;
import ru.dordaria.webcatalog.BookDataProvider;

public class LocalCatalogFrame implements Frame, BookContentDataProviderListener {
	
    /**
     * Shared list model: bound to the screen in onAdded and handed to FileBrowserFrame on import.
     */
    private LocalCatalogBooksListDataProvider booksListProvider;
    
    /**
     * Set when an index load starts and cleared by both load callbacks.
     */
    private PopupBox popupBox;
    private BookContentDataProvider contentProvider;
	
	public LocalCatalogFrame(LocalCatalogBooksListDataProvider localCatalogBooksListDataProvider) {
		booksListProvider = localCatalogBooksListDataProvider;
	}

	/* (non-Javadoc)
	 * @see org.kalmeo.util.frame.Frame#onMessage(java.lang.Object, java.lang.Object[])
	 */
	public boolean onMessage(Object code, Object[] datas) {
		if ("import".equals(code)) {
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(new FileBrowserFrame(booksListProvider));
			return false;
		}
		if ("deleteask".equals(code)) {
			// Only asks for confirmation; the alert sends "delete" back as a message. This branch
			// and the delete branch fall through to return true.
			Kuix.alert("Удалить выбранную книгу?", 784, "delete", null);
		}
		else if ("delete".equals(code)) {
			// The book comes from the focused widget, not from the message data. If focus is not
			// on a ListItem bound to a BookDataProvider, nothing is deleted.
			final Screen currentScreen = Kuix.getCanvas().getDesktop().getCurrentScreen();
			Widget w = currentScreen.getFocusManager().getFocusedWidget();
			if (w instanceof ListItem) {
				DataProvider dataProvider = ((ListItem) w).getDataProvider();
				if (dataProvider instanceof BookDataProvider) {
					final BookDataProvider book = (BookDataProvider) dataProvider;
					// The files on storage are removed first, then the entry in the shared list
					// provider.
					LocalCatalog.deleteBookDirIfExists(book.getId(), book.isImported());
					booksListProvider.deleteBook(book);
				}
			}
		}
		else if ("open".equals(code)){
			// The book is taken from the single message argument when there is one, otherwise from
			// the focused list item; both paths start the same load.
			if (datas != null && datas.length == 1 && datas[0] instanceof BookDataProvider) {
				final BookDataProvider book = (BookDataProvider) datas[0];
				contentProvider = new BookContentDataProvider(book, this);
				// The load is asynchronous; its result arrives through the
				// bookRendererDataProvider callbacks below.
				contentProvider.startLoadIndexesData();
				popupBox = Kuix.showPopupBox("loading_popup.xml", null);
			}
			else {
				final Screen currentScreen = Kuix.getCanvas().getDesktop().getCurrentScreen();
				Widget w = currentScreen.getFocusManager().getFocusedWidget();
				if (w instanceof ListItem) {
					DataProvider dataProvider = ((ListItem) w).getDataProvider();
					if (dataProvider instanceof BookDataProvider) {
						BookDataProvider book = (BookDataProvider) dataProvider;
						contentProvider = new BookContentDataProvider(book, this);
						contentProvider.startLoadIndexesData();
						popupBox = Kuix.showPopupBox("loading_popup.xml", null);
					}
				}
			}
			return false;
		}
        else if ("return".equals(code)) {
			// This frame is replaced, not stacked; false makes MainFrame show the main menu
			// instead of resuming the last book.
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(new MainFrame(false));
            return false;
		}
        else if ("onfocus".equals(code)) {
			if (datas != null && datas.length == 1 && datas[0] instanceof ListItem) {
				final Widget listItem = (Widget) datas[0];
				// Relies on the list item template having a child widget with id "author".
				listItem.getWidget("author").setStyleClass("authorselected");
			}
        	return false;
		}
        else if ("onlostfocus".equals(code)) {
			if (datas != null && datas.length == 1 && datas[0] instanceof ListItem) {
				final Widget listItem = (Widget) datas[0];
				listItem.getWidget("author").setStyleClass("authorunselected");
			}
        	return false;
		}
		return true;
	}

    /* (non-Javadoc)
     * @see org.kalmeo.util.frame.Frame#onAdded()
     */
    public void onAdded() {

    	Kuix.loadScreen("localcatalog_bookslist_new.xml", booksListProvider).setCurrent();

    }

    /* (non-Javadoc)
     * @see org.kalmeo.util.frame.Frame#onRemoved()
     */
    public void onRemoved() {
    	// Cleans up whatever screen is current, which is the list screen loaded in onAdded.
    	Kuix.getCanvas().getDesktop().getCurrentScreen().cleanUp();
    }
    

	/* (non-Javadoc)
	 * @see ru.dordaria.megaconverter.BookContentDataProviderListener#bookRendererDataProviderBookIndexesLoadingSuccess()
	 */
	public void bookRendererDataProviderBookIndexesLoadingSuccess() {
		if (popupBox != null) {
			popupBox.remove();
			popupBox = null;
		}
		// The renderer frame receives the provider whose indexes have just loaded.
		Kuix.getFrameHandler().removeFrame(this);
		Kuix.getFrameHandler().pushFrame(new BookRendererFrame(contentProvider));
	}

	/* (non-Javadoc)
	 * @see ru.dordaria.megaconverter.BookContentDataProviderListener#bookRendererDataProviderBookIndexesLoadingError(java.lang.String)
	 */
	public void bookRendererDataProviderBookIndexesLoadingError(String errorMessage) {
		if (popupBox != null) {
			popupBox.remove();
			popupBox = null;
		}
		Kuix.alert(errorMessage);
		// The provider is released because no renderer will own it; this frame and its list stay
		// in place.
		contentProvider.release();
	}

	
	/* (non-Javadoc)
	 * @see ru.dordaria.megaconverter.BookContentDataProviderListener#handleBookBlockLoaded(ru.dordaria.megaconverter.BookBlockData)
	 */
	public void handleBookBlockLoaded(BookBlockData data) {
		// noop
	}
}

package ru.dordaria.localcatalog;

import org.kalmeo.kuix.core.model.DataProvider;
import org.kalmeo.util.LinkedList;

import ru.dordaria.webcatalog.BookDataProvider;

/**
 * The books of the local catalog, as the item list "books".
 */
public class LocalCatalogBooksListDataProvider extends DataProvider {

	public static final String PROPERTY_BOOKS = "books";

	public void addBook(BookDataProvider book) {
		addItem(PROPERTY_BOOKS, book);
	}

	public void deleteBook(BookDataProvider book) {
		removeItem(PROPERTY_BOOKS, book);
	}

	public int getBooksCount() {
		LinkedList books = getItemsValue(PROPERTY_BOOKS);
		return books == null ? 0 : books.getLength();
	}

	/** Null when the book is not in the list. */
	public BookDataProvider getBookDataProviderByBookId(int id) {
		LinkedList books = getItemsValue(PROPERTY_BOOKS);
		if (books != null) {
			LinkedList.LinkedListEnumeration e = books.enumerate(null);
			while (e.hasNextItems()) {
				BookDataProvider book = (BookDataProvider) e.nextItem();
				if (book.getId() == id) {
					return book;
				}
			}
		}
		return null;
	}
}

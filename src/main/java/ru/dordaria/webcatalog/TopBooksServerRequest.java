/*
 * Fetches the novelty or popular book list, chosen by requestType, and collects the XML reply into
 * a SearchResultDataProvider. postExecute parses the reply with this object as the handler. During
 * the parse, openTags records open element names, characters fills the pager and per-book fields,
 * and endElement turns each closed book into a BookDataProvider. endDocument then applies the
 * pager values, and the result goes to handleSearchResultSuccess only if the parse returns without
 * an exception.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;

/**
 * Ожидает на выходе список книг (с пейджером), собранных в SearchResultDataProvider.
 */
public class TopBooksServerRequest extends AsyncGetServerRequest implements LightXmlParserHandler {
	
	public static final int TOP_REQUEST_TYPE_NOVELTY = 1; // новинки
	public static final int TOP_REQUEST_TYPE_POPULAR = 2; // популярные

	private final Vector openTags = new Vector();
	private final SearchResultDataProvider result = new SearchResultDataProvider();

	private int total;
	private int perPage;
	private int currentPage;
	private int totalPages;
	private String nextPageUrl;
	private String prevPageUrl;

	private int bookId;
	private String title;
	private String author;
	private int fb2Size;
	private int rate;
	private String linkUrl;

	public TopBooksServerRequest(ServerRequestHandler handler, int requestType) {
		super(handler);


		// requestType must be TOP_REQUEST_TYPE_NOVELTY or TOP_REQUEST_TYPE_POPULAR. Any other
		// value leaves urlBuffer null, and the append below throws NullPointerException.
		StringBuffer urlBuffer = null;
		if (requestType == TOP_REQUEST_TYPE_NOVELTY) {
			urlBuffer = new StringBuffer();
			urlBuffer.append("http://")
				.append("catalog.example")
				.append("/ebook/catalog/books/novelty/");
		} else if (requestType == TOP_REQUEST_TYPE_POPULAR) {
			urlBuffer = new StringBuffer();
			urlBuffer.append("http://")
				.append("catalog.example")
				.append("/ebook/catalog/books/popular/");
		} 
		urlBuffer.append("?appplatform=java")
			.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL))
			.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		this.setParameters(urlBuffer.toString(), "text/xml");
	}

	public void postExecute(Exception e, byte[] buffer) {
		if (e != null) {
			this.reportError(e);
			return;
		}
		try {
			LightXmlParser.parse(new ByteArrayInputStream(buffer), null, this);

			mHandler.handleSearchResultSuccess(result);
		} catch (Exception ex) {
			this.reportError(ex);
		}
	}

	private void reportError(Exception e) {
		mHandler.handleServerRequestError(e);
	}


	public void startDocument() {
	}

	public void startElement(String name, Hashtable attributes) {
		openTags.addElement(name);
	}

	public void endElement(String name) {
		openTags.removeElement(name);
		// Each closing book element emits one book built from the fields gathered since the
		// previous one, using 0 or null where an element was missing.
		if (name.equals("book")) {
			// добавляем книгу в список
			BookDataProvider book = new BookDataProvider(
					bookId, 
					title, 
					author, 
					0, 
					0, 
					fb2Size, 
					rate,
					linkUrl
			);
			result.addBook(book);
			// поля книги не переходят к следующей, если у той нет какого-то элемента
			bookId = 0;
			title = null;
			author = null;
			fb2Size = 0;
			rate = 0;
			linkUrl = null;
		}
	}

	public void characters(String text, boolean isCDATA) {
		// total is tested before book and pager, so any total element outside group sets the
		// overall count, and text in totals under group is dropped.
		if (openTags.contains("total") && !openTags.contains("group")) {
			total = Integer.parseInt(text);
		} else if (openTags.contains("book")) {
			// Inside a book, the first tag in this order that is among the open elements takes the
			// text. Non-numeric text makes Integer.parseInt throw, and postExecute's catch reports
			// it through handleServerRequestError.
			if (openTags.contains("book_id")) {
				bookId = Integer.parseInt(text);
			} else if (openTags.contains("rate")) {
				rate = Integer.parseInt(text);
			} else if (openTags.contains("link_url")) {
				linkUrl = text;
			} else if (openTags.contains("title")) {
					title = text;
			} else if (openTags.contains("author")) {
				author = text;
			} else if (openTags.contains("fb2_size")) {
				fb2Size = Integer.parseInt(text);
			}
		} else if (openTags.contains("pager")) {
			if (openTags.contains("per_page")) {
				perPage = Integer.parseInt(text);
			} else if (openTags.contains("curr_page")) {
				currentPage = Integer.parseInt(text);
			} else if (openTags.contains("prev")) {
				prevPageUrl = text;
			} else if (openTags.contains("next")) {
				nextPageUrl = text;
			} else if (openTags.contains("total_pages")) {
				totalPages = Integer.parseInt(text);
			}
		}
	}

	public void endDocument() {
		// Example: total 7, per_page 5 and curr_page 2 give start 6 and end 7, because 2*5=10
		// exceeds 7. Pager elements that are missing leave their values at 0.
		result.setPager(total, perPage, currentPage, totalPages, nextPageUrl, prevPageUrl);
	}
}

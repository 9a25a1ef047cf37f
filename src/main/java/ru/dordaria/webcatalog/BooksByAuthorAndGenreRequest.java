/*
 * Asynchronous GET request whose XML reply lists books with paging data, parsed into a
 * SearchResultDataProvider. setSearchUrl must be called before the request runs to build the full
 * URL from a server-relative path. Parsing uses the same tag-stack scheme as the author request:
 * text is routed by which tags are open, and each closing book tag yields one BookDataProvider.
 * endDocument sets the pager before postExecute hands the result to handleSearchResultSuccess.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;

public class BooksByAuthorAndGenreRequest extends AsyncGetServerRequest  implements LightXmlParserHandler {

	/** Stack of xml tags used to parse current xml document */
	private final Vector tagStack = new Vector();
	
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
	
	/** Xml parsed response */
	private final SearchResultDataProvider searchResult = new SearchResultDataProvider();
	
	public BooksByAuthorAndGenreRequest(ServerRequestHandler handler) {
		super(handler);
	}
	
	/**
	 * The appended parameters start with "&", so the given path is expected to carry its own "?"
	 * query already.
	 */
	public void setSearchUrl(String url) {
		StringBuffer params = new StringBuffer("http://")
        .append("books.example")
        .append(url);
		params.append("&appplatform=").append("java");
		params.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL));
		params.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		this.setParameters(params.toString(), "text/xml");
	}
	
	public void postExecute(Exception e, byte[] data) {
		if (e != null) {
			this.reportError(e);
		}
		else {
			try {
				LightXmlParser.parse(new ByteArrayInputStream(data), null, this);
				this.mHandler.handleSearchResultSuccess(this.searchResult);
			} catch (Exception ex) {
				this.reportError(ex);
			}
		}
	}
	
	private void reportError(Exception e) {
		this.mHandler.handleServerRequestError(e);
		return;
	}
	
	public void startDocument() {
		
	}

	public void startElement(String name, Hashtable attributes) {
		this.tagStack.addElement(name);
		
	}

	public void endElement(String name) {
		this.tagStack.removeElement(name);
		if (name.equals("book")) {
			// Block id and layout position start at 0. fb2Size becomes the book size and rate
			// becomes the rating.
			BookDataProvider book = new BookDataProvider(this.bookId, this.title, this.author, 0, 0, this.fb2Size, this.rate, this.linkUrl);
			this.searchResult.addBook(book);
			// поля книги не переходят к следующей, если у той нет какого-то элемента
			this.bookId = 0;
			this.title = null;
			this.author = null;
			this.fb2Size = 0;
			this.rate = 0;
			this.linkUrl = null;
		}
	}

	public void characters(String ch, boolean isCDATA) {
		// A total nested in a group element is skipped, so only a total outside any group sets the
		// overall count.
		if (tagStack.contains("total") && !tagStack.contains("group")) {
			this.total = Integer.parseInt(ch);
		}
		else if (tagStack.contains("book")) {
			if (tagStack.contains("book_id")) {
				this.bookId = Integer.parseInt(ch);
			}
			else if (tagStack.contains("rate")) {
				this.rate = Integer.parseInt(ch);
			}
			else if (tagStack.contains("link_url")) {
				this.linkUrl = ch;
			}
			else if (tagStack.contains("title")) {
				this.title = ch;
			}
			else if (tagStack.contains("author")) {
				this.author = ch;
			}
			else if (tagStack.contains("fb2_size")) {
				this.fb2Size = Integer.parseInt(ch);
			}
		}
		else if (tagStack.contains("pager")) {
			if (tagStack.contains("per_page")) {
				this.perPage = Integer.parseInt(ch);
			}
			else if (tagStack.contains("curr_page")) {
				this.currentPage = Integer.parseInt(ch);
			}
			else if (tagStack.contains("prev")) {
				this.prevPageUrl = ch;
			}
			else if (tagStack.contains("next")) {
				this.nextPageUrl = ch;
			}
			else if (tagStack.contains("total_pages")) {
				this.totalPages = Integer.parseInt(ch);
			}
		}
	}

	/**
	 * Runs after the whole document, so the paging values reach the result in one call before the
	 * success callback.
	 */
	public void endDocument() {
		this.searchResult.setPager(this.total, this.perPage, this.currentPage, this.totalPages, this.nextPageUrl, this.prevPageUrl);
	}

}

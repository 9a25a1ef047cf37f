/*
 * Asynchronous GET request for one page of authors in a genre; its XML reply is parsed as a stream
 * into an AuthorsByGenreListDataProvider. The constructor builds the request URL. postExecute
 * parses the response bytes with this object as the parser handler, then hands the finished list
 * to the request handler, or reports the network or parse failure. During parsing, startElement
 * and endElement keep a stack of open tag names, and characters routes text by which tags are
 * open. Each closing author tag turns the collected fields into one author, and endDocument pushes
 * the pager values into the list.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;

public class AuthorsByGenreServerRequest extends AsyncGetServerRequest  implements LightXmlParserHandler {

	/**
	 * Created in the constructor and filled during parsing. It reaches the handler only after
	 * parse returns without an exception.
	 */
	private AuthorsByGenreListDataProvider list;
	/** Stack of xml tags used to parse current xml document */
	private final Vector tagStack = new Vector();
	private int total;
	
	private int perPage;
	private int currentPage;
	private int totalPages;
	
	private String nextPageUrl;
	private String prevPageUrl;
	
	private int authorId;
	private String firstName;
	private String secondName;
	private String lastName;
	
	private String linkUrl;
	
	/**
	 * perPage and page go into the query string unchanged. The version value is URL-encoded, while
	 * the GUID is appended as returned.
	 */
	public AuthorsByGenreServerRequest(ServerRequestHandler handler, GenreDataProvider genre, int perPage, int page) {
		super(handler);
		int genreId = genre.getId();
	    StringBuffer url = new StringBuffer("http://")
	        .append("books.example")
	        .append("/ebook/catalog/genre/authors/")
	        .append(genreId)
	        .append("/")
	        .append("?perpage=")
	        .append(perPage)
	        .append("&page=")
	        .append(page);
	    url.append("&appplatform=").append("java");
	    url.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL));
	    url.append("&appguid=").append(AppGlobalSettings.getAppGuid());
	    this.setParameters(url.toString(), "text/xml");
	    this.list = new AuthorsByGenreListDataProvider(genre);
	}
	
	public void postExecute(Exception e, byte[] data) {
		if (e != null) {
			this.reportError(e);
		}
		else {
			try {
				// Parsing calls back into startElement, characters, endElement and endDocument, so
				// the pager is already set on the list when the success callback runs.
				LightXmlParser.parse(new ByteArrayInputStream(data), null, this);
				this.mHandler.handleAuthorsByGenreServerRequestSuccess(this.list);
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
		if (name.equals("author")) {
			AuthorDataProvider authorData = new AuthorDataProvider(this.authorId, this.firstName, this.secondName, this.lastName, this.linkUrl);
			this.list.addAuthor(authorData);
			// поля автора не переходят к следующему, если у того нет какого-то элемента
			this.authorId = 0;
			this.firstName = null;
			this.secondName = null;
			this.lastName = null;
			this.linkUrl = null;
		}
	}

	public void characters(String ch, boolean isCDATA) {
		// The checks use contains on the whole stack, not just the innermost tag, so their order
		// decides the field. A total tag anywhere on the stack wins over author or pager, and
		// inside an author the first child name tested wins.
		if (tagStack.contains("total")) {
			this.total = Integer.parseInt(ch);
		}
		else if (tagStack.contains("author")) {
			if (tagStack.contains("author_id")) {
				this.authorId = Integer.parseInt(ch);
			}
			else if (tagStack.contains("first_name")) {
				this.firstName = ch;
			}
			else if (tagStack.contains("second_name")) {
				this.secondName = ch;
			}
			else if (tagStack.contains("last_name")) {
				this.lastName= ch;
			}
			else if (tagStack.contains("link_url")) {
				this.linkUrl= ch;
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
	 * Runs after the whole document, so totals and page numbers read anywhere in it reach the list
	 * in one setPager call.
	 */
	public void endDocument() {
		this.list.setPager(this.total, this.perPage, this.currentPage, this.totalPages, this.nextPageUrl, this.prevPageUrl);
	}

}

/*
 * Runs a catalog book search or a paged listing and collects the XML reply into one
 * SearchResultDataProvider. The constructor sets no URL; setSearchString, setSearchUrl or
 * setUrlWithPaging supplies it through setParameters. postExecute parses the reply with this
 * object as the handler. During the parse, openTags records open element names, characters fills
 * the pager and per-book fields, endElement turns each closed book into a BookDataProvider, and
 * endDocument applies the pager values to the result.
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
 * TODO: Переписать.
 * Ожидает на выходе список книг (с пейджером), собранных в SearchResultDataProvider.
 */
public class SearchServerRequest extends AsyncGetServerRequest implements LightXmlParserHandler {

	/**
	 * Names of the elements currently open. Checking it with contains lets characters route text
	 * by any enclosing element, not only by the innermost tag.
	 */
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

	public SearchServerRequest(ServerRequestHandler handler) {
		super(handler);
	}

	/**
	 * Настраивает вызов на реализацию фразовой спецификации поиска
	 */
	public void setSearchString(String searchString, int pageSize, int pageNumber) {
		// Example: searchString "war", pageSize 10 and pageNumber 2 give
		// /ebook/search?q=war&search_fields=author,title&perpage=10&page=2&snippet=0, followed by
		// the app parameters.
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://")
			.append("catalog.example")
			.append("/ebook/search?q=").append(urlEncode(searchString))
			.append("&search_fields=author,title")
			.append("&perpage=").append(pageSize)
			.append("&page=").append(pageNumber)
			.append("&snippet=0");
		
		urlBuffer.append("&appplatform=java")
			.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL))
			.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		this.setParameters(urlBuffer.toString(), "text/xml");
	}

	
	/**
	 * Настраивает вызов на реализацию фразовой спецификации поиска и сразу задает строку запроса
	 */
	public void setSearchUrl(String searchUrl) {
		
		// searchUrl is appended directly after /ebook/search and followed by &appplatform, so it
		// must already start with the ? of a query string.
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://")
			.append("catalog.example")
			.append("/ebook/search")
			.append(searchUrl);
		
		urlBuffer.append("&appplatform=java")
			.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL))
			.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		this.setParameters(urlBuffer.toString(), "text/xml");
	}
	
	/**
	 * Настраивает вызов на заданный адрес с параметрами постраничности
	 * @param uri - путь на сервере вместе со строкой запроса
	 * @param pageSize
	 * @param requestedPageNumber
	 */
	public void setUrlWithPaging(String uri, int pageSize, int requestedPageNumber) {
		
		// uri goes straight after the host and the paging parameters follow with &, so uri must
		// start with / and already contain a ? query part.
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://")
			.append("catalog.example")
			.append(uri)
			.append("&perpage=").append(pageSize)
			.append("&page=").append(requestedPageNumber);
		
		urlBuffer.append("&appplatform=java")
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
		// Runs on every closing book element and uses the field values gathered since the previous
		// book, with 0 or null for any element this book lacked.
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
		// total is tested before book and pager, so a total element anywhere outside group sets
		// the overall count, while totals under group are ignored.
		if (openTags.contains("total") && !openTags.contains("group")) {
			total = Integer.parseInt(text);
		} else if (openTags.contains("book")) {
			// Book fields are read only inside a book element, and the first tag in this order
			// that is among the open elements takes the text.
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
		// Example: total 45, per_page 20 and curr_page 3 give start 41 and end 45, because 3*20=60
		// exceeds 45. With no per_page element, perPage is 0 and end falls back to total.
		result.setPager(total, perPage, currentPage, totalPages, nextPageUrl, prevPageUrl);
	}
}

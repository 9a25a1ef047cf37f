/*
 * Kuix data provider for one page of authors within a genre. Authors are added as items under the
 * authors property, and setPager records the paging figures and derives the 1-based start and end
 * item numbers shown to bound widgets. handleNextPage and handlePrevPage move the current page,
 * recompute start and end, and dispatch update events so bound widgets refresh. The adjacent-page
 * URLs are only stored and returned here.
 */
package ru.dordaria.webcatalog;

import org.kalmeo.kuix.core.model.DataProvider;

public class AuthorsByGenreListDataProvider extends DataProvider {
	
	public static final String PROPERTY_AUTHORS = "authors";
	public static final String PROPERTY_TOTAL = "total";
	public static final String PROPERTY_START = "start";
	public static final String PROPERTY_END = "end";
	
	private GenreDataProvider genre;
	
	private int total;
	
	private String nextPageUrl;
	private String prevPageUrl;
	
	private int start;
	private int end;
	private int currentPage;
	private int totalPages;
	private int perPage;
	
	public AuthorsByGenreListDataProvider(GenreDataProvider genre) {
		this.genre = genre;
	}
	
	public void addAuthor(AuthorDataProvider author) {
		addItem(AuthorsByGenreListDataProvider.PROPERTY_AUTHORS, author);
	}
	
	public void setPager(int total, int perpage, int currPage, int totalPages, String nextPageUrl, String prevPageUrl) {
		this.total = total;
		this.nextPageUrl = nextPageUrl;
		this.prevPageUrl = prevPageUrl;
		// 1-based number of the first item on the page. For example, page 3 with 20 per page gives
		// (3-1)*20+1 = 41.
		this.start = (currPage-1)*perpage + 1;
		this.end = AuthorsByGenreListDataProvider.calcEndIndex(total, perpage, currPage);
		this.currentPage = currPage;
		this.totalPages = totalPages;
		this.perPage = perpage;
	}
	
	/**
	 * Number of the last item on a page, clamped to total. For example, total 45, 20 per page and
	 * page 3 give 60, which is clamped to 45. A product of 0, from page 0 or perPage 0, also falls
	 * back to total.
	 */
	private final static int calcEndIndex(final int total, final int perPage, final int currPage) {
		int end = currPage*perPage;
		if (end > total || end == 0) {
			end = total;
		}
		return end;
	}
	
	public String getNextPageUrl() {
		return this.nextPageUrl;
	}
	
	public String getPrevPageUrl() {
		return this.prevPageUrl;
	}
	
	/**
	 * total, start and end are returned as strings for binding. Other properties go to the
	 * DataProvider default.
	 */
	protected Object getUserDefinedValue(String propertyName) {
		if (AuthorsByGenreListDataProvider.PROPERTY_TOTAL.equals(propertyName)) {
			return String.valueOf(this.total);
		}
		if (AuthorsByGenreListDataProvider.PROPERTY_START.equals(propertyName)) {
			return String.valueOf(this.start);
		}
		if (AuthorsByGenreListDataProvider.PROPERTY_END.equals(propertyName)) {
			return String.valueOf(this.end);
		}
		return super.getUserDefinedValue(propertyName);
	}
	
	public int getTotal() {
		return this.total;
	}
	
	public int getCurrentPage() {
		return this.currentPage;
	}
	
	public int getTotalPages() {
		return this.totalPages;
	}
	
	public boolean handleNextPage() {
		boolean res = false;
		// Moves forward only while below totalPages and returns whether the page changed, so it
		// returns false on the last page.
		if (this.currentPage < this.totalPages) {
			this.currentPage++;
			this.start = (this.currentPage-1)*this.perPage + 1;
			this.end = AuthorsByGenreListDataProvider.calcEndIndex(this.total, this.perPage, this.currentPage);
			dispatchUpdateEvent(AuthorsByGenreListDataProvider.PROPERTY_START);
			dispatchUpdateEvent(AuthorsByGenreListDataProvider.PROPERTY_END);
			res = true;
		}
		return res;
	}
	
	public boolean handlePrevPage() {
		boolean res = false;
		// Stops at page 1. Uses the same start and end recomputation and update events as
		// handleNextPage.
		if (this.currentPage > 1) {
			this.currentPage--;
			this.start = (this.currentPage-1)*this.perPage + 1;
			this.end = AuthorsByGenreListDataProvider.calcEndIndex(this.total, this.perPage, this.currentPage);
			dispatchUpdateEvent(AuthorsByGenreListDataProvider.PROPERTY_START);
			dispatchUpdateEvent(AuthorsByGenreListDataProvider.PROPERTY_END);
			res = true;
		}
		return res;
	}
	
	public GenreDataProvider getGenre() {
		return this.genre;
	}

}

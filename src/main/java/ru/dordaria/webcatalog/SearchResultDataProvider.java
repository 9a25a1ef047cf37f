package ru.dordaria.webcatalog;

import org.kalmeo.kuix.core.model.DataProvider;

/**
 * TODO: Переписать!
 * Реализация данных списка с результатом поиска, а также книгами, пришедшими из категорий. Пэйджер и привязанные поля совсем не относятся к данным, т.ч. надо это разделить.
 * 
 *
 */
public class SearchResultDataProvider extends DataProvider {
	
	public static final String BOOKS_PROPERTY = "books";
	
	
	public static final String TOTAL_PROPERTY = "total";
	public static final String START_PROPERTY = "start";
	public static final String END_PROPERTY = "end";
	private int total;
	/** Адрес следующей страницы */
	private String nextPageUrl;
	/** Адрес предыдущей страницы */
	private String prevPageUrl;
	private int start;
	private int end;	
	private int currentPage;
	private int totalPages;
	/** Количество книг на странице, для пейджера */
	private int pageSize;
	

	/**
	 * Добавляет книгу в данные
	 */
	public void addBook(BookDataProvider book) {
		this.addItem(BOOKS_PROPERTY, book);
	}	
	
	/**
	 * Устанавливает данные постраничности.
	 * @param total - всего данных, обнаруженных в результате.
	 * @param pageSize - количество книг на странице
	 * @param page
	 * @param totalPages
	 * @param nextUrl
	 * @param prevUrl
	 */
	public void setPager(int total, int pageSize, int page, int totalPages, String nextUrl, String prevUrl) {
		this.total = total;
		this.nextPageUrl = nextUrl;
		this.prevPageUrl = prevUrl;
		
		start = ((page - 1) * pageSize) + 1;		
		this.end = computeEndIndex(total, pageSize, page);

		currentPage = page;
		this.totalPages = totalPages;
		this.pageSize = pageSize;
	}
	
	public String getNextPageUrl() {
		return nextPageUrl;
	}
	public String getPrevPageUrl() {
		return prevPageUrl;
	}
	

	protected Object getUserDefinedValue(String key) {
		if (TOTAL_PROPERTY.equals(key)) {
			return String.valueOf(total);
		} else if (START_PROPERTY.equals(key)) {
			return String.valueOf(start);
		} else if (END_PROPERTY.equals(key)) {
			return String.valueOf(end);
		}	else return super.getUserDefinedValue(key);
	}
	
  private static final int computeEndIndex(
          final int total,
          final int pageSize,
          final int currentPage)
  {
          int requestEnd = currentPage * pageSize;
          int end = requestEnd > total || requestEnd == 0 ? total : requestEnd;

          return end;
  }
  /**
   * Возвращает количество найденных книг
   * @return total
   */
	public int getTotal() {
		return total;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public int getTotalPages() {
		return totalPages;
	}
	
	/**
	 * Переход на следующую страницу
	 * @return true - если следующая страница есть
	 */
	public boolean handleNextPage(){
		if (currentPage < totalPages){
			currentPage += 1;
			this.start = ((currentPage - 1) * pageSize) + 1;		
			this.end = computeEndIndex(total, pageSize, currentPage);

			dispatchUpdateEvent(START_PROPERTY);
			dispatchUpdateEvent(END_PROPERTY);
			return true;
		}
		return false;
	}
	
	/**
	 * Переход на предыдущую страницу
	 * @return true - если предыдущая страница есть
	 */
	public boolean handlePrevPage(){
		if (currentPage > 1) {
			currentPage -= 1;
			this.start = ((currentPage - 1) * pageSize) + 1;		
			this.end = computeEndIndex(total, pageSize, currentPage);

			dispatchUpdateEvent(START_PROPERTY);
			dispatchUpdateEvent(END_PROPERTY);
			return true;
		}
		return false;
	}
}

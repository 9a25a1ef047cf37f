/*
 * Holds a list of genre providers under the "genres" property for Kuix data binding, with a
 * topHierarchy flag that is only stored and returned here. setCopy rebuilds the list from another
 * instance.
 */
package ru.dordaria.webcatalog;

import org.kalmeo.kuix.core.model.DataProvider;
import org.kalmeo.util.LinkedList.LinkedListEnumeration;

/**
 * Дата провайдер списка жанров.
 * 
 */
public class GenresListDataProvider extends DataProvider {
	
	public static final String PROPERTY_GENRES = "genres";
	
	private boolean topHierarchy;
	
	/**
	 * Заполняет объект данными из копии
	 */
	public void setCopy(GenresListDataProvider copyFrom) {
		// Emptying first makes setCopy replace the list rather than append to it, and the single
		// update event is sent only after every item has been added.
		this.removeAllItems(PROPERTY_GENRES);
		LinkedListEnumeration en = copyFrom.enumerateItems(PROPERTY_GENRES, false);
		while (en.hasNextItems()) {
			this.addGenre((GenreDataProvider) en.nextItem());	
		}
		this.dispatchUpdateEvent(PROPERTY_GENRES);
	}
	
	/**
	 * Добавляет жанр в данные
	 */
	public void addGenre(GenreDataProvider genre) {
		this.addItem(PROPERTY_GENRES, genre);
	}	
	
	protected Object getUserDefinedValue(String key) {
		return super.getUserDefinedValue(key);
	}

	public void setTopHierarchy(boolean flag) {
		topHierarchy = flag;
	}

	public boolean getTopHierarchy() {
		return topHierarchy;
	}

}

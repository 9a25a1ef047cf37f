/*
 * Kuix data provider for one book, holding its id, title, author, byte size, rating, content URL,
 * a reading position (block id and layout top Y) and an imported flag. A null title or author
 * becomes empty. The rating is turned once, at construction, into five star slots exposed as
 * rating0 to rating4, so a UI can draw each slot. getUserDefinedValue formats these values for
 * binding. The reading position is the only state with setters.
 */
package ru.dordaria.webcatalog;

import org.kalmeo.kuix.core.model.DataProvider;

public class BookDataProvider extends DataProvider {

	/** Book unique identifier. */
	private int id;

	/** Book title. */
	private String title;

	/** Book author name. */
	private String author;
	
	/** Book size in bytes. */
	private int size;
	
	/**
	 * Set only in the constructors, so the star slots computed from it stay consistent.
	 */
	private int rating;
	
	/**
	 * Reading position within the book, updated through its setters. Books built from search
	 * results start with 0 for both values.
	 */
	private int currentBlockId;
	private int currentRenderingLayoutTopY;
	
	private String contentUrl;
	
	/**
	 * Star slot values derived from rating. Each holds either the star value or the no-star value
	 * from updateRatingIcons.
	 */
	private String ratingIcon0;
	private String ratingIcon1;
	private String ratingIcon2;
	private String ratingIcon3;
	private String ratingIcon4;
	
	private boolean imported;
	
	/**
	 * Leaves imported false.
	 */
	public BookDataProvider(int id, String title, String author, int currentBlockId, int currentRenderingLayoutTopY, int bookSize, int rating, String contentUrl) {
		this.id = id;
		this.title = title != null ? title : "";
		this.author = author != null ? author : "";
		this.size = bookSize;
		this.rating = rating;
		this.currentBlockId = currentBlockId;
		this.currentRenderingLayoutTopY = currentRenderingLayoutTopY;
		this.contentUrl = contentUrl;
		updateRatingIcons();
	}
	
	/**
	 * Same as the other constructor, but also records the imported flag. The rating icons depend
	 * only on rating, so setting imported last does not affect them.
	 */
	public BookDataProvider(int id, String title, String author, int currentBlockId, int currentRenderingLayoutTopY, int bookSize, int rating, String contentUrl, boolean imported) {
		this.id = id;
		this.title = title != null ? title : "";
		this.author = author != null ? author : "";
		this.size = bookSize;
		this.rating = rating;
		this.currentBlockId = currentBlockId;
		this.currentRenderingLayoutTopY = currentRenderingLayoutTopY;
		this.contentUrl = contentUrl;
		updateRatingIcons();
		this.imported = imported;
	}

	/** Gets the current book id. */
	public int getId() {
		return id;
	}

	/** Gets the current book title. */
	public String getTitle() {
		return title;
	}

	/** Gets the current book author. */
	public String getAuthor() {
		return author;
	}

	/** Gets the current book size. */
	public int getSize() {
		return size;
	}
	
	public int getRating() {
		return this.rating;
	}
	
	public String getContentUrl() {
		return this.contentUrl;
	}
	
	public int getCurrentBlockId() {
		return this.currentBlockId;
	}
	
	public void setCurrentBlockId(int id) {
		this.currentBlockId = id;
	}
	
	public int getCurrentRenderingLayoutTopY() {
		return this.currentRenderingLayoutTopY;
	}
	
	public void setCurrentRenderingLayoutTopY(int posy) {
		this.currentRenderingLayoutTopY = posy;
	}
	
	protected Object getUserDefinedValue(String propertyName) {
		if ("title".equals(propertyName)) {
			return this.title;
		}
		if ("author".equals(propertyName)) {
			return this.author;
		}
		// Size in whole kilobytes by integer division, with anything under 1024 bytes shown as 1.
		// For example, 5000 bytes gives 4 and 500 gives 1. A kilobyte unit suffix is appended.
		if ("size".equals(propertyName)) {
			return new StringBuffer()
			.append(String.valueOf(size/(1024) == 0 ? 1 : size/(1024)))
			.append(" кБ")
			.toString();
		}
		if ("rating".equals(propertyName)) {
			return String.valueOf(rating);
		}
		if ("rating0".equals(propertyName)) {
			return ratingIcon0;
		}
		if ("rating1".equals(propertyName)) {
			return ratingIcon1;
		}
		if ("rating2".equals(propertyName)) {
			return ratingIcon2;
		}
		if ("rating3".equals(propertyName)) {
			return ratingIcon3;
		}
		if ("rating4".equals(propertyName)) {
			return ratingIcon4;
		}
		// Unknown properties return null here rather than going to the DataProvider default.
		return null;
	}
	
	public boolean isImported() {
		return this.imported;
	}
	
	/**
	 * Rating 0 lights no slot, and 1 to 4 light that many slots from slot 0 upward. Any other
	 * value, negative ones included, lights all five.
	 */
	private void updateRatingIcons() {
		final String star = "a";
		final String noStar = "";
		if (rating == 0) {
			ratingIcon0 = noStar;
			ratingIcon1 = noStar;
			ratingIcon2 = noStar;
			ratingIcon3 = noStar;
			ratingIcon4 = noStar;
		}
		else if (rating == 1) {
			ratingIcon0 = star;
			ratingIcon1 = noStar;
			ratingIcon2 = noStar;
			ratingIcon3 = noStar;
			ratingIcon4 = noStar;
		}
		else if (rating == 2) {
			ratingIcon0 = star;
			ratingIcon1 = star;
			ratingIcon2 = noStar;
			ratingIcon3 = noStar;
			ratingIcon4 = noStar;
		}
		else if (rating == 3) {
			ratingIcon0 = star;
			ratingIcon1 = star;
			ratingIcon2 = star;
			ratingIcon3 = noStar;
			ratingIcon4 = noStar;
		}
		else if (rating == 4) {
			ratingIcon0 = star;
			ratingIcon1 = star;
			ratingIcon2 = star;
			ratingIcon3 = star;
			ratingIcon4 = noStar;
		}
		else {
			ratingIcon0 = star;
			ratingIcon1 = star;
			ratingIcon2 = star;
			ratingIcon3 = star;
			ratingIcon4 = star;
		}
	}

}

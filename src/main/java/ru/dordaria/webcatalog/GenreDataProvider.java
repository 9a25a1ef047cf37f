/*
 * Kuix data provider for a genre with an id, a title exposed as genretitle, and a lazily created
 * list of subgenres. Equality and hash code use only the id. As a result, addSubgenre skips a
 * genre whose id is already present, and hashed lookups match genres by id alone.
 */
package ru.dordaria.webcatalog;

import java.util.Vector;

import org.kalmeo.kuix.core.model.DataProvider;

public class GenreDataProvider extends DataProvider {
	
	/** Genre unique identifier. */
	private int id;

	/** Title name. */
	private String title;
	
	/**
	 * Null until the first addSubgenre, so getSubgenres can return null. hasSubgenres treats null
	 * and empty alike.
	 */
	private Vector subgenres;
	
	public static final String PROPERTY_TITLE = "genretitle";
	
	public GenreDataProvider() {
		
	}
	
	public GenreDataProvider(int id, String title) {
		this.id = id;
		this.title = title;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void addSubgenre(GenreDataProvider genre) {
		if (this.subgenres == null) {
			this.subgenres = new Vector();
		}
		// Vector.contains uses equals, so duplicates are decided by id, not by title.
		if (!this.subgenres.contains(genre)) {
			this.subgenres.addElement(genre);
		}
	}
	
	/**
	 * True for the same class with the same id. The title and subgenres are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		GenreDataProvider that = (GenreDataProvider)obj;
		if (this.id != that.id) {
			return false;
		}
		return true;
	}
	
	public int hashCode() {
		return this.id;
	}
	
	public Vector getSubgenres() {
		return this.subgenres;
	}
	
	protected Object getUserDefinedValue(String propertyName) {
		if (GenreDataProvider.PROPERTY_TITLE.equals(propertyName)) {
			return this.title;
		}
		return super.getUserDefinedValue(propertyName);
	}
	
	public int getId() {
		return id;
	}
	
	public boolean hasSubgenres() {
		if (this.subgenres != null && this.subgenres.size() > 0) {
			return true;
		}
		return false;
	}
}

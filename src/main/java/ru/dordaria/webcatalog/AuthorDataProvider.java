/*
 * Kuix data provider holding one author's id, name parts and books URL, and exposing a combined
 * display name to bound widgets under the name property. The constructor and every name setter
 * rebuild the cached full name, so getName and the property lookup return it without recomputing.
 */
package ru.dordaria.webcatalog;

import org.kalmeo.kuix.core.model.DataProvider;

public class AuthorDataProvider extends DataProvider {
	
	private int id;
	private String firstName;
	
	private String secondName;
	
	private String lastName;
	
	/**
	 * Starts empty and is replaced by buildFullName, so it stays in step with the name parts only
	 * through the constructor and setters.
	 */
	private String fullName = "";
	
	private String booksUrl;
	
	public static final String PROPERTY_AUTHOR_NAME = "name";
	
	public AuthorDataProvider(int id, String firstName, String secondName, String lastName, String url) {
		this.id = id;
		this.firstName = firstName;
		this.secondName = secondName;
		this.lastName = lastName;
		this.booksUrl = url;
		buildFullName();
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
		buildFullName();
	}
	
	public void setSecondName(String secondName) {
		this.secondName = secondName;
		buildFullName();
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
		buildFullName();
	}
	
	public void setBooksUrl(String url) {
		this.booksUrl = url;
	}
	
	public String getBooksUrl() {
		return this.booksUrl;
	}
	
	/**
	 * Joins last, first, then second name with single spaces, skipping null or empty parts. For
	 * example, last "Ivanov", first "Ivan" and second null give "Ivanov Ivan". With an empty last
	 * name and a present first name, the result starts with a space.
	 */
	private void buildFullName() {
		StringBuffer fullNameSB = new StringBuffer();
		if (this.lastName != null && this.lastName.length() > 0) {
			fullNameSB.append(this.lastName);
		}
		if (this.firstName != null && this.firstName.length() > 0) {
			fullNameSB.append(" ");
			fullNameSB.append(this.firstName);
		}
		if (this.secondName != null && this.secondName.length() > 0) {
			fullNameSB.append(" ");
			fullNameSB.append(this.secondName);
		}
		
		this.fullName = fullNameSB.toString();
		
	}
	
	public String getName() {
		return this.fullName;
	}
	
	/**
	 * The name property answers with the cached full name. Any other property falls back to the
	 * DataProvider lookup.
	 */
	protected Object getUserDefinedValue(String propertyName) {
		if (AuthorDataProvider.PROPERTY_AUTHOR_NAME.equals(propertyName)) {
			return this.fullName;
		}
		return super.getUserDefinedValue(propertyName);
	}

}

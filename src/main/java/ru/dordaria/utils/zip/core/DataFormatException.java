/*
 * Checked exception with an optional detail message and no added state.
 */
package ru.dordaria.utils.zip.core;

public class DataFormatException extends Exception {

	public DataFormatException() {
		super();
	}
	
	public DataFormatException(String message) {
		super(message);
	}
	
}

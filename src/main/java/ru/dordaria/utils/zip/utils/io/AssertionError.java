/*
 * Error subclass whose constructors turn a detail value of several primitive or object types into
 * the message text.
 */
package ru.dordaria.utils.zip.utils.io;

public class AssertionError extends Error {

	public AssertionError() {
	}

	public AssertionError(Object detail) {
		// String concatenation turns a null detail into the text "null" instead of throwing.
		super("" + detail);
	}

	public AssertionError(boolean detail) {
		super(detail ? "true" : "false");
	}

	public AssertionError(char detail) {
		super(String.valueOf(detail));
	}

	public AssertionError(int detail) {
		super(Integer.toString(detail, 10));
	}

	public AssertionError(long detail) {
		super(Long.toString(detail));
	}

}

// Stand-in for Kuix's StringTokenizer: holds only what the project calls.
package org.kalmeo.util;

public class StringTokenizer {

	private final String s;
	private String delims;
	private int pos;

	public StringTokenizer(String s, String delims) {
		this.s = s;
		this.delims = delims;
	}

	private void skip() {
		while (pos < s.length() && delims.indexOf(s.charAt(pos)) >= 0) pos++;
	}

	public boolean hasMoreTokens() {
		skip();
		return pos < s.length();
	}

	public String nextToken() {
		skip();
		if (pos >= s.length()) throw new java.util.NoSuchElementException();
		int start = pos;
		while (pos < s.length() && delims.indexOf(s.charAt(pos)) < 0) pos++;
		return s.substring(start, pos);
	}

	/** Changes the delimiters from now on, then gives the next token. */
	public String nextToken(String delims) {
		this.delims = delims;
		return nextToken();
	}
}

/*
 * Wraps a stream and adds up the bytes its reads return.
 */
package ru.dordaria.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it, for progress against a file size.
 */
public class InputStreamWithReadedBytesCounter extends InputStream {

	private InputStream in;
	private int bytesReaded;

	public InputStreamWithReadedBytesCounter(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		int b = in.read();
		// End of stream (-1) leaves the count as it is.
		if (b >= 0) {
			bytesReaded++;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		// Only positive results are added, so neither -1 nor 0 changes the count.
		if (n > 0) {
			bytesReaded += n;
		}
		return n;
	}

	public void close() throws IOException {
		in.close();
	}

	public int getBytesReaded() {
		return bytesReaded;
	}

}

package ru.dordaria.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream with a read buffer (CLDC has none), so byte-wise readers do not hit the file on
 * every byte.
 */
public class BufferedInputStream extends InputStream {

	private InputStream in;
	private byte[] buf = new byte[4096];
	private int pos;
	private int count;

	public BufferedInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		if (pos >= count && !fill()) {
			return -1;
		}
		return buf[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (pos >= count) {
			// A read as large as the buffer bypasses it.
			if (len >= buf.length) {
				return in.read(b, off, len);
			}
			if (!fill()) {
				return -1;
			}
		}
		int n = count - pos < len ? count - pos : len;
		System.arraycopy(buf, pos, b, off, n);
		pos += n;
		return n;
	}

	/**
	 * Skips what is buffered first, then asks the wrapped stream; may skip fewer than n bytes.
	 */
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		int left = count - pos;
		if (left > 0) {
			if (n < left) {
				left = (int) n;
			}
			pos += left;
			return left;
		}
		return in.skip(n);
	}

	public void close() throws IOException {
		in.close();
	}

	private boolean fill() throws IOException {
		pos = 0;
		count = in.read(buf, 0, buf.length);
		if (count < 0) {
			count = 0;
			return false;
		}
		return true;
	}

}

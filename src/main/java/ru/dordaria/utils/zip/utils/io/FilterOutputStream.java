package ru.dordaria.utils.zip.utils.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes everything to the wrapped stream; subclasses override what they add to.
 */
public class FilterOutputStream extends OutputStream {

	protected OutputStream out;

	public FilterOutputStream(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}

}

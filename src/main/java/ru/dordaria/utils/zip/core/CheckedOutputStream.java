/*
 * Output filter that writes each byte or range to the wrapped stream first and then adds the same
 * bytes to the checksum. If the write throws, the checksum is not updated.
 */
package ru.dordaria.utils.zip.core;

import java.io.IOException;
import java.io.OutputStream;

import ru.dordaria.utils.zip.utils.io.FilterOutputStream;

public class CheckedOutputStream extends FilterOutputStream {

	private Checksum checksum;
	
	public CheckedOutputStream(OutputStream out, Checksum checksum) {
		super(out);
		this.checksum = checksum;
	}
	
	/**
	 * Returns the same checksum instance, so its value reflects every byte written so far.
	 */
	public Checksum getChecksum() {
		return checksum;
	}

	public void write(int b) throws IOException {
		out.write(b);
		checksum.update(b);
	}
	
	public void write(byte[] buffer, int off, int len) throws IOException {
		out.write(buffer, off, len);
		checksum.update(buffer, off, len);
	}
	
}

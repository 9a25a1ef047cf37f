/*
 * Checks and skips the gzip header in the constructor. After that, reads decode DEFLATE data
 * through an Inflater that shares the same stream, and a CRC32 and byte count are kept over the
 * output. When inflating ends, the 8-byte trailer is read straight from the stream and compared
 * with them.
 */
package ru.dordaria.utils.zip.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one gzip member (RFC 1952): the header, the DEFLATE data, then the trailer, whose CRC32
 * and size are checked against what was inflated. Bad data is thrown as an IOException carrying
 * the DataFormatException's message.
 */
public class GZIPInputStream extends InputStream {

	private static final int FHCRC = 2;
	private static final int FEXTRA = 4;
	private static final int FNAME = 8;
	private static final int FCOMMENT = 16;

	private InputStream in;
	private Inflater inflater;
	private CRC32 crc = new CRC32();
	private int size;
	private boolean eof;

	public GZIPInputStream(InputStream in) throws IOException {
		this.in = in;
		// Both checks short-circuit, so a wrong first byte is rejected without reading the second.
		if (readByte() != 0x1f || readByte() != 0x8b) {
			throw new IOException("Not in GZIP format");
		}
		if (readByte() != 8) {
			throw new IOException("Unsupported GZIP compression method");
		}
		int flags = readByte();
		// MTIME, XFL, OS
		for (int i = 0; i < 6; i++) {
			readByte();
		}
		if ((flags & FEXTRA) != 0) {
			// XLEN is little-endian: bytes 0x05 0x00 skip 5 extra bytes.
			for (int n = readByte() | readByte() << 8; n > 0; n--) {
				readByte();
			}
		}
		if ((flags & FNAME) != 0) {
			while (readByte() != 0);
		}
		if ((flags & FCOMMENT) != 0) {
			while (readByte() != 0);
		}
		if ((flags & FHCRC) != 0) {
			readByte();
			readByte();
		}
		// The Inflater reads no bytes beyond the last block, so the trailer comes next in the same
		// stream.
		inflater = new Inflater(in);
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		// A one-byte read returns 1 or -1, and the byte is masked to 0..255.
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// Later reads return -1 without reading the trailer a second time.
		if (eof) {
			return -1;
		}
		int n;
		try {
			n = inflater.inflate(b, off, len);
		} catch (DataFormatException e) {
			throw new IOException("Invalid deflate data: " + e.getMessage());
		}
		// -1 comes only from a call that produced no bytes, so all earlier output is already in
		// crc and size.
		if (n < 0) {
			eof = true;
			// The trailer is CRC32, then ISIZE, both little-endian; only the low 32 bits of the
			// CRC are compared.
			if (readInt() != (int) crc.getValue()) {
				throw new IOException("GZIP trailer CRC32 mismatch");
			}
			// ISIZE is the length mod 2^32, and the int size wraps the same way.
			if (readInt() != size) {
				throw new IOException("GZIP trailer size mismatch");
			}
			return -1;
		}
		crc.update(b, off, n);
		size += n;
		return n;
	}

	public void close() throws IOException {
		in.close();
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException("Unexpected end of GZIP data");
		}
		return b;
	}

	private int readInt() throws IOException {
		// Little-endian: bytes 0x78 0x56 0x34 0x12 give 0x12345678.
		return readByte() | readByte() << 8 | readByte() << 16 | readByte() << 24;
	}

}

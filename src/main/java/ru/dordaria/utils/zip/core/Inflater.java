package ru.dordaria.utils.zip.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Raw DEFLATE decoder (RFC 1951): stored, fixed and dynamic Huffman blocks with a 32 KiB window.
 * Bits come straight from the stream, a byte at a time, so nothing past the last block is read.
 */
public class Inflater {

	private static final int[] LEN_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
			35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LEN_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3,
			3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129,
			193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8,
			8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	private static final int[] CL_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2,
			14, 1, 15 };

	// Canonical codes as { count of codes per length, symbols in code order }.
	private static int[][] fixedLen;
	private static int[][] fixedDist;

	private InputStream in;
	private int bitBuf;
	private int bitCnt;
	private byte[] window = new byte[32768];
	private int pos;			// next write position in the window
	private int filled;			// bytes written so far, up to the window size
	private boolean last;		// the current block is the final one
	private int mode;			// 0 - between blocks, 1 - stored block, 2 - Huffman block
	private int stored;			// bytes left in a stored block
	private int copyLen;
	private int copyDist;
	private int[][] lenCode;
	private int[][] distCode;

	public Inflater(InputStream in) {
		this.in = in;
	}

	/**
	 * Decodes up to len bytes into b. Returns the count, or -1 once the final block has ended.
	 */
	public int inflate(byte[] b, int off, int len) throws IOException, DataFormatException {
		int n = 0;
		while (n < len) {
			int c;
			if (copyLen > 0) {
				c = window[(pos - copyDist) & 0x7fff];
				copyLen--;
			} else if (mode == 1) {
				if (stored == 0) {
					mode = 0;
					continue;
				}
				c = in.read();
				if (c < 0) {
					throw new EOFException("Unexpected end of deflate data");
				}
				stored--;
			} else if (mode == 2) {
				int sym = decode(lenCode);
				if (sym < 256) {
					c = sym;
				} else if (sym == 256) {
					mode = 0;
					continue;
				} else {
					sym -= 257;
					if (sym >= 29) {
						throw new DataFormatException("invalid literal/length code");
					}
					copyLen = LEN_BASE[sym] + bits(LEN_EXTRA[sym]);
					sym = decode(distCode);
					if (sym >= 30) {
						throw new DataFormatException("invalid distance code");
					}
					copyDist = DIST_BASE[sym] + bits(DIST_EXTRA[sym]);
					if (copyDist > filled) {
						throw new DataFormatException("invalid distance too far back");
					}
					continue;
				}
			} else if (last) {
				return n == 0 ? -1 : n;
			} else {
				readBlockHeader();
				continue;
			}
			window[pos] = (byte) c;
			pos = (pos + 1) & 0x7fff;
			if (filled < 32768) {
				filled++;
			}
			b[off + n++] = (byte) c;
		}
		return n;
	}

	private void readBlockHeader() throws IOException, DataFormatException {
		last = bits(1) == 1;
		int type = bits(2);
		if (type == 0) {
			// Stored: the rest of the current byte is dropped, then LEN and its complement NLEN.
			bitBuf = 0;
			bitCnt = 0;
			stored = bits(16);
			if ((bits(16) ^ 0xffff) != stored) {
				throw new DataFormatException("invalid stored block lengths");
			}
			mode = 1;
		} else if (type == 1) {
			if (fixedLen == null) {
				int[] l = new int[288];
				for (int i = 0; i < 288; i++) {
					l[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
				}
				int[][] lit = build(l, 0, 288);
				for (int i = 0; i < 30; i++) {
					l[i] = 5;
				}
				// fixedLen is set last, as it is the one tested
				fixedDist = build(l, 0, 30);
				fixedLen = lit;
			}
			lenCode = fixedLen;
			distCode = fixedDist;
			mode = 2;
		} else if (type == 2) {
			int nlen = bits(5) + 257;
			int ndist = bits(5) + 1;
			int ncode = bits(4) + 4;
			if (nlen > 286 || ndist > 30) {
				throw new DataFormatException("too many length or distance codes");
			}
			int[] l = new int[19];
			for (int i = 0; i < ncode; i++) {
				l[CL_ORDER[i]] = bits(3);
			}
			int[][] clCode = build(l, 0, 19);
			l = new int[nlen + ndist];
			for (int i = 0; i < l.length;) {
				int sym = decode(clCode);
				if (sym < 16) {
					l[i++] = sym;
					continue;
				}
				int val = 0;
				int rep;
				if (sym == 16) {
					if (i == 0) {
						throw new DataFormatException("repeat with no first length");
					}
					val = l[i - 1];
					rep = 3 + bits(2);
				} else if (sym == 17) {
					rep = 3 + bits(3);
				} else {
					rep = 11 + bits(7);
				}
				if (i + rep > l.length) {
					throw new DataFormatException("too many code lengths");
				}
				while (rep-- > 0) {
					l[i++] = val;
				}
			}
			if (l[256] == 0) {
				throw new DataFormatException("missing end-of-block code");
			}
			lenCode = build(l, 0, nlen);
			distCode = build(l, nlen, ndist);
			mode = 2;
		} else {
			throw new DataFormatException("invalid block type");
		}
	}

	private int bits(int n) throws IOException {
		while (bitCnt < n) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("Unexpected end of deflate data");
			}
			bitBuf |= b << bitCnt;
			bitCnt += 8;
		}
		int v = bitBuf & ((1 << n) - 1);
		bitBuf >>>= n;
		bitCnt -= n;
		return v;
	}

	/**
	 * Reads one symbol bit by bit: codes of each length are consecutive numbers, so a code of
	 * length len is valid when it is below first + count[len].
	 */
	private int decode(int[][] code) throws IOException, DataFormatException {
		int[] count = code[0];
		int c = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len < 16; len++) {
			c |= bits(1);
			if (c - first < count[len]) {
				return code[1][index + c - first];
			}
			index += count[len];
			first = (first + count[len]) << 1;
			c <<= 1;
		}
		throw new DataFormatException("invalid Huffman code");
	}

	private static int[][] build(int[] lengths, int off, int n) throws DataFormatException {
		int[] count = new int[16];
		int[] symbols = new int[n];
		int[] offs = new int[16];
		for (int i = 0; i < n; i++) {
			count[lengths[off + i]]++;
		}
		int left = 1;
		for (int len = 1; len < 16; len++) {
			left = (left << 1) - count[len];
			if (left < 0) {
				throw new DataFormatException("over-subscribed Huffman code");
			}
		}
		for (int len = 1; len < 15; len++) {
			offs[len + 1] = offs[len] + count[len];
		}
		for (int i = 0; i < n; i++) {
			if (lengths[off + i] != 0) {
				symbols[offs[lengths[off + i]]++] = i;
			}
		}
		return new int[][] { count, symbols };
	}

}

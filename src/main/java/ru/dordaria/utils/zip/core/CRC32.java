/*
 * Table-driven CRC-32 using the reflected polynomial 0xEDB88320. The stored value is the finished
 * CRC, and each update inverts it before and after, so reset to 0 matches the usual all-ones
 * starting register.
 */
package ru.dordaria.utils.zip.core;

public class CRC32 implements Checksum {

	private int checksum = 0;

	private static int[] crcTable;

	static {
		int[] crcTableTmp = new int[256];
		int k, n, c;
		for (n = 0; n < 256; n++) {
			c = n;
			k = 8;
			while (--k >= 0) {
				if ((c & 1) != 0) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			crcTableTmp[n] = c;
		}
		crcTable = crcTableTmp;
	}

	public long getValue() {
		return checksum & 0xffffffffL;
	}
	
	@Override
	public void reset() {
		checksum = 0;
	}

	public void update(int b) {
		int c = ~checksum;
        // The & 0xff discards any high bits of b and of the sign-extended byte, and only the low 8
        // bits select the table entry.
        c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8);
        checksum = ~c;
	}

	public void update(byte[] buffer) {
		update(buffer, 0, buffer.length);
	}

	public void update(byte[] buffer, int off, int len) {
		int c = ~checksum;
		while (--len >= 0) {
			c = crcTable[(c ^ buffer[off++]) & 0xff] ^ (c >>> 8);
		}
		checksum = ~c;
	}

}

/*
 * Adler-32 checksum. It keeps s1 (1 plus the sum of the bytes) and s2 (the sum of the running s1
 * values), both modulo 65521, and packs them as s2 in the high 16 bits and s1 in the low 16 bits.
 */
package ru.dordaria.utils.zip.core;

public class Adler32 implements Checksum {

	private int checksum;
	
	public Adler32() {
		reset();
	}

	public void reset() {
		checksum = 1;
	}
	
	public void update(int b) {
		int s1 = checksum & 0xffff;
		int s2 = checksum >>> 16;
		// The mask turns a sign-extended byte such as -1 into 255.
		b &= 0xff;
		s1 = (s1 + b) % 65521;
		s2 = (s1 + s2) % 65521;
		checksum = s2 << 16 | s1;
	}
	
	public void update(byte[] buffer) {
		update(buffer, 0, buffer.length);
	}
	
	public void update(byte[] buffer, int off, int len) {
		int s1 = checksum & 0xffff;
		int s2 = checksum >>> 16;

		while (len > 0) {
			// At most 3800 bytes between reductions keeps s2 under about 2.09e9, below the int
			// limit.
			int k = len < 3800 ? len : 3800;
			len -= k;
			while (--k >= 0) {
				s1 += buffer[off++] & 0xff;
				s2 += s1;
			}
			s1 %= 65521;
			s2 %= 65521;
		}
		
		checksum = (s2 << 16) | s1;
	}
	
	@Override
	public long getValue() {
		return checksum & 0xffffffffL;
	}

}

package ru.dordaria.utils;

/**
 * Base64 decoding (RFC 4648 alphabet) for the captcha image.
 */
public class Base64Coder {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Characters outside the alphabet ('=' padding, line breaks) are passed over.
	 */
	public static byte[] decode(String s) {
		byte[] out = new byte[s.length() * 3 / 4];
		int n = 0;
		int acc = 0;
		int bits = 0;
		for (int i = 0; i < s.length(); i++) {
			int v = ALPHABET.indexOf(s.charAt(i));
			if (v < 0) {
				continue;
			}
			acc = (acc << 6 | v) & 0xffff;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out[n++] = (byte) (acc >> bits);
			}
		}
		if (n == out.length) {
			return out;
		}
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}

}

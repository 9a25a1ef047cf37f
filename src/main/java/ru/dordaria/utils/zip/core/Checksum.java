package ru.dordaria.utils.zip.core;

/**
 * Running checksum over bytes; getValue returns the 32-bit result as an unsigned value in a long.
 */
public interface Checksum {
	/**
	 * Resets the checksum to the initial value.
	 */
	public void reset();

	/**
	 * Returns the checksum value.
	 * 
	 * @return the current checksum value.
	 */
	public long getValue();

	/**
	 * Adds one byte to the checksum.
	 */
	public void update(int b);

	/**
	 * Adds the byte array to the checksum.
	 * 
	 * @throws ArrayIndexOutOfBoundsException
	 *             if off or off+len is out of bounds
	 * @throws NullPointerException
	 *             if buffer is null
	 */
	public void update(byte buffer[], int off, int len);
}

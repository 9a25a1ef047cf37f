/*
 * Shared static helpers: methods that close a connection or stream and do nothing when it is null,
 * and a lazily seeded random number source. The close helpers come in two kinds: one passes the
 * IOException on to the caller, the other swallows it. Several public static fields hold state
 * that any caller can reach.
 */
package ru.dordaria.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public abstract class Utils {

	public final static String EMPTY_STRING = "";
	public static Image mRendererWidgetImageCache;
	public static Image mRendererWidgetImageRotatedCache;
	public static final Calendar calendarInstance = Calendar.getInstance();

	public static final void closeFileConnection(FileConnection connection) throws IOException {
		if (connection != null) {
			connection.close();
		}
	}
	
	public static final void closeInputStream(InputStream is) throws IOException {
		if (is != null) {
			is.close();
		}
	}
	
	public static final void closeOutputStream(OutputStream os) throws IOException {
		if (os != null) {
			os.close();
		}
	}
	
	/**
	 * Swallows any IOException, so cleanup code can call it without a try block of its own.
	 */
	public static final void closeFileConnectionIgnoreException(FileConnection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException ex) {
			//nothing
		}
	}
	
	public static final void closeHTTPConnection(HttpConnection connection) throws IOException {
		if (connection != null) {
			connection.close();
		}
	}
	
	public static final void closeInputStreamIgnoreException(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException ex) {
			//nothing
		}
	}
	
	public static final void closeOutputStreamIgnoreException(OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException ex) {
			//nothing
		}
	}
	
	/**
	 * Created on the first call to getRandomInt and reused by every later call.
	 */
	private static Random randomGenerator;

	public static int getRandomInt() {
		Random r = randomGenerator;
		if (r == null) {
			// Mixing the current time with the thread's hash gives different seeds to generators
			// created in the same millisecond.
			long seed = System.currentTimeMillis() ^ Thread.currentThread().hashCode();
			r = randomGenerator = new Random(seed);
		}
		int value = r.nextInt();
		// Negative draws are negated, so for example -42 is returned as 42.
		if (value < 0) {
			value = - value;
		}
		return value;
	}
}

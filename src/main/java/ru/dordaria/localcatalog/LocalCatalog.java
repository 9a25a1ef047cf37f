package ru.dordaria.localcatalog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.utils.Utils;

/**
 * The book store on the memory card: file:///<card>/books/downloaded/<id>/ and
 * file:///<card>/books/imported/<id>/. A book dir holds the FB2 file <id> and <id>.zip, .data,
 * .index, .des, .toc and .bmk (bookmarks).
 */
public class LocalCatalog {

	static final String DOWNLOADED_FOLDER = "downloaded/";
	static final String IMPORTED_FOLDER = "imported/";
	/** Free space the card must keep for a new book, in bytes. */
	private static final long MIN_FREE_SPACE = 1024 * 1024;

	public static String getCatalogPath() {
		return new StringBuffer("file:///").append(AppGlobalSettings.getSdCardName()).append("/books/").toString();
	}

	static String getFolderPath(boolean imported) {
		return getCatalogPath() + (imported ? IMPORTED_FOLDER : DOWNLOADED_FOLDER);
	}

	/** The catalog exists when both book folders exist. A SecurityException goes up. */
	public static boolean doesLocalCatalogExist() {
		return exists(getFolderPath(false)) && exists(getFolderPath(true));
	}

	/** Creates the catalog folders; a SecurityException goes up, other failures are dropped. */
	public static void createLocalCatalog() {
		String[] urls = { getCatalogPath(), getFolderPath(false), getFolderPath(true) };
		FileConnection fc = null;
		try {
			for (int i = 0; i < urls.length; i++) {
				fc = (FileConnection) Connector.open(urls[i], Connector.READ_WRITE);
				if (!fc.exists()) {
					fc.mkdir();
				}
				fc.close();
				fc = null;
			}
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
		} finally {
			Utils.closeFileConnectionIgnoreException(fc);
		}
	}

	/** Number of book dirs, downloaded and imported. */
	public static int getBooksCount() {
		int count = 0;
		for (int i = 0; i < 2; i++) {
			try {
				count += listDirs(getFolderPath(i == 1)).size();
			} catch (Exception e) {
			}
		}
		return count;
	}

	/** Names (ending in '/') of the directories in the folder url; empty if it is missing. */
	static Vector listDirs(String folderUrl) throws IOException {
		Vector dirs = new Vector();
		FileConnection fc = (FileConnection) Connector.open(folderUrl, Connector.READ);
		try {
			if (fc.exists()) {
				Enumeration e = fc.list();
				while (e.hasMoreElements()) {
					String name = (String) e.nextElement();
					if (name.endsWith("/")) {
						dirs.addElement(name);
					}
				}
			}
		} finally {
			fc.close();
		}
		return dirs;
	}

	public static void deleteBookDirIfExists(int id, boolean imported) {
		deleteBookDirIfExists(getBookDirSystemPath(id, imported));
	}

	/** Deletes the dir with all its content; errors are dropped. */
	public static void deleteBookDirIfExists(String dirUrl) {
		try {
			delete(dirUrl);
		} catch (Exception e) {
		}
	}

	// JSR-75 deletes only empty directories, so the content goes first.
	private static void delete(String url) throws IOException {
		FileConnection fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
		try {
			if (fc.exists()) {
				if (fc.isDirectory()) {
					Enumeration e = fc.list("*", true);
					while (e.hasMoreElements()) {
						delete(url + e.nextElement());
					}
				}
				fc.delete();
			}
		} finally {
			fc.close();
		}
	}

	public static boolean doesBookDirExist(int id, boolean imported) {
		return exists(getBookDirSystemPath(id, imported));
	}

	// A SecurityException goes up; other failures mean "does not exist".
	private static boolean exists(String url) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(url, Connector.READ);
			return fc.exists();
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			return false;
		} finally {
			Utils.closeFileConnectionIgnoreException(fc);
		}
	}

	public static boolean isEnoughSpace() {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(getCatalogPath(), Connector.READ);
			return fc.availableSize() > MIN_FREE_SPACE;
		} catch (Exception e) {
			return false;
		} finally {
			Utils.closeFileConnectionIgnoreException(fc);
		}
	}

	/**
	 * URL of the FB2 file of a new imported book: a new numeric id, in a dir of that id that does
	 * not exist yet (FileCopyTask creates it; MegaConverter reads the id from the file name).
	 */
	public static String getBookImportedUniquePath() {
		int id;
		do {
			id = Utils.getRandomInt();
		} while (id <= 0 || doesBookDirExist(id, true));
		return getBookFileSystemPath(id, true);
	}

	/** Ends with '/'. */
	public static String getBookDirSystemPath(int id, boolean imported) {
		return new StringBuffer(getFolderPath(imported)).append(id).append('/').toString();
	}

	public static String getBookZipFileSystemPath(int id) {
		return getBookFileSystemPath(id, false) + ".zip";
	}

	public static String getBookFileSystemPath(int id, boolean imported) {
		return getBookDirSystemPath(id, imported) + id;
	}

	public static String getBookDataFileSystemPath(int id, boolean imported) {
		return getBookFileSystemPath(id, imported) + ".data";
	}

	public static String getBookIndexFileSystemPath(int id, boolean imported) {
		return getBookFileSystemPath(id, imported) + ".index";
	}

	public static String getBookDescriptionFileSystemPath(int id, boolean imported) {
		return getBookFileSystemPath(id, imported) + ".des";
	}

	public static String getBookTocFileSystemPath(int id, boolean imported) {
		return getBookFileSystemPath(id, imported) + ".toc";
	}

	public static String getBookmarksFileSystemPath(int id, boolean imported) {
		return getBookFileSystemPath(id, imported) + ".bmk";
	}
}

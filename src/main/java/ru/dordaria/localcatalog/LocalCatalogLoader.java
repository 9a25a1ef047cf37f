/*
 * Reads each book's stored description from the catalog's downloaded and imported folders into one
 * list, on a thread of its own. The downloaded folder is read first, then the imported one, so
 * books keep that order. The result is handed to the handler on the Worker thread: the full list
 * on success, or only the exception if any step failed.
 */
package ru.dordaria.localcatalog;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.utils.Utils;
import ru.dordaria.webcatalog.BookDataProvider;

/**
 * Reads the .des file of every book in the downloaded and imported folders on its own thread and
 * reports the list on the Worker. A book dir without a .des file is left out.
 */
public class LocalCatalogLoader implements Runnable {

	private final LocalCatalogLoaderHandler handler;
	private final String catalogPath;

	public LocalCatalogLoader(LocalCatalogLoaderHandler handler, String catalogPath) {
		this.handler = handler;
		this.catalogPath = catalogPath;
	}

	/**
	 * Returns at once; the list arrives later through the handler.
	 */
	public void load() {
		new Thread(this).start();
	}

	public void run() {
		final LocalCatalogBooksListDataProvider books = new LocalCatalogBooksListDataProvider();
		Exception error = null;
		try {
			// An exception in the downloaded folder skips the imported one, and books read so far
			// are dropped because the error path passes no list.
			loadFolder(catalogPath + LocalCatalog.DOWNLOADED_FOLDER, books);
			loadFolder(catalogPath + LocalCatalog.IMPORTED_FOLDER, books);
		} catch (Exception e) {
			error = e;
		}
		// A final copy, since the anonymous task below can only capture final locals.
		final Exception finalError = error;
		// The handler runs on the Worker thread, not on the loader thread.
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				if (finalError == null) {
					handler.localCatalogLoaderHandleBookListLoadedSuccess(books);
				} else {
					handler.localCatalogLoaderHandleBookListLoadedError(finalError);
				}
				return true;
			}
		});
	}

	/**
	 * Listing, opening or reading any one book throws out of the whole folder; a .des shorter than
	 * its fields ends in an EOFException.
	 */
	private void loadFolder(String folderUrl, LocalCatalogBooksListDataProvider books) throws IOException {
		Vector dirs = LocalCatalog.listDirs(folderUrl);
		for (int i = 0; i < dirs.size(); i++) {
			String dir = (String) dirs.elementAt(i);
			// <folder>/<id>/<id>.des
			StringBuffer url = new StringBuffer(folderUrl).append(dir).append(dir.substring(0, dir.length() - 1)).append(".des");
			FileConnection fc = (FileConnection) Connector.open(url.toString(), Connector.READ);
			DataInputStream in = null;
			try {
				if (fc.exists()) {
					// .des layout: id, title, author, size, rating, block id, top y, imported
					in = fc.openDataInputStream();
					int id = in.readInt();
					String title = in.readUTF();
					String author = in.readUTF();
					int size = in.readInt();
					int rating = in.readInt();
					int blockId = in.readInt();
					int topY = in.readInt();
					boolean imported = in.readBoolean();
					// The constructor takes block id and top y before size and rating, unlike the
					// order in the file.
					books.addBook(new BookDataProvider(id, title, author, blockId, topY, size, rating, null, imported));
				}
			} finally {
				Utils.closeInputStreamIgnoreException(in);
				fc.close();
			}
		}
	}
}

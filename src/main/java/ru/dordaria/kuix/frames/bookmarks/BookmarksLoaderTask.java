package ru.dordaria.kuix.frames.bookmarks;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.Utils;

/**
 * Reads the book's bookmark file (type 1) or .toc file (other types) on its own thread and
 * reports the list on the Worker. A missing file gives an empty list.
 */
public class BookmarksLoaderTask implements Runnable {

	private final int bookId;
	private final BookmarksLoaderTaskHandler handler;
	private final int type;
	private final boolean imported;

	public BookmarksLoaderTask(int bookId, BookmarksLoaderTaskHandler handler, int type, boolean imported) {
		this.bookId = bookId;
		this.handler = handler;
		this.type = type;
		this.imported = imported;
	}

	public void execute() {
		new Thread(this).start();
	}

	public void run() {
		final BookmarkListDataProvider bookmarks = new BookmarkListDataProvider();
		Exception error = null;
		FileConnection fc = null;
		DataInputStream in = null;
		try {
			fc = (FileConnection) Connector.open(type == 1 ? LocalCatalog.getBookmarksFileSystemPath(bookId, imported)
					: LocalCatalog.getBookTocFileSystemPath(bookId, imported), Connector.READ);
			if (fc.exists()) {
				in = fc.openDataInputStream();
				while (true) {
					String name;
					try {
						name = in.readUTF();
					} catch (EOFException e) {
						break;
					}
					// the rest of the record: int block id, int y, UTF date, UTF progress
					bookmarks.addBookmark(new BookmarkDataProvider(name, in.readInt(), in.readInt(), in.readUTF(), in.readUTF()));
				}
			}
		} catch (Exception e) {
			error = e;
		} finally {
			Utils.closeInputStreamIgnoreException(in);
			Utils.closeFileConnectionIgnoreException(fc);
		}
		final Exception finalError = error;
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				if (finalError == null) {
					handler.bookmarkLoaderTaskHandleSuccess(bookmarks, type);
				} else {
					handler.bookmarkLoaderTaskHandleError(finalError);
				}
				return true;
			}
		});
	}
}

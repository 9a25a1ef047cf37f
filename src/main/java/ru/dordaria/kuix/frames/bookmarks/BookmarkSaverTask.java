/*
 * Appends one bookmark record to the end of the book's .bmk file on a new thread started by
 * execute. It then pushes a task onto the Worker, so the handler is called there rather than on
 * the file thread. The fields are written in the same order BookmarksLoaderTask reads them back.
 */
package ru.dordaria.kuix.frames.bookmarks;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.Utils;

/**
 * Appends a bookmark to the book's bookmark file on its own thread (the record layout of the .toc
 * file) and reports on the Worker.
 */
public class BookmarkSaverTask implements Runnable {

	private final int bookId;
	private final BookmarkDataProvider bookmark;
	private final BookmarkSaverTaskHandler handler;
	/**
	 * Chooses the imported or downloaded folder for the bookmark file.
	 */
	private final boolean imported;

	public BookmarkSaverTask(int bookId, BookmarkDataProvider bookmark, BookmarkSaverTaskHandler handler, boolean imported) {
		this.bookId = bookId;
		this.bookmark = bookmark;
		this.handler = handler;
		this.imported = imported;
	}

	public void execute() {
		new Thread(this).start();
	}

	public void run() {
		Exception error = null;
		FileConnection fc = null;
		DataOutputStream out = null;
		try {
			fc = (FileConnection) Connector.open(LocalCatalog.getBookmarksFileSystemPath(bookId, imported), Connector.READ_WRITE);
			// The file is created on the first bookmark so that an output stream can be opened on
			// it.
			if (!fc.exists()) {
				fc.create();
			}
			// Opening at the current file size appends after the existing records instead of
			// overwriting them.
			out = new DataOutputStream(fc.openOutputStream(fc.fileSize()));
			// record: UTF name, int block id, int y, UTF date, UTF progress
			out.writeUTF(bookmark.getName());
			out.writeInt(bookmark.getTopBlockId());
			out.writeInt(bookmark.getTopYDescriptor());
			out.writeUTF(bookmark.getDateString());
			out.writeUTF(bookmark.getProgressString());
			// Closing inside try makes a failed close count as an error. Setting out to null stops
			// the finally block from closing it a second time.
			out.close();
			out = null;
		} catch (Exception e) {
			error = e;
		} finally {
			Utils.closeOutputStreamIgnoreException(out);
			Utils.closeFileConnectionIgnoreException(fc);
		}
		// The anonymous WorkerTask needs a final copy of the error.
		final Exception finalError = error;
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				if (finalError == null) {
					handler.bookmarkSaverTaskHandleSuccess();
				} else {
					handler.bookmarkSaverTaskHandleError(finalError);
				}
				// True tells the Worker the task is finished, so the handler runs once.
				return true;
			}
		});
	}
}

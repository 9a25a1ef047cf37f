package ru.dordaria.localcatalog;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.utils.Utils;

/**
 * Lists a directory on its own thread and reports the entries on the Worker. A null path lists
 * the card roots; any other path (like "E:/dir/") gets a "../" entry first.
 */
public class DirectoryScaner implements Runnable {

	private final String path;
	private final DirectoryScanerHandler handler;

	public DirectoryScaner(String path, DirectoryScanerHandler handler) {
		this.path = path;
		this.handler = handler;
	}

	public void startScan() {
		new Thread(this).start();
	}

	public void run() {
		final Vector entries = new Vector();
		Exception error = null;
		FileConnection fc = null;
		try {
			Enumeration e;
			if (path == null) {
				e = FileSystemRegistry.listRoots();
			} else {
				entries.addElement(new DirectoryEntryDataProvider("../"));
				fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
				e = fc.list();
			}
			while (e.hasMoreElements()) {
				entries.addElement(new DirectoryEntryDataProvider((String) e.nextElement()));
			}
		} catch (Exception ex) {
			error = ex;
		} finally {
			Utils.closeFileConnectionIgnoreException(fc);
		}
		final Exception finalError = error;
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				handler.directoryScannerDone(finalError, entries);
				return true;
			}
		});
	}

	/**
	 * Parent of a path ("E:/dir/") or URL ("file:///E:/dir/file"), ending with '/'; null for a
	 * root or above.
	 */
	public static String getParentDir(String path) {
		if (path == null) {
			return null;
		}
		// skips a trailing '/'
		int i = path.lastIndexOf('/', path.length() - 2);
		if (i < (path.startsWith("file:///") ? 8 : 0)) {
			return null;
		}
		return path.substring(0, i + 1);
	}
}

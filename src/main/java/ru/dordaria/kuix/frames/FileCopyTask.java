/*
 * Copies one file on its own thread into a freshly created import folder and reports the outcome
 * to a FileCopyTaskHandler through the Worker queue. execute sets the volatile running flag and
 * starts the thread, and cancel clears the flag. A cleared flag stops the copy loop, removes the
 * partial file and folder, and suppresses the report. OperationHandler checks the flag again when
 * it runs, so a cancel that arrives late still discards the result.
 */
package ru.dordaria.kuix.frames;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.localcatalog.DirectoryScaner;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.Utils;

public class FileCopyTask implements Runnable {
	
	private String sourcePath;
	private String targetPath;
	private FileCopyTaskHandler handler;
	/**
	 * Written by the caller's thread and read by the copy thread and the worker task.
	 */
	private volatile boolean running;
	private String fileToSystemPath;

	public FileCopyTask(String sourcePath, String targetPath, FileCopyTaskHandler handler) {
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.handler = handler;
	}
	
	public void execute() {
		running = true;
		new Thread(this).start();
	}
	
	public void cancel() {
		running = false;
	}
	
	public void run() {
		FileConnection parentFileConnection = null;
		FileConnection in = null;
		FileConnection out = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// The target's parent directory is deleted with its content if present, then recreated
			// before copying.
			final String parentDir = DirectoryScaner.getParentDir(targetPath);
			parentFileConnection = (FileConnection) Connector.open(parentDir);
			if (parentFileConnection.exists()) {
				LocalCatalog.deleteBookDirIfExists(parentDir);
			}
			parentFileConnection.mkdir();
			Utils.closeFileConnection(parentFileConnection);
            in = (FileConnection) Connector.open("file:///" + sourcePath);
            out = (FileConnection) Connector.open(targetPath);
            // The target URL is captured before the file is created; the handler reads it later
            // through getFileToSystemPath.
            fileToSystemPath = out.getURL();
            is = in.openInputStream();
            if (out.exists()) {
            	out.delete();
            }
            out.create();
            os = out.openOutputStream();
            byte[] _buff = new byte[4096];
            int _fileLength = (int)in.fileSize();
            int _length = 0;
            int _totalLength = 0;
            // Stops on cancel, end of stream, or once fileSize bytes are copied; with full reads,
            // a 10000-byte file takes 4096, 4096 and 1808 bytes.
            while ((running) && (_length != -1) && (_totalLength < _fileLength)) {
                    _length = is.read(_buff);
                    if (_length > 0) {
                    	_totalLength += _length;
                    	os.write(_buff, 0, _length);
                    }
            }
            Utils.closeInputStream(is);
            Utils.closeOutputStream(os);
            if (!running){
            	// A cancelled copy deletes the partial target file and, below, its directory.
            	out.delete();
            }
            Utils.closeFileConnection(in);
            Utils.closeFileConnection(out);
            if (!running) {
            	LocalCatalog.deleteBookDirIfExists(parentDir);
            }
            // The result is queued on the worker instead of calling the handler from this thread.
            if (running) {
            	Worker.instance.pushTask(new OperationHandler(this, true, null));
            }
        } catch (Exception e) {
            Utils.closeInputStreamIgnoreException(is);
            Utils.closeOutputStreamIgnoreException(os);
            Utils.closeFileConnectionIgnoreException(parentFileConnection);
            Utils.closeFileConnectionIgnoreException(in);
            Utils.closeFileConnectionIgnoreException(out);
            // A cancelled task reports no error.
            if (running) {
            	Worker.instance.pushTask(new OperationHandler(this, false, e));
            }
        }
	}
	
	static class OperationHandler implements WorkerTask {
		private boolean succeeded;
		private Exception error;
		private final FileCopyTask task;
		public OperationHandler(FileCopyTask task, boolean succeeded, Exception error) {
			this.task = task;
			this.succeeded = succeeded;
			this.error = error;
		}
		public boolean run() {
			// A cancel that came after the copy ended but before this report drops the copy.
			if (!task.running) {
				LocalCatalog.deleteBookDirIfExists(DirectoryScaner.getParentDir(task.targetPath));
			} else if (succeeded) {
				task.handler.fileCopyTaskDone();
			} else {
				task.handler.fileCopyTaskError(error);
			}
			return true;
		}
	}

	String getFileToSystemPath() {
		return fileToSystemPath;
	}
}

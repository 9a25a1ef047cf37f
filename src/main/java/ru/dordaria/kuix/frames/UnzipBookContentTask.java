/*
 * Unpacks a downloaded gzip book file into the book's file in the local catalog on a background
 * thread. It reports progress, success or an error to WebcatalogFrameBooksList. execute sets
 * running and starts the thread. cancelUnzip clears running, which stops the copy loop, blocks
 * every later callback and makes the finally block delete the book directory. Completion is posted
 * through the Worker as a CompleteHandler, so the list is notified from the Worker's thread, not
 * the unzip thread.
 */
package ru.dordaria.kuix.frames;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.BufferedInputStream;
import ru.dordaria.utils.InputStreamWithReadedBytesCounter;
import ru.dordaria.utils.zip.core.GZIPInputStream;

public class UnzipBookContentTask implements Runnable
{
    private int bookId;
    private WebcatalogFrameBooksList booksList;
    /**
     * Volatile because cancelUnzip writes it from another thread while the copy loop reads it.
     */
    private volatile boolean running;
    
    public UnzipBookContentTask(int bookId, WebcatalogFrameBooksList booksList) {
        this.bookId = bookId;
        this.booksList = booksList;
    }

    public void execute() {
        // asynchronous execution
        running = true;
        new Thread(this).start();
    }

    public void run() {
    	FileConnection f = null;
    	InputStreamWithReadedBytesCounter is = null;
    	GZIPInputStream gzis = null;
    	FileConnection outputFileConnection = null;
    	OutputStream out = null;
    	
    	try {
    		f = (FileConnection) Connector.open(LocalCatalog.getBookZipFileSystemPath(bookId), Connector.READ_WRITE);
    		if (!f.exists()) {
    			throw new IOException("The zip file with id " + bookId + " does not exists");
    		}
    		is = new InputStreamWithReadedBytesCounter(new BufferedInputStream(f.openInputStream()));
	    	gzis = new GZIPInputStream(is);
	    	
	    	outputFileConnection = (FileConnection) Connector.open(LocalCatalog.getBookFileSystemPath(bookId, false), Connector.READ_WRITE);
	    	// Under the JSR-75 FileConnection API, create throws IOException if the output file
	    	// already exists; that goes to the error path.
	    	outputFileConnection.create();
	    	out = outputFileConnection.openOutputStream(); 

	        byte[] buf = new byte[4048];
	        // Progress is measured on compressed bytes consumed, not on bytes written.
	        int len, readed, progress; // 0..100, relative to the zip file size

	        int fileSize = (int) f.fileSize();

	        // Read the data from the unzipping stream and write it
	        // into the output;
	        // loop until all bytes are read or the task is cancelled.
	        while (running && (len=gzis.read(buf, 0, buf.length)) >= 0) {
	        	out.write(buf,0,len);
	        	readed = is.getBytesReaded();
	    		// For example, 50,000 of a 200,000-byte zip read gives (100*50000)/200000 = 25.
	    		progress=(100*readed)/fileSize;
	    		
	    		handleProgressUpdate(progress);
	        }        	

	        // Close the input streams and remove the zip file
        	gzis.close();
        	// Nulled so the finally block does not close the stream a second time.
        	gzis = null;
        	is.close();
        	is = null;
    		// The zip is deleted even when the loop ended by cancellation; notifyComplete then
    		// posts nothing, because running is false.
    		f.delete();
    		notifyComplete(null);

		} catch (Exception e) {
			if (e instanceof SecurityException ) {
				// Pushes the security alert frame and returns without notifying the list; the
				// finally block still closes the streams.
				Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());			
				return;
			}			
			// An exception without a message still reports an error: a null error means success.
			final String errorTxt = e.getMessage() != null ? e.getMessage() : e.toString();
			notifyComplete(errorTxt);
		}
    	finally
    	{
    		try {
    			if (gzis != null) gzis.close();
    			if (is != null) is.close();
    			if (f != null) f.close();
    			if (out != null) out.close();
    			if (outputFileConnection != null) outputFileConnection.close();
    		} catch (IOException e) {
    			e.printStackTrace();
			}
    		
			// After a cancel, the partly written book directory is removed.
			if (!running) {
				LocalCatalog.deleteBookDirIfExists(bookId, false);
			}
    	}
    }

    public void handleUnzipSuccess() {
    	// Each callback is dropped once running is false, so a cancel made after completion was
    	// posted still keeps the list silent.
    	if (running) {
    		booksList.handleBookContentUnzipTaskSuccess(bookId);
    	}
    }
    public void handleUnzipError(String error) {
    	if (running) {
    	booksList.handleBookContentUnzipTaskError(error);
    	}
    }

    public void handleProgressUpdate(int progress) {
    	if (running) {
    		booksList.handleBookContentUnzipTaskProgressUpdate(progress);
    	}
    }
    
    void cancelUnzip() {
    	running  = false;
    	
    }

    private void notifyComplete(String error) {
    	if (running) {
    		// Nothing is posted after a cancel, so the list gets neither success nor error.
    		Worker.instance.pushTask(new CompleteHandler(this, error));
    	}
	}

    /**
     * {@link org.kalmeo.util.worker.Worker} Task called when the
     * unzipping is done
     */
    static class CompleteHandler implements WorkerTask {
    	private final UnzipBookContentTask task;
    	private String error;

    	public CompleteHandler(UnzipBookContentTask task, String error) {
    		this.task = task;
    		this.error = error;
    	}
	
    	public boolean run() {
    		// A null error means success, which is why the catch block always passes a non-null
    		// text.
    		if (error == null) task.handleUnzipSuccess();
    		else task.handleUnzipError(error);
    		return true;
    	}
    }
}

/*
 * Asynchronous download of one book archive over HTTP into the book's local directory as
 * <bookId>.zip, with progress reported as a percentage of the expected size. setBookParams must be
 * called first to set the id, the expected size and the URL. The overriding run opens the
 * connection, adds a User-Agent and an optional session cookie, checks the status and mime type,
 * creates the directory and file, then copies the stream in chunks while mRunning stays true.
 * Completion or failure goes through handleExecutionDone. postExecute forwards to the handler only
 * while still running, and maps a 403 to an authentication prompt.
 */
package ru.dordaria.webcatalog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.kuix.core.Kuix;

import ru.dordaria.kuix.frames.FileSecurityExceptionFrame;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;
import ru.dordaria.utils.Utils;

public class DownloadBookRequest extends AsyncGetServerRequest {
	
	private int bookId;
	/**
	 * Expected archive size in bytes, used only for the progress percentage.
	 */
	private int size;
	
	public DownloadBookRequest(ServerRequestHandler handler) {
		super(handler);
	}
	
	public void setBookParams(int bookId, int size) {
		this.bookId = bookId;
		this.size = size;
		StringBuffer url = new StringBuffer("http://")
        .append("books.example")
        .append("/ebook/get/")
        .append(bookId);
		url.append("?appplatform=").append("java");
		url.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL));
		url.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		// run checks that this mime type appears as a substring of the response Content-Type.
		this.setParameters(url.toString(), "application/x-gzip");
	}
	
	/**
	 * Override to download the book archive into the local book directory.
	 */
	public void run() {
        HttpConnection http = null;
        InputStream in = null;
        FileConnection fc = null;
        OutputStream bookFos = null;
        try {
            // Open connection
        	try {
            	// A SecurityException here means the platform refused network access. It is
            	// reported as an IOException with a user-facing message, and run returns early.
            	http = (HttpConnection)Connector.open(mUrl, Connector.READ_WRITE);
                http.setRequestProperty("User-Agent", new StringBuffer().append("java me version ").append(Version.APP_VERSION_DIST_CHANNEL).toString());
        	} catch (SecurityException se) {
        		this.handleExecutionDone(new IOException("Для корректной работы программы вы должны разрешить доступ к сети"), null);
        		return;
        	}
            // Set headers
            String sessionId;
            // The cookie is added only for a non-empty session id. Request properties must be set
            // before getResponseCode, which sends the request.
            if ((sessionId = AppGlobalSettings.getCurrentSessionId()) != null && sessionId.length() > 0) {
            	http.setRequestProperty("Cookie", new StringBuffer().append("sid=").append(sessionId).toString());
            }
            // Check response code
            int responseCode = -1;
            if ((responseCode = http.getResponseCode()) != HttpConnection.HTTP_OK) {
            	if (responseCode == HttpConnection.HTTP_FORBIDDEN) {
            		// A 403 becomes ForbidenException, which postExecute treats as needing login
            		// rather than as a general error.
            		throw new ForbidenException();
            	}
                throw new IOException(new StringBuffer().append("Invalide HTTP response code: ").append(responseCode).toString());
            }
            // Check mime type
            String mime = http.getType();
            // Substring match, so a Content-Type that carries extra parameters still passes.
            if (mime.indexOf(mMimeType) < 0) {
                throw new IOException(new StringBuffer().append("Invalide HTTP mime type: ").append(mime).toString());
            }
            http.getLength();
            in = http.openInputStream();
            
            // create directory
            fc = (FileConnection) Connector.open(LocalCatalog.getBookDirSystemPath(this.bookId, false), Connector.READ_WRITE);
            // The directory is opened, created if absent and closed before the file inside it is
            // opened.
            if (!fc.exists()) {
            	fc.mkdir();
            }
            fc.close();
            
            // create destination file inside book directory
            fc = (FileConnection) Connector.open(new StringBuffer(LocalCatalog.getBookDirSystemPath(this.bookId, false))
                                                         .append(this.bookId)
                                                         .append(".zip").toString(), Connector.READ_WRITE);
            // create file, or empty the one an earlier attempt left
            if (fc.exists()) {
            	fc.truncate(0);
            } else {
            	fc.create();
            }
            bookFos = fc.openOutputStream();
            
            
            // Set the streams
            byte[] buffer = new byte[4048];
            int length = 0;
            int percentage = 0;
            // Ends at end of stream, when read returns -1, or once mRunning becomes false. A read
            // returning 0 just loops again.
            for (int total = 0; mRunning && length != -1;) {
                if ((length = in.read(buffer, 0, buffer.length)) > 0) {
                    // Running byte count. For example, 51200 bytes of a 204800-byte book give 25
                    // percent. total * 100 stays within int range only up to 21474836 bytes.
                    total += length;
                    bookFos.write(buffer, 0, length);
                    // a book listed without its size (0) shows no progress rather than failing
                    percentage = this.size > 0 ? (total * 100) / this.size : 0;
                    // Checked again after the write, so no progress update follows once mRunning
                    // turns false.
                    if (mRunning) {
                    	this.mHandler.downloadBookRequestProgressUpdate(percentage);
                    }
                }
            }
            // The finally block also closes these quietly, covering the early exits.
            bookFos.close();
            /** close file connection */
            fc.close();
            // Terminated
            handleExecutionDone(null, null);
        } catch (SecurityException e) {
        	// A file-permission refusal shows a dedicated frame and does not go through
        	// handleExecutionDone.
        	Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
        	return;
        } catch (ClassCastException e) {
            // Casting the opened connection to HttpConnection or FileConnection failed, so the
            // error is rethrown unchecked.
            throw new IllegalArgumentException(new StringBuffer().append("Internal error: ").append(e.getMessage()).toString());
        } catch (IOException e) {
            handleExecutionDone(e, null);
            return;
        }
        finally {
            try {
            	Utils.closeInputStream(in);
                Utils.closeHTTPConnection(http);
            } catch (IOException e) {
                // A failure closing the input or HTTP connection is reported through
                // handleExecutionDone, after any report made in the try block.
                handleExecutionDone(e, null);
            }
            Utils.closeOutputStreamIgnoreException(bookFos);
            Utils.closeFileConnectionIgnoreException(fc);
            // When the download was stopped, this book's partially written directory is removed.
            if (!mRunning) {
            	LocalCatalog.deleteBookDirIfExists(bookId, false);
            }
        }
    }
	
	/**
	 * Nothing reaches the handler once mRunning is false. data is not used, since run writes the
	 * file directly.
	 */
	public void postExecute(Exception e, byte[] data) {
		if (mRunning) {
			if (e == null) {
				this.mHandler.handleDownloadBookRequestSuccess(this.bookId);
			}
			else if (e instanceof ForbidenException) {
				this.mHandler.handleDownloadBookAuthenticationRequired();
			}
			else {
				this.mHandler.handleServerRequestError(e);
			}
		}
	}

}

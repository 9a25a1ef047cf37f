/*
 * Runs one HTTP request to the library server on a new thread. It sends the stored session cookie,
 * writes a form body when one is set, and requires status 200 and the expected MIME type. It keeps
 * any sid cookie from the response and reads the whole body into memory. The exception or the
 * bytes then go to postExecute on the Worker thread, unless cancelRequest was called first.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;
import ru.dordaria.utils.Utils;

/**
 * Асинхронный GET запрос (POST, если задано тело mPostData) к серверу библиотеки: выполняется в
 * своем потоке, результат (ошибка или тело ответа) передается в postExecute в потоке Worker-а.
 */
public abstract class AsyncGetServerRequest implements Runnable {

	protected ServerRequestHandler mHandler;
	protected String mUrl;
	protected String mMimeType;
	/** поля формы для тела POST запроса (закодированы как в url), null - GET запрос */
	protected String mPostData;
	/** true от execute() до cancelRequest() */
	protected boolean mRunning;

	/** идентификатор сессии из cookie sid ответа */
	private String mSid = "";

	public AsyncGetServerRequest(ServerRequestHandler handler) {
		mHandler = handler;
	}

	public void setParameters(String url, String mimeType) {
		mUrl = url;
		mMimeType = mimeType;
	}

	/** Кодирует строку для url: байты UTF-8, кроме букв, цифр и "-_.~", как %XX */
	protected static String urlEncode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding.
			bytes = s.getBytes();
		}
		final String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// A space becomes "%20", and "é" (UTF-8 bytes C3 A9) becomes "%C3%A9".
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '~') {
				sb.append((char) b);
			} else {
				sb.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 15));
			}
		}
		return sb.toString();
	}

	public void execute() {
		mRunning = true;
		new Thread(this).start();
	}

	/**
	 * Stops the body read loop, and the result is never passed on to postExecute.
	 */
	public void cancelRequest() {
		mRunning = false;
	}

	public String getSid() {
		return mSid;
	}

	public void run() {
		HttpConnection http = null;
		InputStream in = null;
		try {
			http = (HttpConnection) Connector.open(mUrl);
			http.setRequestProperty("User-Agent", new StringBuffer().append("java me version ").append(Version.APP_VERSION_DIST_CHANNEL).toString());
			String sessionId = AppGlobalSettings.getCurrentSessionId();
			if (sessionId != null && sessionId.length() > 0) {
				http.setRequestProperty("Cookie", new StringBuffer().append("sid=").append(sessionId).toString());
			}
			// The body is written before getResponseCode, which sends the request.
			if (mPostData != null) {
				http.setRequestMethod(HttpConnection.POST);
				http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream body = http.openOutputStream();
				body.write(mPostData.getBytes());
				body.close();
			}
			int responseCode = http.getResponseCode();
			// 403 becomes ForbidenException; any other status that is not 200 becomes an
			// IOException with the code.
			if (responseCode != HttpConnection.HTTP_OK) {
				if (responseCode == HttpConnection.HTTP_FORBIDDEN) {
					throw new ForbidenException();
				}
				throw new IOException(new StringBuffer().append("Invalide HTTP response code: ").append(responseCode).toString());
			}
			String mime = http.getType();
			// A substring match, so "text/xml; charset=utf-8" passes for "text/xml".
			if (mime == null || mime.indexOf(mMimeType) < 0) {
				throw new IOException(new StringBuffer().append("Invalide HTTP mime type: ").append(mime).toString());
			}
			// cookie sid ответа (например, после входа)
			String key;
			// Walks the headers until no key is left; if several sid cookies come back, the last
			// one wins.
			for (int i = 0; (key = http.getHeaderFieldKey(i)) != null; i++) {
				String cookie = http.getHeaderField(i);
				if ("set-cookie".equals(key.toLowerCase()) && cookie != null && cookie.startsWith("sid=")) {
					int end = cookie.indexOf(';');
					// "sid=abc; Path=/" gives "abc"; mSid stays "" when there is none.
					mSid = cookie.substring(4, end < 0 ? cookie.length() : end);
				}
			}
			in = http.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while (mRunning && (length = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, length);
			}
			// Called on the request thread; handleExecutionDone moves the result over to the
			// Worker.
			handleExecutionDone(null, out.toByteArray());
		} catch (SecurityException e) {
			// Denied network permission is reported as an IOException whose message asks the user
			// to allow network access.
			handleExecutionDone(new IOException("Для корректной работы программы вы должны разрешить доступ к сети"), null);
		} catch (Exception e) {
			handleExecutionDone(e, null);
		} finally {
			// Closes the stream and the connection on every path, success or failure.
			Utils.closeInputStreamIgnoreException(in);
			try {
				Utils.closeHTTPConnection(http);
			} catch (IOException e) {
				// nothing
			}
		}
	}

	/** Передает результат в postExecute в потоке Worker-а, если запрос не отменен */
	protected void handleExecutionDone(final Exception e, final byte[] data) {
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				// Checked again on the Worker, so a cancel made after the body was read still
				// drops the result.
				if (mRunning) {
					postExecute(e, data);
				}
				return true;
			}
		});
	}

	/**
	 * Exactly one of e and data is non-null.
	 */
	public abstract void postExecute(Exception e, byte[] data);

}

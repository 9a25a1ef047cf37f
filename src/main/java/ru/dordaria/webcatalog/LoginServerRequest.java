/*
 * Sends login credentials to the catalog server and reads the XML reply for an error code and
 * message. postExecute parses the response with this object as the handler. openTags tracks the
 * names of the elements currently open, so characters can tell which element a piece of text
 * belongs to. The outcome reaches the handler through handleLoginDone, together with getSid(), or
 * through handleServerRequestError when the fetch or the parse fails.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;

public class LoginServerRequest extends AsyncGetServerRequest implements LightXmlParserHandler {

	private final Vector openTags = new Vector();
	/**
	 * Stays 0, and errorMessage stays null, when the reply has no such elements.
	 */
	private int errorCode;
	private String errorMessage;

	public LoginServerRequest(ServerRequestHandler handler, String login, String password) {
		super(handler);
		
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://")
			.append("catalog.example")
			.append("/ebook/login");
		urlBuffer.append("?appplatform=java")
			.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL))
			.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		this.setParameters(urlBuffer.toString(), "text/xml");
		// логин и пароль - в теле POST запроса, не в url
		mPostData = new StringBuffer("login=").append(urlEncode(login))
			.append("&password=").append(urlEncode(password)).toString();
	}

	public void postExecute(Exception e, byte[] buffer) {
		if (e != null) {
			this.reportError(e);
			return;
		}
		try {
			LightXmlParser.parse(new ByteArrayInputStream(buffer), null, this);

			mHandler.handleLoginDone(errorCode, errorMessage, getSid());
		} catch (Exception ex) {
			this.reportError(ex);
		}
	}

	private void reportError(Exception e) {
		mHandler.handleServerRequestError(e);
	}

	public void startDocument() {
	}

	public void startElement(String name, Hashtable attributes) {
		openTags.addElement(name);
	}

	public void endElement(String name) {
		openTags.removeElement(name);
	}

	public void characters(String text, boolean isCDATA) {
		if (openTags.contains("error_code")) {
			// A non-numeric error_code makes Integer.parseInt throw, so the handler gets
			// handleServerRequestError instead of handleLoginDone.
			errorCode = Integer.parseInt(text);
		} else if (openTags.contains("error_message")) {
			errorMessage = text;
		}
	}

	public void endDocument() {
	}


}

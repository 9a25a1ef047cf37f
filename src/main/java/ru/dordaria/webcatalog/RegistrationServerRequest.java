/*
 * Submits a registration with a captcha answer and reads the XML reply's error code and message.
 * The captcha id and value go into the URL query, and the credentials go into mPostData.
 * postExecute parses the reply with this object as the handler and tracks open element names in
 * openTags. It then passes the code, the message and the original login and password to
 * handleRegistrationDone. Any fetch or parse failure goes to handleServerRequestError instead.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;

public class RegistrationServerRequest extends AsyncGetServerRequest implements LightXmlParserHandler {

	private final Vector openTags = new Vector();
	private int errorCode;
	private String errorMessage;
	/**
	 * Kept only so that it can be handed back unchanged with the registration result.
	 */
	private String login;
	private String password;
	
	public RegistrationServerRequest(ServerRequestHandler handler, String login, String password, String captchaId, int captchaValue) {
		super(handler);
		
		this.login = login;
		this.password = password;
		
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://")
			.append("catalog.example")
			.append("/ebook/register");
		// captchaId is appended as given and captchaValue in its decimal form; for example, 42
		// becomes captcha_val=42.
		urlBuffer.append("?captcha_id=").append(captchaId)
			.append("&captcha_val=").append(captchaValue);
		urlBuffer.append("&appplatform=java")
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

			mHandler.handleRegistrationDone(errorCode, errorMessage, login, password);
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
			// Text inside error_code is checked first. Non-numeric text there makes
			// Integer.parseInt throw, and postExecute reports the exception as a request error.
			errorCode = Integer.parseInt(text);
		} else if (openTags.contains("error_message")) {
			errorMessage = text;
		}
	}

	public void endDocument() {
	}


}

/*
 * Asynchronous GET request for a captcha whose XML reply carries an id and a Base64 image blob.
 * postExecute parses the reply with this object as handler, decodes the blob into bytes, builds an
 * Image from them and passes the image and id to handleCaptchaRequestSuccess. Any exception in
 * these steps goes to handleServerRequestError instead.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;
import ru.dordaria.utils.Base64Coder;

public class CaptchaServerRequest extends AsyncGetServerRequest implements LightXmlParserHandler {

	private Image image;

	private String blob;

	private String captchaId;

	private final Vector tagStack = new Vector();

	public CaptchaServerRequest(ServerRequestHandler handler) {
		super(handler);
		StringBuffer url = new StringBuffer();
		url.append("http://").append("books.example")
			.append("/ebook/captcha/generate/120x40");
		url.append("?appplatform=").append("java");
		url.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL));
		url.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		this.setParameters(url.toString(), "text/plain");
	}

	public void postExecute(Exception e, byte[] data) {
		if (e != null) {
			this.reportError(e);
		}
		else {
			try {
				LightXmlParser.parse(new ByteArrayInputStream(data), null, this);
				// The blob is read only after parse returns, so it holds the text of the last
				// characters call made inside captcha_blob.
				byte imageBytes[] = Base64Coder.decode(this.blob);
				this.image = Image.createImage(imageBytes, 0, imageBytes.length);
				this.mHandler.handleCaptchaRequestSuccess(this.image, this.captchaId);
			} catch (Exception ex) {
				this.reportError(ex);
			}
		}
	}

	private void reportError(Exception e) {
		this.mHandler.handleServerRequestError(e);
		return;
	}

	public void startDocument() {
		
	}

	public void startElement(String name, Hashtable attributes) {
		this.tagStack.addElement(name);
		
	}

	public void endElement(String name) {
		this.tagStack.removeElement(name);
	}

	/**
	 * captcha_id is tested first. Text with neither tag open is dropped, and each call overwrites
	 * the earlier value.
	 */
	public void characters(String ch, boolean isCDATA) {
		if (tagStack.contains("captcha_id")) {
			this.captchaId = ch;
		}
		else if (tagStack.contains("captcha_blob")) {
			this.blob = ch;
		}
	}

	/**
	 * Nothing to finish here; decoding happens in postExecute after parse returns.
	 */
	public void endDocument() {
	}
}

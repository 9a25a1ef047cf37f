/*
 * Uploads usage counters to the server and reads back a version policy in the same call. The
 * constructor puts the app guid, the version, the reading-mode start count and minutes, and the
 * local book count into the URL query. postExecute parses the XML reply with this object as the
 * handler, which fills the four policy strings from the elements tracked in openTags. After a
 * successful parse it resets the counters, stores the policy in AppGlobalSettings and may exit the
 * app.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;

public class StatisticUploadAndVersionPolicyRequest extends AsyncGetServerRequest implements LightXmlParserHandler {

	private final Vector openTags = new Vector();

	/**
	 * Empty by default, so a reply without a given element stores an empty string over any value
	 * saved earlier.
	 */
	private String versionPolicy = "";

	private String newVersionUrl = "";
	private String newVersionAlert = "";

	private String marketingAlert = "";

	/**
	 * Конструктор запроса на загрузку статистики на сервер
	 * @param handler - обработчик сигнализирует о любой ошибке серверного запроса
	 */
	public StatisticUploadAndVersionPolicyRequest(ServerRequestHandler handler) {
		super(handler);
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://")
			.append("catalog.example")
			.append("/ebook/stat")
			.append("?guid=").append(AppGlobalSettings.getAppGuid())
			.append("&version=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL))
			.append("&lang=").append("ru")
			.append("&startcount=").append(AppGlobalSettings.getStatisticReadModeStartCounter())
			.append("&readtime=").append(AppGlobalSettings.getStatisticReadModeTimeMinutes())
			.append("&localcount=").append(LocalCatalog.getBooksCount())
			.append("&appplatform=java")
		;
		
		this.setParameters(urlBuffer.toString(), "text/xml");
	}

	public void postExecute(Exception e, byte[] buffer) {
		if (e != null) {
			this.reportError(e);
			return;
		}
		try {
			// The counters are reset only after the reply parses. After a fetch or parse failure
			// they keep accumulating and are sent again on the next upload.
			LightXmlParser.parse(new ByteArrayInputStream(buffer), null, this);
			
			//время успешной загрузки статистики
			AppGlobalSettings.setStatisticReadModeStartCounter(0);
			AppGlobalSettings.setStatisticReadModeTimeMinutes(0);
			AppGlobalSettings.setLastStatisticUploadTime(System.currentTimeMillis());
			AppGlobalSettings.saveSettings();

			//установка флагов политики версии
			AppGlobalSettings.setLastVersionPolicy(versionPolicy);
			AppGlobalSettings.setLastNewVersionUrl(newVersionUrl);
			AppGlobalSettings.setLastNewVersionAlert(newVersionAlert);
			AppGlobalSettings.setLastMarketingAlert(marketingAlert);
			// Settings are saved before the forceclose check, so the new policy is already stored
			// when the exit action runs.
			AppGlobalSettings.saveSettings();

			// сразу выходим, если сервер потребовал forceclose
			if ("forceclose".equals(versionPolicy)) Kuix.callActionMethod(Kuix.parseMethod("!exit", null));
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
		// Only the first matching element name in this order receives the text.
		if (openTags.contains("versionpolicy")) {
			versionPolicy = text;
		} else if (openTags.contains("newversionurl")) {
			newVersionUrl = text;
		} else if (openTags.contains("newversionalert")) {
			newVersionAlert = text;
		} else if (openTags.contains("marketingalert")) {
			marketingAlert = text;
		}
		
	}

	public void endDocument() {
	}

}

/*
 * Fetches the genre tree as XML and turns it into GenreDataProvider objects. The constructor fixes
 * the request URL. postExecute feeds the response bytes to LightXmlParser with this object as the
 * handler. The handler callbacks share currentGenre, parentGenre and currentTag as parse state.
 * Top-level genres go into the genres Vector, and genres inside a subgenres element become
 * subgenres of the enclosing genre. The Vector reaches the handler only after the whole parse
 * returns without an exception.
 */
package ru.dordaria.webcatalog;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;

public class GenresServerRequest extends AsyncGetServerRequest implements LightXmlParserHandler {

	private Vector genres;
	private String currentTag;
	private GenreDataProvider currentGenre;
	private GenreDataProvider parentGenre;
	

	public GenresServerRequest(ServerRequestHandler handler) {
		super(handler);
		
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://")
			.append("catalog.example")
			.append("/ebook/catalog/genres");
		urlBuffer.append("?appplatform=java")
			.append("&appverson=").append(urlEncode(Version.APP_VERSION_DIST_CHANNEL))
			.append("&appguid=").append(AppGlobalSettings.getAppGuid());
		this.setParameters(urlBuffer.toString(), "text/xml");
		
		genres = new Vector();
	}

	public void postExecute(Exception e, byte[] buffer) {
		if (e != null) {
			this.reportError(e);
			return;
		}
		try {
			LightXmlParser.parse(new ByteArrayInputStream(buffer), null, this);

			mHandler.handleGenresServerRequestSuccess(genres);
		} catch (Exception ex) {
			this.reportError(ex);
		}
	}

	private void reportError(Exception e) {
		mHandler.handleServerRequestError(e);
	}


	public void startDocument() {
	}

	/**
	 * Example: <genre><id>3</id><subgenres><genre>… puts genre 3 into the Vector and adds the
	 * inner genre to genre 3 as a subgenre.
	 */
	public void startElement(String name, Hashtable attributes) {
		if ("genre".equals(name)) {
			currentGenre = new GenreDataProvider();
			if (parentGenre != null) {
				parentGenre.addSubgenre(currentGenre);
			} else {
				genres.addElement(currentGenre);
			}
		} else if ("subgenres".equals(name)) {
			parentGenre = currentGenre;
		} else if ("title".equals(name)) {
			currentTag =  "title";
		} else if ("id".equals(name)) {
			currentTag = "id";
		} 
	}

	public void endElement(String name) {
		if ("subgenres".equals(name)) {
			parentGenre = null;
			return;
		}
		currentTag = null;
	}

	public void characters(String text, boolean isCDATA) {
		if ("title".equals(currentTag)) {
			currentGenre.setTitle(text);
		} else if ("id".equals(currentTag)) {
			// Integer.parseInt throws NumberFormatException on non-numeric text, and postExecute's
			// catch turns it into handleServerRequestError.
			currentGenre.setId(Integer.parseInt(text));
		}
	}

	public void endDocument() {
	}

}

// Stand-in for Kuix's LightXmlParser: holds only what the project calls. It hands the parsing to
// the JDK's SAX parser (the stand-in runs on the emulator's JVM).
package org.kalmeo.util.xml;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

public final class LightXmlParser {

	/** Parses the stream; a parse or read error is thrown as a RuntimeException. */
	public static void parse(InputStream in, String encoding, final LightXmlParserHandler handler) {
		try {
			InputSource source = new InputSource(in);
			if (encoding != null) source.setEncoding(encoding);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			DefaultHandler2 h = new DefaultHandler2() {
				StringBuffer text = new StringBuffer();
				boolean cdata;

				void flush() {
					String s = text.toString();
					text.setLength(0);
					if (s.trim().length() > 0) handler.characters(s, cdata);
				}
				public void startDocument() {
					handler.startDocument();
				}
				public void endDocument() {
					flush();
					handler.endDocument();
				}
				public void startElement(String uri, String local, String qName, Attributes atts) {
					flush();
					Hashtable table = null;
					if (atts.getLength() > 0) {
						table = new Hashtable();
						for (int i = 0; i < atts.getLength(); i++) table.put(atts.getQName(i), atts.getValue(i));
					}
					handler.startElement(qName, table);
				}
				public void endElement(String uri, String local, String qName) {
					flush();
					handler.endElement(qName);
				}
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}
				public void startCDATA() {
					flush();
					cdata = true;
				}
				public void endCDATA() {
					flush();
					cdata = false;
				}
			};
			org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", h);
			reader.setContentHandler(h);
			reader.parse(source);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}

// Stand-in for Kuix's LightXmlParser: holds only what the project calls. It hands the parsing to
// the JDK's streaming parser (javax.xml.stream: MicroEmulator's MIDlet class loader hands javax.*
// to the JVM, while it would try to rewrite org.xml.sax classes).
package org.kalmeo.util.xml;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public final class LightXmlParser {

	/** Parses the stream; a parse or read error is thrown as a RuntimeException. */
	public static void parse(InputStream in, String encoding, LightXmlParserHandler handler) {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
			XMLStreamReader r = encoding != null ? factory.createXMLStreamReader(in, encoding)
					: factory.createXMLStreamReader(in);
			StringBuffer text = new StringBuffer();
			boolean cdata = false;
			handler.startDocument();
			while (r.hasNext()) {
				int event = r.next();
				if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.SPACE
						|| event == XMLStreamConstants.CDATA) {
					if ((event == XMLStreamConstants.CDATA) != cdata) {
						flush(handler, text, cdata);
						cdata = event == XMLStreamConstants.CDATA;
					}
					text.append(r.getText());
					continue;
				}
				flush(handler, text, cdata);
				if (event == XMLStreamConstants.START_ELEMENT) {
					Hashtable table = null;
					if (r.getAttributeCount() > 0) {
						table = new Hashtable();
						for (int i = 0; i < r.getAttributeCount(); i++) {
							table.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
						}
					}
					handler.startElement(r.getLocalName(), table);
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					handler.endElement(r.getLocalName());
				}
			}
			handler.endDocument();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	private static void flush(LightXmlParserHandler handler, StringBuffer text, boolean cdata) {
		String s = text.toString();
		text.setLength(0);
		if (s.trim().length() > 0) handler.characters(s, cdata);
	}
}

// Stand-in for Kuix's LightXmlParserHandler: holds only what the project calls.
package org.kalmeo.util.xml;

import java.util.Hashtable;

public interface LightXmlParserHandler {

	void startDocument();

	/** attributes may be null when the element has none. */
	void startElement(String name, Hashtable attributes);

	void endElement(String name);

	/** Given once per text node; whitespace-only text is not given. */
	void characters(String text, boolean isCDATA);

	void endDocument();
}

package ru.dordaria.megaconverter;

import java.util.Hashtable;

/**
 * This interface is used to create a custom XML parser handler.
 */
public interface FB2XmlParserHandler {

	/**
	 * Called once, before any input is read.
	 */
	public void startDocument();
	
	/**
	 * Called when a new element is about to begin.
	 * 
	 * @param elementName the name of the element.
	 * @param attributes the attributes (can be <code>null</code>).
	 */
	public void startElement(String elementName, Hashtable attributes);
	
	/**
	 * Called when an element is about to being closed.
	 * 
	 * @param elementName the name of the element.
	 */
	public void endElement(String elementName);
	
	/**
	 * Called for each set of character data in the document. 
	 * 
	 * <p>The encoding has already been converted to unicode and entity references have been resolved.</p>
	 * 
	 * @param data the set of character data.
	 * @param inCDATA if this characters are in a CDATA black.
	 */
	public void characters(String data, boolean inCDATA);
	
	/**
	 * Called only when the root element closes, never after an error or cancel.
	 */
	public void endDocument();
}

package ru.dordaria.megaconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import org.kalmeo.util.StringTokenizer;

/**
 * Parse an XML with SAX (simple API).
 *
 * <p>This parser check the syntax of the XML file but it don't check the DTD
 * file if it exists.</p>
 *
 */
public class FB2XmlParser {
	/**
	 * Shared by every parse call: cancel() clears running, and parse() sets it again on entry, so
	 * a cancel made before parsing starts has no effect.
	 */
	private static volatile boolean running = false;
	/**
	 * True between the start and end of a "p" element; only then is long text flushed in chunks.
	 */
	private static boolean inParagraph = false;

	/**
	 * Parse an XML file from an inputStream with the parser handler <code>handler</code>.
	 *
	 * <p>Example :</p>
	 *
	 * <pre>
	 * // Get the XML file
	 * InputStream is = myApp.getClass().getResourceAsStream("/myApp.xml");
	 *
	 * // Parse the file with the parser handler <code>myHandler</code>
	 * FB2XmlParser.parse(is, "UTF-8", myHandler);
	 * </pre>
	 *
	 * @param inputStream the InputStream of the XML file
	 * @param defaultEncoding the encoding used in case the xml header sets none (<code>null</code> means the platform default)
	 * @param handler the parser handler
	 * @throws IOException if something wrong happen
	 * @throws FB2XmlParserCanceledException if the parsing was canceled
	 */
	public static void parse(InputStream inputStream, String defaultEncoding, FB2XmlParserHandler handler) throws IOException, FB2XmlParserCanceledException {
		running = true;
		if (handler == null) {
			throw new IllegalArgumentException("No handler");
		}
		handler.startDocument();

		Reader reader;
		int c;
		String whiteCharSet = " \t\n\r";
		StringBuffer buffer = new StringBuffer();
		boolean isFirstTag = false;

		// seek the first < character)
		while ((c = inputStream.read()) != -1 && whiteCharSet.indexOf(c) != -1) {
		}

		if (c == '<') {
			isFirstTag = true;
			c = inputStream.read();

			if (c == '?') {

				// Read the xml header (this file is an xml file ?)
				boolean qm = false;
				// Stops only at a '>' directly after '?'; '?' chars are not kept, so `<?xml
				// version="1.0"?>` leaves `xml version="1.0"` in the buffer.
				while ((c = inputStream.read()) != '>' || !qm) {
					if (c == -1) {
						throw new IllegalArgumentException("Invalid xml header");
					}
					qm = (c == '?');
					if (!qm) {
						buffer.append((char) c);
					}
				}
				if (buffer.length() != 0) {
					String encoding = extractEncoding(buffer.toString());
					if (encoding != null) {
						defaultEncoding = encoding;
					}
					buffer.setLength(0);
				}

				// seek the second < character)
				while ((c = inputStream.read()) != -1 && whiteCharSet.indexOf(c) != -1) {
				}
				if (c == '<') {
					c = inputStream.read();
				} else {
					throw new IllegalArgumentException("Invalid xml header");
				}
			}

		} else if (inputStream.available() != 0) {
			throw new IllegalArgumentException("Invalid xml header");
		}

		// c was read from the raw stream, so the first char of the first tag name is taken as one
		// byte, not decoded.
		if (defaultEncoding == null) {
			reader = new InputStreamReader(inputStream);
		} else {
			reader = new InputStreamReader(inputStream, defaultEncoding);
		}

		try {

			Object[] openSupTag = null;
			String currentOpenTag = null;
			Hashtable attributes = null;
			String tagName;

			boolean inCDATA = false;

			// Invariant: c always holds the next char not yet handled. Cancellation is checked
			// once per pass.
			while (c != -1) {
				if (!running) {
					throw new FB2XmlParserCanceledException();
				}

				// isFirstTag means the first '<' was already consumed before the Reader existed.
				if (c != '<' && !isFirstTag) {
					// Spaces policy : a run of white chars becomes one space
					if (whiteCharSet.indexOf(c) != -1) {
						// Whitespace is dropped while the buffer is empty, so text never starts
						// with a space.
						if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != ' ') {
							buffer.append(' ');
						}
						c = reader.read();
						continue;
					}

					c = readChar(c, buffer, reader);
					// flush buffer
					if (inParagraph && buffer.length() > 4048 && whiteCharSet.indexOf(c) != -1) {
						handler.characters(buffer.toString(), false);
						buffer.setLength(0);
					}
					continue;
				} else if (isFirstTag) {
					isFirstTag = false;
				} else {
					c = reader.read();
				}
				if (c == '/') {
					// Close tag

					if (buffer.length() > 0) {
						handler.characters(buffer.toString(), inCDATA);
						inCDATA = false;
						buffer.setLength(0);
					}

					// test the close tag
					tagName = (String) openSupTag[2];
					int len = tagName.length();
					int i;
					for (i = 0; i < len; i++) {
						if (reader.read() != tagName.charAt(i)) {
							throw new IllegalArgumentException("Invalid close tag : " + tagName);
						}
					}
					// skip white chars after the close tag name
					c = skipWhitespace(reader.read(), reader);
					if (c != '>') {
						throw new IllegalArgumentException(tagName);
					}

					c = reader.read();

					handler.endElement(tagName);

					if (currentOpenTag.equals("p")) {
						inParagraph = false;
					}

					// pop up the stack without recursion
					if (openSupTag[0] == null) { // stack is empty -> End of the document
						reader.close();
						handler.endDocument();
						return;
					}

					currentOpenTag = (String) openSupTag[0];
					openSupTag = (Object[]) openSupTag[1];

					continue;

				} else if (c == '!') {
					// get the CDATA
					if ((c = reader.read()) == '[') {
						buffer.setLength(0);
						while ((c = reader.read()) != '[') {
							if (c == -1) {
								throw new IllegalArgumentException("Unexpected end of file");
							}
							buffer.append((char) c);
						}
						if (buffer.toString().equals("CDATA")) {
							// reader CDATA
							buffer.setLength(0);
							int state = 0;
							// state counts consecutive ']' up to 2; a '>' ends the section only
							// after two. The buffer keeps "]]", removed below: "<![CDATA[a<b]]>"
							// gives "a<b".
							while ((c = reader.read()) != -1 && (c != '>' || state < 2)) {
								if (c == ']') {
									if (state < 2) {
										state++;
									}
								} else {
									state = 0;
								}
								buffer.append((char) c);
							}
							c = reader.read();
							inCDATA = true;
							buffer.setLength(buffer.length() - 2);
						}
						continue;

					} else if (c == '-') {
						// Get Comment
						if ((c = reader.read()) == '-') {
							while (c != -1) {
								// a dash followed by "->" ends the comment
								if (c == '-' && reader.read() == '-' && reader.read() == '>') {
									c = reader.read();
									break;
								}
								c = reader.read();
							}
							continue;
						} else {
							throw new IllegalArgumentException("<-");
						}
					} else {
						continue;
					}

				} else {
					// Open tag

					if (buffer.length() != 0) {
						handler.characters(buffer.toString(), inCDATA);
						inCDATA = false;
						buffer.setLength(0);
					}

					// Read the Tag
					while (c != -1 && ">/ \t\n\r".indexOf(c) == -1) {
						buffer.append((char) c);
						c = reader.read();
					}

					tagName = buffer.toString();

					// Save the open tag on the stack without recursion
					if (tagName.length() == 0) {
						throw new IllegalArgumentException("Invalid open tag");
					}
					openSupTag = new Object[] { currentOpenTag, openSupTag, tagName };
					currentOpenTag = tagName;

					boolean whiteCharOrClose = false;
					buffer.setLength(0);

					// Read the attributes
					while (true) {
						// Skip white characters
						whiteCharOrClose = false;
						while (whiteCharSet.indexOf(c) != -1) {
							c = reader.read();
							whiteCharOrClose = true;
						}
						// Closing tag ?
						if (c == '>') {
							// attributes is null for a tag without attributes and is reset after
							// every element.
							handler.startElement(currentOpenTag, attributes);
							if (currentOpenTag.equals("p")) {
								inParagraph = true;
							}
							attributes = null;
							c = reader.read();
							break;
						} else if (c == '/') {
							if (reader.read() != '>') {
								throw new IllegalArgumentException(tagName);
							}
							handler.startElement(currentOpenTag, attributes);
							if (currentOpenTag.equals("p")) {
								inParagraph = true;
							}
							attributes = null;
							handler.endElement(currentOpenTag);
							if (currentOpenTag.equals("p")) {
								inParagraph = false;
							}
							if (openSupTag[0] == null) { // stack is empty -> End of the document
								reader.close();
								handler.endDocument();
								return;
							}
							currentOpenTag = (String) openSupTag[0];
							openSupTag = (Object[]) openSupTag[1];
							c = reader.read();
							break;
						}
						// read the attribute name
						if (!whiteCharOrClose) {
							throw new IllegalArgumentException("Unexpected character (" + (char) c + ")");
						}
						while (c != -1 && "= \t\n\r".indexOf(c) == -1) {
							buffer.append((char) c);
							c = reader.read();
						}
						String attributeKey = buffer.toString();
						buffer.setLength(0);
						// Skip white characters
						if ((c = skipWhitespace(c, reader)) != '=') {
							throw new IllegalArgumentException("=");
						}
						// Read the value
						char charSequenceStart = (char) (c = skipWhitespace(reader.read(), reader));
						if (c == '"' || c == '\'') {
							c = reader.read();
							while (c != charSequenceStart && c != -1) {
								c = readChar(c, buffer, reader);
							}
						} else {
							throw new IllegalArgumentException("\" or '");
						}
						if (attributes == null) {
							attributes = new Hashtable();
						}
						attributes.put(attributeKey, buffer.toString());
						buffer.setLength(0);
						c = reader.read();
					} // End of loop
				}
			}
			// Reached when input ends before the root element closes.
			throw new IllegalArgumentException("Unexpected end of file");
		} finally {
			reader.close();
		}
	}

	/**
	 * Requests the running parse to stop.
	 */
	static void cancel() {
		running = false;
	}

	/**
	 * Extracts the encoding from the xml header string
	 * 
	 * @param xmlHeader the xml header string
	 * @return the encoding of <code>null</code> if no encoding was found
	 */
	private static String extractEncoding(String xmlHeader) {
		// The first token is the header name; after it tokens alternate attribute name and value,
		// split on '=', quotes and white chars. `xml version="1.0" encoding="UTF-8"` gives xml,
		// version, 1.0, encoding, UTF-8.
		String name = null;
		String currentAttribute = null;
		StringTokenizer stringTokenizer = new StringTokenizer(xmlHeader, " \t\n\r");
		while (stringTokenizer.hasMoreTokens()) {
			if (name == null) {
				name = stringTokenizer.nextToken();
			} else if (currentAttribute == null) {
				currentAttribute = stringTokenizer.nextToken("= \t\r\n\"");
			} else {
				String value = stringTokenizer.nextToken("= \t\r\n\"");
				if (name.equals("xml") && currentAttribute.equals("encoding")) {
					return value;
				}
				currentAttribute = null;
			}
		}
		return null;
	}

	/**
	 * Skip whitespace and return the next significant character.
	 * 
	 * @param c
	 * @param reader
	 * @return next significant character
	 * @throws IOException
	 */
	private static int skipWhitespace(int c, Reader reader) throws IOException {
		String whiteCharSet = " \t\n\r";
		// -1 is not in the set, so end of input is returned as is.
		while (whiteCharSet.indexOf(c) != -1) {
			c = reader.read();
		}
		return c;
	}

	/**
	 * Read a character, resolve the entities and return the next character.
	 * 
	 * <p>Only the entities &amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;apos; and numerical decimal or hexadecimal entities are supported.</p>
	 * 
	 * @param c
	 * @param buffer
	 * @param reader
	 * @return next character
	 * @throws IOException
	 */
	private static int readChar(int c, StringBuffer buffer, Reader reader) throws IOException {
		if (c == '&') {
			StringBuffer sequence = new StringBuffer();
			// Only chars that can occur in the supported entities are collected.
			while ("abcdefABCDEF#x0123456789ltgmpquos".indexOf(c = reader.read()) != -1 && c != -1) {
				sequence.append((char) c);
			}
			String entity = sequence.toString();
			// Without a closing ';', the '&' and collected chars are kept as text and the char
			// that stopped the scan is returned unread. A named entity that is not recognised is
			// dropped.
			if (c == ';') { // Entity detected
				if ("lt".equals(entity)) {
					buffer.append('<');
				} else if ("gt".equals(entity)) {
					buffer.append('>');
				} else if ("amp".equals(entity)) {
					buffer.append('&');
				} else if ("quot".equals(entity)) {
					buffer.append('"');
				} else if ("apos".equals(entity)) {
					buffer.append('\'');
				} else if (entity.startsWith("#")) {
					boolean hexa = entity.charAt(1) == 'x';
					// "&#65;" and "&#x41;" both give 'A'; the cast keeps only the low 16 bits.
					char currentChar = (char) Integer.parseInt(entity.substring(hexa ? 2 : 1), hexa ? 16 : 10);
					buffer.append(currentChar);
				}
				c = reader.read();
			} else {
				buffer.append('&').append(entity);
			}
		} else {
			buffer.append((char) c);
			c = reader.read();
		}
		return c;
	}
}

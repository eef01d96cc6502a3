/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Helpers for XML. */
public class XMLUtils {

	/** Parses the input with the handler. */
	public static void parseSAX(InputSource input, DefaultHandler handler) throws SAXException, IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

	/** Returns an input source that reads the string. */
	public static InputSource toInputSource(String content) {
		return new InputSource(new StringReader(content));
	}
}

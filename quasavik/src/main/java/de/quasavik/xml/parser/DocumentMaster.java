/*
 * Drives one SAX parse of a DocumentSource. setup builds a plain XMLReader, attaches the switcher
 * as content handler along with the error handler, then parses the source as a byte stream or a
 * character reader. The switcher and error handler must be set before setup, because they are read
 * only while the reader is built. setSwitcher links the switcher back to this master, which is how
 * its startDocument and endDocument callbacks arrive here.
 */
package de.quasavik.xml.parser;

import de.quasavik.core.resbuilder.report.DocumentSource;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DocumentMaster implements AnyDocumentMaster {
	private DocumentSource documentSource = null;
	private AnySwitcher switcher = null;
	private AnyErrorHandler errorHandler = null;
	private String encoding = null;

	public DocumentMaster(DocumentSource documentSource) {
		this.documentSource = documentSource;
	}

	public void endDocument() {
		// nothing to do here atm
	}

	public DocumentSource getDocumentSource() {
		return this.documentSource;
	}

	public String getEncoding() {
		return this.encoding;
	}

	/**
	 * Replacing or clearing the switcher does not unlink the previous one, which keeps its
	 * reference to this master.
	 */
	public void setSwitcher(AnySwitcher switcher) {
		this.switcher = switcher;
		if (this.switcher != null)
			this.switcher.setDocumentMaster(this);
	}

	public AnySwitcher getSwitcher() {
		return this.switcher;
	}

	public void setDocumentType(String namesSpace, String type) {
		// nothing to do here atm
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;

	}

	public void startDocument() {
		// nothing to do here atm
	}

	/**
	 * Returns null when the parser cannot be built or configured. The cause goes to the error
	 * handler if one is set and is otherwise dropped, and setup then returns without parsing.
	 */
	private XMLReader setUpParsingEnvironment() {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(false);
			parserFactory.setValidating(false);
			SAXParser saxParser = parserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();

			// feature setup here
			xmlReader.setFeature("http://xml.org/sax/features/validation", false);
			xmlReader.setFeature("http://xml.org/sax/features/namespaces", false);
			// do not resolve external entities
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Without a switcher the reader keeps no content handler, so the document is still
			// parsed but no element events reach any handler.
			if (switcher != null)
				xmlReader.setContentHandler(switcher);
			if (errorHandler != null)
				xmlReader.setErrorHandler(errorHandler);
			return xmlReader;
		} catch (ParserConfigurationException ex) {
			if (this.errorHandler != null)
				this.errorHandler.handleException(ex);
		} catch (SAXException ex) {
			if (this.errorHandler != null)
				this.errorHandler.handleException(ex);
		} catch (Exception ex) {
			if (this.errorHandler != null)
				this.errorHandler.handleException(ex);
		}
		return null;
	}

	public void setup() throws IOException, SAXException {
		XMLReader xmlReader = setUpParsingEnvironment();
		if (xmlReader != null) { // errorHandler is set in
			// setUpParsingEnvironment
			InputSource is;
			// A stream lets the parser detect the encoding from the bytes, while a reader supplies
			// characters that are already decoded.
			if (this.documentSource.isStream()) {
				is = new InputSource(this.documentSource.getDocumentStream());
			} else {
				is = new InputSource(this.documentSource.getDocumentReader());
			}
			xmlReader.parse(is);
		}
	}

	public AnyErrorHandler getErrorHandler() {
		return this.errorHandler;
	}

	public void setErrorHandler(AnyErrorHandler aeh) {
		this.errorHandler = aeh;
	}

}

/*
 * SAX content handler that keeps element handlers keyed by element name and is linked back to the
 * document master driving the parse.
 */
package de.quasavik.xml.parser;

import de.quasavik.xml.parser.handler.AnyElementHandler;

import org.xml.sax.ContentHandler;

public interface AnySwitcher extends ContentHandler {

	public void setDocumentMaster(AnyDocumentMaster dm);

	public boolean addElementHandler(String elementName, AnyElementHandler elementHandler);

	public boolean removeElementHandler(String elementName);

}

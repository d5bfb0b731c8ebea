/*
 * Lets a content handler pass SAX start, end and character events on to pluggable handlers, along
 * with recursion and content-ignoring flags, error-handler registration, and helpers that turn an
 * element back into start and end tag strings.
 */
package de.quasavik.xml.parser.handler;

import de.quasavik.xml.parser.AnyErrorHandler;

import org.xml.sax.Attributes;

/**
 * Interface to define delegators to the contentHandler
 *
 */
public interface AnyElementHandler {

    public boolean isRecursiveHandler();

    public boolean isContentIgnored();

    public void setContentIgnored(boolean ignore);

    public void addErrorHandler(AnyErrorHandler errorHandler);

    public void removeErrorHandler(AnyErrorHandler errorHandler);

    public void startElement(String local, Attributes atts);

    public void endElement(String local);

    public void characters(char[] ch, int start, int length);

    public String getStartTag(String local, Attributes atts);

    public String getEndTag(String local);
}

/*
 * Supplies the shared state and helpers for SAX-style element handlers. It holds a text buffer and
 * an attribute slot that init() resets, plus recursive and content-ignored flags that other
 * handlers read. It also builds tag strings for writing elements back out and keeps a lazily
 * created pool of error handlers. Subclasses supply the startElement, endElement and characters
 * methods required by AnyElementHandler.
 */
package de.quasavik.xml.parser.handler;

import de.quasavik.xml.parser.AnyErrorHandler;
import de.quasavik.xml.parser.ErrorHandlerPool;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;

/**
 * Basic building block of an element handler
 *
 */
public abstract class AbstractElementHandler implements AnyElementHandler {

    protected StringBuffer characters;

    protected Attributes attributes;

    private boolean isRecursive = false;

    protected ErrorHandlerPool errorHandlers;

    protected AbstractElementHandler() {
    }

    protected void setRecursive(boolean isRecursive) {
        this.isRecursive = isRecursive;
    }

    public boolean isRecursiveHandler() {
        return this.isRecursive;
    }

    private boolean contentIgnored;

    public boolean isContentIgnored() {
        return this.contentIgnored;
    }

    public void setContentIgnored(boolean contentIgnored) {
        this.contentIgnored = contentIgnored;
    }

    /**
     * Resets internal buffers
     */
    public void init() {
        // Fields start out null until the first call; afterwards the buffer is replaced with a new
        // empty one rather than cleared.
        characters = new StringBuffer();
        attributes = null;
    }

    public String getStartTag(String local, Attributes atts) {
        StringBuffer sb = new StringBuffer("<" + local);
        if (atts != null) {
            int j = atts.getLength();
            for (int i = 0; i < j; i++) {
                // Each attribute is written with its qualified name and a single-quoted,
                // XML-escaped value, e.g. local "item" with a=1 and b=x<y gives <item a='1'
                // b='x&lt;y'>.
                sb.append(" " + atts.getQName(i) + "='" + StringEscapeUtils.escapeXml(atts.getValue(i)) + "'");
            }
        }
        return sb.append(">").toString();
    }

    public String getEndTag(String local) {
        return "</" + local + ">";
    }

    public void addErrorHandler(AnyErrorHandler errorHandler) {
        // The pool is created on the first registration, so a handler that never had one keeps
        // errorHandlers null, and removal and publishing then treat that as nothing to do.
        if (errorHandlers == null) {
            errorHandlers = new ErrorHandlerPool();
        }
        errorHandlers.addErrorHandler(errorHandler);
    }

    public void removeErrorHandler(AnyErrorHandler errorHandler) {
        if (errorHandlers != null) {
            errorHandlers.removeErrorHandler(errorHandler);
        }
    }

    protected void publishError(Error error) {
        // With no error handlers registered, the error is dropped silently.
        if (errorHandlers == null) {
            return;
        }
        errorHandlers.handleError(error);
    }
}

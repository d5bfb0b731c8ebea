/*
 * Collects the escaped text of whichever element is being handled, whatever its tag name. Every
 * start tag begins a fresh buffer, and every end tag saves the buffer's contents as the last
 * value.
 */
package de.quasavik.xml.parser.handler;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;

public class SimpleElementHandler extends AbstractElementHandler {

    private StringBuffer valueBuffer;
    private String lastValue;

    public void startElement(String local, Attributes atts) {
        this.valueBuffer = new StringBuffer();
    }

    public void endElement(String local) {
        this.lastValue = this.valueBuffer.toString();
        // Clearing the buffer makes characters after this end tag be ignored until the next start
        // tag.
        this.valueBuffer = null;
    }

    public void characters(char[] ch, int start, int length) {
        if (this.valueBuffer != null) {
            this.valueBuffer.append(StringEscapeUtils.escapeXml(new String(ch, start, length)));
        }
    }

    public String getValue() {
        // Inside an element it returns the text gathered so far; afterwards it returns the value
        // saved by the last end tag, or null before any end tag.
        if (this.valueBuffer != null) {
            return this.valueBuffer.toString();
        }
        return this.lastValue;
    }
}

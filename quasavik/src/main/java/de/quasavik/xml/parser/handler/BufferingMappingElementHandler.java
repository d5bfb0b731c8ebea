/*
 * Writes the named element, its nested tags and its escaped text back out as markup into a buffer,
 * with the named element's own tags written under publicName. Subclasses read the result through
 * getBufferedContent. The buffer is created at the first named start tag, and every append before
 * that is skipped.
 */
package de.quasavik.xml.parser.handler;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;

/**
 * ElementHandler for strings
 *
 */
public class BufferingMappingElementHandler extends AbstractNamedMappingElementHandler {

    private StringBuffer buffer;

    public BufferingMappingElementHandler(String name) {
        super(name);
    }

    public BufferingMappingElementHandler(String name, String publicName) {
        super(name, publicName);
    }

    public void processCharacters(String characters) {
        if (this.buffer != null) {
            // Text is escaped here, whereas addString appends its argument unchanged, so a caller
            // can insert ready-made markup.
            this.buffer.append(StringEscapeUtils.escapeXml(characters));
        }
    }

    public void addString(String string) {
        if (this.buffer != null) {
            this.buffer.append(string);
        }
    }

    public void activelyEndElement(String local) {
        if (this.buffer != null) {
            this.buffer.append(this.getEndTag(local));
        }
    }

    public void activelyStartElement(String local, Attributes atts) {
        // Any start tag whose name equals publicName empties the buffer before its tag is
        // appended, so each occurrence starts fresh; a nested tag with that same name clears it as
        // well.
        if (local.equals(this.getPublicName())) {
            this.resetBuffer();
        }
        if (this.buffer != null) {
            this.buffer.append(this.getStartTag(local, atts));
        }
    }

    protected String getBufferedContent() {
        if (this.buffer != null) {
            return this.buffer.toString();
        }
        // Before any named element has been seen, it returns an empty string rather than null.
        return "";
    }

    protected void resetBuffer() {
        if (this.buffer == null) {
            this.buffer = new StringBuffer();
        }
        this.buffer.setLength(0);
    }

}

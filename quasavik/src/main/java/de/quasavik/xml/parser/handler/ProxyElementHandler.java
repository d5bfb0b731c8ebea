/*
 * Forwards events to a parent handler unless this proxy's own content-ignored flag is set. While
 * ignoring, it passes no events on. Instead it switches the parent's ignore flag on at start tags
 * and back off at end tags, unless the parent was already ignoring when the start tag arrived.
 */
package de.quasavik.xml.parser.handler;

import org.xml.sax.Attributes;

public class ProxyElementHandler extends AbstractElementHandler {

    private AnyElementHandler parentHandler;
    /**
     * Written only by ignored start tags and read only by ignored end tags; it defaults to false,
     * so an ignored end tag with no earlier ignored start clears the parent's flag.
     */
    private boolean parentAlreadyIgnoresContent;

    public ProxyElementHandler(AnyElementHandler parentHandler) {
        super();
        this.parentHandler = parentHandler;
    }

    public void characters(char[] ch, int start, int length) {
        // While ignoring, text is dropped, not held back for later.
        if (!isContentIgnored()) {
            this.parentHandler.characters(ch, start, length);
        }
    }

    public void endElement(String local) {
        // While ignoring, the end tag itself never reaches the parent; only the parent's ignore
        // flag may change.
        if (this.isContentIgnored()) {
            if (!this.parentAlreadyIgnoresContent) {
                this.parentHandler.setContentIgnored(false);
            }
        } else {
            this.parentHandler.endElement(local);
        }
    }

    public void startElement(String local, Attributes atts) {
        if (this.isContentIgnored()) {
            // Records whether the parent was already ignoring so the matching end does not undo
            // it; it is recorded anew at each ignored start.
            if (this.parentHandler.isContentIgnored()) {
                this.parentAlreadyIgnoresContent = true;
            } else {
                this.parentAlreadyIgnoresContent = false;
                this.parentHandler.setContentIgnored(true);
            }
        } else {
            this.parentHandler.startElement(local, atts);
        }
    }
}

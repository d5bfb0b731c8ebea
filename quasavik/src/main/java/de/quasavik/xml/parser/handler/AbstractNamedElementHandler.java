/*
 * Tracks whether parsing is inside the element called name and forwards events to the abstract
 * activelyStartElement, activelyEndElement and processCharacters hooks only while that holds and
 * content is not ignored. The state is a single boolean, so the first end tag with that name ends
 * activity, even if it belongs to a nested element of the same name.
 */
package de.quasavik.xml.parser.handler;

import org.xml.sax.Attributes;

/**
 * Extension of the ElementHandler which is activated by a tag and still active
 * until the corresponding terminating tag was recognized
 *
 */
public abstract class AbstractNamedElementHandler extends AbstractElementHandler {

    private String name;
    private boolean active;

    public AbstractNamedElementHandler(String name) {
        this.name = name;
    }

    public void endElement(String local) {
        // The flag is cleared before the check, so the named element's own closing tag is not
        // passed to activelyEndElement.
        if (local.equals(this.name)) {
            this.active = false;
        }
        if (this.isActive()) {
            this.activelyEndElement(local);
        }
    }

    public void startElement(String local, Attributes atts) {
        // The flag is set before the check, so the named element's own opening tag is passed on.
        if (local.equals(this.name)) {
            this.active = true;
        }
        if (this.isActive()) {
            this.activelyStartElement(local, atts);
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (this.isActive()) {
            this.processCharacters(new String(ch, start, length));
        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public boolean isActive() {
        // Ignoring content mutes every hook without touching the stored flag, while named start
        // and end tags still update it, so activity reflects the real position once ignoring
        // stops.
        return active && !isContentIgnored();
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public abstract void processCharacters(String characters);

    public abstract void activelyEndElement(String local);

    public abstract void activelyStartElement(String local, Attributes atts);
}

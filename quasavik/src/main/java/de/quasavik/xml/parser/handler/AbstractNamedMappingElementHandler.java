/*
 * Like its parent, it forwards events only inside the element called name. The named element's own
 * start and end tags are reported under publicName, so subclasses see the renamed tag while nested
 * tags keep their names. The three event methods are final and use their own order of flag
 * changes.
 */
package de.quasavik.xml.parser.handler;

import org.xml.sax.Attributes;

/**
 * Extension of the ElementHandler to map a specific element to a different key
 *
 */
public abstract class AbstractNamedMappingElementHandler extends AbstractNamedElementHandler {

    private String publicName;

    public AbstractNamedMappingElementHandler(String name) {
        this(name, name);
    }

    public AbstractNamedMappingElementHandler(String name, String publicName) {
        super(name);
        // A null publicName falls back to name, so the one-argument constructor and a null
        // argument behave alike.
        this.publicName = publicName != null ? publicName : name;
    }

    /**
     * @return the publicName
     */
    public String getPublicName() {
        return publicName;
    }

    public final void endElement(String local) {
        if (this.isActive()) {
            // Unlike the parent, the closing named tag is forwarded as publicName before the flag
            // is cleared, so the hooks see both ends of the element; nothing is forwarded while
            // content is ignored.
            if (local.equals(this.getName())) {
                this.activelyEndElement(this.getPublicName());
                this.setActive(false);
            } else {
                this.activelyEndElement(local);
            }
        }
    }

    public final void startElement(String local, Attributes atts) {
        // The named opening tag sets the flag and is forwarded even while content is ignored,
        // since this branch does not consult isActive.
        if (local.equals(this.getName())) {
            this.setActive(true);
            this.activelyStartElement(this.getPublicName(), atts);
        } else if (this.isActive()) {
            this.activelyStartElement(local, atts);
        }
    }

    public final void characters(char[] ch, int start, int length) {
        if (this.isActive()) {
            this.processCharacters(new String(ch, start, length));
        }
    }
}

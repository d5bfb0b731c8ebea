/*
 * Fans each start, end and character event out to its registered handlers in the order they were
 * added, and is itself a handler, so pools can hold pools. Setting content ignored on the pool
 * silences all three event methods for every member at once. getRecursiveHandlers builds a new
 * pool holding only the members flagged as recursive.
 */
package de.quasavik.xml.parser.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class ElementHandlerPool extends AbstractElementHandler {

    /**
     * Duplicates are allowed: a handler added twice receives each event twice, and
     * removeElementHandler drops only its first occurrence.
     */
    private List<AnyElementHandler> elementHandlers = new ArrayList<AnyElementHandler>();

    public void startElement(String local, Attributes atts) {
        // Only the pool's own ignore flag is checked here; each member still decides for itself
        // whether to act on the events it receives.
        if (elementHandlers == null || isContentIgnored()) {
            return;
        }
        Iterator<AnyElementHandler> handlerIter = elementHandlers.iterator();
        AnyElementHandler elementHandler;
        while (handlerIter.hasNext()) {
            elementHandler = handlerIter.next();
            elementHandler.startElement(local, atts);
        }
    }

    public void endElement(String local) {
        if (elementHandlers == null || isContentIgnored()) {
            return;
        }
        Iterator<AnyElementHandler> handlerIter = elementHandlers.iterator();
        AnyElementHandler elementHandler;
        while (handlerIter.hasNext()) {
            elementHandler = handlerIter.next();
            elementHandler.endElement(local);
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (elementHandlers == null || isContentIgnored()) {
            return;
        }
        Iterator<AnyElementHandler> handlerIter = elementHandlers.iterator();
        AnyElementHandler elementHandler;
        while (handlerIter.hasNext()) {
            elementHandler = handlerIter.next();
            elementHandler.characters(ch, start, length);
        }
    }

    public void addElementHandler(AnyElementHandler elementHandler) {
        this.elementHandlers.add(elementHandler);
    }

    public void removeElementHandler(AnyElementHandler elementHandler) {
        this.elementHandlers.remove(elementHandler);
    }

    public ElementHandlerPool getRecursiveHandlers() {
        // The returned pool is a new object that holds the same handler instances, so changes made
        // through it reach this pool's members; with no recursive members it is an empty pool
        // rather than null.
        ElementHandlerPool recursiveHandlers = null;
        if (this.elementHandlers != null) {
            recursiveHandlers = new ElementHandlerPool();
            Iterator<AnyElementHandler> elementIter = this.elementHandlers.iterator();
            AnyElementHandler handler;
            while (elementIter.hasNext()) {
                handler = elementIter.next();
                if (handler.isRecursiveHandler()) {
                    recursiveHandlers.addElementHandler(handler);
                }
            }
        }
        return recursiveHandlers;
    }

    public boolean hasHandler(AnyElementHandler handler) {
        if (elementHandlers == null) {
            return false;
        }
        return elementHandlers.contains(handler);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("handler pool: ");
        // Lists the members by their toString, separated by commas, e.g. "handler pool: A, B"; an
        // empty pool gives "handler pool: " with nothing after it.
        Iterator<AnyElementHandler> handlerIter = elementHandlers.iterator();
        AnyElementHandler element;
        while (handlerIter.hasNext()) {
            element = handlerIter.next();
            buffer.append(element);
            if (handlerIter.hasNext()) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

}

/*
 * Routes SAX element events to handlers looked up by element name. A stack holds one entry per
 * open element, so end tags and text reach the handler chosen at the matching start tag. A handler
 * marked recursive also receives its descendants' events, either alone or pooled with their own
 * handlers. Document start and end go to the linked master, while the error callbacks here are
 * empty, so reports sent to this switcher go nowhere.
 */
package de.quasavik.xml.parser;

import de.quasavik.xml.parser.handler.AnyElementHandler;
import de.quasavik.xml.parser.handler.ElementHandlerPool;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class Switcher extends DefaultHandler implements AnySwitcher, AnyErrorHandler {

	private HashMap<String, AnyElementHandler> handlers = new HashMap<String, AnyElementHandler>();
	private Stack<AnyElementHandler> stack = new Stack<AnyElementHandler>();
	private AnyDocumentMaster documentMaster = null;

	public Switcher() {
	}

	public void setDocumentMaster(AnyDocumentMaster dm) {
		this.documentMaster = dm;
	}

	/**
	 * The first registration for a name wins: a second returns false and leaves the existing
	 * handler in place. The switcher registers itself as the new handler's error handler.
	 */
	public boolean addElementHandler(String elementName, AnyElementHandler elementHandler) {
		if (this.handlers.get(elementName) == null) {
			elementHandler.addErrorHandler(this);
			this.handlers.put(elementName, elementHandler);
			return true;
		} else
			return false;
	}

	public boolean removeElementHandler(String elementName) {
		if (this.handlers.get(elementName) != null) {
			this.handlers.remove(elementName);
			return true;
		} else
			return false;
	}

	public void handleError(Error er) {
	}

	public void handleException(Exception e) {
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String name = getName(localName, qName);
		AnyElementHandler handler = this.handlers.get(name);
		// Example: element a has recursive handler A and its child b has none, so b gets A. If b
		// had handler B, b would instead get a new pool holding A and B, each added once.
		AnyElementHandler lastHandler = this.stack.isEmpty() ? null : this.stack.peek();
		if (lastHandler != null)
			if (lastHandler.isRecursiveHandler()) {
				if (handler == null)
					handler = lastHandler;
				else {
					ElementHandlerPool handlerPool = new ElementHandlerPool();
					handlerPool.addElementHandler(lastHandler);
					if (!handlerPool.hasHandler(handler))
						handlerPool.addElementHandler(handler);
					handler = handlerPool;
				}
			} else if (lastHandler instanceof ElementHandlerPool) {
				ElementHandlerPool handlerPool = (ElementHandlerPool) lastHandler;
				handlerPool = handlerPool.getRecursiveHandlers();
				if (handlerPool != null) {
					if (handler != null && !handlerPool.hasHandler(handler))
						handlerPool.addElementHandler(handler);
					handler = handlerPool;
				}
			}
		// null is pushed too, so every endElement pops exactly the entry its start tag pushed.
		this.stack.push(handler);
		if (handler != null)
			handler.startElement(name, atts);
	}

	private String getName(String localName, String qName) {
		String name = localName;
		if (name == null || name.length() < 1)
			name = qName;
		return name;
	}

	public void endElement(String uri, String localName, String qName) {
		try {
			AnyElementHandler handler = this.stack.pop();
			if (handler != null)
				handler.endElement(getName(localName, qName));
		} catch (EmptyStackException ex) {
			// unbalanced xml
			// will be reported by
			// xml reader
		}
	}

	public void characters(char[] ch, int start, int length) {
		try {
			// add contents on the level the char array belongs
			AnyElementHandler handler = this.stack.peek();
			if (handler != null)
				handler.characters(ch, start, length);
		} catch (EmptyStackException ex) {
			// unbalanced xml
			// will be reported by
			// xml reader
		}
	}

	public void endDocument() {
		if (this.documentMaster != null)
			this.documentMaster.endDocument();
	}

	public void startDocument() {
		if (this.documentMaster != null)
			this.documentMaster.startDocument();
	}

	public void warning(SAXParseException exception) {
	}

	public void error(SAXParseException exception) throws SAXException {
	}

	public void fatalError(SAXParseException exception) throws SAXException {
	}
}

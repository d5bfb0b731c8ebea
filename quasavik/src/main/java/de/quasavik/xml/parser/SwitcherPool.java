/*
 * Fans every SAX content event out to a list of switchers in insertion order, so several switchers
 * with their own handler maps see one parse. The sink flag decides whether the pool also relays
 * handler registration and the master link to its members, while content events are forwarded
 * either way. A switcher added after the master link was set never receives that master, so add
 * members before handing the pool to DocumentMaster.setSwitcher.
 */
package de.quasavik.xml.parser;

import de.quasavik.xml.parser.handler.AnyElementHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class SwitcherPool implements AnySwitcher {
	protected List<AnySwitcher> switcher;
	/**
	 * Package-private and always overwritten by the constructor, so this initial value never takes
	 * effect.
	 */
	boolean sink = true;

	public SwitcherPool(boolean sinkSax) {
		this.sink = sinkSax;
	}

	/**
	 * Each member gets the master. With two Switcher members, each document start and end
	 * therefore reaches that master twice, once per member.
	 */
	public void setDocumentMaster(AnyDocumentMaster master) {
		if (this.sink && this.switcher != null)
			for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
				final AnySwitcher switcher = handlerIter.next();
				switcher.setDocumentMaster(master);
			}
	}

	/**
	 * Returns false without any call when sink is off or no member was ever added, while a list
	 * emptied by removeSwitcher returns true. Every member is still called after a failure.
	 * Example: with members X, Y and Z where only Y already has tag, X registers it, Y refuses, Z
	 * still registers it, and the result is false.
	 */
	public boolean addElementHandler(String elementName, AnyElementHandler elementHandler) {
		if (!this.sink)
			return false;
		if (this.switcher == null)
			return false;
		boolean success = true;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			if (success)
				success = switcher.addElementHandler(elementName, elementHandler);
			else
				switcher.addElementHandler(elementName, elementHandler);
		}
		return success;
	}

	/**
	 * Same rules as addElementHandler: the result is true only when every member had the name
	 * registered, yet each member is still asked to remove it.
	 */
	public boolean removeElementHandler(String elementName) {
		if (!this.sink)
			return false;
		if (this.switcher == null)
			return false;
		boolean success = true;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			if (success)
				success = switcher.removeElementHandler(elementName);
			else
				switcher.removeElementHandler(elementName);
		}
		return success;
	}

	public void endDocument() throws SAXException {
		if (this.switcher == null)
			return;
		// A SAXException from one member stops the loop, so later members miss the event and the
		// exception reaches the parser.
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.endDocument();
		}
	}

	public void startDocument() throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.startDocument();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.characters(ch, start, length);
		}

	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.ignorableWhitespace(ch, start, length);
		}

	}

	public void endPrefixMapping(String prefix) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.endPrefixMapping(prefix);
		}
	}

	public void skippedEntity(String name) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.skippedEntity(name);
		}
	}

	public void setDocumentLocator(Locator locator) {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.setDocumentLocator(locator);
		}
	}

	public void processingInstruction(String target, String data) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.processingInstruction(target, data);
		}
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.startPrefixMapping(prefix, uri);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.endElement(namespaceURI, localName, qName);
		}
	}

	/**
	 * Members receive the same Attributes object in turn. SAX readers may reuse it after
	 * startElement returns, so members that keep attributes must copy them.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (this.switcher == null)
			return;
		for (final Iterator<AnySwitcher> handlerIter = this.switcher.iterator(); handlerIter.hasNext();) {
			final AnySwitcher switcher = handlerIter.next();
			switcher.startElement(namespaceURI, localName, qName, atts);
		}
	}

	/**
	 * Creates the list on first use. The same switcher may be added twice and then receives each
	 * event twice.
	 */
	public void addSwitcher(AnySwitcher switcher) {
		if (this.switcher == null)
			this.switcher = new ArrayList<AnySwitcher>();
		this.switcher.add(switcher);
	}

	public void removeSwitcher(AnySwitcher switcher) {
		if (this.switcher != null)
			this.switcher.remove(switcher);
	}
}

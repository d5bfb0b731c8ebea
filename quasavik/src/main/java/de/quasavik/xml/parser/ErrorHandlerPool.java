/*
 * Fans each error callback out to a list of AnyErrorHandler instances in the order they were
 * added, so one handler slot can feed several reporters.
 */
package de.quasavik.xml.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrorHandlerPool implements AnyErrorHandler {
	/**
	 * Created on the first addErrorHandler and null until then. Each dispatch checks for null, so
	 * a pool with no handlers ignores every call.
	 */
	protected List<AnyErrorHandler> errorHandlers;

	public void handleError(Error err) {
		if (this.errorHandlers != null)
			for (final Iterator<AnyErrorHandler> handlerIter = this.errorHandlers.iterator(); handlerIter.hasNext();) {
				final AnyErrorHandler errorHandler = handlerIter.next();
				errorHandler.handleError(err);
			}
	}

	/**
	 * The loop has no catch, so a RuntimeException from one handler skips the handlers after it.
	 */
	public void handleException(Exception ex) {
		if (this.errorHandlers != null)
			for (final Iterator<AnyErrorHandler> handlerIter = this.errorHandlers.iterator(); handlerIter.hasNext();) {
				final AnyErrorHandler errorHandler = handlerIter.next();
				errorHandler.handleException(ex);
			}

	}

	/**
	 * If a handler throws SAXException, the loop ends there and later handlers never see this
	 * exception.
	 */
	public void error(SAXParseException exception) throws SAXException {
		if (this.errorHandlers != null)
			for (final Iterator<AnyErrorHandler> handlerIter = this.errorHandlers.iterator(); handlerIter.hasNext();) {
				final AnyErrorHandler errorHandler = handlerIter.next();
				errorHandler.error(exception);
			}

	}

	public void fatalError(SAXParseException exception) throws SAXException {
		if (this.errorHandlers != null)
			for (final Iterator<AnyErrorHandler> handlerIter = this.errorHandlers.iterator(); handlerIter.hasNext();) {
				final AnyErrorHandler errorHandler = handlerIter.next();
				errorHandler.fatalError(exception);
			}
	}

	public void warning(SAXParseException exception) throws SAXException {
		if (this.errorHandlers != null)
			for (final Iterator<AnyErrorHandler> handlerIter = this.errorHandlers.iterator(); handlerIter.hasNext();) {
				final AnyErrorHandler errorHandler = handlerIter.next();
				errorHandler.warning(exception);
			}
	}

	/**
	 * Duplicates are kept, so a handler added twice is called twice per event. removeErrorHandler
	 * drops only its first occurrence.
	 */
	public void addErrorHandler(AnyErrorHandler errorHandler) {
		if (this.errorHandlers == null)
			this.errorHandlers = new ArrayList<AnyErrorHandler>();
		this.errorHandlers.add(errorHandler);
	}

	public void removeErrorHandler(AnyErrorHandler errorHandler) {
		if (this.errorHandlers != null)
			this.errorHandlers.remove(errorHandler);
	}

}

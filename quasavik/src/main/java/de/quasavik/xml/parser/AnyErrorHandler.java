/*
 * SAX ErrorHandler that also accepts Errors and other exceptions.
 */
package de.quasavik.xml.parser;

import org.xml.sax.ErrorHandler;

public interface AnyErrorHandler extends ErrorHandler {

	public void handleError(Error er);

	public void handleException(Exception e);

}

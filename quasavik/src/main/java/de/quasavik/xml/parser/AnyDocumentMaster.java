/*
 * Contract for the owner of one parse: it provides the DocumentSource and encoding, holds the
 * switcher and error handler, and is told by the switcher when the document starts and ends.
 */
package de.quasavik.xml.parser;

import de.quasavik.core.resbuilder.report.DocumentSource;

public interface AnyDocumentMaster {

	public String getEncoding();

	public void setEncoding(String encoding);

	public DocumentSource getDocumentSource();

	public void setDocumentType(String namesSpace, String type);

	public void setSwitcher(AnySwitcher switcher);

	public AnySwitcher getSwitcher();

	public void setErrorHandler(AnyErrorHandler aeh);

	public AnyErrorHandler getErrorHandler();

	public void startDocument();

	public void endDocument();
}

/*
 * Reports each started element's local name and its version attribute to the document master as
 * the document type; text and end events are ignored.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.AnyDocumentMaster;
import de.quasavik.xml.parser.handler.AbstractElementHandler;

import org.xml.sax.Attributes;

public class DocumentHandler extends AbstractElementHandler {

  private AnyDocumentMaster master;

  public DocumentHandler(AnyDocumentMaster master) {
    this.master = master;
  }

  @Override
  public void characters(char[] ch, int start, int length) {
  }

  @Override
  public void endElement(String local) {
  }

  @Override
  public void startElement(String local, Attributes atts) {
    // With no master the handler does nothing.
    if (master != null) {
      master.setDocumentType(local, atts.getValue("version"));
    }
  }

}

/*
 * Buffers the content of its element and, when the element ends, records it with the
 * DatMLRESDManager as a reporting period under the context that is active when the element closes.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

public class BZRElementHandler extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;
  private AnyContextHandler contextHandler;

  public BZRElementHandler(String name, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      if (datmlResManager != null) {
      	// Without a context handler the period is still recorded, with a null context key.
      	if (contextHandler != null) {
      		datmlResManager.addBerichtszeitraum(contextHandler.getActiveContext(), this.getBufferedContent());
      	} else {
      		datmlResManager.addBerichtszeitraum(null, this.getBufferedContent());
      	}
      }
    }
  }

}

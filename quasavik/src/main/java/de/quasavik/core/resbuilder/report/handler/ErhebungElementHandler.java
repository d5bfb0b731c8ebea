/*
 * Buffers the content of its element in recursive mode and, when the element ends, records it with
 * the DatMLRESDManager as a survey under the context active at that moment.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

public class ErhebungElementHandler extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;
  private AnyContextHandler contextHandler;

  public ErhebungElementHandler(String name, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
    this.setRecursive(true);
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      if (datmlResManager != null) {
      	// Without a context handler the survey is still recorded, with a null context key.
      	if (contextHandler != null) {
      		datmlResManager.addErhebung(contextHandler.getActiveContext(), this.getBufferedContent());
      	} else {
      		datmlResManager.addErhebung(null, this.getBufferedContent());
      	}
      }
    }
  }

}

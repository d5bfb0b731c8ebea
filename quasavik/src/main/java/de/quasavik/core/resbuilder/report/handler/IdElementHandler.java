/*
 * Routes the buffered content of an id element according to whether a Meldungsart element is open.
 * Outside one it is recorded as an id under the active context. Inside one it is stored as the
 * Meldungsart's message id, which MeldungsartManager then appends.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

public class IdElementHandler extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;
  private AnyContextHandler contextHandler;

  public IdElementHandler(String name, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      // The open flag is set and cleared by MeldungsartManager, so the routing depends on that
      // handler having seen the surrounding element start.
      if (datmlResManager != null && !datmlResManager.isMeldungsartOpen()) {
        if (contextHandler != null) {
          datmlResManager.addId(contextHandler.getActiveContext(), this.getBufferedContent());
        } else {
          datmlResManager.addId(null, this.getBufferedContent());
        }
      } else if (datmlResManager != null) {
        datmlResManager.setMa_meldungsID(this.getBufferedContent());
      }
    }
  }

}

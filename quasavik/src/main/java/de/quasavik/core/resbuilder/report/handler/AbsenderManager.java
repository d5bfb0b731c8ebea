/*
 * Buffers the content of its element and, when that element ends, hands it to the
 * DatMLRESDManager. With no context handler it becomes the single sender; otherwise it is added as
 * a reporting party, filed under the context that is active at that moment.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

public class AbsenderManager extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;
  private AnyContextHandler contextHandler;

  public AbsenderManager(String name, DatMLRESDManager datmlResManager) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = null;
  }

  public AbsenderManager(String name, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
  }

  public AbsenderManager(String name, String publicName, DatMLRESDManager datmlResManager) {
    super(name, publicName);
    this.datmlResManager = datmlResManager;
    this.contextHandler = null;
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      if (datmlResManager != null) {
      	// Only the constructor that takes a context handler reaches the else branch; the other two
      	// constructors leave the handler null, so the content is stored as the sender.
      	if (this.contextHandler == null) {
      		datmlResManager.setAbsender(this.getBufferedContent());
      	} else {
      		datmlResManager.addBerichtspflichtiger(contextHandler.getActiveContext(), this.getBufferedContent());
      	}
      }
    }
  }

}

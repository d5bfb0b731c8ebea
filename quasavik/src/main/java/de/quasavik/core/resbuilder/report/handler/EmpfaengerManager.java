/*
 * Buffers its element's content and, when the element ends, passes it to the DatMLRESDManager.
 * With no context handler it is stored as the single recipient; otherwise it is added as a report
 * recipient under the context active at that point.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

public class EmpfaengerManager extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;
  private AnyContextHandler contextHandler;

  public EmpfaengerManager(String name, DatMLRESDManager datmlResManager) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = null;
  }

  public EmpfaengerManager(String name, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
  }

  public EmpfaengerManager(String name, String publicName, DatMLRESDManager datmlResManager) {
    super(name, publicName);
    this.datmlResManager = datmlResManager;
    this.contextHandler = null;
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      if (datmlResManager != null) {
      	// Only the constructor taking a context handler leads to the per-context branch; the other
      	// two constructors leave the handler null.
      	if (this.contextHandler == null) {
      		datmlResManager.setEmpfaenger(this.getBufferedContent());
      	} else {
      		datmlResManager.addBerichtsempfaenger(contextHandler.getActiveContext(), this.getBufferedContent());
      	}
      }
    }
  }

}

/*
 * Buffers its element's content and, when the element ends, stores it with the DatMLRESDManager as
 * the data receipt, without any context key.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

public class EingangManager extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;

  public EingangManager(String name, DatMLRESDManager datmlResManager) {
    super(name);
    this.datmlResManager = datmlResManager;
  }

  public EingangManager(String name, String publicName, DatMLRESDManager datmlResManager) {
    super(name, publicName);
    this.datmlResManager = datmlResManager;
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      // Without a manager the buffered content is not passed on.
      if (datmlResManager != null) {
        datmlResManager.setDateneingang(this.getBufferedContent());
      }
    }
  }

}

/*
 * Buffers its element's content and, when the element ends, stores it with the DatMLRESDManager as
 * the options, with no context key involved.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

import org.xml.sax.Attributes;

public class OptionenHandler extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;

  public OptionenHandler(String name, DatMLRESDManager datmlResManager) {
    super(name);
    this.datmlResManager = datmlResManager;
  }

  public OptionenHandler(String name, String publicName, DatMLRESDManager datmlResManager) {
    super(name, publicName);
    this.datmlResManager = datmlResManager;
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      // With a null manager the content is buffered but not stored.
      if (datmlResManager != null) {
        datmlResManager.setOptionen(this.getBufferedContent());
      }
    }
  }
  
  @Override
  public void activelyStartElement(String name, Attributes atts) {
    super.activelyStartElement(name, atts);
    if (name.equals("test")) {
    	
    }
  }

}

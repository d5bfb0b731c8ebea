/*
 * Buffers a Meldungsart element and, when it ends, records it with the DatMLRESDManager under the
 * active context. While it is open, a shared flag on the manager tells IdElementHandler to store
 * ids as the Meldungsart's message id. This handler appends that id whenever a correction, late
 * report, exchange or deletion element ends.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.AnyDatMLRAWDElements;
import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

import org.xml.sax.Attributes;

public class MeldungsartManager extends BufferingMappingElementHandler implements AnyDatMLRAWDElements {

  private DatMLRESDManager datmlResManager;
  private AnyContextHandler contextHandler;

  public MeldungsartManager(String name, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
  }

  public MeldungsartManager(String name, String publicName, DatMLRESDManager datmlResManager,
          AnyContextHandler contextHandler) {
    super(name, publicName);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
  }

  @Override
  public void activelyEndElement(String name) {
    if ((name.equals(ELEM_NAME_BERICHTIGUNG) ||
            name.equals(ELEM_NAME_NACHMELDUNG) ||
            name.equals(ELEM_NAME_AUSTAUSCH) ||
            name.equals(ELEM_NAME_LOESCHUNG)) && datmlResManager != null) {

      if (datmlResManager.isMeldungsartOpen()) {
        String ma_mid = datmlResManager.getMa_meldungsID();
        // If no id was seen since the Meldungsart started, a meldungsID element with the value 0
        // is appended instead.
        if (ma_mid == null) {
          ma_mid = "<meldungsID>0</meldungsID>";
        }

        // The id text is added before the superclass handles the end of that element.
        this.addString(ma_mid);
      }
    }

    super.activelyEndElement(name);

    if (name.equals(this.getPublicName())) {
      if (datmlResManager != null) {
        // The flag is cleared even when no context handler is set, so later ids go back to the
        // normal id path.
        datmlResManager.setMeldungsartOpen(false);
      }
      if (contextHandler != null && datmlResManager != null) {
        datmlResManager.addMeldeart(contextHandler.getActiveContext(), this.getBufferedContent());
      }
    }
  }

  @Override
  public void activelyStartElement(String name, Attributes atts) {
    super.activelyStartElement(name, atts);
    if (name.equals(this.getPublicName())) {
      if (datmlResManager != null) {
        datmlResManager.setMeldungsartOpen(true);
        // Clearing the stored id here keeps an id from an earlier Meldungsart from being reused.
        datmlResManager.setMa_meldungsID(null);
      }
    }
  }
}

/*
 * Picks the reporting-unit id out of a buffered element whose name attribute is BerichtseinheitID
 * and registers it with the DatMLRESDManager under the current context. The start event decides
 * from the attributes whether the element qualifies, and the end event then parses the buffered
 * markup. Elements with any other name attribute are buffered but produce nothing.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.BufferingMappingElementHandler;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;

public class HmmManager extends BufferingMappingElementHandler {

  private DatMLRESDManager datmlResManager;
  private AnyContextHandler contextHandler;
  /**
   * Reset at each start of the public element and read at its end; it is true only for
   * name="BerichtseinheitID".
   */
  private boolean berichtseinheitID;

  public HmmManager(String name, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
    this.setRecursive(true);
  }

  public HmmManager(String name, String publicName, DatMLRESDManager datmlResManager, AnyContextHandler contextHandler) {
    super(name, publicName);
    this.datmlResManager = datmlResManager;
    this.contextHandler = contextHandler;
    this.setRecursive(true);
  }

  @Override
  public void activelyEndElement(String name) {
    super.activelyEndElement(name);
    if (name.equals(this.getPublicName())) {
      if (datmlResManager != null && contextHandler != null && berichtseinheitID) {
        String s = this.getBufferedContent();
        if (s.length() > 0) {
          // A limit of -1 keeps trailing empty parts, so parts.length > 1 exactly when at least
          // one </wert> occurs; only the first value is used.
          String[] parts = s.split("</wert>", -1);
          if (parts.length > 1) {
            String context = contextHandler.getActiveContext();
            // The id is the text after the last '>' before the first </wert>; e.g.
            // "<wert>4711</wert>" gives parts[0] "<wert>4711", pos 5 and the id "4711".
            int pos = parts[0].lastIndexOf(">");
            // The buffered text is XML-escaped; the id is kept unescaped, like every attribute value.
            String berid = StringEscapeUtils.unescapeXml(parts[0].substring(pos + 1));
            datmlResManager.addBerichtseinheitID(context, berid);
          }
        }
      }
    }
  }

  @Override
  public void activelyStartElement(String name, Attributes atts) {
    super.activelyStartElement(name, atts);
    if (name.equals(this.getPublicName())) {
      berichtseinheitID = false;
      
      // Without attributes the flag stays false, so nothing is recorded at the end.
      if (atts == null) {
        return;
      }
      
      String s = atts.getValue("name");
      if (s != null) {
        berichtseinheitID = s.equals("BerichtseinheitID");
      }
    }
  }
}

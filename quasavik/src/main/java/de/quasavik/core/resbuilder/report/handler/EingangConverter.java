/*
 * Rewrites one input element into a new structure by replaying SAX-style events on the switcher
 * instead of copying the element. When the element starts, its attributes are read and turned into
 * date, time and application elements, followed by at most one file, online form or paper form
 * block. The whole converted element is opened and closed within that single start event. The end
 * event and the element's text are dropped, so only attribute values reach the output.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.util.StringUtilities;
import de.quasavik.xml.parser.AnyDatMLRAWDElements;
import de.quasavik.xml.parser.AnySwitcher;
import de.quasavik.xml.parser.handler.AbstractNamedMappingElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class EingangConverter extends AbstractNamedMappingElementHandler implements AnyDatMLRAWDElements {

  /**
   * Receives every generated start, characters and end event; the same instance is passed on to
   * the form helpers.
   */
  private AnySwitcher switcher;

  public EingangConverter(String name, String publicName, AnySwitcher switcher) {
    super(name, publicName);
    this.switcher = switcher;
  }

  /**
   * Nothing to do here, because activelyStartElement already closed the converted element through
   * switcher.endElement.
   */
  @Override
  public void activelyEndElement(String local) {
  }

  @Override
  public void activelyStartElement(String local, Attributes atts) {
    try {
      this.switcher.startElement(null, local, null, null);
      this.attributes = atts;
      String date = atts.getValue("datum");
      String time = atts.getValue("uhrzeit");
      String applicationName = atts.getValue("anwendung");
      String transportMedium = atts.getValue("liefermedium");
      String volumeType = atts.getValue("datentraegertyp");
      String volumeId = atts.getValue("datentraeger-id");
      String dataFormatType = atts.getValue("lieferformattyp");
      String dataFormatName = atts.getValue("lieferformatname");
      String questionnaireName = atts.getValue("fragebogen");
      String filename = atts.getValue("dateiname");

      // A missing medium or format type becomes "undefined", so the equals checks below cannot
      // fail on null and no form branch matches them.
      if (StringUtilities.isEmpty(transportMedium)) {
        transportMedium = "undefined";
      }
      if (StringUtilities.isEmpty(dataFormatType)) {
        dataFormatType = "undefined";
      }

      convertDatumEntry(date);

      convertTimeEntry(time);

      convertAnwendungEntry(applicationName);

      // A file name takes precedence over medium and format, so with dateiname set a file block is
      // written even for internet/html. Without it, internet plus html gives an online form and
      // datentraeger plus fragebogen a paper form. Any other pair, e.g. both attributes missing,
      // writes no block at all.
      if (!StringUtilities.isEmpty(filename)) {
        convertFileEntries(filename, dataFormatName, dataFormatType, volumeId, volumeType, transportMedium);
      } else if (transportMedium.equals("internet") && dataFormatType.equals("html")) {
        convertInternetEntries(this.switcher, questionnaireName, volumeId);
      } else if (transportMedium.equals("datentraeger") && dataFormatType.equals("fragebogen")) {
        convertFragebogenEntries(this.switcher, volumeId, questionnaireName);
      }

      this.switcher.endElement(null, local, null);
    }
    catch (SAXException se) {
      this.errorHandlers.handleException(se);
    }
  }

  /**
   * Writes a paper form whose id is taken from the volume id, plus an optional form name; the name
   * element is left out when the questionnaire name is null or empty.
   */
  private void convertFragebogenEntries(AnySwitcher switcher, String volumeId, String questionnaireName)
          throws SAXException {
    switcher.startElement(null, null, ELEM_NAME_PAPIERFORMULAR, null);
    switcher.startElement(null, null, ELEM_NAME_FORMULARID, null);
    // Without the volume id attribute the formularID stays empty.
    if (volumeId != null) {
      switcher.characters(volumeId.toCharArray(), 0, volumeId.length());
    }
    switcher.endElement(null, null, ELEM_NAME_FORMULARID);
    if (!StringUtilities.isEmpty(questionnaireName)) {
      switcher.startElement(null, null, ELEM_NAME_FORMULARNAME, null);
      switcher.characters(questionnaireName.toCharArray(), 0, questionnaireName.length());
      switcher.endElement(null, null, ELEM_NAME_FORMULARNAME);
    }
    switcher.endElement(null, null, ELEM_NAME_PAPIERFORMULAR);
  }

  /**
   * Each of the three small helpers emits a single wrapped text element and writes nothing when
   * its value is null or empty.
   */
  private void convertAnwendungEntry(String applicationName) throws SAXException {
    if (!StringUtilities.isEmpty(applicationName)) {
      this.switcher.startElement(null, ELEM_NAME_ANWENDUNG, null, null);
      this.switcher.startElement(null, ELEM_NAME_ANWENDUNGSNAME, null, null);
      this.switcher.characters(applicationName.toCharArray(), 0, applicationName.length());
      this.switcher.endElement(null, ELEM_NAME_ANWENDUNGSNAME, null);
      this.switcher.endElement(null, ELEM_NAME_ANWENDUNG, null);
    }
  }

  private void convertTimeEntry(String time) throws SAXException {
    if (!StringUtilities.isEmpty(time)) {
      this.switcher.startElement(null, ELEM_NAME_UHRZEIT, null, null);
      this.switcher.characters(time.toCharArray(), 0, time.length());
      this.switcher.endElement(null, ELEM_NAME_UHRZEIT, null);
    }
  }

  private void convertDatumEntry(String value) throws SAXException {
    if (!StringUtilities.isEmpty(value)) {
      this.switcher.startElement(null, ELEM_NAME_DATUM, null, null);
      this.switcher.characters(value.toCharArray(), 0, value.length());
      this.switcher.endElement(null, ELEM_NAME_DATUM, null);
    }
  }

  /**
   * Builds the online form the same way as the paper form, only under a different wrapper element.
   */
  private void convertInternetEntries(AnySwitcher switcher, String questionnaireName, String volumeId)
          throws SAXException {
    switcher.startElement(null, ELEM_NAME_ONLINEFORMULAR, null, null);
    switcher.startElement(null, ELEM_NAME_FORMULARID, null, null);
    // Without the volume id attribute the formularID stays empty, as for the paper form.
    if (volumeId != null) {
      switcher.characters(volumeId.toCharArray(), 0, volumeId.length());
    }
    switcher.endElement(null, ELEM_NAME_FORMULARID, null);
    if (!StringUtilities.isEmpty(questionnaireName)) {
      switcher.startElement(null, ELEM_NAME_FORMULARNAME, null, null);
      switcher.characters(questionnaireName.toCharArray(), 0, questionnaireName.length());
      switcher.endElement(null, ELEM_NAME_FORMULARNAME, null);
    }
    switcher.endElement(null, ELEM_NAME_ONLINEFORMULAR, null);
  }

  /**
   * Writes the file block: the file name always, then an optional data format and a transport
   * element that depends on the medium.
   */
  private void convertFileEntries(String filename, String dataFormatName, String dataFormatType, String volumeId,
          String volumeType, String transportMedium) throws SAXException {
    this.switcher.startElement(null, ELEM_NAME_DATEI, null, null);
    this.switcher.startElement(null, ELEM_NAME_DATEINAME, null, null);
    this.switcher.characters(filename.toCharArray(), 0, filename.length());
    this.switcher.endElement(null, ELEM_NAME_DATEINAME, null);
    // The format type here is the one defaulted by the caller, so a format name without
    // lieferformattyp gets type "undefined".
    if (dataFormatName != null) {
      AttributesImpl atts = new AttributesImpl();
      atts.addAttribute("", "type", "type", "CDATA", dataFormatType);
      this.switcher.startElement(null, ELEM_NAME_DATENFORMAT, null, atts);
      this.switcher.characters(dataFormatName.toCharArray(), 0, dataFormatName.length());
      this.switcher.endElement(null, ELEM_NAME_DATENFORMAT, null);
    }
    // Only internet and datentraeger add a transport element; "undefined" or any other medium
    // leaves the file block with just the name and format.
    if (transportMedium != null) {
      if (transportMedium.equals("internet")) {
        // An upload is marked by an empty element.
        this.switcher.startElement(null, ELEM_NAME_UPLOAD, null, null);
        this.switcher.endElement(null, ELEM_NAME_UPLOAD, null);
      } else if (transportMedium.equals("datentraeger")) {
        AttributesImpl atts = new AttributesImpl();
        // The carrier's type attribute comes from datentraegertyp and its text from the volume id;
        // the text is omitted when the volume id is null.
        atts.addAttribute("", "type", "type", "CDATA", volumeType);
        this.switcher.startElement(null, ELEM_NAME_DATENTRAEGER, null, atts);
        if (volumeId != null) {
          this.switcher.characters(volumeId.toCharArray(), 0, volumeId.length());
        }
        this.switcher.endElement(null, ELEM_NAME_DATENTRAEGER, null);
      }
    }
    this.switcher.endElement(null, ELEM_NAME_DATEI, null);
  }

  /**
   * Text inside the source element is discarded; only its attributes are converted.
   */
  @Override
  public void processCharacters(String chars) {
  }

}

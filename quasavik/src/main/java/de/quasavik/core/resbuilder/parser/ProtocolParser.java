/*
 * Sets up parsing of an input document for the protocol and records whether problems were
 * reported. parse builds a new ProtocolMaster for the configured source and gives it a fresh
 * switcher, the DatMLRESDManager and this object as error handler. It then calls setup on the
 * master. Each AnyErrorHandler and SAX callback logs at DEBUG and clears the success flag.
 */
package de.quasavik.core.resbuilder.parser;

import de.quasavik.core.resbuilder.report.DocumentSource;
import de.quasavik.core.resbuilder.report.handler.DatMLRESDManager;
import de.quasavik.xml.parser.AnyErrorHandler;
import de.quasavik.xml.parser.AnySwitcher;
import de.quasavik.xml.parser.Switcher;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parst das Eingangsdokument für das Protokoll
 */

public class ProtocolParser implements AnyErrorHandler {

    private DocumentSource source;
    private ProtocolMaster master;
    private AnySwitcher switcher;
    private DatMLRESDManager datmlresManager;
    /**
     * Set to true at the start of each parse and cleared by any error callback. parse returns it
     * after setup, so only callbacks made before then change the result.
     */
    private boolean success;

    protected DatMLRESDManager getDatmlresManager() {
        return datmlresManager;
    }

    public void setDatmlresManager(DatMLRESDManager datmlresManager) {
        this.datmlresManager = datmlresManager;
    }

    public DocumentSource getSource() {
        return source;
    }

    public void setSource(DocumentSource source) {
        this.source = source;
    }


    /**
     * Created lazily. reset drops it, so each parse call hands the master a new Switcher rather
     * than one holding handlers from an earlier run.
     */
    protected AnySwitcher getSwitcher() {
        if (switcher == null) {
            switcher = new Switcher();
        }
        return switcher;
    }

    public boolean parse() throws IOException, SAXException {

        // Without a source nothing is set up and the result is false; the previous master stays in
        // place.
        if (source != null) {
            reset();

            success = true;

            master = new ProtocolMaster(source);
            master.setSwitcher(getSwitcher());
            // The manager must be set on this parser before parse, because the master passes it to
            // its handlers when startDocument runs.
            master.setDatmlresManager(datmlresManager);
            master.setErrorHandler(this);
            master.setup();
        }//
        else {
            success = false;
        }

        return success;
    }

    /**
     * Setzt den Switcher zurück.
     */
    protected void reset() {
        switcher = null;
    }


    @Override
    public void handleError(Error error) {
        Logger.getLogger(this.getClass()).debug("handleError(" + error + ")");
        success = false;
    }

    @Override
    public void handleException(Exception exception) {
        Logger.getLogger(this.getClass()).debug("handleException(" + this.prepareException(exception) + ")");
        success = false;
    }

    /**
     * Renders the full stack trace into a string for the debug log.
     */
    private String prepareException(Exception exception) {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        return writer.getBuffer().toString();
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        Logger.getLogger(this.getClass()).debug("error(" + this.prepareException(exception) + ")");
        success = false;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        Logger.getLogger(this.getClass()).debug("fatalError(" + this.prepareException(exception) + ")");
        success = false;
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        Logger.getLogger(this.getClass()).debug("warning(" + this.prepareException(exception) + ")");
        // Warnings clear the flag too, so a warning alone is enough for parse to report false.
        success = false;
    }
}

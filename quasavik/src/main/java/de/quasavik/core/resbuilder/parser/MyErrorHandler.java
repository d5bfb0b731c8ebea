/*
 * Turns SAX parse problems into log entries: each callback formats the message, line and column
 * into one shared buffer, logs it at ERROR level and then empties the buffer.
 */
package de.quasavik.core.resbuilder.parser;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class MyErrorHandler implements ErrorHandler {

    /**
     * Shared by all three callbacks; it is cleared after each log call, so no entry carries text
     * from the one before.
     */
    private StringBuffer meldung = new StringBuffer();

    @Override
    public void error(SAXParseException exception) {
        // The platform line separator splits each entry into three lines: the message, then the
        // tab-indented line number and column number.
        meldung.append(" Parser Error: " + exception.getMessage() + System.getProperty("line.separator"));
        meldung.append("\t\tZeile:  " + exception.getLineNumber() + System.getProperty("line.separator"));
        meldung.append("\t\tSpalte: " + exception.getColumnNumber() + System.getProperty("line.separator"));
        Logger.getLogger(this.getClass()).error(meldung);
        meldung.setLength(0);
    }

    @Override
    public void fatalError(SAXParseException exception) {
        meldung.append(" Parser FatalError: " + exception.getMessage() + System.getProperty("line.separator"));
        meldung.append("\t\tZeile:  " + exception.getLineNumber() + System.getProperty("line.separator"));
        meldung.append("\t\tSpalte: " + exception.getColumnNumber() + System.getProperty("line.separator"));
        Logger.getLogger(this.getClass()).error(meldung);
        meldung.setLength(0);
    }

    @Override
    public void warning(SAXParseException exception) {
        meldung.append(" Parser Warning: " + exception.getMessage() + System.getProperty("line.separator"));
        meldung.append("\t\tZeile:  " + exception.getLineNumber() + System.getProperty("line.separator"));
        meldung.append("\t\tSpalte: " + exception.getColumnNumber() + System.getProperty("line.separator"));
        // Warnings are logged at ERROR level as well, and none of the callbacks throws, so whether
        // to stop is left to the parser.
        Logger.getLogger(this.getClass()).error(meldung);
        meldung.setLength(0);
    }

}

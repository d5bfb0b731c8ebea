/*
 * Writes a RES protocol for an inspected input document. The constructor loads log4j settings from
 * a log4j.properties resource placed beside this class, or falls back to built-in defaults. A
 * caller then invokes one of the two writeResProtocol overloads. Each overload stores its
 * arguments in fields, applies the logging settings, hands this instance to an ErrorReport,
 * records that report's version string and lets it write to the given Writer. The public getters
 * expose the stored inputs and the version afterwards.
 */
package de.quasavik.core.resbuilder;

import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.core.resbuilder.report.ErrorReport;
import de.quasavik.core.resbuilder.report.ResVersionConstants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * <p> Hier wird ein Protokoll basierend auf den Eingangsdaten geschrieben. </p>
 * 
 */

public class ResBuilder {


    //  Default-Version des RES-Dokuments
 public static ResVersionConstants.ResVersion DEFAULT_VERSION = ResVersionConstants.ResVersion.V1;

 private InspectionReport inspectionReport;
 /**
  * Inputs of the latest writeResProtocol call. The Reader overload sets only rawDocumentReader and
  * the InputStream overload sets only rawDocumentInputstream, so the other field keeps whatever an
  * earlier call on this instance left in it.
  */
 private Reader rawDocumentReader;
 private InputStream rawDocumentInputstream;
 private Writer resWriter;
 private String transferTicket;
 private String rawFilename;
 private String resVersion;
 private Date dokumentDate;
 /**
  * Logging settings, filled once by the constructor and applied again by every writeResProtocol
  * call.
  */
 private Properties log4jprops = new Properties();

 private static final String LOG4JFILE = "log4j.properties";


    /**
     * A missing resource or any IOException while reading or closing it leads to setDefaultProps,
     * so construction never ends in an IOException.
     */
    public ResBuilder() {
        // The name has no leading slash, so it is looked up relative to this class's package,
        // not at the classpath root. The stream is closed after loading.
        try (InputStream propsStream = ResBuilder.class.getResourceAsStream(LOG4JFILE)) {
            if (propsStream == null) {
                this.setDefaultProps();
            } else {
                log4jprops.load(propsStream);
            }
        }
        catch (FileNotFoundException e) {
            this.setDefaultProps();
        } catch (IOException e) {
            this.setDefaultProps();
        }
    }

    /**
        Für den Fall, das es nicht gelingt eine log4j.properties mitzugeben
    */
    public void setDefaultProps(){
        // Clearing first drops any entries that a failed load had already read, so the defaults
        // are never mixed with part of a file.
        log4jprops.clear();
        // Sends DEBUG and higher from the resbuilder package to the RESBUILDERFILE appender. That
        // appender writes, in append mode, to logs/core.resbuilder.log relative to the working
        // directory.
        log4jprops.setProperty("log4j.logger.de.quasavik.core.resbuilder", "DEBUG, RESBUILDERFILE");
        log4jprops.setProperty("log4j.appender.RESBUILDERFILE", "de.quasavik.core.resbuilder.CustomDailyRollingFileAppender");
        log4jprops.setProperty("log4j.appender.RESBUILDERFILE.File", "logs/core.resbuilder.log");
        log4jprops.setProperty("log4j.appender.RESBUILDERFILE.Append", "true");
        log4jprops.setProperty("log4j.appender.RESBUILDERFILE.MaxBackupIndex", "30");
        log4jprops.setProperty("log4j.appender.RESBUILDERFILE.layout", "org.apache.log4j.PatternLayout");
        log4jprops.setProperty("log4j.appender.RESBUILDERFILE.layout.ConversionPattern", "%d{ISO8601} [%t] %-5p %c - %m%n");
        // With additivity off, these messages go only to that file and not also to the appenders
        // of parent loggers.
        log4jprops.setProperty("log4j.additivity.de.quasavik.core.resbuilder", "false");
    }


    /**
     * Erzeugt das Protokoll für die Nutzer-Schnittstelle auf Basis der vorhergehenden Überprüfung.
     *
     * @return keine Fehler: 0
     * @throws IOException Fehler beim Schreiben des Protokolls
     */
    public int writeResProtocol(InspectionReport inspectionReport, Reader rawDocumentReader, Writer resWriter, String transferticket, String rawFilename,Date date) throws IOException {

        this.inspectionReport = inspectionReport;
        this.rawDocumentReader = rawDocumentReader;
        this.resWriter = resWriter;
        this.transferTicket = transferticket;
        this.rawFilename = rawFilename;
        this.dokumentDate = date;

        // log4j configuration is global, so this reapplies the settings to the whole logger
        // repository on every call, not just to this class.
        PropertyConfigurator.configure(log4jprops);
        // The guard skips building the log strings when DEBUG is off; the INFO line inside it is
        // then skipped as well.
        if (Logger.getLogger(this.getClass()).isDebugEnabled()) {
            Logger log = Logger.getLogger(this.getClass());
            log.info("Starte resBuild für Ticket: " + transferTicket + ", Datei: " + this.rawFilename);
            log.debug("Der InspectionReport:" + inspectionReport);
            if (this.dokumentDate != null) {
            	log.debug("Datum : " + this.dokumentDate.toString());
            }
        }

        // ErrorReport receives this instance and can read the stored inputs through the getters.
        // resVersion is taken before writeReport, so getResVersion already returns it while the
        // report is being written.
        ErrorReport er = new ErrorReport(this);
        resVersion = er.getResVersionAsString();
        er.writeReport(resWriter);

        // The result is always 0; write failures surface only as IOException.
        return 0;
    }

    /**
     * Erzeugt das Protokoll für die Nutzer-Schnittstelle auf Basis der vorhergehenden Überprüfung.
     * Achtung : der Inputstrem wird nicht vom Resbuilder geschlossen. !!
     *
     * @return keine Fehler: 0
     * @throws IOException Fehler beim Schreiben des Protokolls
     */
    public int writeResProtocol(InspectionReport inspectionReport, InputStream rawDocumentInputstream, Writer resWriter, String transferticket, String rawFilename,Date date) throws IOException {

        this.inspectionReport = inspectionReport;
        // Only the stream field is set here; the stream is left open and remains the caller's to
        // close.
        this.rawDocumentInputstream = rawDocumentInputstream;
        this.resWriter = resWriter;
        this.transferTicket = transferticket;
        this.rawFilename = rawFilename;
        this.dokumentDate = date;

        PropertyConfigurator.configure(log4jprops);
        if (Logger.getLogger(this.getClass()).isDebugEnabled()) {
            Logger log = Logger.getLogger(this.getClass());
            log.debug("Der InspectionReport:" + inspectionReport);
            log.debug("Transferticket : " + transferTicket);
            log.debug("Dateiname : " + this.rawFilename);
            if (this.dokumentDate != null) {
              log.debug("Datum : " + this.dokumentDate.toString());
            }

        }

        ErrorReport er = new ErrorReport(this);
        resVersion = er.getResVersionAsString();
        er.writeReport(resWriter);

        return 0;
    }


    public final InspectionReport getInspectionReport() {
        return inspectionReport;
    }

    public final Reader getRawDocumentReader() {
        return rawDocumentReader;
    }

    public InputStream getRawDocumentInputstream() {
        return rawDocumentInputstream;
    }

    public final Writer getResWriter() {
        return resWriter;
    }

    public final String getTransferTicket() {
        return transferTicket;
    }

    public final String getRawFilename() {
        return rawFilename;
    }

    /**
     * Null until a writeResProtocol call on this instance has reached the ErrorReport step.
     */
    public String getResVersion() {
        return this.resVersion;
    }

    public Date getDokumentDate() {
      return this.dokumentDate;
    }
}

package de.quasavik.prueftool.gwa;

import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.resbuilder.ResBuilder;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;
import de.quasavik.prueftool.gwa.util.InitializeLogger;
import de.quasavik.prueftool.gwa.util.ReuseableInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Prüft XSTATISTIK-Meldungen und erzeugt ein Geschäftsstatistisches Protokoll im DatML/RES Format für die Gewerbeanzeigenstatistik.
 */
public class GWAPrueftool implements Serializable {

	/**
	 * Serial-Number.
	 */
	private static final long serialVersionUID = 1300533499834169408L;

	/**
	 * Die Version des Prüftools.
	 */
	private String version = "V 1.2.0";
	
	/**
	 * Das Versionsdatum des Prüftools.
	 */
	private String date = "28.10.2015 um 12:04 Uhr";

	
	/**
	 * Verweis auf eine Instanz der Logging-Klasse von log4j.
	 */
	private Logger log;
	
	/**
	 * Initialisiert das Logging (basierend auf log4j).
	 */
	private InitializeLogger initializeLogger;
	
	
	/**
	 * Die Properties zum Setzen der Verzeichnisse für <code>inputDir, outputDir, logsDir, surveyDir, xsltDir</code> 
	 * und von <code>rotateLogFile</code>.
	 */
	private static Properties properties = null;
	
	/**
	 * Der Eingangsstempel der Protkolldatei.
	 */
	private String eingangsstempelToUse = null;

	/**
	 * Das Standard-Eingabe Verzeichnis für die zu prüfende XSTATISTIK-Meldungen.
	 */
	private String defaultInputDir = "in";
	
	/**
	 * Das aktuelle Eingabeverzeichnis.
	 */
	private String inputDir = null;

	/**
	 * Der Dateiname der aktuell geprüften XSTATISTIK-Meldung.
	 */
	private String inputXMLFile = null;
	
	/**
	 * Das Standard-Ausgabe Verzeichnis für die zu prüfende XSTATISTIK-Meldungen.
	 */
	private String defaultOutputDir = "out";

	/**
	 * Das aktuelle Ausgabeverzeichnis.
	 */
	private String outputDir = null;

	/**
	 * boolean-Flag, ob outputDir noch geprüft werden muss (true) oder nicht (false).
	 */
	private boolean outputDirToCheck = true;
	
	/**
	 * Der Dateiname der zu erzeugenden Protokolldatei.
	 */
	private String outputResFile = null;
	
	/**
	 * Das Standard-Log Verzeichnis für die GWA-Prüftool Logs.
	 */
	private String defaultLogsDir = "logs";
	
	/**
	 * Das aktuelle Logs-Verzeichnis.
	 */
	private String logsDir = null;
	
	/**
	 * boolean-Flag, ob logsDir noch geprüft werden muss (true) oder nicht (false).
	 */
	private boolean logsDirToCheck = true;
	
	/**
	 * Standardwert, ob die Log-Datei rotiert werden soll.
	 */
	private boolean defaultRotateLogFile = false;
	
	/**
	 * Flag, ob die Log-Datei rotiert werden soll.
	 */
	private boolean rotateLogFile = false;	
	
	/**
	 * Das Default-Verzeichnis der XSTATISTIK-Erhebungsbeschreibungen für die Prüfung geschäfts- und fachstatistischer Daten.
	 */
	private String defaultSurveyDir = "sdf";

	/**
	 * Das aktuelle Verzeichnis der XSTATISTIK-Erhebungsbeschreibungen.
	 * */
	private String surveyDir = null;
	
	/**
	 * boolean-Flag, ob das Survey-Directory noch geprüft werden muss (true) oder nicht (false).
	 * */
	private boolean surveyDirToCheck = true;
	
	/**
	 * Der zu verwendende Inspektionslevel zur Objektklassen-basierten Prüfung der XSTATISTIK-Meldungsdatei.
	 * Standardwert ist 4.
	 * */
	private int inspectionLevel = 4;
	
	/**
	 * Das Default-Verzeichnis der XSLT-Transformationsdateien für die Gewerbemeldungen.
	 */
	private String defaultXsltDir = "xslt";

	/**
	 * Das aktuelle Verzeichnis der XSLT-Transformationsdateien.
	 * */
	private String xsltDir = null;	

	/**
	 * boolean-Flag, ob das XSLT-Directory noch geprüft werden muss (true) oder nicht (false).
	 * */
	private boolean xsltDirToCheck = true;	
	
	/**
	 * Der Dateiname der XSLT-Transformationsdatei für die Ausgabe von res2res speziell für die Gewerbeanzeigenstatistik.
	 */
	private static final String xsltFileName = "res2res-gewerbe.xsl";
	
	/**
	 * Der Dateiname der Konfigurationsdatei für die XSLT-Transformationsdatei für die Ausgabe von res2res speziell für die Gewerbeanzeigenstatistik.
	 */
	private static final String configFileName = "res2res-gewerbe.config.xml";
	
	/**
	 * Der InputStream für die Transformationsdatei.
	 */
	private InputStream xsltAsStream = null;
	
	/**
	 * Der InputStream für die Konfigurationsdatei der Transformationsdatei.
	 */
	private InputStream configAsStream = null;
	
	/**
	 * boolean-Flag, ob die Transformationsdateien neu eingelesen werden sollen (true) oder nicht (false).
	 * */
	private boolean transformFilesToRead = true;	
	
	/**
	 * Verzeichnis-Separator.
	 * */
	private static final String separator = "/";

	
	/**
	 * Erzeugt Instanzen dieser Klasse.
	 * @throws IOException
	 * @throws GWAPrueftoolException
	 */
	public GWAPrueftool() throws IOException, GWAPrueftoolException {
		// Directories are only assigned here. Their existence is checked lazily on first use
		// through the ToCheck flags.
		super();
		this.inputDir = this.defaultInputDir;
		this.outputDir = this.defaultOutputDir;
		this.logsDir = this.defaultLogsDir;
		this.surveyDir = this.defaultSurveyDir;
		this.xsltDir = this.defaultXsltDir;
		this.defaultRotateLogFile = false;
		this.setRotateLogFile(this.defaultRotateLogFile);
	} // end GWAPrueftool Konstruktor
	

	/**
	 * Berücksichtigt mögliche Vorgaben für inputDir, outputDir, logsDir, surveyDir, xsltDir und rotateLogFile aus einer 
	 * externen properties Datei für das Tool "GWAPrueftool".
	 * 
	 * @param propertiesFile
	 * @throws IOException
	 * @throws GWAPrueftoolException
	 */
	private void setProperties(final String propertiesFile) throws IOException, GWAPrueftoolException {

		// The properties are stored in a static field, so all instances share the last loaded
		// file.
		properties = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(propertiesFile);
			// The stream is closed on both the success and the failure path, and the original
			// exception is rethrown.
			properties.load(in);
			in.close();
		} catch (Exception e) {
			if (in != null) {
				in.close();
			}
			throw e;
		}

		// input.dir is not checked for existence here. It is checked only when generateProtokoll
		// uses it.
		if (properties.getProperty("input.dir") != null) {
			this.defaultInputDir = properties.getProperty("input.dir");
			this.inputDir = this.defaultInputDir;
		}
		if (properties.getProperty("output.dir") != null) {
			this.defaultOutputDir = properties.getProperty("output.dir");
			// The setter is called only when the value differs from the current one. If it is
			// equal, the ToCheck flag stays set and the directory is validated on the next run.
			if (!this.defaultOutputDir.equals(this.getOutputDir())) {
				this.setOutputDir(this.defaultOutputDir);
			}
		}
		if (properties.getProperty("logs.dir") != null) {
			this.defaultLogsDir = properties.getProperty("logs.dir");
			if (!this.defaultLogsDir.equals(this.getLogsDir())) {
				this.setLogsDir(this.defaultLogsDir);
			}
		}
		if (properties.getProperty("survey.dir") != null) {
			this.defaultSurveyDir = properties.getProperty("survey.dir");
			if (!this.defaultSurveyDir.equals(this.getSurveyDir())) {
				this.setSurveyDir(this.defaultSurveyDir);
			}
		}
		if (properties.getProperty("xslt.dir") != null) {
			this.defaultXsltDir = properties.getProperty("xslt.dir");
			if (!this.defaultXsltDir.equals(this.getXsltDir())) {
				this.setXsltDir(this.defaultXsltDir);
			}
		}
		if (properties.getProperty("rotate") != null) {
			// Boolean.parseBoolean yields true only for "true" in any letter case. Every other
			// value turns rotation off.
			this.defaultRotateLogFile = Boolean.parseBoolean(properties.getProperty("rotate"));
			if (this.defaultRotateLogFile != this.isRotateLogFile()) {
				this.setRotateLogFile(this.defaultRotateLogFile);
			}
		}
	} // end setProperties	
	
	
	/**
	 * Prüft die mit inputFileXML übergebene XSTATISTIK-Datendatei im Standard-Eingabeverzeichnis und erzeugt ein 
	 * Geschäftsstatistisches Protokoll (RES) dazu.
	 * Dabei werden die Eigenschaften für die Verzeichnisse <code>outputDir</code>, <code>logsDir</code>, 
	 * <code>surveyDir</code>, <code>xsltDir</code> und <code>inspectionLevel</code> berücksichtigt. 
	 * Als Eingangsstempel wird der Dateiname der XSTATISTIK-Meldung verwendet.
	 * @param inputFileXML
	 * @throws IOException
	 * @throws GWAPrueftoolException 
	 * @throws TransformerException
	 * @throws SAXException
	 * @throws ParserConfigurationException 
	 */
	public void generateProtokoll(final String inputFileXML) 
			throws IOException, GWAPrueftoolException, TransformerException, SAXException, ParserConfigurationException {

		this.generateProtokoll(this.defaultInputDir, inputFileXML, inputFileXML);
		
	} // end generateProtokoll
	
	
	/**
	 * Prüft die mit inputFileXML übergebene XSTATISTIK-Datendatei im Standard-Eingabeverzeichnis und erzeugt ein 
	 * Geschäftsstatistisches Protokoll (RES) dazu.
	 * Zuvor werden die Vorgaben aus der Properties-Datei propertiesFile übernommen.
	 * Als Eingangsstempel wird der Dateiname der XSTATISTIK-Meldung verwendet.
	 * @param inputFileXML
	 * @param propertiesFile
	 * @throws IOException
	 * @throws GWAPrueftoolException 
	 * @throws TransformerException
	 * @throws SAXException
	 * @throws ParserConfigurationException 
	 */
	public void generateProtokollWithProperties(final String inputFileXML, final String propertiesFile) 
			throws IOException, GWAPrueftoolException, TransformerException, SAXException, ParserConfigurationException {

		// Die Properties werden vor der Prüfung gesetzt, damit das dort angegebene Eingabeverzeichnis verwendet wird.
		this.setProperties(propertiesFile);
		this.generateProtokoll(this.defaultInputDir, inputFileXML, inputFileXML);
		
	} // end generateProtokollWithProperties	
	

	/**
	 * Prüft die mit inputFileXML übergebene XSTATISTIK-Datendatei und erzeugt ein Geschäftsstatistisches Protokoll (RES) dazu.
	 * Mit dem Parameter inputDir wird dabei das Eingabeverzeichnis festgelegt. Die Eigenschaften für die Verzeichnisse 
	 * <code>outputDir</code>, <code>logsDir</code>, <code>surveyDir</code> und <code>xsltDir</code> sowie für 
	 * <code>inspectionLevel</code> bleiben davon unverändert. 
	 * Als Eingangsstempel wird der Dateiname der XSTATISTIK-Meldung verwendet.
	 * @param inputDir
	 * @param inputFileXML
	 * @throws IOException
	 * @throws GWAPrueftoolException 
	 * @throws TransformerException
	 * @throws SAXException
	 * @throws ParserConfigurationException 
	 */
	public void generateProtokoll(
			final String inputDir, 
			final String inputFileXML) 
				throws IOException, GWAPrueftoolException, TransformerException, SAXException, ParserConfigurationException {

		this.generateProtokoll(inputDir, inputFileXML, inputFileXML);
		
	} // end generateProtokoll


	/**
	 * Prüft die mit inputFileXML übergebene XSTATISTIK-Datendatei und erzeugt ein Geschäftsstatistisches Protokoll (RES) dazu.
	 * Mit dem Parameter inputDir wird dabei das Eingabeverzeichnis festgelegt; ist er <code>null</code>, wird das 
	 * Standard-Eingabeverzeichnis verwendet. Die Eigenschaften für die Verzeichnisse <code>outputDir</code>, 
	 * <code>logsDir</code>, <code>surveyDir</code> und <code>xsltDir</code> sowie für <code>inspectionLevel</code> 
	 * bleiben davon unverändert. 
	 * Ist eingangsstempel <code>null</code> oder leer, wird der Dateiname der XSTATISTIK-Meldung als Eingangsstempel verwendet.
	 * @param inputDir
	 * @param inputFileXML
	 * @param eingangsstempel
	 * @throws IOException
	 * @throws GWAPrueftoolException 
	 * @throws TransformerException
	 * @throws SAXException
	 * @throws ParserConfigurationException 
	 */
	public void generateProtokoll(
			final String inputDir, 
			final String inputFileXML, 
			final String eingangsstempel) 
				throws IOException, GWAPrueftoolException, TransformerException, SAXException, ParserConfigurationException {

		/**
		 * Noch nicht geprüfte Verzeichnisse werden über die Setter-Methoden geprüft.
		 */
		if (this.logsDirToCheck) {
			// Directories not set through a setter, such as the constructor defaults, are
			// validated here before first use. A missing directory raises GWAPrueftoolException
			// before any file is touched.
			this.setLogsDir(this.logsDir);
		}
		if (this.outputDirToCheck) {
			this.setOutputDir(this.outputDir);
		}
		if (this.surveyDirToCheck) {
			this.setSurveyDir(this.surveyDir);
		}
		if (this.xsltDirToCheck) {
			this.setXsltDir(this.xsltDir);
		}

		// Logging is set up anew on every call, writing to GWAPrueftool.log in logsDir, and is
		// closed at the end of the run.
		this.log = Logger.getLogger(GWAPrueftool.class);
		this.initializeLogger = new InitializeLogger(
				this.logsDir + File.separator + "GWAPrueftool.log", 
				"de.quasavik.prueftool.gwa.GWAPrueftool.class", 
				this.isRotateLogFile());		
		
		/**
		 * Prüfungen des Eingabeverzeichnisses und der inputXMLFile.
		 */
		if (inputDir == null) {
			// A null inputDir falls back to the default input directory. It may come from
			// input.dir in the properties.
			this.inputDir = this.defaultInputDir;
		} else {
			this.inputDir = inputDir;
		}
		if (!new File(this.inputDir).exists()) {
			throw new GWAPrueftoolException("Das Eingabeverzeichnis '" 
					+ this.inputDir
					+ "' muss einem g\u00fcltigem Pfad entsprechen.");
		}		
		if (inputFileXML == null) {
			throw new GWAPrueftoolException("Der Dateinamen der XSTATISTIK-Meldung darf nicht null sein."
					);					
		}
		this.inputXMLFile = inputFileXML;
		if (!new File(this.inputDir + GWAPrueftool.separator + this.inputXMLFile).exists()) {
			throw new GWAPrueftoolException("Der Dateinamen der XSTATISTIK-Meldung '" 
					+ inputFileXML 
					+ "' existiert nicht im Eingabeverzeichnis '" 
					+ this.inputDir 
					+ "'.");
		}
		
		// A null or empty stamp is replaced by the input file name.
		if ((eingangsstempel == null) || (eingangsstempel.length() == 0)){
			this.eingangsstempelToUse = this.inputXMLFile;
		} else {
			this.eingangsstempelToUse = eingangsstempel;
		}		

		File f = new File(this.inputDir + File.separator + inputFileXML);
		Path path = FileSystems.getDefault().getPath(f.getAbsolutePath());

		// The same stream is read three times: by inspect, by the reader handed to ResBuilder, and
		// as the datml-raw-doc parameter of transform. It is wrapped in ReuseableInputStream so
		// that each of these readers can consume it.
		InputStream inputStream = new ReuseableInputStream(Files.newInputStream(path));
		
		this.log.info("Start der Prüfung für XSTATISTIK-Meldung '" + f.getName() + "':");
		InspectionReport report = this.inspect(inputStream);
		
		String resFile = this.outputResFile;
		if (resFile == null) {
			// A derived name is built only when none was set. The last four characters (the
			// extension) are replaced, so "meldung.xml" becomes "meldung-prot.xml". A name shorter
			// than four characters makes substring throw. The derived name holds for this call only,
			// so the next file checked on this instance gets its own protocol name.
			resFile = inputFileXML.substring(
					0, 
					inputFileXML.length() - 4) + "-prot.xml";
		}

		// The output file is created before the transformation runs. If the transformation throws,
		// a file may remain in outputDir.
		FileOutputStream fileOutputStream = new FileOutputStream(
				new File(this.outputDir + File.separator + resFile));
		Writer writer = new StringWriter();
		this.log.info("Starte Erzeugung der Standard-Protokolldatei (DatML/RES).");

		// Prüfprotokoll-basierte XSTATISTIK-Meldungsdatei
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		this.generateProtokoll(report, reader, f.getName(), writer); 			
		
		writer.flush();
		// The RES text produced in memory is turned into UTF-8 bytes. This byte array is the
		// document that the XSLT transforms.
		byte[] barray = writer.toString().getBytes("UTF-8");

		this.log.info("Starte Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES).");
		
		this.transform(
				inputStream, 
				new ByteArrayInputStream(barray),
				fileOutputStream);
		
		fileOutputStream.flush();
		fileOutputStream.close();
		inputStream.close();
		writer.close();
		reader.close();
		
		this.log.info("Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES) '" 
				+ this.outputDir + GWAPrueftool.separator + resFile + "' abgeschlossen.");
		this.log.info("");
		this.log.info("********************************************************************************");
		this.log.info("");
		this.log.info("");
		this.log.info("");

		// res2html.xsl is placed next to the protocol, presumably so the RES file can be viewed as
		// HTML. It is copied only when missing.
		this.copyres2htmlxslFile();
		
		this.initializeLogger.close();
		
	} // end generateProtokoll	

	
	/**
	 * Prüft den übergebenen InputStream inputFileAsStream und erzeugt ein Geschäftsstatistisches Protokoll (RES) dazu.
	 * Dabei werden die Eigenschaften für die Verzeichnisse <code>logsDir</code>, <code>surveyDir</code> und 
	 * <code>xsltDir</code> sowie für <code>inspectionLevel</code> berücksichtigt.
	 * Das Protokoll wird in den gegebenen outputStream geschrieben. Ist eingangsstempel <code>null</code> oder leer, 
	 * wird ein Eingangsstempel aus dem aktuellen Zeitpunkt im Format EINGANGSSTEMPEL_yyyyMMdd_HHmmssSSS erzeugt; 
	 * siehe {@link SimpleDateFormat}
	 * @param inputFileAsStream
	 * @param eingangsstempel
	 * @param outputStream
	 * @throws IOException
	 * @throws TransformerException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws GWAPrueftoolException 
	 */
	public void generateProtokoll(
			final InputStream inputFileAsStream, 
			final String eingangsstempel,
			final OutputStream outputStream) 
				throws IOException, TransformerException, SAXException, ParserConfigurationException, GWAPrueftoolException {

		/**
		 * Noch nicht geprüfte Verzeichnisse werden über die Setter-Methoden geprüft.
		 */
		if (this.logsDirToCheck) {
			// Unlike the file-based variant, outputDir is not validated here, because the result
			// goes to the caller's stream.
			this.setLogsDir(this.logsDir);
		}
		if (this.surveyDirToCheck) {
			this.setSurveyDir(this.surveyDir);
		}
		if (this.xsltDirToCheck) {
			this.setXsltDir(this.xsltDir);
		}

		this.log = Logger.getLogger(GWAPrueftool.class);
		this.initializeLogger = new InitializeLogger(
				this.logsDir + File.separator + "GWAPrueftool.log", 
				"de.quasavik.prueftool.gwa.GWAPrueftool.class", 
				this.isRotateLogFile());		
		
		/**
		 * Festlegen des Eingangsstempels.
		 */
		if ((eingangsstempel == null) || (eingangsstempel.length() == 0)){
			// A missing stamp is built from the current time down to milliseconds, in the form
			// EINGANGSSTEMPEL_yyyyMMdd_HHmmssSSS.
			this.eingangsstempelToUse = "EINGANGSSTEMPEL_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(
							new GregorianCalendar().getTime());
		} else {
			this.eingangsstempelToUse = eingangsstempel;
		}		

		this.log.info("Start der Prüfung zur übergebenen XSTATISTIK-Meldung:");

		InputStream inputStream = new ReuseableInputStream(inputFileAsStream);
		InspectionReport report = this.inspect(inputStream);
		Writer writer = new StringWriter();
		this.log.info("Starte Erzeugung der Standard-Protokolldatei (DatML/RES).");

		// Prüfprotokoll-basierte XSTATISTIK-Meldungsdatei
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		// An empty file name is written into the RES entry because no file name exists for a
		// stream.
		this.generateProtokoll(report, reader, "", writer); 			
		
		writer.flush();
		byte[] barray = writer.toString().getBytes("UTF-8");
		
		this.log.info("Starte Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES).");
		
		this.transform(
				inputStream, 
				new ByteArrayInputStream(barray),
				outputStream);
		
		// The caller's stream is flushed but not closed. The caller owns it.
		outputStream.flush();
		writer.close();
		reader.close();
		inputStream.close();
		
		this.log.info("Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES) zum \u00f6bergebenen InputStream abgeschlossen.");
		this.log.info("");
		this.log.info("********************************************************************************");
		this.log.info("");
		this.log.info("");
		this.log.info("");

		// outputDir wird hier nicht geprüft; das Stylesheet wird nur in ein vorhandenes Ausgabeverzeichnis kopiert.
		if (new File(this.getOutputDir()).exists()) {
			this.copyres2htmlxslFile();
		}
		
		this.initializeLogger.close();
		
	} // end generateProtokoll 
	

	/**
	 * Getter-Methode für inspectionLevel.
	 * @return
	 */
	public int getInspectionLevel() {
		return this.inspectionLevel;
	}

	/**
	 * Setter-Methode für inspectionLevel.
	 * @param inspectionLevel
	 * @throws GWAPrueftoolException 
	 */
	public void setInspectionLevel(int inspectionLevel) throws GWAPrueftoolException {
		if ((inspectionLevel < 3) || (inspectionLevel > 4)) {
			throw new GWAPrueftoolException("Die angegebene Prüfstufe entspricht keinem gültigem Wert. Es sind nur die Prüfstufen 3 oder 4 zulässig.");
		}
		this.inspectionLevel = inspectionLevel;
	}


	/**
	 * Getter-Methode für outputDir.
	 * 
	 * @return
	 */
	public String getOutputDir() {
		return this.outputDir;
	}


	/**
	 * Setter-Methode für outputDir.
	 * 
	 * @param outputDir
	 * @throws GWAPrueftoolException 
	 */
	public void setOutputDir(final String outputDir) throws GWAPrueftoolException {
		if (outputDir == null) {
			throw new GWAPrueftoolException("Das Ausgabeverzeichnis darf nicht null sein."
					);					
		}
		if (!new File(outputDir).exists()) {
			throw new GWAPrueftoolException("Das Ausgabeverzeichnis '" 
					+ new File(outputDir).getAbsolutePath()
					+ "' muss einem g\u00fcltigem Pfad entsprechen.");
		}		
		// Backslashes are normalised to "/", so Windows paths and the "/" joins elsewhere match.
		// Clearing the flag skips the lazy check.
		this.outputDir = outputDir.replace("\\", "/");
		this.outputDirToCheck = false;
	}


	/**
	 * Getter-Methode für logsDir.
	 * 
	 * @return
	 */
	public String getLogsDir() {
		return this.logsDir;
	}


	/**
	 * Setter-Methode für logsDir.
	 * 
	 * @param logsDir
	 * @throws GWAPrueftoolException 
	 */
	public void setLogsDir(final String logsDir) throws GWAPrueftoolException {
		if (logsDir == null) {
			throw new GWAPrueftoolException("Das Logs-Verzeichnis darf nicht null sein."
					);					
		}
		if (!new File(logsDir).exists()) {
			throw new GWAPrueftoolException("Das Logs-Verzeichnis '" 
					+ new File(logsDir).getAbsolutePath()
					+ "' muss einem g\u00fcltigem Pfad entsprechen.");
		}		
		this.logsDir = logsDir.replace("\\", "/");
		this.logsDirToCheck = false;
	}


	/**
	 * Getter-Methode für surveyDir.
	 * 
	 * @return
	 */
	public String getSurveyDir() {
		return this.surveyDir;
	}


	/**
	 * Setter-Methode für surveyDir.
	 * 
	 * @param surveyDir
	 * @throws GWAPrueftoolException 
	 */
	public void setSurveyDir(final String surveyDir) throws GWAPrueftoolException {
		if (surveyDir == null) {
			throw new GWAPrueftoolException("Das Erhebungsbeschreibungsverzeichnis darf nicht null sein.");					
		}
		if (!new File(surveyDir).exists()) {
			throw new GWAPrueftoolException("Das Erhebungsbeschreibungsverzeichnis '" 
					+ new File(surveyDir).getAbsolutePath()
					+ "' muss einem g\u00fcltigem Pfad entsprechen.");
		}		
		this.surveyDir = surveyDir.replace("\\", "/");
		this.surveyDirToCheck = false;
	}	
	
	/**
	 * Getter-Methode für xsltDir.
	 * 
	 * @return
	 */
	public String getXsltDir() {
		return this.xsltDir;
	}


	/**
	 * Setter-Methode für xsltDir; die XSLT-Transformationsdateien werden bei der nächsten Transformation von dort neu eingelesen.
	 * @param xsltDir
	 * @throws GWAPrueftoolException
	 * @throws IOException 
	 */
	public void setXsltDir(final String xsltDir) throws GWAPrueftoolException, IOException {
		if (xsltDir == null) {
			throw new GWAPrueftoolException("Das Verzeichnis der Transformationsdatei und der dazugeh\u00f6rigen Konfigurationsdatei darf nicht null sein."
					);					
		}
		if (!new File(xsltDir).exists()) {
			throw new GWAPrueftoolException("Das Verzeichnis der Transformationsdatei und der dazugeh\u00f6rigen Konfigurationsdatei '" 
					+ new File(xsltDir).getAbsolutePath()
					+ "' muss einem g\u00fcltigem Pfad entsprechen.");
		}		
		this.xsltDir = xsltDir.replace("\\", "/");
		// A new directory forces the XSLT and config files to be read again on the next transform.
		this.transformFilesToRead = true;
		this.xsltDirToCheck = false;
	}


	/**
	 * Getter-Methode für outputResFile. 
	 * Enthält mit Rückgabewert <code>null</code> den Indikator für namentliche Identität zum Eingabedateinamen
	 * nur mit anderem Postfix (die letzten vier Zeichen werden dann durch -prot.xml ersetzt).
	 * @return
	 */
	public String getOutputResFile() {
		return this.outputResFile;
	}


	/**
	 * Setter-Methode für outputResFile.
	 * @param outputResFile
	 * @throws GWAPrueftoolException 
	 */
	public void setOutputResFile(String outputResFile) throws GWAPrueftoolException {
		if (outputResFile == null) {
			throw new GWAPrueftoolException("Die Dateiname der Protokolldatei darf nicht null sein."
					);					
		}
		// Only a bare file name is accepted. It is always placed in outputDir, and any "/" or "\"
		// is rejected.
		if ((outputResFile.indexOf("\\") < 0) && (outputResFile.indexOf("/") < 0)) {
			this.outputResFile = outputResFile;
		} else {
			throw new GWAPrueftoolException("Es muss ein g&uuml;ltiger Dateiname ohne Verzeichnisstruktur angegeben werden."
					);					
		}
	}

	/**
	 * Führt die Prüfung für den übergebenen InputStream inputFileAsStream durch und liefert den
	 * {@link InspectionReport}.
	 * @param inputFileAsStream
	 * @return InspectionReport
	 * @throws GWAPrueftoolException 
	 * @throws IOException 
	 */
	public InspectionReport getInspectionReport(final InputStream inputFileAsStream) 
			throws GWAPrueftoolException, IOException {

		/**
		 * Noch nicht geprüfte Verzeichnisse werden über die Setter-Methoden geprüft.
		 */
		if (this.logsDirToCheck) {
			this.setLogsDir(this.logsDir);
		}
		if (this.surveyDirToCheck) {
			this.setSurveyDir(this.surveyDir);
		}

		this.log = Logger.getLogger(GWAPrueftool.class);
		// This path runs only the inspection, so outputDir and xsltDir are not needed and are not
		// checked.
		this.initializeLogger = new InitializeLogger(
				this.logsDir + File.separator + "GWAPrueftool.log", 
				"de.quasavik.prueftool.gwa.GWAPrueftool.class", 
				this.isRotateLogFile());		

		this.log.info("");
		this.log.info("Start der Prüfung zur übergebenen XSTATISTIK-Meldung:");
		this.log.info("");
		
		InputStream inputStream = new ReuseableInputStream(inputFileAsStream);
		InspectionReport report = this.inspect(inputStream);		
		
		this.log.info("");
		this.log.info("********************************************************************************");
		this.log.info("");
		this.log.info("");
		this.log.info("");

		this.initializeLogger.close();
		
		return report;
		
	} // end getInspectionReport
	
	
	/**
	 * Führt die Prüfung für den übergebenen InputStream mit dem eingestellten inspectionLevel durch und liefert den
	 * {@link InspectionReport}.
	 * @param inputFileAsStream
	 * @return InspectionReport
	 * @throws IOException 
	 */
	private InspectionReport inspect(final InputStream inputFileAsStream) 
			throws IOException {
		
		Inspector inspector = new Inspector();
		// The check uses the survey descriptions in surveyDir at the configured inspection level.
		inspector.setSurveyDir(this.getSurveyDir());
		inspector.setInspectionLevel(this.inspectionLevel);
		InputSource inputSource = new InputSource(inputFileAsStream);	
		InspectionReport report = inspector.inspect(inputSource);	
		this.log.info(report);
		this.log.info("");

		return report;
		
	} // end inspect
	
	
	/**
	 * Erzeugt die Protokolldatei (Standard) im DatML/RES-Format in dem writer (dem String-Writer zur Übergabe an die Transformatiom und 
	 * spätere Erzeugung der Protokolldatei im Gewerbeanzeigen-spezifischen Format) für einen InputReader (XSTATISTIK-Daten), den
	 * {@link InspectionReport} nutzend und den zugehörigem Dateinamen für den Eintrag in der RES-Datei.
	 * @param report
	 * @param inputReader
	 * @param fileName
	 * @param writer
	 * @throws IOException
	 */
	private void generateProtokoll(
			final InspectionReport report, 
			final Reader inputReader, 
			final String fileName,
			final Writer writer) 
					throws IOException {
		
		ResBuilder rb = new ResBuilder();
		
		// The stamp comes from the field set by the caller, so eingangsstempelToUse must be
		// assigned before this call.
		rb.writeResProtocol(
				report, 
				inputReader,
				writer,  
				// - eingangsstempel 
				this.eingangsstempelToUse, 
				// - dateiname
				fileName,
				// - aktuelles Systemdatum
				new Date()
				);
		
		writer.flush();		
		
	}
	
	
	/**
	 * Führt die Transformation der generierten Protokolldatei im Standard-RES Format von resFileToTransform in
	 * die angepasste RES-Datei für die Gewerbeanzeigenprüfung durch; inputFile wird dabei als Parameter übergeben.
	 * @param inputFile
	 * @param resFileToTransform
	 * @param transformedResFile
	 * @throws IOException 
	 * @throws TransformerException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	private void transform(
			final InputStream inputFile, 
			final InputStream resFileToTransform,
			final OutputStream transformedResFile) 
					throws IOException, TransformerException, SAXException, ParserConfigurationException {
		
		this.log.info("Starte Anpassung der verfahrensspezifischen Besonderheiten der Protokolldatei zur Gewerbeanzeige.");
		
		// The XSLT and config streams are opened only on the first transform and again after
		// setXsltDir sets transformFilesToRead. Otherwise the existing streams are handed to the
		// transformer again.
		if (this.transformFilesToRead) {
			this.setXsltAsStream();
			this.setConfigAsStream();
			this.transformFilesToRead = false;
		}
		
		// Init
		System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		
		// Open Input and Output File
		Source inputFileSource = new StreamSource(inputFile);
		Source xsltSource = new StreamSource(this.getXsltAsStream());
		Source configSource = new StreamSource(this.getConfigAsStream());
		Source transformSource = new StreamSource(resFileToTransform);
		
		// Instantiate the main transformer
		Transformer transformer = transformerFactory.newTransformer(xsltSource);  

		// Set parameters
		try {
			transformer.setParameter("datml-raw-doc", inputFileSource);
		} catch (IllegalArgumentException e) {
			// Saxon baut das Dokument hier; eine nicht wohlgeformte Meldung (im Protokoll Problem 14001) wird nicht übergeben.
			this.log.warn("Die XSTATISTIK-Meldung kann der Transformation nicht übergeben werden: " + e.getMessage());
		}
		transformer.setParameter("config-file", configSource);

		// Execute the transformation
		transformer.transform(transformSource, new StreamResult(transformedResFile));
	}
	
	
	/**
	 * Kopiert die Datei in nach out.
	 * @param in
	 * @param out
	 */
	private void copy_res2htmlxsl(File in, File out) throws GWAPrueftoolException {
		FileChannel inChannel = null; 
		FileChannel outChannel = null; 

		try {
			inChannel = new FileInputStream(in).getChannel(); 
			outChannel = new FileOutputStream(out).getChannel(); 
			// The whole file is transferred channel to channel, starting at offset 0.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		catch (IOException e) {
			throw new GWAPrueftoolException(e.getMessage());
		}
		finally { 
			try { 
				// Both channels are closed even if the copy failed. Close errors are only logged,
				// so they do not hide the original exception.
				if (inChannel != null) 
					inChannel.close(); 
				if (outChannel != null) 
					outChannel.close(); 
			} 
			catch (IOException e) { 
				this.log.error(e.getMessage());
				this.log.error(e.fillInStackTrace());
			} 
		} 
	} // end copy_res2htmlxsl


	/**
	 * Kopiert das Stylesheet res2html.xsl in das Ausgabeverzeichnis, falls es dort noch nicht vorhanden ist.
	 * Es wird aus dem Quellpfad kopiert oder, falls dieser fehlt, aus dem Klassenpfad gelesen.
	 */
	private void copyres2htmlxslFile() throws IOException, GWAPrueftoolException {
		String outputDir = this.getOutputDir();
		File out = new File(outputDir + GWAPrueftool.separator + "res2html.xsl");
		if (!out.exists()){ 
			InputStream is;
			
			// The path is relative to the working directory. It is used when the tool runs from a
			// source tree. Otherwise the stylesheet is read from the classpath.
			File in = new File("src/de/quasavik/prueftool/gwa/res2html.xsl");
			if (in.getParentFile().exists() && in.exists()) {
				out = new File(outputDir + GWAPrueftool.separator + "res2html.xsl");
				this.copy_res2htmlxsl(in, out);
			} else {
				is = this.getClass().getResourceAsStream("/de/quasavik/prueftool/gwa/res2html.xsl");
				FileOutputStream fos = new FileOutputStream(outputDir + GWAPrueftool.separator + "res2html.xsl");
				while (is.available() > 0) {
					fos.write(is.read());
				}
				is.close();
				fos.close();
			}
		}		
	} // end copyres2htmlxslFile

	private InputStream getXsltAsStream() {
		return this.xsltAsStream;
	}
	private void setXsltAsStream() throws IOException {
		// The file name is fixed, so xsltDir must contain res2res-gewerbe.xsl.
		File f = new File(this.getXsltDir() + File.separator + GWAPrueftool.xsltFileName);
		Path path = FileSystems.getDefault().getPath(f.getAbsolutePath());
		this.xsltAsStream = new ReuseableInputStream(Files.newInputStream(path));
	}

	private InputStream getConfigAsStream() {
		return this.configAsStream;
	}
	private void setConfigAsStream() throws IOException {
		// The file name is fixed, so xsltDir must contain res2res-gewerbe.config.xml.
		File f = new File(this.getXsltDir() + File.separator + GWAPrueftool.configFileName);
		Path path = FileSystems.getDefault().getPath(f.getAbsolutePath());
		this.configAsStream = new ReuseableInputStream(Files.newInputStream(path));
	}

	
	/**
	 * Getter-Methode für version.
	 * 
	 * @return
	 */
	public String getVersion() {
		return version;
	}

	
	/**
	 * Getter-Methode für das Versionsdatum.
	 * 
	 * @return
	 */
	public String getVersionInfo() {
		return date;
	}

	/**
	 * isRotateLogFile.
	 * @return
	 */
	public boolean isRotateLogFile() {
		return this.rotateLogFile;
	}

	/**
	 * setRotateLogFile.
	 * @param rotateLogFile
	 */
	public void setRotateLogFile(boolean rotateLogFile) {
		this.rotateLogFile = rotateLogFile;
	}

} // end class GWAPrueftool

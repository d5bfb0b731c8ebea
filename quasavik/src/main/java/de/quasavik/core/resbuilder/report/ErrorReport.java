/*
 * Builds the error report for one raw DatML document. writeReport parses the document into the
 * DatMLRESDManager, then walks its contexts to collect each one's inspection problems and check
 * results, and finally lets the manager write the XML. The order is required: the check reads the
 * context list the parser fills, and the writer reads the results the check stores. The RES
 * version chosen in the constructor can later be raised to V21 by a context inspected at level 4.
 */
package de.quasavik.core.resbuilder.report;

import de.quasavik.core.inspector.InspectionProblem;
import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.core.resbuilder.ResBuilder;
import de.quasavik.core.resbuilder.parser.ProtocolParser;
import de.quasavik.core.resbuilder.report.ResVersionConstants.ResVersion;
import de.quasavik.core.resbuilder.report.handler.DatMLRESDManager;
import de.quasavik.util.xml.XMLWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ErrorReport
{
	private static Logger LOG = Logger.getLogger(ErrorReport.class);

	public static final String eol = System.getProperty("line.separator");
	private DatMLRESDManager resManager = new DatMLRESDManager(this);
	private ResBuilder master;
	private InspectionReport inspectionReport = null;
	private String transferticket;
	private String datmlVersion;
	/**
	 * Replaced in findDatmlResVersion and possibly raised to V21 per context in
	 * checkKontextForError.
	 */
	private ResVersion resVersion = ResBuilder.DEFAULT_VERSION;
	/**
	 * Problem lists by the manager's context string; the (0,0) string holds document problems, and
	 * a context checked again replaces its list.
	 */
	private Hashtable<String, ArrayList<ReportableError>> errorsForContext = new Hashtable<String, ArrayList<ReportableError>>();
	private Date dokumentDate;

	/**
	 * Set when parsing throws SAXException; checkInspectionReport then marks test level 1 on the
	 * document node.
	 */
	private boolean parsingError = false;

	/**
	 * Objekt zur Ausgabe der Fehlerreports
	 */
	public ErrorReport(ResBuilder master)
	{
		super();
		this.master = master;
		inspectionReport = master.getInspectionReport(); // muss immer verfügbar sein
		transferticket = master.getTransferTicket();
		dokumentDate = master.getDokumentDate();
		// Must follow the assignment of inspectionReport, which it reads.
		findDatmlResVersion();
	}

	/**
	 * Erzeugt einen Fehlerreport für ein DatML-Dokument
	 * 
	 * @param writer
	 *            der Writer für den Errorreport
	 */
	public void writeReport(Writer writer) throws IOException
	{
		try
		{
			// Reset so a repeated writeReport call does not inherit an earlier failure.
			parsingError = false;
			parseDocument();
		} catch (SAXException e)
		{
			// A SAXException does not stop the report: its stack trace is logged as a warning and
			// the flag is set. An IOException still propagates.
			StringBuffer text = new StringBuffer("Saxparsingexception aufgetreten !!! das kann richtig sein oder nicht - das ergibt sich aus dem Errorreport");
			text.append(eol);
			StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0; i < ste.length; i++)
			{
				text.append(ste[i].toString()).append(eol);
			}
			Logger.getLogger(getClass()).warn(text);
			parsingError = true;
		}
		// Must run after parsing, which fills the context list it reads, and before writing, which
		// uses the results it stores.
		checkInspectionReport();
		resManager.finallyWriteData(new XMLWriter(writer));
	}

	private void findDatmlResVersion()
	{
		datmlVersion = inspectionReport.getDatMlRawVersion();
		// Example: "2.0.1" gives V1, while "2.1", any other string or null gives V21; unit-id
		// verification then forces V21 in any case.
		if (datmlVersion == null || !datmlVersion.startsWith("2.0"))
			resVersion = ResVersion.V21;
		else
			resVersion = ResVersion.V1;
		if (inspectionReport.unitIdVerificationUsed())
			resVersion = ResVersion.V21;
		Logger.getLogger(getClass()).info("DatML-Versionen: Übergeben RAW(inspector) : " + datmlVersion + " erzeuge RES " + resVersion);
	}

	private boolean parseDocument() throws IOException, SAXException
	{
		ProtocolParser pp = new ProtocolParser();
		// An input stream takes precedence; otherwise the raw reader and file name are used.
		// writeReport ignores the returned parse result.
		if (master.getRawDocumentInputstream() == null)
			pp.setSource(new DocumentSource(master.getRawDocumentReader(), master.getRawFilename()));
		else
		{
			pp.setSource(new DocumentSource(master.getRawDocumentInputstream()));
		}
		pp.setDatmlresManager(resManager);
		return pp.parse();
	}

	/**
	 * Verarbeite Inspectionreport nach Kontexte, Informationen, Prüfstufen und Fehler
	 */
	private void checkInspectionReport()
	{
		// Inspection levels above 3 are capped at 3, e.g. 4 gives 3 and 2 stays 2.
		int pruefebene = inspectionReport.getInspectionLevel() >= 3 ? 3 : inspectionReport.getInspectionLevel();
		LOG.debug("Die ermittelte Prüfstufe : " + pruefebene);

		Vector<String> contexts = resManager.getContextList();
		StringBuffer logcontexts = new StringBuffer("die gültigen Kontexte: ");
		for (String string : contexts)
		{
			logcontexts.append(string).append(", ");
		}
		LOG.debug(logcontexts.toString());

		// Root result at (0,0), passed to every context check and handed to resManager at the end.
		KontextPruefergebnis kontextPruefergebnis = new KontextPruefergebnis(0, 0, pruefebene, null);

		Hashtable<String, String> m_KontextSDFRessource = resManager.getM_KontextSDFRessource();

		String dok_contextstring = resManager.getContextString(0, 0);
		int nachID = 1, meldID = 0;
		String nachContextString = resManager.getContextString(nachID, meldID);
		String meldContextString = resManager.getContextString(nachID, 1);

		// Messages are numbered from 1. The walk stops at the first message that has neither a
		// message context nor a first report context. Example: contexts (1,0), (1,1), (1,2) and
		// (2,0) give checks of 1/1, 1/2, message 1 and message 2, then stop at 3; a missing
		// message 3 would hide message 4.
		while (contexts.contains(nachContextString) || contexts.contains(meldContextString))
		{
			meldID = 1;
			meldContextString = resManager.getContextString(nachID, meldID);

			// Reports are numbered from 1 and checked before their message; the first missing
			// number ends this loop.
			while (contexts.contains(meldContextString))
			{
				checkKontextForError(nachID, meldID, kontextPruefergebnis);

				// ermittle und speichere die verwendete SDF-Ressource für diesen Kontext (wenn vorhanden)
				String sdfressource = inspectionReport.getDataInspectionSDFResourceId(nachID, meldID);
				if (sdfressource != null)
				{
					if (LOG.isDebugEnabled()) LOG.debug("Folgende SDF-Ressource gefunden für den Kontext " + meldContextString + " : " + sdfressource);
					// Only reports with an SDF resource get an entry in the manager's table.
					m_KontextSDFRessource.put(meldContextString, sdfressource);
				} else
				{
					if (LOG.isDebugEnabled()) LOG.debug("Keine SDF-Ressource gefunden für den Kontext " + meldContextString);
				}

				meldID++; // gehe zum nächsten Kontext und mache weiter
				meldContextString = resManager.getContextString(nachID, meldID);
			}
			// Prüfe Fehler auf der Nachrichtenebene
			checkKontextForError(nachID, 0, kontextPruefergebnis);
			nachID++;
			meldID = 0;
			nachContextString = resManager.getContextString(nachID, meldID);
			meldContextString = resManager.getContextString(nachID, 1);
		}
		// Prüfe Fehler auf Dokumentebene
		if (inspectionReport.getNumOfProblems(0, 0, -1, -1) > 0)
		{
			// Every document problem is listed for output, but only those with a class above WARN
			// mark the document node, at the problem's test level.
			List<InspectionProblem> docproblems = inspectionReport.getProblemList(0, 0, -1, -1);
			ArrayList<ReportableError> errors = new ArrayList<ReportableError>();
			for (InspectionProblem inspectionProblem : docproblems)
			{
				ReportableError rer = new ReportableError(inspectionProblem);
				errors.add(rer);
				if (inspectionProblem.getProblemClass() > DataErrors.WARN)
				{
					kontextPruefergebnis.setError(0, 0, inspectionProblem.getTestLevel());
					LOG.info("Fehler für das Dokument gefunden auf Stufe " + inspectionProblem.getTestLevel() + ". Setze für alle Kontexte pruefstufe auf fehlerhaft.");
				}
			}
			errorsForContext.put(dok_contextstring, errors);
		}

		// bei fatalen Fehlern oder Parsingfehlern werden alle Kontexte syntax-fehlerhaft markiert
		if (inspectionReport.getNumOfProblems(-1, -1, 1, -1) > 0 || parsingError)
		{
			LOG.info("Fataler Fehler für das Dokument gefunden . Setze für alle Kontexte syntax auf fehlerhaft.");
			// Test level 1 goes on the document node when any problem is counted at test level 1
			// or parsing failed.
			kontextPruefergebnis.setError(0, 0, 1);
		}
		LOG.debug("Alle Kontexte vor dem check" + eol + kontextPruefergebnis.toString());

		// Both checks run on the whole tree after every error has been set.
		kontextPruefergebnis.checkStatus();

		LOG.debug("Alle Kontexte nach dem Statuscheck" + eol + kontextPruefergebnis.toString());

		kontextPruefergebnis.checkPruefstufe();

		LOG.debug("Alle Kontexte nach dem Pruefstufecheck" + eol + kontextPruefergebnis.toString());

		resManager.setKontextPruefergebnis(kontextPruefergebnis);
	}

	private void checkKontextForError(int nachID, int meldID, KontextPruefergebnis kontextPruefergebnis)
	{
		LOG.debug("Überprüfe folgenden Kontext auf Fehler - Nachricht " + nachID + " Meldung " + meldID);
		// Prüfe Testlevel
		if (meldID > 0)
		{
			// One report inspected at level 4 forces RES V21 for the whole document, overriding
			// the constructor's choice.
			boolean testlevelDataInspection = inspectionReport.isTestLevelDataInspection(nachID, meldID);
			if (testlevelDataInspection)
			{
				kontextPruefergebnis.getKontextPruefergebnis(nachID, meldID).setPruefstufe4();
				resVersion = ResVersion.V21;
				LOG.info("Für den Kontext Nachricht " + nachID + " Meldung " + meldID + " wurde die Prüfstufe 4 ermittelt. Ausgegeben wird DatML/RES 2.1");
			}
		}

		KontextPruefergebnis kpe = kontextPruefergebnis.getKontextPruefergebnis(nachID, meldID);
		LOG.debug("KPE vor Prüfung: " + kpe.toString());

		// Prüfe ob "Prüfen ohne abweisen" bei der Meldung verwendet wurde
		if (nachID > 0 && meldID > 0)
		{
			// Any exception from the lookup leaves the without-rejection flag as it was.
			try
			{
				boolean inspectWithoutRejection = inspectionReport.isDataInspectionWithoutReportRejection(nachID, meldID);
				if (LOG.isDebugEnabled()) LOG.debug("Für die Meldung Nachricht(" + nachID + ")Meldung(" + meldID + ") ist prüfen ohne abweisen: " + (inspectWithoutRejection ? "ja" : "nein"));
				kpe.setDataInspectionWithoutRejection(inspectWithoutRejection);
			} catch (Exception e)
			{
			}
		}

		// Überprüfe Anzahl Fehler auf dieser Ebene und prüfe ob Prüfstufe gesetzt werden muss
		int errorCount = inspectionReport.getNumOfProblems(nachID, meldID, -1, -1);
		LOG.debug("Anzahl Fehler auf Ebene Nachricht " + nachID + " Meldung " + meldID + ": " + errorCount);
		if (errorCount > 0)
		{
			List<InspectionProblem> problems = inspectionReport.getProblemList(nachID, meldID, -1, -1);
			// When problems are counted but the list comes back empty, each of test levels 1 to 4
			// is counted separately and marked, and no list is stored, so the context shows no
			// problem entries.
			if (problems.size() == 0)
			{
				for (int i = 1; i <= 4; i++)
				{
					errorCount = inspectionReport.getNumOfProblems(nachID, meldID, i, -1);
					if (errorCount > 0)
					{
						LOG.debug("Fehler gefunden auf Stufe " + i + ". Setze pruefstufe auf fehlerhaft.");
						kpe.setError(nachID, meldID, i);
					}
				}
			} else
			{
				ArrayList<ReportableError> errors = new ArrayList<ReportableError>();
				for (InspectionProblem inspectionProblem : problems)
				{
					ReportableError rer = new ReportableError(inspectionProblem);
					errors.add(rer);
					int level = inspectionProblem.getTestLevel();

					// For key 32002 on a report, the corrected collector is passed to the manager,
					// and the value the manager returns is shown instead when the correction is
					// null.
					if (meldID > 0 && rer.getKey().equals("32002"))
					{
						String neuerBerichtsempfaenger = inspectionReport.getCollectorCorrection(nachID, meldID);
						rer.setNeuerBerichtsempfänger(neuerBerichtsempfaenger);
						String alterBerichtsempfaenger = resManager.correctBerichtsemfpaenger(nachID, meldID, neuerBerichtsempfaenger);
						if (neuerBerichtsempfaenger == null)
							rer.setNeuerBerichtsempfänger(alterBerichtsempfaenger);
						LOG.debug("Fehler 32002 gefunden. Neuer Berichtsempfänger: " + neuerBerichtsempfaenger);
					}

					// Only classes above WARN (2) mark the context faulty; warnings are still
					// listed.
					if (inspectionProblem.getProblemClass() > DataErrors.WARN)
					{
						kpe.setError(nachID, meldID, level);
						LOG.debug("Fehler gefunden auf Stufe " + level + ". Setze pruefstufe auf fehlerhaft.");
					}
				}
				errorsForContext.put(resManager.getContextString(nachID, meldID), errors);
			}
		}
		LOG.debug("KPE nach der Fehlerprüfung: " + kpe.toString());
	}

	public String getFilename()
	{
		return master.getRawFilename();
	}

	/**
	 * Never returns null: an unknown context yields a new empty list that is not stored.
	 */
	public ArrayList<ReportableError> getErrorListForContext(String context)
	{
		ArrayList<ReportableError> list = errorsForContext.get(context);
		return list == null ? new ArrayList<ReportableError>() : list;
	}

	/**
	 * Die verwendete DatML-Ressourcen-Version: 2.0 oder 2.1
	 */
	public final String getResVersionAsString()
	{
		return resVersion.getVersionString();
	}

	/**
	 * Die verwendete DatML-Ressourcen-Version: 2.0 oder 2.1
	 */
	public final ResVersion getResVersion()
	{
		return resVersion;
	}

	public String getTransferticket()
	{
		return transferticket;
	}

	public String getDatmlVersion()
	{
		return datmlVersion;
	}

	public Date getDokumentDate()
	{
		return dokumentDate;
	}



}

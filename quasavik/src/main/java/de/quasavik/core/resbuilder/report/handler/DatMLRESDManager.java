/*
 * Collects XML fragments for a check report, keyed by context strings of the form
 * nachricht_N.meldung_M, and then streams them as one DatML-RES-D document. The add and set
 * methods store each fragment in a per-context Hashtable and register the context in contextList;
 * setters without a context use nachricht_0.meldung_0. finallyWriteData writes the header parts
 * and then a pruefprotokoll whose dokument walks nachricht 1, 2, … and their meldungen, taking
 * check states from the KontextPruefergebnis and errors from the ErrorReport.
 * setKontextPruefergebnis must be called before finallyWriteData, and the error list of each
 * context is cleared once it has been written.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.core.resbuilder.report.ErrorReport;
import de.quasavik.core.resbuilder.report.KontextPruefergebnis;
import de.quasavik.core.resbuilder.report.ReportableError;
import de.quasavik.core.resbuilder.report.ResVersionConstants;
import de.quasavik.util.StringUtilities;
import de.quasavik.util.xml.AttributeType;
import de.quasavik.util.xml.ElementType;
import de.quasavik.util.xml.NamespaceType;
import de.quasavik.util.xml.ProcessingInstruction;
import de.quasavik.util.xml.XMLWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

public class DatMLRESDManager {
	
	/**
	 * Written as the version of the anwendung element inside the protokoll.
	 */
	private static String VERSION = "1.1.27";
	
	/**
	 * Appended to the hersteller text of that same anwendung element.
	 */
	private static String VERSIONDATE = "30.01.2014, 10:50";
	
	// States
	private boolean meldungsartOpen = false;
	
	//Testmeldungen
	private boolean testmeldung = false;

	// All
	private String absender;

	/**
	 * Raw XML fragment that is inserted unchanged; when it is empty, writeEmpfaenger builds a
	 * default from the transfer ticket.
	 */
	private String empfaenger;

	/**
	 * These single-valued fields keep only the last value passed to their add method, and
	 * insertContextData overwrites them while it writes; the report content comes from the
	 * per-context tables.
	 */
	private String berichtspflichtiger;

	private String berichtsempfaenger;

	private String berichtszeitraum;

	private String erhebung;

	/**
	 * Replaced in writeDokument by XML built from the ErrorReport, so at write time it holds that
	 * generated fragment.
	 */
	private String dateneingang;

	/**
	 * Inserted unchanged right after the root start tag, and scanned by setOptionen for a test
	 * marker.
	 */
	private String optionen;

	private String id;

	// Inhalte je Kontext
	private Hashtable <String,String> m_berichtsempfaenger = new Hashtable <String,String> ();

	/**
	 * Each m_ table maps a context string to a raw XML fragment. insertContextData inserts that
	 * fragment unchanged, looking first at the meldung context and then at the nachricht's
	 * meldung_0 context.
	 */
	private Hashtable <String,String> m_berichtspflichtiger = new Hashtable <String,String> ();
	
	private Hashtable <String,String> m_berichtszeitraum = new Hashtable <String,String> ();

	private Hashtable <String,String> m_erhebung = new Hashtable <String,String> ();
	
	/**
	 * Holds the kennung fragments for nachricht contexts (meldung_0) and for meldung contexts;
	 * empty strings are skipped when writing.
	 */
	private Hashtable<String, String> m_ids = new Hashtable<String, String>();
	
	/**
	 * Filled only by addMeldeart, which does not register the context, so an entry is written only
	 * if another call has put its context into contextList.
	 */
	private Hashtable<String, String> m_meldearten = new Hashtable<String, String>();
	
	private String ma_meldungsID;
	
	/**
	 * Looked up for each meldung and, when empty, for nachricht_N.meldung_0; it is written as an
	 * attribute only for versions other than V1.
	 */
	private Hashtable<String, String> m_BerichtseinheitID = new Hashtable <String,String> ();

	/**
	 * Must be set before writing; getKontextPruefergebnis(n, m) on it yields the result for each
	 * level, and (0,0) is used for the document.
	 */
	private KontextPruefergebnis kontextPruefergebnis;

	// Constants
	public static final String DEFAULT_CONTEXT_00 = "nachricht_0.meldung_0";

	/**
	 * The constructor registers nachricht_1.meldung_0 and nachricht_1.meldung_1, so at least one
	 * nachricht with one meldung is written unless the list is changed through getContextList.
	 */
	public static final String DEFAULT_CONTEXT_10 = "nachricht_1.meldung_0";

	public static final String DEFAULT_CONTEXT_11 = "nachricht_1.meldung_1";

	// References
	private Hashtable<String, String> m_KontextSDFRessource = new Hashtable<String, String> ();	
	
	/**
	 * Insertion-ordered list of known contexts with no duplicates. insertContextData only probes
	 * it with contains, so order does not affect the output, but a missing index ends the counting
	 * loops.
	 */
	private Vector<String> contextList = new Vector<String>();

	/**
	 * Supplies the version, filename, transfer ticket, document date and the per-context error
	 * lists used while writing.
	 */
	private ErrorReport errorReport;

	/**
	 * Seeds contextList with the three default contexts; the clear acts on the fresh Vector, so
	 * the list holds exactly these three entries afterwards.
	 */
	public DatMLRESDManager(ErrorReport errorReport) {
		this.errorReport = errorReport;
		contextList.clear();
		contextList.add(DEFAULT_CONTEXT_00);
		contextList.add(DEFAULT_CONTEXT_10);
		contextList.add(DEFAULT_CONTEXT_11);
	}

	//
	// Init Methods
	//

	public void setAbsender(String absenderXML) {
		this.absender = absenderXML;
	}

	public void setEmpfaenger(String empfaengerXML) {
		this.empfaenger = empfaengerXML;
	}

	public void setOptionen(String optionenXML) {
		this.optionen = optionenXML;
		// testmeldung becomes true when "<test" occurs after the first character, e.g. at index 10
		// in "<optionen><test/></optionen>". A later call never sets it back to false.
		if (optionenXML != null && optionenXML.indexOf("<test") > 0){
			testmeldung = true;
		}
	}

	public void setDateneingang(String eingangXML) {
		this.dateneingang = eingangXML;
	}

	//
	//erhebung
	//
	public void setErhebung(String erhebungXML) {
		addErhebung(null,erhebungXML); 
	}
	
	/**
	 * A null context falls back to DEFAULT_CONTEXT_00. Null XML is stored as "", which
	 * insertContextData treats like a missing entry. A second call for the same context replaces
	 * the earlier fragment.
	 */
	public void addErhebung(String context, String erhebungXML) {
		if (context == null) context = DEFAULT_CONTEXT_00;
		if (erhebungXML == null) erhebungXML = "";
		this.erhebung = erhebungXML;
		m_erhebung.put(context,this.erhebung);
		addContext(context);
	}

	/**
	 * id
	 */
	public void setId(String id) {
		this.addId(null, id);
	}
	
	/**
	 * Same defaults as addErhebung; the stored fragment is inserted as the kennung of a nachricht
	 * (meldung_0 context) or of a meldung.
	 */
	public void addId(String context, String id) {
		if (context == null)
			context = DEFAULT_CONTEXT_00;
		if (id == null)
			id = "";
		this.id = id;
		m_ids.put(context, id);
		addContext(context);
	}
	
	/**
	 * Meldeart
	 */
	public void addMeldeart(String context, String meldeart) {
		// Unlike the other add methods, a null context is not defaulted here; the value is only
		// logged and then dropped.
		if (context == null){
			Logger.getLogger(getClass()).error("Versuche eine Meldeart zuzuordnen - habe aber keinen Kontext in DatMLRESDManager.addMeldeart."+meldeart);
		}else{
			// Hashtable.put throws NullPointerException for a null meldeart. addContext is not
			// called, so this entry alone does not make its context appear in the report.
			m_meldearten.put(context, meldeart);
			if (Logger.getLogger(getClass()).isDebugEnabled()) Logger.getLogger(getClass()).debug("AddMeldeart für Kontext '"+context+"' : "+meldeart);
		}
			
	}

	//
	//berichtspflichtiger
	//
	public void setBerichtspflichtiger(String xml) {
		addBerichtspflichtiger(null,xml);
	}
	
	/**
	 * Also registers the context, so a fragment for nachricht_2.meldung_0 alone is enough to make
	 * a second nachricht appear.
	 */
	public void addBerichtspflichtiger(String context, String xml){
		if (context == null) context = DEFAULT_CONTEXT_00;
		if (xml == null) xml = "";
		this.berichtspflichtiger = xml;
		m_berichtspflichtiger.put(context, this.berichtspflichtiger); 
		addContext(context);
	}

	//
	//berichtsempfaenger
	//
	public void setBerichtsempfaenger(String xml) {
		addBerichtsempfaenger(null,xml);
	}

	/**
	 * The fragment stored here can later be rewritten in place by correctBerichtsemfpaenger.
	 */
	public void addBerichtsempfaenger(String context, String xml) {
		if (context == null) context = DEFAULT_CONTEXT_00;
		if (xml == null) xml = "";
		this.berichtsempfaenger = xml;
		m_berichtsempfaenger.put(context, this.berichtsempfaenger); 
		addContext(context);
	}

	//
	//berichtszeitraum
	//
	public void setBerichtszeitraum(String xml) {
		addBerichtszeitraum(null,xml);
	}
	
	/**
	 * Looked up per meldung, falling back to the nachricht context; a blank value yields an empty
	 * berichtszeitraum tag.
	 */
	public void addBerichtszeitraum(String context, String xml){
		if (context == null) context = DEFAULT_CONTEXT_00;
		if (xml == null) xml = "";
		this.berichtszeitraum = xml;
		m_berichtszeitraum.put(context, this.berichtszeitraum); 
		addContext(context);
	}

	
	/**
	 * Berichtseinheit ID fuer Meldungskontext 
	 *
	 */
	public void addBerichtseinheitID(String context, String berichtseinheitID) {
		if (context == null) context = DEFAULT_CONTEXT_00;
		// There is no null-to-empty conversion here, so Hashtable.put throws NullPointerException
		// when berichtseinheitID is null.
		this.m_BerichtseinheitID.put(context, berichtseinheitID);
		addContext(context);
	}
	
	
	//
	// Dom Writer
	//

	/**
	 * Eigentlich unmittelbar vor Streaming aufrufen
	 * 
	 * @throws IOException
	 */
	public void finallyWriteData(XMLWriter writer) throws IOException {
		// The call order fixes the layout: stylesheet instruction, root element, optionen,
		// protokoll, absender, empfaenger, then pruefprotokoll. No endElement for the root
		// precedes endDocument.
		writer.startDocument();
		String href = ResVersionConstants.getStylesheetHref(errorReport.getResVersion());
		// The xml-stylesheet instruction is emitted only when the ResVersion maps to a non-blank
		// href.
		if (href != null && href.trim().length() > 0){
            ProcessingInstruction pi = new ProcessingInstruction("xml-stylesheet");
            pi.addAttribute(new AttributeType("type", "text/xsl"));
            pi.addAttribute(new AttributeType("href", href));
            writer.addProcessingInstruction(pi);
		}
		ElementType root = new ElementType("DatML-RES-D");
		// Version attribute and namespace both follow the ErrorReport's ResVersion, so they always
		// match each other.
		root.addAttribute(new AttributeType("version",errorReport.getResVersionAsString()));
		root.addNamespace(new NamespaceType(ResVersionConstants.getNamespace(errorReport.getResVersion())));
		writer.startElement(root);
		// Erzeuge: 
		//   Optionen
		
		writer.insertFromString(optionen);
		
		//	 Protokoll, Absender, Empfaenger
		writeProtokoll(writer);
		writeAbsender(writer);
		writeEmpfaenger(writer);
		//   Pruefprotokoll, kommt zum Schluss	
		writePruefprotokoll(writer);		
		writer.endDocument();
}

	/**
	 * PROTOKOLL
	 */
	private void writeProtokoll(XMLWriter writer) throws IOException {
		// 	 Protokoll,
		writer.startElement(new ElementType("protokoll"));
		// 	     Dokumentinstanz
		writeDokumentinstanz(writer);
		writer.endElement();
	}
	
	/** 
	 * Dokumentinstanz
	 */
	private void writeDokumentinstanz(XMLWriter writer) throws IOException {
		// Both formats read the same Date, so datum (eight digits, yyyyMMdd) and uhrzeit (six
		// digits, HHmmss) describe the same moment of writing.
		DateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		DateFormat hms = new SimpleDateFormat("HHmmss");
		Date date = new Date();
		
		writer.startElement(new ElementType("dokumentinstanz"));
		// 	     	Dateiname
		if (errorReport.getFilename() != null){
			// dateiname is left out, not written empty, when the ErrorReport has no filename.
			writer.addElement("dateiname",errorReport.getFilename());
		}
		// 	     	Datum
		writer.addElement("datum",ymd.format(date));
		// 	     	Uhrzeit
		writer.addElement("uhrzeit",hms.format(date));
		// 	     	Anwendung
		writeAnwendung( writer);
		writer.endElement();
	}
	
	/** 
	 * Anwendung
	 */
	private void writeAnwendung(XMLWriter writer) throws IOException {
		writer.startElement(new ElementType("anwendung"));
		// 	     	   ("anwendungsname",)
		writer.addElement("anwendungsname", "ResBuilder");
		// 	     	   ("version",)
		writer.addElement("version",VERSION);
		// 	     	   ("hersteller",)
		writer.addElement("hersteller","Musterbehoerde, Referat X1, " + VERSIONDATE);
		writer.endElement();
	}
	
	/**
	 * Absender
	 * @throws IOException
	 */
	private void writeAbsender(XMLWriter writer) throws IOException {
		String absender = this.absender;
		// A missing or empty absender is replaced by a generated one with a single kennung of
		// klasse STAID. It is built in its own XMLWriter over a StringWriter and then copied in as
		// text.
		if (StringUtilities.isEmpty(absender)) {
			// Standard-Absender erzeugen
			StringWriter stringWriter = new StringWriter();
			XMLWriter absenderXML = new XMLWriter(stringWriter);
			absenderXML.startElement(new ElementType("absender"));
			ElementType kennung = new ElementType("kennung");
			kennung.addAttribute(new AttributeType("klasse", "STAID"));
			kennung.addChars("99");
			absenderXML.addElement(kennung);
			absenderXML.endDocument();
			absender = stringWriter.getBuffer().toString();
		}
		writer.insertFromString(absender);
	}
	
	
	/**
	 * Empfaenger
	 * @throws IOException
	 */
	private void writeEmpfaenger(XMLWriter writer) throws IOException {
		String empfaenger = this.empfaenger;
		if (StringUtilities.isEmpty(empfaenger)) {
			// contruct from 'tt'
			StringWriter stringWriter = new StringWriter();
			XMLWriter empfaengerXML = new XMLWriter(stringWriter);
			empfaengerXML.startElement(new ElementType("empfaenger"));
			ElementType elementType = new ElementType("kennung");
			elementType.addAttribute(new AttributeType("klasse", "MELDID"));
			String tt = errorReport.getTransferticket();
			// Only the last ten characters of the transfer ticket become the kennung; for the
			// 12-character ticket ABCDEFGHIJKL that is CDEFGHIJKL. A null ticket or one shorter
			// than ten leaves the kennung without text.
			if (tt != null && tt.length() > 9) {
				elementType.addChars(tt.substring(tt.length() - 10));
			}
			empfaengerXML.addElement(elementType);
			empfaengerXML.endDocument();
			empfaenger = stringWriter.getBuffer().toString();
		}
		writer.insertFromString(empfaenger);
	}

	/**
	 * PRUEFPROTOKOLL
	 */
	private void writePruefprotokoll(XMLWriter writer) throws IOException {
		// Pruefprotokoll, 
		writer.startElement(new ElementType("pruefprotokoll"));
		// 	     Pruefung
		writePruefung(writer);
		// 	     Dokumentinfo
		writeDokument(writer);
		writer.endElement();
	}

	/**
	 * Pruefung
	 */
	private void writePruefung(XMLWriter writer) throws IOException {
		writer.startElement(new ElementType("pruefung"));
		// Document-level result at index (0,0); kontextPruefergebnis must be set by now, or this
		// call fails with a NullPointerException.
		KontextPruefergebnis pe = kontextPruefergebnis.getKontextPruefergebnis(0,0);
		// The pruefstufe is written before dokumenttyp and the pruefergebnis after it, so these
		// three calls must keep this order.
		pe.writePruefstufe(writer);
		// 	     	Dokumenttyp,
		writeDokumenttyp(writer);
		// 	     	Pruefergebnis
		pe.writePruefergebnis(writer);
		writer.endElement();
	}
	
	/**
	 * Dokumenttyp
	 */
	private void writeDokumenttyp(XMLWriter writer) throws IOException {
		// Dokumenttyp
		writer.startElement(new ElementType("dokumenttyp"));
		//   ("name",)
		writeName(writer);
		//   ("version")
		writeVersion(writer);
		writer.endElement();
	}
	
	/**
	 * Name
	 */
	private void writeName(XMLWriter writer) throws IOException {
		// NAME
		writer.addElement("name", "DatML-RAW-D");
	}
	
	/**
	 * Version
	 */
	private void writeVersion(XMLWriter writer) throws IOException {
		// VERSION
		writer.addElement("version", this.errorReport.getDatmlVersion());
	}
	
	/**
	 * Dokument
	 */
	private void writeDokument(XMLWriter writer) throws IOException {
		ElementType dokument = new ElementType("dokument");
		// The same (0,0) result supplies both the pruefstatus and the dokumentstatus attributes,
		// each mapped through the ResVersion.
		KontextPruefergebnis kpe = kontextPruefergebnis.getKontextPruefergebnis(0,0);
		ResVersionConstants.Pruefstatus ps = kpe.getPruefstatus();
		ResVersionConstants.Kontextstatus ks = kpe.getKontextstatus();
		ResVersionConstants.ResVersion resversion = errorReport.getResVersion();
		
		dokument.addAttribute(new AttributeType("pruefstatus", ResVersionConstants.getDocumentPruefstatus(resversion,ps)));
		dokument.addAttribute(new AttributeType("dokumentstatus",ResVersionConstants.getDokumentStatus(resversion,ks)));
		writer.startElement(dokument);
		//    Ohne Transferticket wird nur geprueft
		boolean nurPruefen = (errorReport.getTransferticket() == null || errorReport.getTransferticket().length()< 1);
		if (nurPruefen){
			Logger.getLogger(getClass()).info("Dokument wurde nur zum Prüfen geladen - keine Weiterverarbeitung!");
		}
		// V1 documents get neither verarbeitungshinweis nor erlaeuterung.
		if (resversion != ResVersionConstants.ResVersion.V1){
			//    Verarbeitungshinweis (nicht fuer v1)
			ElementType element = new ElementType("verarbeitungshinweis");
			// The hint has a fixed priority: check-only first, then test message, and otherwise
			// the text for the Kontextstatus.
			if (nurPruefen){
				element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants._PRUEFEN_HINWEIS));
			}else if (testmeldung){
				element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants._TESTMELDUNG_HINWEIS));
			}else{// Normaler Fall:
				element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants.getDokPruefstatusHinweis(resversion,ks)));
			}
			writer.addElement(element);
		
			//    Erlaeuterung
			element = new ElementType("erlaeuterung");
			// For a test message the fixed test explanation comes first, followed by the status
			// explanation in the same erlaeuterung element.
			if (testmeldung){
				element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants._TESTMELDUNG_ERLAEUTERUNG));
			}
			element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants.getDokPruefstatusErlaeuterung(resversion,ks, ps, nurPruefen)));
			writer.addElement(element);
		}
		//    Dateneingang
		StringWriter stringWriter = new StringWriter();
		XMLWriter eingang = new XMLWriter(stringWriter);
		eingang.startElement(new ElementType("dateneingang"));
		//       Datum, Uhrzeit
		DateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		DateFormat hms = new SimpleDateFormat("HHmmss");
		Date datum = errorReport.getDokumentDate();
		// datum and uhrzeit are left out when the ErrorReport has no document date.
		if (datum != null){
			eingang.addElement("datum",ymd.format(datum));
			eingang.addElement("uhrzeit",hms.format(datum));
		}
		//       Eingangsstempel
		eingang.addElement("eingangsstempel", "" + (errorReport.getTransferticket() != null ? errorReport.getTransferticket() : ""));
		//        Anwendung
		eingang.startElement(new ElementType("anwendung"));
		//         "anwendungsname
		eingang.addElement(new ElementType("anwendungsname", "CORE.server"));
		//         "version
		eingang.addElement(new ElementType("version", "1.0"));
		//         "hersteller
		eingang.addElement(new ElementType("hersteller", "Beispiel Software GmbH"));
		eingang.endElement();
		//       Datei
		if (errorReport.getFilename() != null){
			eingang.startElement(new ElementType("datei"));
			// 		  Dateiname
			eingang.addElement(new ElementType("dateiname", errorReport.getFilename()));
			// 		  Datenformat
			ElementType datenformat = new ElementType("datenformat");
			datenformat.addAttribute(new AttributeType("typ","datml"));
			eingang.addElement(datenformat);
			// 		  Upload
			eingang.addElement(new ElementType("upload"));
			eingang.endElement();
		}
		eingang.endDocument();
		// The generated fragment overwrites the dateneingang field, replacing any value from
		// setDateneingang, before it is copied into the output.
		dateneingang = stringWriter.getBuffer().toString();
		writer.insertFromString(dateneingang);
		
		// Context data follows dateneingang and stays inside the open dokument element, which is
		// closed on the next line.
		insertContextData(writer);
		writer.endElement();
	}
	
	/**
	 * Writes one nachricht element per nachricht number and, inside it, one meldung element per
	 * meldung number, filling each from the per-context tables with fallback to the nachricht
	 * context.
	 */
	private void insertContextData(XMLWriter writer) throws IOException {
		// Nachrichten are numbered from 1; index 0 is used only for the request-level context
		// nachricht_0.meldung_0, whose errors are written before the loop.
		int nachrichtId = 1;
		int meldungId = 0;
		ResVersionConstants.ResVersion resversion = errorReport.getResVersion();
		String nachrichtContext = getContextString(nachrichtId, meldungId);
		String meldungContext = getContextString(nachrichtId, meldungId + 1);
		boolean nurPruefen = (errorReport.getTransferticket() == null || errorReport.getTransferticket().length()< 1);
		
		//Jeweils eine Nachricht n
		// For errors in request
		printErrorsForContext(DEFAULT_CONTEXT_00, writer);
		// A nachricht is written while either its meldung_0 or meldung_1 context is known. After
		// nachricht_1 and nachricht_2, a missing nachricht_3 ends the loop even if nachricht_4
		// exists.
		while (contextList.contains(nachrichtContext)
				|| contextList.contains(meldungContext)) {
			ElementType elementType = new ElementType("nachricht");
			//Pruefstatus zur Nachricht
			KontextPruefergebnis kpe = kontextPruefergebnis.getKontextPruefergebnis(nachrichtId,meldungId);
			ResVersionConstants.Pruefstatus ps = kpe.getPruefstatus();
			elementType.addAttribute(new AttributeType("pruefstatus", ResVersionConstants.getDocumentPruefstatus(resversion,ps)));
			writer.startElement(elementType);
			//Kennung der Nachricht
			String id = m_ids.get(nachrichtContext);
			if (id != null && id.length() > 0) {
				writer.insertFromString(id);		
			}
			// For errors in Nachricht_X.request
			printErrorsForContext(nachrichtContext, writer);
			
			// Meldungen are counted from 1 while nachricht_N.meldung_M stays in contextList. The
			// first gap ends the list, so with meldung_1 and meldung_3 registered only meldung_1
			// is written.
			meldungId = 1;
			//for all meldungen
			while (contextList.contains(
					meldungContext = getContextString(nachrichtId,
							meldungId))) {
				elementType = new ElementType("meldung");
				kpe = kontextPruefergebnis.getKontextPruefergebnis(nachrichtId,meldungId);
				ps = kpe.getPruefstatus();
				ResVersionConstants.Kontextstatus ks = kpe.getKontextstatus();
				if (resversion != ResVersionConstants.ResVersion.V1){
					//                   berichtseinheitID, sonst aus dem Nachrichtenkontext
					String berichtseinheitID = m_BerichtseinheitID.get(meldungContext);
					if (berichtseinheitID == null || berichtseinheitID.length()==0){
						// If the fallback is also missing or empty, the attribute is left out
						// entirely.
						berichtseinheitID = m_BerichtseinheitID.get(getContextString(nachrichtId,0));
					}
					if (berichtseinheitID != null && berichtseinheitID.length() > 0){
						elementType.addAttribute(new AttributeType("berichtseinheitID", berichtseinheitID));
					}
				}
				//                   pruefstatus 
				elementType.addAttribute(new AttributeType("pruefstatus", ResVersionConstants.getMeldungPruefstatus(resversion,ps)));
				//für Version 1 keinen Meldungsstatus ausgeben
				if (resversion != ResVersionConstants.ResVersion.V1){
					//                   meldungsstatus nicht für v1
					elementType.addAttribute(new AttributeType("meldungsstatus", ResVersionConstants.getMeldungsstatus(resversion,ks)));
				}
				// All attributes must be added before startElement writes the meldung start tag.
				writer.startElement(elementType);
				// For non-V1 versions the children start with verarbeitungshinweis, erlaeuterung
				// and pruefung, before the data fragments.
				if (resversion != ResVersionConstants.ResVersion.V1){
					//(Verarbeitungshinweis?, Erlaeuterung?, Pruefung)

					ElementType element = new ElementType("verarbeitungshinweis");
					if (nurPruefen){
						element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants._PRUEFEN_HINWEIS));
					}else if (testmeldung){
						element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants._TESTMELDUNG_HINWEIS));
					}else{// Normaler Fall:
						element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants.getMeldungPruefstatusHinweis(resversion,ks)));
					}
					writer.addElement(element);
				
					//    Erlaeuterung
					element = new ElementType("erlaeuterung");
					if (testmeldung){
						element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants._TESTMELDUNG_ERLAEUTERUNG));
					}
					element.addChars(StringEscapeUtils.escapeXml(ResVersionConstants.getMeldungPruefstatusErlaeuterung(resversion,ks, ps, nurPruefen)));
					writer.addElement(element);
					
					// Each meldung gets its own pruefung, built from the (n,m) result rather than
					// the document one.
					writer.startElement(new ElementType("pruefung"));
					kpe.writePruefstufe(writer);
					kpe.writePruefergebnis(writer);
					writer.endElement();
				}
				//Kennung der Meldung
				id = m_ids.get(meldungContext);
				// Empty kennung strings, as stored by addId for null, are skipped.
				if (id != null && id.length() > 0) {
					writer.insertFromString(id);		
				}
				//Meldeart
				String meldart = m_meldearten.get(meldungContext);
				// An empty meldeart string is still inserted; only a missing entry is skipped.
				if (meldart != null){
					writer.insertFromString(meldart);
				}

				//erhebung
				erhebung = m_erhebung.get(meldungContext);
				// A blank meldung erhebung falls back to the nachricht context; if both are blank,
				// an empty erhebung tag is written, so the element is never missing.
				if (erhebung == null || erhebung.trim().length() < 1) {
					erhebung = m_erhebung.get(nachrichtContext); // 'deep' context
					if (erhebung == null
							|| erhebung.trim().length() < 1) {
						elementType = new ElementType("erhebung");
						writer.insertFromString(elementType
								.getEmptyElementTag());
					} else {
						// Only versions other than V1 get the SDF resource of the meldung context
						// merged into the erhebung.
						if (resversion != ResVersionConstants.ResVersion.V1){
							writer.insertFromString(insertKontextRessource(erhebung,meldungContext));
						}else{
							writer.insertFromString(erhebung);
						}
					}
				} else {
					if (resversion != ResVersionConstants.ResVersion.V1){
						writer.insertFromString(insertKontextRessource(erhebung,meldungContext));
					}else{
						writer.insertFromString(erhebung);
					}
				}

				//berichtszeitraum
				this.berichtszeitraum = m_berichtszeitraum.get(meldungContext);
				// Same fallback as erhebung, again ending in an empty tag when both contexts are
				// blank.
				if (berichtszeitraum == null || berichtszeitraum.trim().length() < 1) {
					// try 'deep' context
					berichtszeitraum = m_berichtszeitraum.get(nachrichtContext);
					if (berichtszeitraum == null
							|| berichtszeitraum.trim().length() < 1) {
						elementType = new ElementType("berichtszeitraum");
						writer.insertFromString(elementType
								.getEmptyElementTag());
					} else {
						writer.insertFromString(berichtszeitraum);
					}
				} else {
					writer.insertFromString(berichtszeitraum);
				}

				//berichtspflichtiger
				this.berichtspflichtiger = m_berichtspflichtiger.get(meldungContext);
				// berichtspflichtiger uses the same fallback, but when both contexts are blank
				// nothing at all is written.
				if (berichtspflichtiger == null || berichtspflichtiger.trim().length() < 1) {
					// try 'deep' context
					berichtspflichtiger = m_berichtspflichtiger.get(nachrichtContext);
					if (berichtspflichtiger == null
							|| berichtspflichtiger.trim().length() < 1) {
						//OPTIONAL
					} else {
						writer.insertFromString(berichtspflichtiger);
					}
				} else {
					writer.insertFromString(berichtspflichtiger);
				}
				
				//berichtsempfaenger
				this.berichtsempfaenger = m_berichtsempfaenger.get(meldungContext);
				// berichtsempfaenger follows the berichtspflichtiger rule and is omitted when both
				// contexts are blank.
				if (berichtsempfaenger == null || berichtsempfaenger.trim().length() < 1) {
					// try 'deep' context
					berichtsempfaenger = m_berichtsempfaenger.get(nachrichtContext);
					if (berichtsempfaenger == null
							|| berichtsempfaenger.trim().length() < 1) {
						//OPTIONAL
					} else {
						writer.insertFromString(berichtsempfaenger);
					}
				} else {
					writer.insertFromString(berichtsempfaenger);
				}

				// for each Meldung_X
				printErrorsForContext(meldungContext, writer);
				// Errors of the meldung are written last, inside the meldung element.
				meldungId++;

				writer.endElement(); // meldung
			} // while meldung

			writer.endElement(); // nachricht
			nachrichtId++;
			meldungId = 0;
			// Reset for the next nachricht: both probe contexts of the outer loop condition move
			// to nachricht N+1.
			nachrichtContext = getContextString(nachrichtId,
					meldungId);
			meldungContext = getContextString(nachrichtId,
					meldungId + 1);
		} // while nachricht
	}

	/**
	 * Fuegt die SDF-Ressource des Meldungskontextes am Ende der Erhebung ein.
	 * Ohne Ressource oder ohne Endetag wird die Erhebung unveraendert geliefert.
	 * @param erhebung
	 */
	private String insertKontextRessource(String erhebung, String meldungContext) {
		// Lookup is by meldung context, even when the erhebung itself came from the nachricht
		// context.
		String ressource = m_KontextSDFRessource.get(meldungContext);
		StringBuffer neu = new StringBuffer();
		if (ressource == null) return erhebung;
		// For "<erhebung>x</erhebung>" the parts are "<erhebung>x" and ">", and the result is
		// "<erhebung>x<ressource klasse=\"SDF-PRUEFUNG\">R</ressource></erhebung>" for resource R.
		String[] parts = erhebung.split("</erhebung");
		// No closing tag, or one with nothing after it (split drops trailing empty strings),
		// returns the erhebung unchanged.
		if (parts.length < 2) return erhebung;
		
		neu.append(parts[0]);
		neu.append("<ressource klasse=\"SDF-PRUEFUNG\">");
		neu.append(ressource);
		neu.append("</ressource>");
		neu.append("</erhebung").append(parts[1]);				
		return neu.toString();
	}

	/**
	 * Schreibt die Fehler des Kontextes und leert anschliessend die Fehlerliste
	 * 
	 * @param context
	 * @param writer
	 * @throws IOException
	 */
	private void printErrorsForContext(String context, XMLWriter writer)
			throws IOException {
		// Each error serialises itself for the report's ResVersion; clear then acts on the list
		// this call received.
		ArrayList<ReportableError> errorList = errorReport
				.getErrorListForContext(context);
		for (int i = 0; i < errorList.size(); i++) {
			ReportableError rer = errorList.get(i);
			rer.toXML(writer,errorReport.getResVersion());
		}
		errorList.clear();
	}

	/**
	 * @return the meldungsartOpen
	 */
	public boolean isMeldungsartOpen() {
		return meldungsartOpen;
	}

	/**
	 * @param meldungsartOpen the meldungsartOpen to set
	 */
	public void setMeldungsartOpen(boolean meldungsartOpen) {
		this.meldungsartOpen = meldungsartOpen;
	}
	

	public String getMa_meldungsID() {
		return ma_meldungsID;
	}

	public void setMa_meldungsID(String ma_meldungsID) {
		this.ma_meldungsID = ma_meldungsID;
	}

	/**
	 * Kontext in die Liste einfuegen sofern dieser nicht bereits existiert
	 * @param context
	 * @return Kontextstatus
	 * 		 0 - Kontext nicht vorhanden (wurde hinzugefuegt)
	 * 		 1 - Kontext bereits vorhanden
	 * 		-1 - null-Kontext
	 */
	public int addContext(String context) {
		// Vector.contains scans the list linearly, which keeps contexts unique without a separate
		// set.
		if (context == null) return -1;
		if (!contextList.contains(context)) {
			Logger.getLogger(getClass()).debug("Füge Context hinzu : "+context);
			contextList.add(context);
			return 0;
		}
		return 1;
	}

	public Vector<String> getContextList() {
		return contextList;
	}

	/**
	 * Create a context path
	 * @param nachrichtId
	 * @param meldungId
	 * @return Context
	 */
	public String getContextString(int nachrichtId, int meldungId) {
		// For (2,1) the context reads NACHRICHT_2.MELDUNG_1, built from the ReportableError
		// constants.
		return ReportableError.NACHRICHT + "_" + nachrichtId + "." + ReportableError.MELDUNG + "_" + meldungId;
	}

	/**
	 * Replaces the text of the first kennung in the berichtsempfaenger of a meldung, keeps the old
	 * text in an originalwert attribute, appends a memo text, and returns the old kennung text, or
	 * null when nothing could be changed.
	 */
	public String correctBerichtsemfpaenger(int nachID, int meldID, String neuerBE) {
		String alterBE = null;
		String meldcontext = getContextString(nachID,meldID);
		String nachcontext = getContextString(nachID,0);
		// The meldung's own entry wins; otherwise the nachricht entry is used, but the result is
		// always stored under the meldung context.
		String betext =  m_berichtsempfaenger.get(meldcontext);
		if (betext == null) betext =  m_berichtsempfaenger.get(nachcontext);
		if (betext == null) {
			Logger.getLogger(getClass()).warn("kein Berichtsempfänger vorhanden für "+meldcontext + " und "+nachcontext);
			return null;
		}
		StringBuffer sb = new StringBuffer();
		String alte = betext;
		// Only the first kennung is corrected; everything after it stays in the second part.
		String[]splitBE = alte.split("</kennung>", 2);
		if (splitBE.length < 2) {
			Logger.getLogger(getClass()).warn("keine Kennung im Berichtsempfänger vorhanden für "+meldcontext);
			return null;
		}
		alte = splitBE[0];
		// For the first part "<berichtsempfaenger><kennung klasse=\"X\">123", pos points at the
		// '>' ending the kennung start tag, so the tag stays open and "123" becomes alterBE.
		int pos = alte.lastIndexOf(">");
		sb.append(alte.substring(0,pos));
		alte = alte.substring(pos+1);
		alterBE = alte;
		// This gives "<kennung klasse=\"X\" originalwert=\"123\">" followed by the new value, or
		// the old one when neuerBE is null.
		sb.append(" originalwert=\"").append(alterBE).append("\">"); 
		sb.append((neuerBE != null ? neuerBE : alterBE)).append("</kennung>");
		alte = splitBE[1];
		// The remaining text up to the closing berichtsempfaenger tag is kept, and the memo text
		// is inserted just before that closing tag.
		splitBE = alte.split("</berichtsempf");
		if (splitBE.length< 2){
			Logger.getLogger(getClass()).warn("das Endetag des Berichtsempfaengers ist nicht vorhanden "+alte);
		}else{
			sb.append(splitBE[0]);
			sb.append(ResVersionConstants.getMemotextBerichtsempfaenger(alterBE,neuerBE));
			sb.append("</berichtsempfaenger>");
		}
		// Stored even when the end tag was missing; in that case the text ends right after the
		// rewritten kennung.
		m_berichtsempfaenger.put(meldcontext,sb.toString());
		return alterBE;
	}

	/**
	 * Returns the live table; callers fill it with SDF resources keyed by meldung context for
	 * insertKontextRessource.
	 */
	public Hashtable<String, String> getM_KontextSDFRessource() {
		return m_KontextSDFRessource;
	}

	public KontextPruefergebnis getKontextPruefergebnis() {
		return kontextPruefergebnis;
	}

	/**
	 * Must be called before finallyWriteData, because every pruefstatus is read from this object.
	 */
	public void setKontextPruefergebnis(KontextPruefergebnis kontextPruefergebnis) {
		this.kontextPruefergebnis = kontextPruefergebnis;
	}

}

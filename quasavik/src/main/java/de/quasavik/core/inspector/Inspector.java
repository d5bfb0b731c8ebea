/*
 * Parses a DatML-RAW-D document once with SAX into an in-memory tree of Knoten. Each element
 * records its line, column, XPath and the message and declaration numbers current when it opened,
 * and declarations are gathered into Meldung objects. inspect then runs the semantic,
 * authorization and data checks, in that order, up to the set level; each adds problems to a fresh
 * InspectionReport, which is sorted by position at the end. The data check loads every DatML-SDF
 * file of the survey directory on each call and validates each mm of each satz against the
 * definition of the same name. The current report is held in a field, so one instance must not run
 * two inspections at the same time.
 */
package de.quasavik.core.inspector;

import de.quasavik.util.xml.DocumentTypes;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Prueft eine XSTATISTIK-Meldung (DatML-RAW-D) in den Pruefstufen 1 (Syntax) bis zur eingestellten
 * Pruefstufe: 2 Semantik, 3 Autorisierung, 4 Daten gegen die Erhebungsbeschreibungen (DatML-SDF) im
 * Erhebungsbeschreibungsverzeichnis. Meldungen werden wie im ContextHandler des ResBuilders gezaehlt,
 * damit jedes Problem in dem Kontext steht, den das Protokoll schreibt.
 */
public class Inspector {

	/**
	 * A missing version attribute is null, which is not in the list and so also yields 23002.
	 */
	private static final List<String> VERSIONEN = Arrays.asList("1.0", "1.0.2", "2.0");
	/**
	 * Office codes 01 to 16 or 99. matches needs the whole string to fit, so "1" or "017" fail.
	 */
	private static final String AMTSKENNUNG = "0[1-9]|1[0-6]|99";
	/**
	 * Land codes are 01 to 16 only, so an office code 99 never equals a land.
	 */
	private static final String LANDKENNUNG = "0[1-9]|1[0-6]";
	/**
	 * Each of these may appear at most once along a declaration's path (23008).
	 */
	private static final String[] METADATEN = { "erhebung", "berichtszeitraum", "berichtspflichtiger", "berichtsempfaenger" };
	private static final List<String> ZEITRAUMTEILE = Arrays.asList("jahr", "halbjahr", "semester", "quartal", "monat", "woche", "tag");
	/**
	 * Parallel to ZEITRAUMTEILE by index: "quartal" is at index 3, so its maximum is 4; "woche"
	 * allows up to 53.
	 */
	private static final int[] ZEITRAUMMAXIMA = { 9999, 2, 2, 4, 12, 53, 31 };
	private static final List<String> MELDUNGSARTEN_MIT_ID = Arrays.asList("berichtigung", "nachmeldung", "austausch", "loeschung");
	/**
	 * STRICT with the year pattern uuuu rejects impossible dates such as 20230230 instead of
	 * adjusting them to the end of the month.
	 */
	private static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

	private String surveyDir = "sdf";
	private int inspectionLevel = 4;
	private InspectionReport report;

	public void setSurveyDir(String surveyDir) {
		this.surveyDir = surveyDir;
	}

	/**
	 * Es werden die Pruefstufen 1 bis inspectionLevel durchlaufen.
	 */
	public void setInspectionLevel(int inspectionLevel) {
		this.inspectionLevel = inspectionLevel;
	}

	/**
	 * Prueft das Dokument der InputSource; ein nicht wohlgeformtes Dokument ergibt das Problem 14001.
	 * 
	 * @throws IOException Fehler beim Lesen des Dokuments
	 */
	public InspectionReport inspect(InputSource source) throws IOException {
		// Each call starts a new report, so a report returned earlier is not changed by later
		// calls.
		report = new InspectionReport(inspectionLevel);
		Aufbau aufbau = new Aufbau();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespaces, qName is the literal tag name, and all checks compare plain
			// names such as "nachricht"; a prefixed tag would not match them.
			factory.setNamespaceAware(false);
			factory.newSAXParser().parse(source, aufbau);
		} catch (SAXParseException e) {
			// Position is the XPath of the innermost element still open when parsing failed, or
			// "/" if none was open, with message and declaration 0. The report is returned at
			// once, holding only this problem.
			problem("14001", "Das Dokument ist kein wohlgeformtes XML: " + e.getMessage(),
					new ProblemPosition(0, 0, aufbau.aktuell != null ? aufbau.aktuell.xpath : "/", null, e.getLineNumber(), e.getColumnNumber()));
			return report;
		} catch (SAXException | ParserConfigurationException e) {
			// Other SAX or parser setup failures are not document problems and reach the caller as
			// IOException.
			throw new IOException(e);
		}
		Knoten wurzel = aufbau.wurzel;
		// With a foreign root, no further level runs, and the version is not recorded; at level 1
		// the report is even empty.
		if (!"DatML-RAW-D".equals(wurzel.name)) {
			if (inspectionLevel >= 2) {
				problem("23001", "Das Wurzelelement '" + wurzel.name + "' ist nicht DatML-RAW-D.", wurzel, 0, 0, null);
			}
			return report;
		}
		// Recorded before the level checks, so a level-1 report still carries the version.
		report.setDatMlRawVersion(wurzel.attribute.get("version"));
		if (inspectionLevel >= 2) {
			pruefeSemantik(wurzel, aufbau.alle, aufbau.meldungen);
		}
		if (inspectionLevel >= 3) {
			pruefeAutorisierung(wurzel, aufbau.meldungen);
		}
		if (inspectionLevel >= 4) {
			pruefeDaten(aufbau.meldungen);
		}
		// Sorting runs after all levels, because each level adds its problems in its own traversal
		// order.
		report.sortProblems();
		return report;
	}

	/**
	 * Pruefstufe 2: Struktur des DatML-RAW-D-Dokuments. Die angegebene Anzahl der Nachrichten steht im Attribut
	 * <code>anzahl</code> des Wurzelelements.
	 */
	private void pruefeSemantik(Knoten wurzel, List<Knoten> alle, List<Meldung> meldungen) {
		String version = wurzel.attribute.get("version");
		if (!VERSIONEN.contains(version)) {
			problem("23002", "Die Version des Dokuments fehlt oder ist unzulässig ('" + version + "'); zulässig sind 1.0, 1.0.2 und 2.0.", wurzel, 0, 0, null);
		}
		for (String name : new String[] { "absender", "empfaenger" }) {
			// kind looks only at direct children of the root.
			if (wurzel.kind(name) == null) {
				problem("23003", "Das Element '" + name + "' fehlt im Dokument.", wurzel, 0, 0, name);
			}
		}
		// Counts nachricht elements at any depth, not only direct children of the root.
		int nachrichten = 0;
		for (Knoten knoten : alle) {
			if ("nachricht".equals(knoten.name)) {
				nachrichten++;
			}
		}
		if (nachrichten == 0) {
			problem("23004", "Das Dokument enthält keine Nachricht.", wurzel, 0, 0, null);
		}
		String anzahl = wurzel.attribute.get("anzahl");
		// The comparison is on trimmed text, so anzahl "02" against 2 messages still yields 22001.
		if (anzahl != null && !anzahl.trim().equals(String.valueOf(nachrichten))) {
			problem("22001", "Die angegebene Anzahl der Nachrichten (" + anzahl + ") weicht von der tatsächlichen Anzahl ("
					+ nachrichten + ") ab.", wurzel, 0, 0, null);
		}
		for (Meldung meldung : meldungen) {
			Knoten erhebung = meldung.metadatum("erhebung");
			// kennung() is empty when erhebung has no kennung child or the child holds only
			// whitespace.
			if (erhebung == null || erhebung.kennung().length() == 0) {
				problem("23005", "Für die Meldung ist keine Erhebung mit Kennung angegeben.", meldung.anker, meldung.n, meldung.m, null);
			}
			if (meldung.metadatum("berichtszeitraum") == null) {
				problem("23006", "Für die Meldung ist kein Berichtszeitraum angegeben.", meldung.anker, meldung.n, meldung.m, null);
			}
			for (String name : METADATEN) {
				int anzahlAufPfad = 0;
				// The path runs from the first datensegment up to the nachricht; erhebung in both
				// the nachricht and the datensegment counts 2 and yields 23008.
				for (Knoten knoten : meldung.pfad()) {
					anzahlAufPfad += knoten.kinder(name).size();
				}
				if (anzahlAufPfad > 1) {
					problem("23008", "Das Element '" + name + "' ist für die Meldung mehrfach angegeben.", meldung.anker, meldung.n, meldung.m, name);
				}
			}
		}
		for (Knoten knoten : alle) {
			int teil = ZEITRAUMTEILE.indexOf(knoten.name);
			// Period part names are checked only below a berichtszeitraum; the same names
			// elsewhere are ignored.
			if (teil >= 0 && knoten.vorfahr("berichtszeitraum") != null) {
				String wert = knoten.text();
				// The regex runs first, so parseInt never sees non-digits. Example: monat "13"
				// exceeds 12 and quartal "0" is below 1; both yield 23007.
				if (!wert.matches("[0-9]{1,4}") || Integer.parseInt(wert) < 1 || Integer.parseInt(wert) > ZEITRAUMMAXIMA[teil]) {
					problem("23007", "Die Angabe '" + wert + "' für '" + knoten.name + "' im Berichtszeitraum ist ungültig (zulässig: 1 bis "
							+ ZEITRAUMMAXIMA[teil] + ").", knoten, knoten.nachricht, knoten.meldung, knoten.name);
				}
			}
			if ("meldungsart".equals(knoten.name)) {
				// Each direct child of meldungsart is checked, but meldungsID may sit anywhere
				// below the meldungsart element, not only below that child.
				for (Knoten art : knoten.kinder) {
					if (MELDUNGSARTEN_MIT_ID.contains(art.name) && knoten.nachfahren("meldungsID").isEmpty()) {
						problem("23009", "Zur Meldungsart '" + art.name + "' fehlt die meldungsID.", art, knoten.nachricht, knoten.meldung, null);
					}
				}
			}
		}
	}

	/**
	 * Pruefstufe 3: Absender, Empfaenger, Berichtsempfaenger und BerichtseinheitID.
	 */
	private void pruefeAutorisierung(Knoten wurzel, List<Meldung> meldungen) {
		Knoten absender = wurzel.kind("absender");
		if (absender != null && absender.kennung().length() == 0) {
			problem("33001", "Der Absender hat keine Kennung.", absender, 0, 0, null);
		}
		Knoten empfaenger = wurzel.kind("empfaenger");
		// A missing empfaenger kennung is "", which fails the pattern and yields 33002.
		if (empfaenger != null && !empfaenger.kennung().matches(AMTSKENNUNG)) {
			problem("33002", "Die Kennung des Empfängers ('" + empfaenger.kennung()
					+ "') ist keine gültige Kennung eines Statistischen Amtes.", empfaenger, 0, 0, null);
		}
		for (Meldung meldung : meldungen) {
			// The nearest berichtsempfaenger on the path wins; the document's empfaenger is the
			// fallback, and "" when neither exists, which always yields 33003.
			Knoten berichtsempfaenger = meldung.metadatum("berichtsempfaenger");
			if (berichtsempfaenger == null) {
				berichtsempfaenger = empfaenger;
			}
			String kennung = berichtsempfaenger == null ? "" : berichtsempfaenger.kennung();
			if (!kennung.matches(AMTSKENNUNG)) {
				problem("33003", "Die Kennung des Berichtsempfängers ('" + kennung
						+ "') ist keine gültige Kennung eines Statistischen Amtes.", meldung.anker, meldung.n, meldung.m, null);
			}
			// Marking the report happens for every declaration that has a BerichtseinheitID,
			// whether or not its checks pass.
			Knoten hmm = meldung.berichtseinheitID();
			if (hmm != null) {
				report.setUnitIdVerificationUsed();
				String wert = hmm.kindText("wert");
				// Takes the first two characters, or the whole value if it is shorter: "0916200"
				// gives "09", while "9" stays "9" and fails LANDKENNUNG.
				String land = wert.length() < 2 ? wert : wert.substring(0, 2);
				if (!land.matches(LANDKENNUNG)) {
					problem("33004", "Die BerichtseinheitID '" + wert + "' beginnt nicht mit einer gültigen Landeskennung (01 bis 16).",
							hmm, meldung.n, meldung.m, "BerichtseinheitID");
				} else if (!land.equals(kennung)) {
					problem("32002", "Der Berichtsempfänger '" + kennung + "' passt nicht zur BerichtseinheitID '" + wert
							+ "'; zuständig ist das Land '" + land + "'.", hmm, meldung.n, meldung.m, "BerichtseinheitID");
					report.setCollectorCorrection(meldung.n, meldung.m, land);
				}
			}
		}
	}

	/**
	 * Pruefstufe 4: die Merkmale jeder Meldung, zu deren Erhebung eine Erhebungsbeschreibung vorliegt.
	 */
	private void pruefeDaten(List<Meldung> meldungen) {
		// The survey directory is read again on every inspection at level 4.
		Map<String, Erhebungsbeschreibung> beschreibungen = leseErhebungsbeschreibungen();
		for (Meldung meldung : meldungen) {
			Knoten erhebung = meldung.metadatum("erhebung");
			// Declarations without erhebung, or whose kennung matches no survey description, are
			// skipped entirely: no level-4 problems, and isTestLevelDataInspection stays false.
			Erhebungsbeschreibung sdf = erhebung == null ? null : beschreibungen.get(erhebung.kennung());
			if (sdf == null) {
				continue;
			}
			report.setDataInspection(meldung.n, meldung.m, sdf.ressource, sdf.ohneAbweisung);
			for (Knoten satz : meldung.saetze) {
				// mm elements are collected at any depth below the satz, in document order.
				List<Knoten> merkmale = satz.nachfahren("mm");
				Set<String> namen = new HashSet<String>();
				for (Knoten mm : merkmale) {
					// An mm without a name attribute adds null here, which matches no definition
					// name.
					namen.add(mm.attribute.get("name"));
				}
				// LinkedHashMap order makes missing mandatory fields appear in the order of the
				// survey description; all of them carry the position of the satz.
				for (Element definition : sdf.merkmale.values()) {
					String name = definition.getAttribute("name");
					if ("ja".equals(definition.getAttribute("pflicht")) && !namen.contains(name)) {
						problem("43001", "Das Pflichtmerkmal '" + name + "' fehlt.", satz, meldung.n, meldung.m, name);
					}
				}
				for (Knoten mm : merkmale) {
					// A missing name looks up the null key, finds no definition and so yields
					// 42001.
					pruefeMerkmal(mm, sdf.merkmale.get(mm.attribute.get("name")), meldung);
				}
			}
		}
	}

	private void pruefeMerkmal(Knoten mm, Element definition, Meldung meldung) {
		String name = mm.attribute.get("name");
		// An undefined field gets 42001 and none of the value checks.
		if (definition == null) {
			problem("42001", "Das Merkmal '" + name + "' ist in der Erhebungsbeschreibung nicht definiert.", mm, meldung.n, meldung.m, name);
			return;
		}
		// An na child marks the value as not given, and then even the type check is skipped.
		if (mm.kind("na") != null) {
			return;
		}
		// A missing wert child gives "", which fails ganzzahl, dezimal and datum.
		String wert = mm.kindText("wert");
		String text = "Der Wert '" + wert + "' des Merkmals '" + name + "' ";
		// DOM getAttribute returns "" for an absent attribute, so a field without typ takes the
		// default branch and accepts any value.
		String typ = definition.getAttribute("typ");
		if (!passtZumTyp(typ, wert)) {
			problem("43002", text + "entspricht nicht dem Typ '" + typ + "'.", mm, meldung.n, meldung.m, name);
			// Stopping after a type error keeps the list, range and pattern checks from reporting
			// the same value again.
			return;
		}
		String werte = definition.getAttribute("werte").trim();
		// Values are compared as exact strings, so "07" does not match a list entry "7".
		if (werte.length() > 0 && !Arrays.asList(werte.split("\\s+")).contains(wert)) {
			problem("43003", text + "ist nicht in der Werteliste (" + werte + ") enthalten.", mm, meldung.n, meldung.m, name);
		}
		String min = definition.getAttribute("min");
		String max = definition.getAttribute("max");
		// The range check runs only if min or max is set; non-numeric values always count as
		// outside the range.
		if ((min.length() > 0 || max.length() > 0) && !imBereich(wert, min, max)) {
			problem("43004", text + "liegt außerhalb des Wertebereichs (" + min + " bis " + max + ").", mm, meldung.n, meldung.m, name);
		}
		String muster = definition.getAttribute("muster");
		// matches needs the whole value to fit the pattern, not just a part of it.
		if (muster.length() > 0 && !wert.matches(muster)) {
			problem("43005", text + "entspricht nicht dem Muster '" + muster + "'.", mm, meldung.n, meldung.m, name);
		}
	}

	private static boolean passtZumTyp(String typ, String wert) {
		switch (typ) {
		case "ganzzahl":
			// Optional sign followed by digits; no separators.
			return wert.matches("[+-]?[0-9]+");
		case "dezimal":
			// No sign and a decimal comma only: "12,5" passes, "12.5" and "-3" fail.
			return wert.matches("[0-9]+(,[0-9]+)?");
		case "datum":
			try {
				// The eight-digit check comes first; parse throws for an impossible date, which
				// gives false. LocalDate.parse never returns null, so a successful parse gives
				// true.
				return wert.matches("[0-9]{8}") && LocalDate.parse(wert, DATUM) != null;
			} catch (DateTimeParseException e) {
				return false;
			}
		default:
			return true;
		}
	}

	/**
	 * Ein Wert, der keine Zahl ist, liegt in keinem Wertebereich.
	 */
	private static boolean imBereich(String wert, String min, String max) {
		try {
			// Comma becomes dot, so "12,5" is read as 12.5. compareTo ignores scale, so "10,0"
			// equals a max of "10" and is inside the range.
			BigDecimal zahl = new BigDecimal(wert.replace(',', '.'));
			// Both bounds are inclusive, and an empty bound is open.
			return (min.length() == 0 || zahl.compareTo(new BigDecimal(min.replace(',', '.'))) >= 0)
					&& (max.length() == 0 || zahl.compareTo(new BigDecimal(max.replace(',', '.'))) <= 0);
		} catch (NumberFormatException e) {
			// A malformed min or max also lands here, so the value counts as out of range.
			return false;
		}
	}

	/**
	 * Liest alle Erhebungsbeschreibungen (*.xml mit Wurzel DatML-SDF) des Erhebungsbeschreibungsverzeichnisses,
	 * abgelegt unter der Kennung ihrer Erhebung.
	 */
	private Map<String, Erhebungsbeschreibung> leseErhebungsbeschreibungen() {
		Map<String, Erhebungsbeschreibung> beschreibungen = new HashMap<String, Erhebungsbeschreibung>();
		// listFiles returns null when the directory is missing or not a directory; the result is
		// then an empty map, and no declaration is data-checked.
		File[] dateien = new File(surveyDir).listFiles((dir, name) -> name.endsWith(".xml"));
		if (dateien == null) {
			return beschreibungen;
		}
		// Sorting by path makes putIfAbsent keep the alphabetically first file when two
		// descriptions share a kennung.
		Arrays.sort(dateien);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed, because getLocalName and getNamespaceURI are null without
		// it.
		factory.setNamespaceAware(true);
		for (File datei : dateien) {
			try {
				Element wurzel = factory.newDocumentBuilder().parse(datei).getDocumentElement();
				// Both the local name and the namespace that DocumentTypes gives for DATML_SDF
				// must match; other XML files are skipped without a warning.
				if ("DatML-SDF".equals(wurzel.getLocalName())
						&& DocumentTypes.getNamespace(DocumentTypes.DATML_SDF).equals(wurzel.getNamespaceURI())) {
					Erhebungsbeschreibung sdf = new Erhebungsbeschreibung(wurzel);
					beschreibungen.putIfAbsent(sdf.kennung, sdf);
				}
			} catch (SAXException | IOException | ParserConfigurationException e) {
				// An unreadable file is only logged; the remaining files are still loaded.
				Logger.getLogger(getClass()).warn("Die Erhebungsbeschreibung '" + datei + "' kann nicht gelesen werden: " + e.getMessage());
			}
		}
		return beschreibungen;
	}

	private void problem(String key, String kommentar, Knoten knoten, int nachID, int meldID, String merkmal) {
		// The position is the line and column captured when the node's start tag was reported.
		problem(key, kommentar, new ProblemPosition(nachID, meldID, knoten.xpath, merkmal, knoten.zeile, knoten.spalte));
	}

	private void problem(String key, String kommentar, ProblemPosition position) {
		report.addProblem(new InspectionProblem(key, kommentar, position));
	}

	/**
	 * Eine Erhebungsbeschreibung: Kennung der Erhebung, Ressource, "Pruefen ohne abweisen" und die Merkmale nach Namen.
	 */
	private static class Erhebungsbeschreibung {
		/**
		 * Stays "" without a kennung element; such a description is stored under the empty key.
		 */
		String kennung = "";
		String ressource;
		boolean ohneAbweisung;
		Map<String, Element> merkmale = new LinkedHashMap<String, Element>();

		Erhebungsbeschreibung(Element wurzel) {
			ressource = wurzel.getAttribute("ressource");
			// Only the exact value "nein" disables rejection.
			ohneAbweisung = "nein".equals(wurzel.getAttribute("abweisen"));
			// Uses the first kennung element anywhere in the description, in any namespace.
			NodeList kennungen = wurzel.getElementsByTagNameNS("*", "kennung");
			if (kennungen.getLength() > 0) {
				kennung = kennungen.item(0).getTextContent().trim();
			}
			NodeList mms = wurzel.getElementsByTagNameNS("*", "mm");
			for (int i = 0; i < mms.getLength(); i++) {
				Element mm = (Element) mms.item(i);
				// A later mm with the same name replaces the element but keeps the place of the
				// first one in the iteration order.
				merkmale.put(mm.getAttribute("name"), mm);
			}
		}
	}

	/**
	 * Eine Meldung: ihr Anker (das zaehlende segment bzw. datensegment), ihr erstes datensegment und ihre Saetze.
	 * Ihr Pfad fuehrt vom ersten datensegment (bzw. dem Anker) bis zur Nachricht, der naechste Knoten zuerst.
	 */
	private static class Meldung {
		/**
		 * Message and declaration numbers are copied from the anchor, and they identify the
		 * declaration in the report.
		 */
		int n;
		int m;
		Knoten anker;
		Knoten erstesDatensegment;
		List<Knoten> saetze = new ArrayList<Knoten>();

		Meldung(Knoten anker) {
			this.anker = anker;
			this.n = anker.nachricht;
			this.m = anker.meldung;
		}

		/**
		 * Nimmt einen Knoten im Kontext dieser Meldung auf.
		 */
		void aufnehmen(Knoten knoten) {
			// Only the first datensegment is kept; it decides where pfad() starts.
			if (erstesDatensegment == null && "datensegment".equals(knoten.name)) {
				erstesDatensegment = knoten;
			} else if ("satz".equals(knoten.name)) {
				saetze.add(knoten);
			}
		}

		List<Knoten> pfad() {
			List<Knoten> pfad = new ArrayList<Knoten>();
			// Starts at the first datensegment, or at the anchor without one, and walks up to and
			// including the nachricht; without a nachricht ancestor it goes up to the root.
			for (Knoten knoten = erstesDatensegment == null ? anker : erstesDatensegment; knoten != null; knoten = knoten.eltern) {
				pfad.add(knoten);
				if ("nachricht".equals(knoten.name)) {
					break;
				}
			}
			return pfad;
		}

		/**
		 * The nearest node wins, so an erhebung in the datensegment overrides one given in the
		 * nachricht.
		 */
		Knoten metadatum(String name) {
			for (Knoten knoten : pfad()) {
				if (knoten.kind(name) != null) {
					return knoten.kind(name);
				}
			}
			return null;
		}

		Knoten berichtseinheitID() {
			for (Knoten knoten : pfad()) {
				// Only hmm elements that are direct children of path nodes are considered, and the
				// first one named BerichtseinheitID wins.
				for (Knoten hmm : knoten.kinder("hmm")) {
					if ("BerichtseinheitID".equals(hmm.attribute.get("name"))) {
						return hmm;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Ein Element des geprueften Dokuments mit Position, XPath und Kontext (Nachricht, Meldung).
	 */
	private static class Knoten {
		String name;
		Map<String, String> attribute = new HashMap<String, String>();
		StringBuffer text = new StringBuffer();
		int zeile;
		int spalte;
		String xpath;
		int nachricht;
		int meldung;
		Knoten eltern;
		List<Knoten> kinder = new ArrayList<Knoten>();

		Knoten(String name, Attributes atts, Knoten eltern, Locator locator, int nachricht, int meldung) {
			this.name = name;
			for (int i = 0; i < atts.getLength(); i++) {
				// Keys are qualified names, consistent with parsing without namespaces.
				attribute.put(atts.getQName(i), atts.getValue(i));
			}
			this.eltern = eltern;
			// Position of the start-tag event as reported by the parser's locator, or 0 when the
			// parser supplies none.
			this.zeile = locator == null ? 0 : locator.getLineNumber();
			this.spalte = locator == null ? 0 : locator.getColumnNumber();
			this.nachricht = nachricht;
			this.meldung = meldung;
			if (eltern == null) {
				xpath = "/" + name + "[1]";
			} else {
				// The index is the number of same-named siblings attached so far, plus 1, taken
				// before this node is added; the third satz under one parent gets satz[3].
				xpath = eltern.xpath + "/" + name + "[" + (eltern.kinder(name).size() + 1) + "]";
				eltern.kinder.add(this);
			}
		}

		Knoten kind(String name) {
			List<Knoten> liste = kinder(name);
			return liste.isEmpty() ? null : liste.get(0);
		}

		List<Knoten> kinder(String name) {
			List<Knoten> liste = new ArrayList<Knoten>();
			for (Knoten kind : kinder) {
				if (kind.name.equals(name)) {
					liste.add(kind);
				}
			}
			return liste;
		}

		/**
		 * Collects matches at every depth, in document order (depth first, parent before child).
		 */
		List<Knoten> nachfahren(String name) {
			List<Knoten> liste = new ArrayList<Knoten>();
			for (Knoten kind : kinder) {
				if (kind.name.equals(name)) {
					liste.add(kind);
				}
				liste.addAll(kind.nachfahren(name));
			}
			return liste;
		}

		/**
		 * The search starts at the parent, so the node itself never counts as its own ancestor.
		 */
		Knoten vorfahr(String name) {
			Knoten knoten = eltern;
			while (knoten != null && !knoten.name.equals(name)) {
				knoten = knoten.eltern;
			}
			return knoten;
		}

		String text() {
			// Holds only character data directly inside this element, because characters() appends
			// to the innermost open element; text of child elements belongs to the children.
			return text.toString().trim();
		}

		/**
		 * Der Text des ersten Kindes mit dem Namen, "" ohne ein solches.
		 */
		String kindText(String name) {
			Knoten kind = kind(name);
			return kind == null ? "" : kind.text();
		}

		String kennung() {
			return kindText("kennung");
		}
	}

	/**
	 * Baut beim Parsen die Knoten auf und zaehlt Nachrichten und Meldungen genau wie der ContextHandler:
	 * ein segment zaehlt, solange kein segment offen ist, ebenso ein datensegment; ein inneres segment bleibt
	 * in der Meldung des aeusseren, erst das Ende des aeussersten segment schliesst sie.
	 */
	private static class Aufbau extends DefaultHandler {
		Locator locator;
		Knoten wurzel;
		Knoten aktuell;
		List<Knoten> alle = new ArrayList<Knoten>();
		List<Meldung> meldungen = new ArrayList<Meldung>();
		/**
		 * Stays 0 until the first nachricht opens.
		 */
		int nachrichtenId = 0;
		/**
		 * Declaration counter within the current nachricht; it is reset at its start and end.
		 */
		int segmentId = 0;
		/**
		 * Counts only open segment elements; a datensegment does not raise it.
		 */
		int segmentTiefe = 0;

		@Override
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			boolean neueMeldung = false;
			if ("nachricht".equals(qName)) {
				nachrichtenId++;
				segmentId = 0;
				segmentTiefe = 0;
			} else if (("segment".equals(qName) || "datensegment".equals(qName)) && segmentTiefe == 0) {
				segmentId++;
				neueMeldung = true;
			}
			if ("segment".equals(qName)) {
				segmentTiefe++;
			}
			// Built after the counters were updated, so an anchor carries its own new declaration
			// number.
			aktuell = new Knoten(qName, atts, aktuell, locator, nachrichtenId, segmentId);
			if (wurzel == null) {
				wurzel = aktuell;
			}
			alle.add(aktuell);
			// Segments before any nachricht raise segmentId but do not form a declaration.
			if (neueMeldung && nachrichtenId > 0) {
				meldungen.add(new Meldung(aktuell));
			}
			Meldung meldung = meldungen.isEmpty() ? null : meldungen.get(meldungen.size() - 1);
			// Only the latest declaration collects nodes, and only while the counters still match
			// it. After a nachricht ends segmentId is 0, so elements that follow are not taken in.
			if (meldung != null && meldung.n == nachrichtenId && meldung.m == segmentId) {
				meldung.aufnehmen(aktuell);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("nachricht".equals(qName)) {
				// Resetting at the end as well gives elements between two nachricht elements
				// declaration 0.
				segmentId = 0;
				segmentTiefe = 0;
			} else if ("segment".equals(qName) && segmentTiefe > 0) {
				segmentTiefe--;
			}
			// Returns to the parent; after the root closes, aktuell is null.
			aktuell = aktuell.eltern;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Text that arrives while no element is open is dropped.
			if (aktuell != null) {
				aktuell.text.append(ch, start, length);
			}
		}
	}
}

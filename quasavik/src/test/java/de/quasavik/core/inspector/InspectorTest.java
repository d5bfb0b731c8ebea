/*
 * Runs a real Inspector over small DatML-RAW-D documents built as strings, against two survey
 * descriptions that are written into a fresh temporary folder before each test. The builders nest:
 * dokument wraps nachrichten, nachricht wraps meldungen, meldung wraps mm elements, and GUELTIG
 * supplies one fully valid set of values. probleme flattens a report into "key message/declaration
 * variable" strings, so each test compares the complete expected list in order. Tests choose the
 * inspection level through pruefe; the last assertion shows that level 3 reports none of the
 * level-4 data problems.
 */
package de.quasavik.core.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * Die Regeln des Inspectors, nach Prüfstufen gruppiert.
 */
public class InspectorTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	private File sdfDir;

	/**
	 * Eine Erhebungsbeschreibung TST mit Abweisung und eine Erhebungsbeschreibung OHN ohne Abweisung.
	 */
	@Before
	public void erhebungsbeschreibungen() throws IOException {
		sdfDir = ordner.newFolder("sdf");
		// TST is written with abweisen "ja" and OHN with "nein"; the level-4 test relies on OHN
		// for isDataInspectionWithoutReportRejection(2, 1) being true.
		Files.writeString(new File(sdfDir, "tst.xml").toPath(), erhebungsbeschreibung("TST", "ja"));
		Files.writeString(new File(sdfDir, "ohn.xml").toPath(), erhebungsbeschreibung("OHN", "nein"));
	}

	/**
	 * Declares four mm: Art (required integer from 1, 2, 3), Datum (required date), Anzahl
	 * (decimal from 0 to 100) and Schluessel (text of exactly three digits). The ressource
	 * attribute is the kennung plus "-SDF", e.g. "TST-SDF", which getDataInspectionSDFResourceId
	 * is expected to return. Public and static so ResBuilderTest can reuse it.
	 */
	public static String erhebungsbeschreibung(String kennung, String abweisen) {
		return "<DatML-SDF xmlns=\"http://www.quasavik.de/schema/datml-sdf/1.0\" version=\"1.0\" ressource=\"" + kennung
				+ "-SDF\" abweisen=\"" + abweisen + "\"><erhebung><kennung>" + kennung + "</kennung></erhebung>"
				+ "<mm name=\"Art\" pflicht=\"ja\" typ=\"ganzzahl\" werte=\"1 2 3\"/>"
				+ "<mm name=\"Datum\" pflicht=\"ja\" typ=\"datum\"/>"
				+ "<mm name=\"Anzahl\" typ=\"dezimal\" min=\"0\" max=\"100\"/>"
				+ "<mm name=\"Schluessel\" typ=\"text\" muster=\"[0-9]{3}\"/></DatML-SDF>";
	}

	/**
	 * Messages are joined with newlines, so each starts on its own line and problem positions
	 * carry distinct line numbers.
	 */
	public static String dokument(String... nachrichten) {
		return "<DatML-RAW-D version=\"2.0\"><absender><kennung>4711</kennung></absender>"
				+ "<empfaenger><kennung>09</kennung></empfaenger>\n" + String.join("\n", nachrichten) + "\n</DatML-RAW-D>";
	}

	public static String nachricht(String erhebung, String... meldungen) {
		return "<nachricht><erhebung><kennung>" + erhebung + "</kennung></erhebung>"
				+ "<berichtszeitraum><jahr>2015</jahr></berichtszeitraum>\n" + String.join("\n", meldungen) + "\n</nachricht>";
	}

	/**
	 * The merkmale are concatenated with no separator into one satz, so a meldung always has
	 * exactly one satz.
	 */
	public static String meldung(String berichtsempfaenger, String berichtseinheitID, String... merkmale) {
		return "<segment><berichtsempfaenger><kennung>" + berichtsempfaenger + "</kennung></berichtsempfaenger>"
				+ "<hmm name=\"BerichtseinheitID\"><wert>" + berichtseinheitID + "</wert></hmm>"
				+ "<datensegment><satz>" + String.join("", merkmale) + "</satz></datensegment></segment>";
	}

	public static String mm(String name, String wert) {
		return "<mm name=\"" + name + "\"><wert>" + wert + "</wert></mm>";
	}

	/**
	 * Each value passes the description: Art 1 is in the list, 20160229 is a real leap day, 12,5
	 * uses a decimal comma and lies between 0 and 100, and 123 matches three digits.
	 */
	public static final String[] GUELTIG = { mm("Art", "1"), mm("Datum", "20160229"), mm("Anzahl", "12,5"), mm("Schluessel", "123") };

	/**
	 * A new Inspector per call, so no state carries over between checks within one test.
	 */
	InspectionReport pruefe(String xml, int stufe) throws IOException {
		Inspector inspector = new Inspector();
		inspector.setSurveyDir(sdfDir.getPath());
		inspector.setInspectionLevel(stufe);
		return inspector.inspect(new InputSource(new StringReader(xml)));
	}

	/**
	 * Je Problem "Schlüssel Nachricht/Meldung Merkmal", in Dokumentreihenfolge.
	 */
	static List<String> probleme(InspectionReport report) {
		List<String> liste = new ArrayList<String>();
		for (InspectionProblem p : report.getProblemList(-1, -1, -1, -1)) {
			// A missing variable name is concatenated as the text "null", which is why the
			// expected strings contain "null".
			liste.add(p.getKey() + " " + p.getPosition().getMessageID() + "/" + p.getPosition().getDeclarationID()
					+ " " + p.getPosition().getVariableName());
		}
		return liste;
	}

	@Test
	public void fehlerfreieMeldungErgibtKeinProblem() throws IOException {
		InspectionReport report = pruefe(dokument(nachricht("TST", meldung("09", "09162000000001", GUELTIG))), 4);

		assertEquals(new ArrayList<String>(), probleme(report));
		assertEquals("2.0", report.getDatMlRawVersion());
		assertEquals(4, report.getInspectionLevel());
		assertTrue(report.unitIdVerificationUsed());
		assertTrue(report.isTestLevelDataInspection(1, 1));
		assertEquals("TST-SDF", report.getDataInspectionSDFResourceId(1, 1));
		assertFalse(report.isDataInspectionWithoutReportRejection(1, 1));
	}

	@Test
	public void stufe1NichtWohlgeformtesDokumentErgibt14001() throws IOException {
		InspectionReport report = pruefe("<DatML-RAW-D version=\"2.0\"><absender>\n</DatML-RAW-D>", 4);

		assertEquals(Arrays.asList("14001 0/0 null"), probleme(report));
		InspectionProblem problem = report.getProblemList(0, 0, 1, 4).get(0);
		assertEquals(2, problem.getPosition().getLine());
		assertTrue(problem.getComment().startsWith("Das Dokument ist kein wohlgeformtes XML: "));
		assertNull(report.getDatMlRawVersion());
	}

	@Test
	public void stufe2Dokument() throws IOException {
		assertEquals(Arrays.asList("23001 0/0 null"), probleme(pruefe("<DatML-RAW-X version=\"2.0\"/>", 4)));

		// Version 3.0, an anzahl attribute and neither absender nor empfaenger; the two entries
		// for the missing elements carry the element names as variable name.
		InspectionReport report = pruefe("<DatML-RAW-D version=\"3.0\" anzahl=\"2\"></DatML-RAW-D>", 2);
		assertEquals(Arrays.asList("23002 0/0 null", "23003 0/0 absender", "23003 0/0 empfaenger", "23004 0/0 null", "22001 0/0 null"),
				probleme(report));
		// Of the five listed problems at 0/0, exactly one is expected for the last two arguments
		// 2, 2 and four for 2, 3.
		assertEquals(1, report.getNumOfProblems(0, 0, 2, 2));
		assertEquals(4, report.getNumOfProblems(0, 0, 2, 3));
	}

	@Test
	public void stufe2Meldungen() throws IOException {
		String xml = dokument(
				"<nachricht><erhebung><kennung></kennung></erhebung><berichtsempfaenger><kennung>09</kennung></berichtsempfaenger>\n"
				+ "<segment><berichtsempfaenger><kennung>09</kennung></berichtsempfaenger><datensegment><satz/></datensegment></segment>\n"
				+ "</nachricht>",
				"<nachricht><erhebung><kennung>X</kennung></erhebung>\n"
				+ "<berichtszeitraum><beginn><jahr>2015</jahr><monat>13</monat></beginn></berichtszeitraum>\n"
				+ "<segment><meldungsart><berichtigung/></meldungsart><datensegment/></segment>\n"
				+ "<segment><meldungsart><austausch><meldungsID>7</meldungsID></austausch></meldungsart><datensegment/></segment>\n"
				+ "</nachricht>");

		// The month 13 is reported at 2/0, a position that belongs to the message itself rather
		// than to one of its meldungen.
		assertEquals(Arrays.asList("23005 1/1 null", "23006 1/1 null", "23008 1/1 berichtsempfaenger", "23007 2/0 monat", "23009 2/1 null"),
				probleme(pruefe(xml, 2)));
	}

	@Test
	public void meldungenWerdenWieImContextHandlerGezaehlt() throws IOException {
		String satz = "<satz>" + mm("Art", "1") + "</satz>";
		String xml = dokument(nachricht("TST",
				"<segment><segment><datensegment>" + satz + "</datensegment></segment>",
				"<datensegment>" + satz + "</datensegment></segment>",
				"<datensegment>" + satz + "</datensegment>",
				"<datensegment><erhebung><kennung>XYZ</kennung></erhebung>" + satz + "</datensegment>"));

		// Ein inneres segment bleibt in der Meldung des aeusseren, erst dessen Ende schliesst sie; jedes datensegment
		// ausserhalb zaehlt neu; die naechste Erhebung (XYZ, ohne Erhebungsbeschreibung) gilt fuer die dritte Meldung.
		assertEquals(Arrays.asList("43001 1/1 Datum", "43001 1/1 Datum", "43001 1/2 Datum", "23008 1/3 erhebung"),
				probleme(pruefe(xml, 4)));
	}

	@Test
	public void stufe3Autorisierung() throws IOException {
		// The absender kennung is a single blank and the empfaenger is 17. The three meldungen are
		// a receiver of 05, an ID starting with 17, and a bare datensegment with no receiver or
		// ID.
		String xml = "<DatML-RAW-D version=\"2.0\"><absender><kennung> </kennung></absender><empfaenger><kennung>17</kennung></empfaenger>\n"
				+ nachricht("TST",
						meldung("05", "09162000000001", GUELTIG),
						meldung("09", "17162000000001", GUELTIG),
						"<datensegment><satz/></datensegment>")
				+ "</DatML-RAW-D>";

		InspectionReport report = pruefe(xml, 3);
		assertEquals(Arrays.asList("33001 0/0 null", "33002 0/0 null", "32002 1/1 BerichtseinheitID", "33004 1/2 BerichtseinheitID",
				"33003 1/3 null"), probleme(report));
		// Only the first meldung is corrected. The expected value 09 equals the leading digits of
		// its BerichtseinheitID, while its original receiver was 05.
		assertEquals("09", report.getCollectorCorrection(1, 1));
		assertNull(report.getCollectorCorrection(1, 2));
		assertTrue(report.unitIdVerificationUsed());
		// False here at level 3, while the same position is expected to be true in the level-4
		// test.
		assertFalse(report.isTestLevelDataInspection(1, 1));
	}

	@Test
	public void stufe4DatenGegenDieErhebungsbeschreibung() throws IOException {
		// Each value fails in a different way: 5 is not in the list, 20150229 does not exist
		// because 2015 is no leap year, 100,5 is above the maximum of 100, 12a does not match
		// three digits, and Unbekannt is not declared. Each failure yields one entry named after
		// its mm.
		String fehlerhaft = meldung("09", "09162000000001",
				mm("Art", "5"), mm("Datum", "20150229"), mm("Anzahl", "100,5"), mm("Schluessel", "12a"), mm("Unbekannt", "x"));
		// The Art inside mmgr carries na and produces no entry; the following Art "x" is not an
		// integer. Datum is missing, so this meldung is also expected to report Datum.
		String ohnePflicht = "<segment><datensegment><satz><mmgr><mm name=\"Art\"><na/></mm></mmgr>" + mm("Art", "x")
				+ "</satz></datensegment></segment>";
		String xml = dokument(nachricht("TST", fehlerhaft, ohnePflicht), nachricht("OHN", meldung("09", "09162000000001", mm("Art", "4"))));

		InspectionReport report = pruefe(xml, 4);
		assertEquals(Arrays.asList("43003 1/1 Art", "43002 1/1 Datum", "43004 1/1 Anzahl", "43005 1/1 Schluessel", "42001 1/1 Unbekannt",
				"43001 1/2 Datum", "43002 1/2 Art", "43001 2/1 Datum", "43003 2/1 Art"), probleme(report));
		// Message 1 lists several keys across declarations 1 and 2, but only one is expected for
		// the last two arguments 4, 2, namely 42001 at 1/1; the -1 lets that count span every
		// declaration.
		assertEquals(1, report.getNumOfProblems(1, -1, 4, 2));
		assertTrue(report.isDataInspectionWithoutReportRejection(2, 1));
		assertEquals("OHN-SDF", report.getDataInspectionSDFResourceId(2, 1));

		assertEquals(new ArrayList<String>(), probleme(pruefe(xml, 3)));
	}
}

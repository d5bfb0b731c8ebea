/*
 * Feeds a real Inspector's report and the same document to ResBuilder.writeResProtocol and checks
 * the protocol text it writes. The documents come from the builders in InspectorTest. Level 4
 * yields a protocol with version 2.1 and res2html.xsl, level 3 one with version 1.0 and
 * res1html.xsl. The last test instead drives KontextPruefergebnis and the element handlers
 * directly.
 */
package de.quasavik.core.resbuilder;

import static de.quasavik.core.inspector.InspectorTest.GUELTIG;
import static de.quasavik.core.inspector.InspectorTest.dokument;
import static de.quasavik.core.inspector.InspectorTest.erhebungsbeschreibung;
import static de.quasavik.core.inspector.InspectorTest.meldung;
import static de.quasavik.core.inspector.InspectorTest.mm;
import static de.quasavik.core.inspector.InspectorTest.nachricht;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.resbuilder.report.KontextPruefergebnis;
import de.quasavik.xml.parser.handler.ProxyElementHandler;
import de.quasavik.xml.parser.handler.SimpleElementHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * Das Protokoll (DatML-RES-D) aus dem Bericht eines echten Inspectors und der Meldung.
 */
public class ResBuilderTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	private InspectionReport pruefe(String xml, int stufe) throws IOException {
		// TemporaryFolder.newFolder throws if "sdf" already exists, so pruefe can run only once
		// per test.
		File sdfDir = ordner.newFolder("sdf");
		Files.writeString(new File(sdfDir, "tst.xml").toPath(), erhebungsbeschreibung("TST", "ja"));
		Inspector inspector = new Inspector();
		inspector.setSurveyDir(sdfDir.getPath());
		inspector.setInspectionLevel(stufe);
		return inspector.inspect(new InputSource(new StringReader(xml)));
	}

	@Test
	public void datenpruefungErgibtRes21MitAbgewiesenerMeldungUndKorrigiertemBerichtsempfaenger() throws IOException {
		String xml = dokument(nachricht("TST",
				meldung("05", "09162000000001", GUELTIG),
				meldung("09", "09162000000002", mm("Art", "5"), mm("Datum", "20150101"))));
		StringWriter res = new StringWriter();
		// System.err is redirected to capture log4j's own error output and is restored in finally,
		// so later tests write to the real stream even if writeResProtocol throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log4jMeldungen = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log4jMeldungen));
		try {
			// The document is passed here as UTF-8 bytes, while the other tests pass a
			// StringReader.
			new ResBuilder().writeResProtocol(pruefe(xml, 4), new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), res,
					"TICKET-0001", "meldung.xml", new Date());
		} finally {
			System.setErr(err);
		}

		String protokoll = res.toString();
		assertTrue(protokoll, protokoll.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator()
				+ "<?xml-stylesheet type=\"text/xsl\" href=\"./res2html.xsl\"?>"));
		assertTrue(protokoll.contains("xmlns=\"http://www.quasavik.de/schema/datml-raw/2.0/de\""));
		assertTrue(protokoll.contains("version=\"2.1\""));
		// The second meldung has Art 5 outside the allowed list in a TST survey that rejects; the
		// first is only corrected from 05 to 09.
		assertTrue(protokoll.contains("dokumentstatus=\"teilweise abgewiesen\""));
		assertTrue(protokoll.contains("<ressource klasse=\"SDF-PRUEFUNG\">TST-SDF</ressource>"));
		assertTrue(protokoll.contains("<kennung originalwert=\"05\">09</kennung><memo>"));
		assertTrue(protokoll.contains("<schluessel>32002</schluessel>"));
		assertTrue(protokoll.contains("meldungsstatus=\"abgewiesen\" berichtseinheitID=\"09162000000002\""));
		assertTrue(protokoll.contains("<schluessel>43003</schluessel>"));
		assertTrue(protokoll.contains("zeileSpalte="));
		assertFalse(log4jMeldungen.toString(), log4jMeldungen.toString().contains("Could not instantiate"));
		// A relative path, resolved against the working directory in which the tests run.
		assertTrue(new File("logs/core.resbuilder.log").length() > 0);
	}

	@Test
	public void datmlRaw20OhneDatenpruefungErgibtRes10() throws IOException {
		String xml = dokument(nachricht("TST", "<segment><datensegment><satz/></datensegment></segment>"));
		StringWriter res = new StringWriter();
		new ResBuilder().writeResProtocol(pruefe(xml, 3), new StringReader(xml), res, "", "meldung.xml", new Date());

		String protokoll = res.toString();
		assertTrue(protokoll.contains("<?xml-stylesheet type=\"text/xsl\" href=\"./res1html.xsl\"?>"));
		assertTrue(protokoll.contains("version=\"1.0\""));
		assertTrue(protokoll.contains("dokumentstatus=\"akzeptiert\""));
		assertTrue(protokoll.contains("<meldung pruefstatus=\"fehlerfrei\">"));
		// Without level-4 data inspection, no ressource element is expected in the protocol.
		assertFalse(protokoll.contains("<ressource"));
	}

	@Test
	public void verschachtelteSegmenteSindEineMeldungUndBerichtsempfaengerOhneKennungWirdNichtKorrigiert() throws Exception {
		String satz = "<satz>" + String.join("", GUELTIG) + "</satz>";
		String xml = dokument(nachricht("TST", "<segment><berichtsempfaenger><identitaet><organisation><name>Amt</name></organisation>"
				+ "</identitaet></berichtsempfaenger><hmm name=\"BerichtseinheitID\"><wert>09162000000001</wert></hmm>"
				+ "<segment><datensegment>" + satz + "</datensegment></segment><segment><datensegment>" + satz + "</datensegment></segment>"
				+ "</segment>"));
		StringWriter res = new StringWriter();
		new ResBuilder().writeResProtocol(pruefe(xml, 4), new StringReader(xml), res, "", "meldung.xml", new Date());

		String protokoll = res.toString();
		// Splitting on the opening tag gives one more piece than there are occurrences, so 1 means
		// the outer segment and its two inner segments form a single meldung.
		assertEquals(protokoll, 1, protokoll.split("<meldung ").length - 1);
		assertTrue(protokoll.contains("<schluessel>32002</schluessel>"));
		// Parsing throws if the protocol is not well-formed XML, which makes this the assertion on
		// the output's syntax.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(protokoll.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void kontextOhneNachrichtUndProxyNachIgnoriertemInhalt() {
		KontextPruefergebnis wurzel = new KontextPruefergebnis(0, 0, 3, null);
		assertNull(wurzel.getKontextPruefergebnis(0, 1));
		// Has no assertion: the test passes as long as setting an error on a context that
		// getKontextPruefergebnis just reported as absent does not throw.
		wurzel.setError(0, 1, 3);

		SimpleElementHandler eltern = new SimpleElementHandler();
		ProxyElementHandler proxy = new ProxyElementHandler(eltern);
		proxy.setContentIgnored(true);
		eltern.setContentIgnored(true);
		proxy.startElement("korrektur", null);
		proxy.endElement("korrektur");
		// The second start and end run while the proxy still ignores content but its parent no
		// longer does; afterwards the parent must still not be ignoring content.
		eltern.setContentIgnored(false);
		proxy.startElement("korrektur", null);
		proxy.endElement("korrektur");
		assertFalse(eltern.isContentIgnored());
	}
}

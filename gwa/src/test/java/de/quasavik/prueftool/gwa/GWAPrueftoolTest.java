/*
 * Runs the GWA check tool end to end inside a fresh temporary working directory that each test
 * rebuilds from the module's in, sdf and xslt folders, plus empty out and logs folders. Tests
 * reach the tool in three ways: as a separate JVM running the default-package class Test, through
 * reflection on Test.main inside the test JVM, and by calling GWAPrueftool setters and
 * generateProtokoll directly. Helpers capture either the message of an expected
 * GWAPrueftoolException or everything printed to System.out. They also read produced files back as
 * text, so that assertions can look for fragments of the XML protocol, the copied stylesheet and
 * the log files.
 */
package de.quasavik.prueftool.gwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Die Aufgaben des GWA-Prüftools, jede in einem temporären Arbeitsverzeichnis wie dem lauffertigen Verzeichnis.
 */
public class GWAPrueftoolTest {

	/**
	 * JUnit creates this folder before every test and deletes it afterwards, so files written by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	/**
	 * Base directory of the current test, set in arbeitsverzeichnis and used by pfad and lies; it
	 * mirrors the layout of the ready-to-run directory.
	 */
	private File arbeit;

	/**
	 * Legt in/, sdf/ und xslt/ aus dem Modul sowie leere out/ und logs/ an.
	 */
	@Before
	public void arbeitsverzeichnis() throws IOException {
		arbeit = ordner.newFolder("GWAPrueftool");
		// The module root comes from the basedir system property and falls back to ".", resolved
		// against the process's current directory, when the property is unset.
		File modul = new File(System.getProperty("basedir", ".."));
		for (String name : new String[] { "in", "sdf", "xslt" }) {
			File ziel = new File(arbeit, name);
			ziel.mkdir();
			// Each of in, sdf and xslt must exist under the module root; listFiles yields null for
			// a missing folder, and the loop then throws. Only the top-level entries are copied.
			for (File datei : new File(modul, name).listFiles()) {
				Files.copy(datei.toPath(), new File(ziel, datei.getName()).toPath());
			}
		}
		// out and logs start empty, so assertions about protocols and rotated logs only see what
		// the current test produced.
		new File(arbeit, "out").mkdir();
		new File(arbeit, "logs").mkdir();
	}

	/**
	 * Returns the path string under the working directory, in the form that the tool setters and
	 * the properties file take.
	 */
	private String pfad(String name) {
		return new File(arbeit, name).getPath();
	}

	/**
	 * Files.readString decodes as UTF-8, which the assertions need because they contain umlauts
	 * such as "Prüfstufe".
	 */
	private String lies(String name) throws IOException {
		return Files.readString(new File(arbeit, name).toPath());
	}

	/**
	 * Sets all four directories inside the working directory; the input directory is not set here
	 * but passed to each generateProtokoll call.
	 */
	private GWAPrueftool werkzeug() throws Exception {
		GWAPrueftool werkzeug = new GWAPrueftool();
		werkzeug.setOutputDir(pfad("out"));
		werkzeug.setLogsDir(pfad("logs"));
		werkzeug.setSurveyDir(pfad("sdf"));
		werkzeug.setXsltDir(pfad("xslt"));
		return werkzeug;
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so lambdas can call main and the
	 * throwing setters.
	 */
	private interface Aufruf {
		void ausfuehren() throws Exception;
	}

	/**
	 * Returns the message of the expected GWAPrueftoolException. Any other exception propagates
	 * and fails the test, and a normal return ends in fail, which throws; the return null after it
	 * only satisfies the compiler.
	 */
	private static String fehlermeldung(Aufruf aufruf) throws Exception {
		try {
			aufruf.ausfuehren();
		} catch (GWAPrueftoolException e) {
			return e.getMessage();
		}
		fail("GWAPrueftoolException erwartet");
		return null;
	}

	private static String ausgabe(Aufruf aufruf) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream puffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8 make the buffer hold everything printed, umlauts included, by the
		// time it is decoded.
		System.setOut(new PrintStream(puffer, true, StandardCharsets.UTF_8));
		try {
			aufruf.ausfuehren();
		} finally {
			// Restoring in finally keeps later tests printing to the real console even when the
			// call throws; in that case the exception propagates and the captured text is
			// discarded.
			System.setOut(out);
		}
		return puffer.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Ruft Test.main (Klasse im Default-Package) auf.
	 */
	private static void main(String... args) throws Exception {
		try {
			// Test lives in the default package and cannot be imported from a named package, hence
			// the lookup by name. The cast to Object passes the array as the single String[]
			// argument instead of spreading it as varargs.
			Class.forName("Test").getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper, so callers see the exception thrown by main itself,
			// such as a GWAPrueftoolException.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * The process runs with the working directory as its current directory, so the tool's default
	 * relative folders in, out and logs resolve there.
	 */
	@Test
	public void aufrufMitDateinamenPrueftImArbeitsverzeichnis() throws Exception {
		// Uses the same java executable and class path as the test JVM. redirectErrorStream merges
		// stderr into stdout, so a single read collects all output.
		Process prozess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"Test", "beispiel.xml").directory(arbeit).redirectErrorStream(true).start();
		// waitFor returns false if the process is still running after 120 seconds, which fails the
		// test here.
		assertTrue(prozess.waitFor(120, TimeUnit.SECONDS));
		String ausgabe = new String(prozess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		// The collected output is the assertion message, so a wrong exit code shows what the
		// process printed.
		assertEquals(ausgabe, 0, prozess.exitValue());
		assertTrue(ausgabe, ausgabe.contains("Verarbeite Datei 'beispiel.xml'") && ausgabe.contains("Ende: "));
		// The protocol name is the input base name plus "-prot.xml", and the res2html.xsl
		// stylesheet is expected next to it in out.
		assertTrue(lies("out/beispiel-prot.xml").contains("dokumentstatus=\"angenommen\""));
		assertTrue(new File(arbeit, "out/res2html.xsl").exists());
		assertTrue(lies("logs/GWAPrueftool.log").contains("InspectionReport: DatML-RAW-Version 2.0, Prüfstufe 4, Anzahl Probleme 0"));
		assertTrue(lies("logs/core.resbuilder.log").contains("Starte resBuild"));
	}

	@Test
	public void aufrufMitPropertiesDateiNimmtVerzeichnisseUndRotation() throws Exception {
		// The protocol folder lies outside the working directory, which proves that output.dir
		// from the properties file replaces the default out.
		File protokolle = ordner.newFolder("protokolle");
		File properties = ordner.newFile("pruef.properties");
		// Sets all five directories plus rotate=true, one key per line.
		Files.writeString(properties.toPath(), "input.dir=" + pfad("in") + "\noutput.dir=" + protokolle.getPath() + "\nlogs.dir=" + pfad("logs")
				+ "\nsurvey.dir=" + pfad("sdf") + "\nxslt.dir=" + pfad("xslt") + "\nrotate=true\n");

		// Two runs in the same JVM; the assertion below expects exactly one rotated log file named
		// GWAPrueftool.log_ followed by a suffix after them.
		String ausgabe = ausgabe(() -> {
			main("beispiel.xml", properties.getPath());
			main("beispiel.xml", properties.getPath());
		});

		assertTrue(ausgabe.contains("Verwendete Properties-Datei '" + properties.getPath() + "'"));
		assertTrue(new File(protokolle, "beispiel-prot.xml").exists());
		assertFalse(new File(arbeit, "out/beispiel-prot.xml").exists());
		assertEquals(1, new File(arbeit, "logs").list((dir, name) -> name.startsWith("GWAPrueftool.log_")).length);
	}

	@Test
	public void falscheAnzahlDerArgumenteZeigtNurDenAufruf() throws Exception {
		// Runs with zero and with three arguments. Both must print the usage line and must not
		// print "Start: ", which shows that processing never began.
		String ohne = ausgabe(() -> main());
		String zuviele = ausgabe(() -> main("a.xml", "b.properties", "c"));

		assertTrue(ohne.contains("NICHT ausreichende Anzahl der Parameter"));
		assertTrue(zuviele.contains("es wurden zuviele Parameter ('3') angegeben"));
		assertTrue(ohne.contains("java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME]"));
		assertFalse(ohne.contains("Start: ") || zuviele.contains("Start: "));
	}

	@Test
	public void fehlendeVerzeichnisseUndDateienEndenInGWAPrueftoolException() throws Exception {
		String fehlt = pfad("fehlt");
		GWAPrueftool werkzeug = werkzeug();

		// The first call names a missing input directory. The second uses the existing input
		// directory, so only the file name is missing.
		assertEquals("Das Eingabeverzeichnis '" + fehlt + "' muss einem gültigem Pfad entsprechen.",
				fehlermeldung(() -> werkzeug.generateProtokoll(fehlt, "beispiel.xml")));
		assertEquals("Der Dateinamen der XSTATISTIK-Meldung 'fehlt.xml' existiert nicht im Eingabeverzeichnis '" + pfad("in") + "'.",
				fehlermeldung(() -> werkzeug.generateProtokoll(pfad("in"), "fehlt.xml")));
		assertTrue(fehlermeldung(() -> werkzeug.setOutputDir(fehlt)).startsWith("Das Ausgabeverzeichnis '"));
		assertTrue(fehlermeldung(() -> werkzeug.setLogsDir(fehlt)).startsWith("Das Logs-Verzeichnis '"));
		assertTrue(fehlermeldung(() -> werkzeug.setSurveyDir(fehlt)).startsWith("Das Erhebungsbeschreibungsverzeichnis '"));
		assertTrue(fehlermeldung(() -> werkzeug.setXsltDir(fehlt)).startsWith("Das Verzeichnis der Transformationsdatei"));
		// Levels 5 and 2 are both rejected, while level 3 is accepted later in
		// bibliotheksaufrufeMitZweiPruefungenNacheinander.
		assertTrue(fehlermeldung(() -> werkzeug.setInspectionLevel(5)).startsWith("Die angegebene Prüfstufe"));
		assertTrue(fehlermeldung(() -> werkzeug.setInspectionLevel(2)).startsWith("Die angegebene Prüfstufe"));
	}

	@Test
	public void nichtWohlgeformteMeldungErgibtAbgewiesenesProtokollMit14001() throws Exception {
		// The unclosed absender element makes the document not well-formed; the protocol must then
		// reject it with key 14001 instead of the call throwing.
		Files.writeString(new File(arbeit, "in/kaputt.xml").toPath(), "<DatML-RAW-D version=\"2.0\"><absender>\n</DatML-RAW-D>");
		werkzeug().generateProtokoll(pfad("in"), "kaputt.xml", null);

		String protokoll = lies("out/kaputt-prot.xml");
		assertTrue(protokoll.contains("dokumentstatus=\"abgewiesen\""));
		assertTrue(protokoll.contains("<schluessel>14001</schluessel>"));
	}

	@Test
	public void bibliotheksaufrufeMitZweiPruefungenNacheinander() throws Exception {
		GWAPrueftool werkzeug = werkzeug();
		// The custom protocol name stays in effect until it is set again, which is why the second
		// run sets its own name.
		werkzeug.setOutputResFile("eigenes-prot.xml");
		// An explicit stamp is written unchanged into eingangsstempel; with null, as in the next
		// call, the assertion below expects the input file name instead.
		werkzeug.generateProtokoll(pfad("in"), "beispiel.xml", "STEMPEL-42");
		werkzeug.setOutputResFile("zweites-prot.xml");
		// At level 3 the data checks of level 4 do not run, and the same file that
		// gwaAnpassungSetztWortlautMitMerkmalUndWert finds partly rejected at level 4 is accepted
		// here.
		werkzeug.setInspectionLevel(3);
		werkzeug.generateProtokoll(pfad("in"), "beispiel-fehler.xml", null);

		assertTrue(lies("out/eigenes-prot.xml").contains("<eingangsstempel>STEMPEL-42</eingangsstempel>"));
		String zweites = lies("out/zweites-prot.xml");
		assertTrue(zweites.contains("<eingangsstempel>beispiel-fehler.xml</eingangsstempel>"));
		assertTrue(zweites.contains("dokumentstatus=\"angenommen\""));
		assertTrue(zweites.contains("<pruefstufe>3</pruefstufe>"));

		ByteArrayOutputStream protokoll = new ByteArrayOutputStream();
		// The stream variant has no file name to fall back on, so a null stamp is expected to
		// yield a generated value starting with EINGANGSSTEMPEL_.
		werkzeug.generateProtokoll(new FileInputStream(pfad("in/beispiel.xml")), null, protokoll);
		assertTrue(protokoll.toString(StandardCharsets.UTF_8).contains("<eingangsstempel>EINGANGSSTEMPEL_"));

		// Ohne vorhandenes Standard-Ausgabeverzeichnis "out" geht das Protokoll nur in den Stream.
		GWAPrueftool ohneAusgabe = new GWAPrueftool();
		ohneAusgabe.setLogsDir(pfad("logs"));
		ohneAusgabe.setSurveyDir(pfad("sdf"));
		ohneAusgabe.setXsltDir(pfad("xslt"));
		// Clears the buffer, so the next assertion only sees the protocol of the instance without
		// an output directory.
		protokoll.reset();
		ohneAusgabe.generateProtokoll(new FileInputStream(pfad("in/beispiel.xml")), "STEMPEL-43", protokoll);
		assertTrue(protokoll.toString(StandardCharsets.UTF_8).contains("<eingangsstempel>STEMPEL-43</eingangsstempel>"));

		// The report comes from the instance that is still set to level 3. The four -1 filters
		// count every problem, and exactly one is expected.
		InspectionReport report = werkzeug.getInspectionReport(new FileInputStream(pfad("in/beispiel-fehler.xml")));
		assertEquals(1, report.getNumOfProblems(-1, -1, -1, -1));
		// Message 1, declaration 4 gets the correction "09": the land prefix of its
		// BerichtseinheitID, which replaces the stated berichtsempfaenger '05'.
		assertEquals("09", report.getCollectorCorrection(1, 4));
	}

	@Test
	public void gwaAnpassungSetztWortlautMitMerkmalUndWert() throws Exception {
		GWAPrueftool werkzeug = werkzeug();
		// Both runs use the default level, so the data checks run as well; the first file passes
		// and the second is partly rejected.
		werkzeug.generateProtokoll(pfad("in"), "beispiel.xml", null);
		werkzeug.generateProtokoll(pfad("in"), "beispiel-fehler.xml", null);

		assertTrue(lies("out/beispiel-prot.xml").contains("dokumentstatus=\"angenommen\""));
		String protokoll = lies("out/beispiel-fehler-prot.xml");
		// The processing instruction points to res2html.xsl in the same folder, which is why the
		// stylesheet has to sit next to the protocol in out.
		assertTrue(protokoll.contains("<?xml-stylesheet type=\"text/xsl\" href=\"./res2html.xsl\"?>"));
		assertTrue(protokoll.contains("dokumentstatus=\"teilweise abgewiesen\""));
		// The GWA wording names the field and the offending value, in place of the inspector's
		// generic problem texts.
		assertTrue(protokoll.contains("<text>Die Angabe '7' im Feld 'Anzeigeart' der Gewerbeanzeige ist kein zulässiger Schlüssel.</text>"));
		assertTrue(protokoll.contains("<text>In der Gewerbeanzeige fehlt die Pflichtangabe 'Anzeigedatum'.</text>"));
		assertTrue(protokoll.contains("<text>Die Angabe '0916200' im Feld 'Gemeindeschluessel' der Gewerbeanzeige ist nicht richtig aufgebaut.</text>"));
		assertTrue(protokoll.contains("die Angabe 'Filiale' wird nicht übernommen.</text>"));
		assertTrue(protokoll.contains("<text>Der Berichtsempfänger '05' passt nicht zur BerichtseinheitID"));
		// The corrected office code 09 is written as content, with the stated code 05 kept in
		// originalwert.
		assertTrue(protokoll.contains("<kennung originalwert=\"05\">09</kennung>"));
	}

	@Test
	public void protokollWirdMitRes2htmlZurHtmlSeite() throws Exception {
		werkzeug().generateProtokoll(pfad("in"), "beispiel-fehler.xml", null);

		StringWriter html = new StringWriter();
		// Renders the written protocol with the copied stylesheet through the JDK's default
		// TransformerFactory, and checks fragments of the resulting HTML page.
		TransformerFactory.newDefaultInstance().newTransformer(new StreamSource(new File(arbeit, "out/res2html.xsl")))
				.transform(new StreamSource(new File(arbeit, "out/beispiel-fehler-prot.xml")), new StreamResult(html));
		String seite = html.toString();
		assertTrue(seite.contains("Dokumentstatus: <b>teilweise abgewiesen</b>"));
		assertTrue(seite.contains("<td>daten</td><td>teilweise fehlerhaft</td>"));
		assertTrue(seite.contains("Meldung 2: abgewiesen"));
		assertTrue(seite.contains("<td>43003</td><td>ERROR</td>"));
		assertTrue(seite.contains("(angegeben: 05)"));
	}
}

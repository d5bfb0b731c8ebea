/*
 * Covers the static helpers for string matching, replacement and number parsing, the escaping of
 * XML attribute values, and time formatting called from two threads at once.
 */
package de.quasavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.quasavik.util.xml.AttributeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Die Hilfsklassen für Zeichenketten, Zeitangaben und XML-Attribute.
 */
public class UtilitiesTest {

	/**
	 * The 10-second timeout turns a looping match or replace into a failure instead of a hung
	 * build.
	 */
	@Test(timeout = 10000)
	public void zeichenketten() {
		assertTrue(StringUtilities.matches("beispiel.xml", "*.xml"));
		assertTrue(StringUtilities.matches("beispiel.xml", "beispiel*"));
		assertTrue(StringUtilities.matches("a1", "a?"));
		assertEquals("xaay", StringUtilities.replaceAll("xay", "a", "aa"));
		// An empty search string is expected to leave the text unchanged rather than insert the
		// replacement everywhere.
		assertEquals("abc", StringUtilities.replaceAll("abc", "", "-"));
		// Different result types are expected: Double for 1e40, which is beyond float's range of
		// about 3.4e38, and for 0.1, which float cannot hold exactly; Float for 1.5, which float
		// holds exactly.
		assertEquals(Double.valueOf(1e40), StringUtilities.getNumber("1e40"));
		assertEquals(Double.valueOf(0.1), StringUtilities.getNumber("0.1"));
		assertEquals(Float.valueOf(1.5f), StringUtilities.getNumber("1.5"));
	}

	@Test
	public void attributwertWirdMaskiert() {
		assertEquals("text=\"a&quot;b&amp;c&lt;d\"", new AttributeType("text", "a\"b&c<d").toXML());
	}

	@Test
	public void zeitangabenAusMehrerenThreads() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> ergebnisse = new ArrayList<Future<Boolean>>();
		for (final String muster : new String[] { "yyyyMMddHHmmss", "HH" }) {
			ergebnisse.add(threads.submit(new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < 20000; i++) {
						// With Date(0), each pattern letter yields one character, so
						// "yyyyMMddHHmmss" gives 14 characters and "HH" gives 2. Any other length
						// makes the task return false.
						if (DateUtilities.getTimeString(new Date(0), muster).length() != muster.length()) {
							return false;
						}
					}
					return true;
				}
			}));
		}
		threads.shutdown();
		for (Future<Boolean> ergebnis : ergebnisse) {
			// Future.get waits for each task and rethrows an exception from call wrapped in an
			// ExecutionException, which fails the test.
			assertTrue(ergebnis.get());
		}
	}
}

/*
 * Creates four dated rotated files of a log with modification times one day apart, plus a file
 * with another prefix. It then activates the appender with MaxBackupIndex 2. Afterwards it expects
 * the log file itself, the two newest rotated files and the unrelated file to remain.
 */
package de.quasavik.core.resbuilder;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.PatternLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomDailyRollingFileAppenderTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	@Test
	public void maxBackupIndexBehaeltNurDieNeuestenRotiertenDateien() throws IOException {
		for (int tag = 1; tag <= 4; tag++) {
			File alt = ordner.newFile("core.resbuilder.log.2026-12-0" + tag);
			// The last file gets the latest time, so after sorting newest first, the files at
			// indices 0 and 1 are the fourth and third and the first two are deleted.
			alt.setLastModified(1700000000000L + tag * 86400000L);
		}
		// Its name does not start with the log file's name, so the startsWith filter never offers
		// it for deletion.
		ordner.newFile("anderes.log.2026-12-01");

		CustomDailyRollingFileAppender appender = new CustomDailyRollingFileAppender();
		appender.setFile(new File(ordner.getRoot(), "core.resbuilder.log").getPath());
		appender.setMaxBackupIndex(2);
		appender.setLayout(new PatternLayout("%m%n"));
		appender.activateOptions();
		appender.close();

		String[] dateien = ordner.getRoot().list();
		Arrays.sort(dateien);
		assertEquals(Arrays.asList("anderes.log.2026-12-01", "core.resbuilder.log", "core.resbuilder.log.2026-12-03",
				"core.resbuilder.log.2026-12-04"), Arrays.asList(dateien));
	}
}

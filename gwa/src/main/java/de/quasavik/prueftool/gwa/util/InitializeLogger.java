/*
 * Sets up root log4j logging into a file. The constructor first removes any root appender with the
 * given name, moves an existing log file aside if rotation is requested, and then attaches a new
 * named file appender at INFO level. close() later detaches and closes that same named appender.
 */
package de.quasavik.prueftool.gwa.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class InitializeLogger {

	private Logger logger = Logger.getRootLogger();
	private FileAppender fileAppender;
	private String fileAppenderName = "";

	public InitializeLogger(String filename, String fileAppenderName,
			boolean rotateLogFile) {

		this.fileAppenderName = fileAppenderName;
		// Ein nach einem abgebrochenen Lauf offen gebliebener Appender gleichen Namens wird zuerst geschlossen.
		this.close();
		File file = new File(filename);
		// The suffix is the current time to the second, so the moved file is named like the
		// original plus an underscore and 14 digits.
		File rotateFile = new File(filename
				+ "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

		try {
			// Without rotation, the old file stays, and the new appender writes after its existing
			// content.
			if (file.exists() && rotateLogFile) {
				Path pathFile = FileSystems.getDefault().getPath(
						file.getAbsolutePath());
				Path pathRotateFile = FileSystems.getDefault().getPath(
						rotateFile.getAbsolutePath());
				Files.move(pathFile, pathRotateFile);
			}
			PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");
			this.fileAppender = new FileAppender(layout, filename);
			this.fileAppender.setName(fileAppenderName);
			logger.addAppender(this.fileAppender);
			// The level is set on the root logger, so it applies to every logger that inherits
			// from root.
			logger.setLevel(Level.INFO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		// Nothing is removed when the root logger has no appenders or none with this name.
		if (logger.getAllAppenders().hasMoreElements()) {
			if (logger.getAppender(fileAppenderName) != null
					&& this.fileAppenderName
					.equals(logger.getAppender(fileAppenderName).getName())) {
				logger.getAppender(fileAppenderName).close();
				logger.removeAppender(fileAppenderName);
			}
		}
	}
}

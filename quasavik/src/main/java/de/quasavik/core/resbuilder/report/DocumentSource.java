/*
 * Wraps one raw document, given as a named Reader, a File or an InputStream, for a parser to read
 * through getters. For the Reader and InputStream forms, isStream tells which getter carries the
 * content. A File is opened and named only when the getters are called.
 */
package de.quasavik.core.resbuilder.report;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.log4j.Logger;

public class DocumentSource {

	private String sourceName;
	private Reader documentReader;
	private boolean stream = true;
	private InputStream documentStream;
	private File file;

	public DocumentSource(Reader documentReader, String name) {
		super();
		this.documentReader = documentReader;
		stream = false;
		this.sourceName = name;
	}

	public DocumentSource(File file) {
		super();
		Logger.getLogger(this.getClass()).debug("DocumentSource("+file.getAbsolutePath()+")");
		this.file = file;
	}

	public DocumentSource(InputStream is) {
		this.documentStream = is;
		this.stream = true;
		this.sourceName = "InputStream";
		this.file = null;
	}

	public Reader getDocumentReader() {
		Reader reader = this.documentReader;
		// For a File source a new FileReader is opened on each call, and the caller must close it;
		// a failure to open leaves the result null.
		if (reader== null && this.file != null) {
			try {
				reader = new FileReader(this.file);
			} catch (IOException e) {
			}
		}
		return reader;
	}
	
	public String getSourceName() {
		String name = this.sourceName;
		if (name == null && file!=null) {
			name = file.getName();
		}
		return name;
	}

	public boolean isStream() {
		return this.stream;
	}

	public InputStream getDocumentStream() {
		return this.documentStream;
	}
}

package de.quasavik.prueftool.gwa.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream, der mehrfach von Anfang an gelesen werden kann: der übergebene Stream wird einmal vollständig 
 * eingelesen und geschlossen; <code>close()</code> setzt danach nur auf den Anfang zurück, so dass der nächste 
 * Leser (Prüfung, Protokoll, Transformation) wieder den gesamten Inhalt erhält.
 */
public class ReuseableInputStream extends ByteArrayInputStream {

	/**
	 * Liest den übergebenen Stream vollständig ein und schließt ihn.
	 * @param inputStream
	 * @throws IOException
	 */
	public ReuseableInputStream(InputStream inputStream) throws IOException {
		// The whole stream is held in memory, since readAllBytes reads up to its end.
		super(inputStream.readAllBytes());
		inputStream.close();
	}

	/**
	 * Schließt nicht, sondern setzt auf den Anfang zurück.
	 */
	@Override
	public void close() {
		// reset() goes back to the mark, which stays at position 0 as long as mark() is never
		// called.
		this.reset();
	}

} // end class ReuseableInputStream

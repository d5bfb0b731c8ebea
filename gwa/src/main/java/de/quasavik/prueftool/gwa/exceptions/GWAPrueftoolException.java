package de.quasavik.prueftool.gwa.exceptions;

/**
 * Fehler bei der Verarbeitung durch das GWA-Prüftool, z.B. ein fehlendes Verzeichnis oder eine fehlende Eingabedatei.
 */
public class GWAPrueftoolException extends Exception {

	/**
	 * Serial-Number.
	 */
	private static final long serialVersionUID = 4871624315237590176L;

	/**
	 * Erzeugt die Exception mit der gegebenen Meldung.
	 * @param message
	 */
	public GWAPrueftoolException(String message) {
		// Only the message is kept; no cause is chained, so callers see just this text.
		super(message);
	}

} // end class GWAPrueftoolException

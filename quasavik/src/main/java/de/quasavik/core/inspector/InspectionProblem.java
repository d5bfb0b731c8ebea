package de.quasavik.core.inspector;

/**
 * Ein bei der Pruefung gefundenes Problem. Der fuenfstellige Schluessel traegt in der ersten Ziffer die
 * Pruefstufe (1 Syntax, 2 Semantik, 3 Autorisierung, 4 Daten) und in der zweiten das Gewicht, die
 * Problemklasse (1 INFO, 2 WARN, 3 ERROR, 4 FATAL).
 */
public class InspectionProblem {

	private String key;
	private String comment;
	private ProblemPosition position;

	public InspectionProblem(String key, String comment, ProblemPosition position) {
		this.key = key;
		this.comment = comment;
		this.position = position;
	}

	public String getKey() {
		return key;
	}

	public int getProblemClass() {
		// Second digit of the key, which must have at least two characters; e.g. "43003" gives
		// class 3 (ERROR).
		return key.charAt(1) - '0';
	}

	public int getTestLevel() {
		// First digit of the key; e.g. "43003" gives level 4 (data).
		return key.charAt(0) - '0';
	}

	public String getComment() {
		return comment;
	}

	public ProblemPosition getPosition() {
		return position;
	}

	/**
	 * The position must be non-null here.
	 */
	public String toString() {
		return "Problem " + key + ", Klasse " + getProblemClass() + ", Stufe " + getTestLevel()
				+ ", Nachricht/Meldung " + position.getMessageID() + "/" + position.getDeclarationID()
				+ ", Zeile/Spalte " + position.getLine() + "/" + position.getColumn()
				+ ", XPath " + position.getXPath() + ", Merkmal " + position.getVariableName() + ": " + comment;
	}
}

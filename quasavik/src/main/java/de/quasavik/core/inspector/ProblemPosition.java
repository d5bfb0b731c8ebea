package de.quasavik.core.inspector;

/**
 * Die Position eines Problems: Kontext (Nachricht und Meldung, 0/0 ist das Dokument, n/0 die Nachricht),
 * XPath mit Positionsangabe je Schritt, Zeile und Spalte des Elements sowie ggf. der Name des Merkmals.
 */
public class ProblemPosition {

	private int messageID;
	private int declarationID;
	private String xPath;
	private String variableName;
	private int line;
	private int column;

	/**
	 * Nothing is checked here: the IDs, line and column may be any int, and xPath or variableName
	 * may be null. The getters return these values unchanged.
	 */
	public ProblemPosition(int messageID, int declarationID, String xPath, String variableName, int line, int column) {
		this.messageID = messageID;
		this.declarationID = declarationID;
		this.xPath = xPath;
		this.variableName = variableName;
		this.line = line;
		this.column = column;
	}

	public int getMessageID() {
		return messageID;
	}

	public int getDeclarationID() {
		return declarationID;
	}

	public String getXPath() {
		return xPath;
	}

	public String getVariableName() {
		return variableName;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}

package de.quasavik.util.xml;

/**
 * Hilfsklasse fuer eine Namespace-Deklaration: Namespace-URI und optionaler Praefix.
 * Ohne Praefix wird der Default-Namespace deklariert.
 */
public class NamespaceType implements AnyXMLSupporter {
	private String prefix;
	private String uri;

	/**
	 * Konstruktor fuer den Default-Namespace (ohne Praefix).
	 * 
	 * @param uri
	 *            String
	 */
	public NamespaceType(String uri) {
		// A null prefix marks the default namespace for both toXML and getPrefix.
		this(null, uri);
	}

	/**
	 * Konstruktor fuer einen Namespace mit Praefix.
	 * 
	 * @param prefix
	 *            String
	 * @param uri
	 *            String
	 */
	public NamespaceType(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	/**
	 * Liefert <code>xmlns="uri"</code> bzw. mit Praefix <code>xmlns:praefix="uri"</code>.
	 * 
	 * @return String
	 */
	@Override
	public String toXML() {
		// Prefix "a" and URI "u" give xmlns:a="u"; a null prefix gives xmlns="u".
		return (prefix == null ? "xmlns" : "xmlns:" + prefix) + "=\"" + uri + "\"";
	}

	/**
	 * Dient der Abfrage des Praefix; <i>null</i> beim Default-Namespace.
	 * 
	 * @return String
	 */
	public String getPrefix() {
		return prefix;
	}
}

package de.quasavik.util.xml;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Hilfsklasse um einen Wert eines XML-Atributs zu speichern.
 * Attribut hat einen Namen (QName), einen Wert und eine Namespace Information,
 * wenn das Attribut zu einem Namespace gehört.
 */
public class AttributeType implements AnyXMLSupporter {
	private String 		name;
	private String 		value;
	private NamespaceType	namespace;

	/**
	 * Konstruktor. Erzeugt Objekt mit gegebenem Namen (Attributname ohne
	 * Namespacezuordnung) und leerem Wert (null).
	 * 
	 * @param name
	 *            String Parameter
	 */
	public AttributeType(String name) {
		this(name, null, null);
	}
	
	/**
	 * Konstruktor. Erzeugt Objekt mit gegebenem Namen und gegebenem Wert
	 * (Attributname ohne Namespacezuordnung).
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            String
	 */
	public AttributeType(String name, String value) {
		this(name, value, null);
	}
	
	/**
	 * Konstruktor. Erzeugt Objekt mit gegebenem Namen, gegebenem Wert und
	 * gegebenem Namespace.
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            String
	 * @param namespace
	 *            NamespaceType
	 */
	public AttributeType(String name, String value, NamespaceType namespace) {
		this.name = name;
		this.value = value;
		this.namespace = namespace;
	}

	/**
	 * Wandelt Inhalt des Objekts, also Name, Wert und ggf. Namespace, in
	 * String-Obj. der korrespondierenden XML-Repräsentation um. 
	 * Falls der Wert <i>null</i> ist, wird <code>""</code> zurückgeliefert.
	 * 
	 * @return String
	 */
	@Override
	public String toXML() {
		StringBuffer sb = new StringBuffer("");
		// An attribute without a value writes nothing, not even its namespace.
		if (value != null) {
			if (namespace != null) {
				// The namespace markup is put straight before name="value" with no separating
				// space.
				sb.append(namespace.toXML());
			}
			// The value is XML-escaped, so quotes, ampersands or less-than signs in it stay inside
			// the attribute.
			sb.append(name + "=\"" + StringEscapeUtils.escapeXml(value) + "\"");
		}
		return sb.toString();
	}

	/**
	 * Dient der Abfrage des Attributnamens ohne Namespacezuordnung.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Dient der Set Methode.
	 * 
	 * @param name
	 *            String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Dient der Abfrage des Namespaceobjekts.
	 * 
	 * @return NamespaceType
	 */
	public NamespaceType getNamespace() {
		return namespace;
	}

	/**
	 * Dient der Set Methode für den Namespace.
	 * 
	 * @param namespace
	 *            NamespaceType
	 */
	public void setNamespace(NamespaceType namespace) {
		this.namespace = namespace;
	}

	/**
	 * Dient der Abfrage des Attributwerts.
	 * 
	 * @return String
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Dient der Set Methode für den Attributwert.
	 * 
	 * @param value
	 *            String
	 */
	public void setValue(String value) {
		this.value = value;
	}
}

package de.quasavik.util.xml;

/**
 * This class contains constants for all known document types (e.g. datml-raw, 
 * datml-edt,...) that use a namespace for the XML serialization. 
 *
 */

public class DocumentTypes {
	public static final int DATML_RAW = 0;
	public static final int DATML_RES = 1;
	public static final int DATML_SDF = 2;
	public static final int DATML_SET = 3;
	public static final int DATML_MAP = 4;
	public static final int DATML_EDT = 5;
	
	public static final int DE = 1;
	public static final int EN = 2;
	
	private static final String NAMESPACE_ROOT = "http://www.quasavik.de/schema/";
	private static final String[] NAMESPACE_TYPES = {
		"datml-raw", "datml-res", "datml-sdf", "datml-set", "datml-map", "datml-edt"
	};
	private static final String[] NAMESPACE_LANGUAGES = {
		"", "/de", "/en"
	};

	/**
	 * Returns the namespace URI for the given document type by concatenating
	 * namespace root, document type and version info. Version info will be
	 * set to "1.0".
	 * 
	 * @param doctype An integer constant representing the document type.
	 * @return java.lang.String The expected namespace URI.
	 */
	public static String getNamespace(int doctype) {
		// The version is always "1.0" and no language part is added.
		return createNamespace(doctype, "1.0", 0);
	}
	
	/**
	 * Returns the namespace URI for the given document type and version by
	 * concatenating namespace root, document type and version info.
	 * 
	 * @param doctype An integer constant representing the document type.
	 * @param version The document version.
	 * @return java.lang.String The expected namespace URI.
	 */
	public static String getNamespace(int doctype, String version) {
		return createNamespace(doctype, version, 0);
	}
	
	/**
	 * Returns the namespace URI for the given document type, version and
	 * language by concatenating namespace root, document type, version
	 * info and language code.
	 * 
	 * @param doctype An integer constant representing the document type.
	 * @param version The document version.
	 * @param language An integer constant representing the document language.
	 * @return java.lang.String The expected namespace URI.
	 */
	public static String getNamespace(int doctype, String version, int language) {
		return createNamespace(doctype, version, language);
	}
	
	/**
	 * Creates a namespace URI from the document type, version and language information.
	 * 
	 * @param doctype
	 * @param version
	 * @param language
	 * @return java.lang.String
	 */
	private static String createNamespace(int doctype, String version, int language) {
		// Only the upper bound is checked; a negative doctype or language ends in an
		// ArrayIndexOutOfBoundsException instead.
		if (doctype >= NAMESPACE_TYPES.length || language >= NAMESPACE_LANGUAGES.length) {
			throw new IllegalArgumentException("Unzulaessiger Index fuer Dokumenttyp oder Sprache");
		}
		StringBuffer sb = new StringBuffer(NAMESPACE_ROOT);
		// Example: DATML_EDT, "1.0", EN gives the root, then "datml-edt/1.0/en".
		sb.append(NAMESPACE_TYPES[doctype]).append("/");
		sb.append(version);
		// Language 0 appends nothing, so the one- and two-argument variants produce no language
		// suffix.
		sb.append(NAMESPACE_LANGUAGES[language]);
		return sb.toString();
	}
}

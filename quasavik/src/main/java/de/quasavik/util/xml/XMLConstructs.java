package de.quasavik.util.xml;

/**
 * Feste XML-Konstrukte als Text.
 */
public class XMLConstructs {

	/**
	 * Liefert die XML-Deklaration, z.B. <code>&lt;?xml version="1.0" encoding="UTF-8"?&gt;</code>.
	 * 
	 * @param version
	 * @param encoding
	 * @return String
	 */
	public static String getXMLDeclaration(String version, String encoding) {
		// Both attributes are always written, version first, values inserted exactly as given.
		return "<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>";
	}
}

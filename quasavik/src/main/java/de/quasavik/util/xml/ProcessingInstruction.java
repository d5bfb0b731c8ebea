package de.quasavik.util.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Hilfsklasse fuer eine Processing Instruction mit Ziel und Pseudo-Attributen,
 * z.B. <code>&lt;?xml-stylesheet type="text/xsl" href="./res2html.xsl"?&gt;</code>.
 * Die Attribute werden in der Reihenfolge ausgegeben, in der sie hinzugefuegt wurden.
 */
public class ProcessingInstruction implements AnyXMLSupporter {
	private String target;
	private List<AttributeType> attributes = new ArrayList<AttributeType>();

	/**
	 * Konstruktor. Erzeugt eine Processing Instruction mit dem gegebenen Ziel.
	 * 
	 * @param target
	 *            String
	 */
	public ProcessingInstruction(String target) {
		this.target = target;
	}

	/**
	 * Null attributes are dropped. Duplicates are kept, and all are written in insertion order.
	 */
	public void addAttribute(AttributeType attribute) {
		if (attribute != null) {
			attributes.add(attribute);
		}
	}

	@Override
	public String toXML() {
		// Each attribute follows a single space; with no attributes, target "t" gives <?t?>.
		StringBuffer sb = new StringBuffer("<?" + target);
		for (AttributeType attribute : attributes) {
			sb.append(" ").append(attribute.toXML());
		}
		return sb.append("?>").toString();
	}
}

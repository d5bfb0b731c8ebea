package de.quasavik.util.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;

/**
 * Class used to model an element node that has a name, optional attributes,
 * the belonging namespaces and an optional text node.
 */
public class ElementType implements AnyXMLSupporter {

    private String                  name;
    private Map<String, AttributeType>    attributes;
    private Map<String, NamespaceType> namespaces ;
    private StringBuffer            chars;

    /**
     * Creates an element with the given name. 
     * @param name
     */
    public ElementType(String name) {
        // The cast picks the Map constructor over the Attributes one, which both accept null.
        this(name, (Map)null, null);
    }

    /**
     * Creates an element with the given name and text.
     * @param name
     * @param chars
     */
    public ElementType(String name, String chars) {
        this(name, (Map)null, chars);
    }

    /**
     * Creates an element with the given name. The map will
     * be used to add the attributes to the element.
     * 
     * @param name
     * @param attributes
     *            may be null in which case no attributes will be added.
     */
    public ElementType(String name, Map<String, AttributeType> attributes) {
        this(name, attributes, null);
    }
    
    /**
     * Creates an element with the given name. The map will
     * be used to add the attributes to the element.
     * If not null the string passed will be added as a text node at the element.
     * 
     * @param name
     * @param attributes
     *            may be null in which case no attributes will be added.
     */
    public ElementType(String name, Map<String, AttributeType> attributes, String chars) {
        this.name = name;
        this.attributes = attributes;
        if (chars != null) {
        	this.chars = new StringBuffer(chars);
        }
    }

    /**
     * Creates an element with the given name. The
     * attributes are used to get the local name and value of the
     * attributes to be added to the element.
     * 
     * @param name
     * @param atts
     *            may be null in which case no attributes will be added.
     */
    public ElementType(String name, Attributes atts) {
    	this(name, atts, null);
    }
    
    /**
     * Creates an element with the given name. The
     * attributes are used to get the local name and value of the
     * attributes to be added to the element.
     * If not null the string passed will be added as a text node at the element.
     * 
     * @param name
     * @param atts
     *            may be null in which case no attributes will be added.
     */
    public ElementType(String name, Attributes atts, String chars) {
    	this.name = name;
    	if (atts != null && atts.getLength() > 0) {
            // The map is only created when there is at least one attribute, so the loop below
            // never writes into a null map.
            attributes = new HashMap<String, AttributeType>();
        }
        AttributeType attr;
        for (int i = 0, j = atts != null ? atts.getLength() : 0; i < j; i++) {
            attr = new AttributeType(atts.getLocalName(i), atts.getValue(i));
            // Keyed by local name, so attributes with the same local name in different namespaces
            // overwrite each other.
            attributes.put(attr.getName(), attr);
        }
        if (chars != null) {
            this.chars = new StringBuffer(chars);
        }
    }

    public void addAttribute(AttributeType attribute) {
        if (attribute != null) {
            if (attributes == null) {
                attributes = new HashMap<String, AttributeType>();
            }
            attributes.put(attribute.getName(), attribute);
        }
    }
    
    public void addAttributes(Map<String, AttributeType> attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            if (this.attributes == null) {
                this.attributes = new HashMap<String, AttributeType>();
            }
            this.attributes.putAll(attributes);
        }
    }
    
    public void addNamespace(NamespaceType namespace) {
    	if (namespaces == null) {
    		namespaces = new HashMap<String, NamespaceType>();
    	}
        // Keyed by prefix; a second namespace with the same prefix replaces the first. A null
        // namespace throws here.
        namespaces.put(namespace.getPrefix(), namespace);
    }
    
    public String getChars() {
    	if (chars != null) {
    		return chars.toString();
    	}
    	return null;
    }
    
    public String getEscapedChars() {
    	if (chars != null) {
    		return StringEscapeUtils.escapeXml(chars.toString());
    	}
    	return null;
    }
    
    public void addChars(String chars) {
    	if (chars != null) {
    		if (this.chars == null) {
    			setChars(chars);
    		}
    		else {
    			this.chars.append(chars);
    		}
    	}
    }
    
    public void addEscapedChars(String chars) {
    	if (chars != null) {
    		if (this.chars == null) {
    			setEscapedChars(chars);
    		}
    		else {
    			// Escaped input is stored unescaped; escaping happens again only in toXML via
    			// getEscapedChars.
    			this.chars.append(StringEscapeUtils.unescapeXml(chars));
    		}
    	}
    }
    
    public void setChars(String chars) {
    	if (chars != null) {
    		if (this.chars == null) {
    			this.chars = new StringBuffer();
    		}
    		// Replaces any earlier text instead of appending.
    		this.chars.setLength(0);
    		this.chars.append(chars);
    	}
    }
    
    public void setEscapedChars(String chars) {
    	if (chars != null) {
    		if (this.chars == null) {
    			this.chars = new StringBuffer();
    		}
    		this.chars.setLength(0);
    		this.chars.append(StringEscapeUtils.unescapeXml(chars));
    	}
    }

	@Override
	public String toXML() {
		// Any text, even empty, forces start and end tags; only a null text yields a self-closing
		// tag.
		if (chars != null) {
			return getStartTag() + getEscapedChars() + getEndTag();
		}
		else {
			return getEmptyElementTag();
		}
	}
	
	public String getStartTag() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + name);
		if (namespaces != null) {
			// An attribute with a null value writes an empty string, which can leave doubled
			// spaces in the tag.
			sb.append(" " + getNamespacesAsString());
		}
		if (attributes != null) {
			sb.append(" " + getAttributesAsString());
		}
		sb.append(">");
		return sb.toString();
	}
	
	public String getEmptyElementTag() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + name);
		if (namespaces != null) {
			sb.append(" " + getNamespacesAsString());
		}
		if (attributes != null) {
			sb.append(" " + getAttributesAsString());
		}
		sb.append("/>");
		return sb.toString();
	}

	public String getEndTag() {
		return "</" + name + ">";
	}
	
	private String getNamespacesAsString() {
		StringBuffer sb = new StringBuffer();
		if (namespaces != null) {
			Set<String> keys = namespaces.keySet();
			for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
				NamespaceType namespace = namespaces.get(iter.next());
				sb.append(namespace.toXML());
				if (iter.hasNext()) {
					sb.append(" ");
				}
			}
		}
		return sb.toString();
	}
	
	private String getAttributesAsString() {
		StringBuffer sb = new StringBuffer();
		if (attributes != null) {
			Set<String> keys = attributes.keySet();
			// HashMap order, so attribute and namespace order in the output is not stable.
			for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
				AttributeType attr = attributes.get(iter.next());
				sb.append(attr.toXML());
				if (iter.hasNext()) {
					sb.append(" ");
				}
			}
		}
		return sb.toString();
	}
}

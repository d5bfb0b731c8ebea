package de.quasavik.util.xml;

/**
 * Interface to be implemented by all classes fit to produce xml markup.
 */

public interface AnyXMLSupporter {
   /**
    * Returns the markup of this object as text.
    */
   public String toXML();
}

package de.quasavik.util;

/**
 * Zugriff auf Eigenschaften des laufenden Systems.
 */
public class SystemProperties {

   /**
    * Liefert den Zeilentrenner des Systems.
    * @return String
    */
   public static String getLineSeparator() {
      // Returns the separator fixed at JVM start; setting the property later does not change it.
      return System.lineSeparator();
   }
}

package de.quasavik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Klasse zur Bearbeitung von Strings
 */
public class StringUtilities {
   
   public final static String LINE_SEP = System.getProperty("line.separator");
   
   public static final String NEIN        = "NEIN";
   public static final String JA          = "JA";
   public static final String YES         = "yes";
   public static final String NO          = "no";
   public static final String WAHR        = "wahr";
   public static final String FALSCH      = "falsch";
   public static final String FALSE      = "FALSE";
   public static final String TRUE        = "TRUE";
   
   public static final char DEFAULT_QUOTATION_CHAR = '"';
   
   /**
    * Testet, ob ein String ein echter regulaerer Ausdruck ist.  
    * @param regExp
    * @return true, falls es ein regulaerer Ausdruck, sonst false.
    */
   public static boolean isRegularExpression(String regExp) {
      boolean is = true;
      try {
         Pattern.compile(regExp);
      }
      catch (Exception e) {
         is = false;
      }
      return is;
   }
   
   /**
    * Liefert true, falls der String ein 'Wildcard-String' ist, mit anderen Worten:
    * falls er ein '?' oder ein '*' enthaelt
    * 
    * @param pattern String
    * @return <code>boolean</code>
    */
   public static boolean isPattern(String pattern) {
      return pattern == null ? false : pattern.indexOf("?") >= 0 || pattern.indexOf("*") >= 0;
   }
   
   public static boolean matches(String string, String pattern) {
      boolean matches = false;
      // A null pattern matches everything, including a null string.
      if (pattern == null) {
         matches = true;
      }
      else if (string == null) {
         matches = false;
      }
      else if (!isPattern(pattern) && isRegularExpression(pattern)) {
         // A string without "?" or "*" that compiles as a regex is matched as one; "?" and "*"
         // are always wildcards below.
         matches = string.matches(pattern);
      }
      else if (isPattern(pattern)){
         
         int indexOfQ = pattern.indexOf("?");
         while (indexOfQ >= 0) {
            // Each "?" becomes "." so it matches exactly one character.
            pattern = pattern.substring(0, indexOfQ) + "." + pattern.substring(indexOfQ+1);
            indexOfQ = pattern.indexOf("?");
         } 
         // Each "*" becomes ".*" so it matches any characters.
         pattern = pattern.replace("*", ".*");
         if (isRegularExpression(pattern)) {
            matches = string.matches(pattern);
         }
      }
      else if (StringUtilities.equals(string, pattern)) {
         matches = true;
      }
      return matches;
   }
   
   
   /**
    * Vergleicht zwei Strings. Im Gegensatz zur String-Methode equals werden hier
    * null-Referenzen als gleich angesehen.
    * @param string1
    * @param string2
    * @return <code>boolean</code>
    */
   public static boolean equals(String string1, String string2) {
      boolean returnValue = false;
      if (string1 == string2) {
         returnValue = true;
      }
      else if (string1 == null && string2 != null) {
         returnValue = false;
      }
      else if (string1 != null && string2 == null) {
         returnValue = false;
      }
      else {
         returnValue = string1.equals(string2);
      }
      return returnValue;
   }
   
   /**
    * Entfernt Fuehrende und Schlussesligste Anfuehrungsstriche aus dem String
    * @param string
    * @return String
    */
   public static String removeQuotation(String string) {
      String quoteless = string;
      if (quoteless == null) {
         return quoteless;
      }
      // Strips at most one double quote on each side, then one single quote on each side; the
      // quotes need not be paired, so "\"abc" becomes "abc".
      if (quoteless.startsWith("\"") && quoteless.length() > 0) {
         quoteless = quoteless.substring(1);
      }
      if (quoteless.endsWith("\"") && quoteless.length() > 0) {
         int length = quoteless.length() - 1;
         quoteless = quoteless.substring(0, length);
      }
      if (quoteless.startsWith("'") && quoteless.length() > 0) {
         quoteless = quoteless.substring(1);
      }
      if (quoteless.endsWith("'") && quoteless.length() > 0) {
         int length = quoteless.length() - 1;
         quoteless = quoteless.substring(0, length);
      }
      return quoteless;
   }
   
   /**
    * Entfernt Leerzeichen, Zeilenvorschuebe, etc. von Anfang und Ende eines (String-)Objekts.
    * @param string String
    * @return String
    */
   public static String trim(String string) {
      if (string != null) {
         return string.trim();
      }
      return string;
   }
   
   public static String replaceAll(String string, String orig, String replacement) {
      String result = string;
      // Throws if string or orig is null; an empty orig changes nothing. The search goes on
      // behind the inserted replacement, so a replacement containing orig is not replaced again.
      int indexOfOrig = result.indexOf(orig);
      while (indexOfOrig >= 0 && orig.length() > 0) {
         result = result.substring(0, indexOfOrig) + replacement + result.substring(indexOfOrig + orig.length());
         
         indexOfOrig = result.indexOf(orig, indexOfOrig + replacement.length());
      }
      return result;
   }
   
   /**
    * Testet, ob des uebergebenen String eine Zahl ist
    * @param number String
    * @return true, falls der Wert eine Zahl ist, sonst false.
    */
   public static boolean isNumber(String number) {
      boolean isNumber = true;
      
      try {
         // The cascade only yields a boolean; any of the four parsers accepting the text is
         // enough, so "1e3" and "NaN" count as numbers.
         Integer.parseInt(number);
      }
      catch (NumberFormatException nfe) {
         try {
            Long.parseLong(number);
         }
         catch (NumberFormatException nfe1) {
            try {
               Float.parseFloat(number);
            }
            catch (NumberFormatException nfe2) {
               try {
                  Double.parseDouble(number);
               }
               catch (NumberFormatException nfe3) {
                  isNumber = false;
               }
            }
         }
      }
      return isNumber;
   }
   
   /**
    * Liefert fuer eine Zahl das entsprechende Numeric-Objekt.
    * @param numberString String
    * @return Number, falls es sich um eine Zahl handelt, sonst null.
    */
   public static Number getNumber(String numberString) {
      if (numberString == null) {
         return null;
      }
      
      Number number = null;
      
      try {
         // Tries the narrowest type first: "5" gives Integer, "5000000000" gives Long, "1.5" gives
         // Float; a value that a Float does not hold exactly, such as "0.1" or "1e40", gives Double.
         number = new Integer(Integer.parseInt(numberString));
      }
      catch (NumberFormatException nfe) {
         try {
            number = new Long(Long.parseLong(numberString));
         }
         catch (NumberFormatException nfe1) {
            try {
               number = new Float(Float.parseFloat(numberString));
               if (number.doubleValue() != Double.parseDouble(numberString)) {
                  throw new NumberFormatException(numberString);
               }
            }
            catch (NumberFormatException nfe2) {
               try {
                  number = new Double(Double.parseDouble(numberString));
               }
               catch (NumberFormatException nfe3) {
                  // do nothing
               }
            }
         }
      }
      return number;
   }
   
   /**
    * Liefert fuer einen String, dessen Wert mit JA, WAHR  (unabhaengig von Gross und Kleinschreibung)
    * gleichgesetzt werden kann oder wenigstens mit dem String "true", true sonst false.
    * @param value
    * @return Boolean
    */
   public static Boolean getBoolean(String value) {
      return new Boolean(getBooleanValue(value));
   }
   
   /**
    * Liefert fuer einen String, dessen Wert mit JA, WAHR  (unabhaengig von Gross und Kleinschreibung)
    * gleichgesetzt werden kann oder wenigstens mit dem String "true", true sonst false.
    * Also:<br>
    * <br>
    * ="ja", ="yes" und ="wahr", gross- und kleingeschrieben oder mit beigemischten Gross- und Kleinbuchstaben,<br>
    * oder wenigstens ="true" (gross,klein oder gemischt), dann true<br>
    * <br>
    *  andernfalls false<br>
    * <br>
    * @param value
    * @return boolean
    */
   public static boolean getBooleanValue(String value) {
      if (value == null) {
         return false;
      }
      // Each left equality already excludes the right one, so this is true exactly for "yes",
      // "ja", "wahr" or "true", ignoring case.
      boolean b =   (value.toString().equalsIgnoreCase(YES) && !value.toString().equalsIgnoreCase(NO))
      || (value.toString().equalsIgnoreCase(JA) && !value.toString().equalsIgnoreCase(NEIN) )
      || (value.toString().equalsIgnoreCase(WAHR) && !value.toString().equalsIgnoreCase(FALSCH) )
      || (value.toString().equalsIgnoreCase(TRUE) && !value.toString().equalsIgnoreCase(FALSE));
      return b;
   }

   /**
    * Liefert true, falls der String <code>null</code>, leer oder nur mit
    * Whitespaces gefuellt ist, sonst false.
    * @param string
    * @return <code>boolean</code>
    */
   public static boolean isEmpty(String string) {
      if (string == null) {
         return true;
      }
      return string.trim().equals("");
   }
   
   public static String[] getStringArray(String string, String separators) {
      List<String> tmp = new ArrayList<String>();
      String[] array = null;
      try {
         // separators is a regular expression, not a set of characters.
         array = string.split(separators);
      }
      catch (Exception e) {
         // This fallback only runs when separators is not a valid regex; it fills tmp but the
         // method still returns null here.
         tmp.add(string);
         
         for (int sepIndex = 0; sepIndex < separators.length(); sepIndex++) {
            char separator = separators.charAt(sepIndex);
            Object[] strings = tmp.toArray();
            tmp.clear();
            
            int setoff = 0;
            for (int stringIndex = 0; stringIndex < strings.length; stringIndex++) {
               int currentSepIndex = string.indexOf(separator + "", setoff);
               while (currentSepIndex > 0) {
                  tmp.add(string.substring(setoff, currentSepIndex));
                  setoff = currentSepIndex + 1;
                  
                  currentSepIndex = string.indexOf(separator + "", setoff);
               }
            }
         }
      }
      return array;
   }
   
   /**
    * Liefert einen String ueber das Array, indem die Komponenten, durch Kommta getrennt,
    * jeweils mit ihrem Wert geschrieben werden.
    * @param array
    * @return Der String
    */
   public static String toString(Object[] array) {
      StringBuffer buffer = new StringBuffer();
      if (array != null) {
         for (int index = 0; index < array.length; index++) {
            buffer.append(array[index]);
            if (index < array.length-1) {
               buffer.append(", ");
            }
         }
      }
      return buffer.toString();
   }
   
   public static String quote(String s) {
      return quote(s, DEFAULT_QUOTATION_CHAR);
   }
   
   public static String quote(String s, char qc) {
      StringBuffer sb = new StringBuffer().append(qc);
      if (s != null) {
         for (int i = 0, j = s.length(); i < j; i++) {
             char c = s.charAt(i);
             if (c == qc) {
                 // A quote character inside the text is doubled, e.g. a"b becomes "a""b".
                 sb.append(qc);
             }
             sb.append(c);
         }
      }
      sb.append(qc);
      return sb.toString();
   }
   
   public static String unquote(String s) {
      return unquote(s, DEFAULT_QUOTATION_CHAR);
   }
   
   public static String unquote(String s, char qc) {
      StringBuffer sb = new StringBuffer();
      if (s != null && s.length() > 0) {
         int i = 0;
         int j = s.length() - 1;
         if (s.charAt(i) == qc) {
             i++;
         }
         // j points at the last character, which is handled separately so a closing quote is not
         // copied.
         while (i < j) {
             char c = s.charAt(i);
             sb.append(c);
             // doubled quotation chars stand for a single one
             if (++i < j && c == qc && s.charAt(i) == qc) {
                 i++;
             }
         }
         // Appends the final character only if it is not the quote character, e.g. "ab" gives ab
         // and "ab gives ab.
         if (i <= j && s.charAt(i) != qc) {
             sb.append(s.charAt(i));
         }
      }
      return sb.toString();
   }
}

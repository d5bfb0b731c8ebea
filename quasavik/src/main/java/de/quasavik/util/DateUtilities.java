package de.quasavik.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilities {
   
   /**
    * One formatter is shared by every method and re-patterned per call; applyPattern and format
    * run under its lock, so concurrent callers do not interleave.
    */
   static SimpleDateFormat FORMAT = new SimpleDateFormat();
   
   public static String getTimeStringForDay() {
      return getTimeString("yyyyMMdd");
   }
   
   public static String getTimeStringForSecond() {
      return getTimeString("HHmmss");
   }
   
   public static String getTimeString(String pattern) {
      Date date = new Date();
      return getTimeString(date, pattern);
   }
   
   public static String getTimeString(long time, String pattern) {
      synchronized (FORMAT) {
         FORMAT.applyPattern(pattern);
         return FORMAT.format(new Date(time));
      }
   }
   
   public static String getTimeString(Date date, String pattern) {
      synchronized (FORMAT) {
         FORMAT.applyPattern(pattern);
         return FORMAT.format(date);
      }
   }
   
   /**
    * Wandelt den uebergebenen Ausdruck in Millisekunden um. Als Ausdrueke werde <Zahl> gefolgt von "d"
    * fuer Tage, "h" fuer Stunden, "m" fuer Minuten und "s" fuer Sekunden verstanden (<Zahl>s). Wird der
    * Ausdruck mit "ms" beendet, so bliebt die Zahl unveraendert.<br>
    * Ist keine Einheit vorhanden, so wird die als Parameter uebergebene default<br>
    * Einheit angehangen.
    * 
    * @param timespan Der umzuwandelnde Ausdruck.
    * @param defaultUnit Die als Standard zu verwendende Zeiteinheit.
    * @return Die Anzahl der Millisekunden oder 0, falls der Ausdruck 0 oder null war.
    * @throws NumberFormatException Falls der Ausruck nicht umgewandelt werden konnte.
    */
   public static int getMillisFromTimespan(String timespan, String defaultUnit) throws NumberFormatException {
      int millies = 0;
      if (timespan != null) {
         // A value ending in "s", "m", "d" or "h" (including "ms") is taken as carrying its own
         // unit; anything else gets defaultUnit appended.
         if (timespan.endsWith("s") || timespan.endsWith("m") || timespan.endsWith("d") || timespan.endsWith("h") ) {
            millies = getMillisFromTimespan(timespan);
         }
         else {
            millies = getMillisFromTimespan(timespan + defaultUnit);
         }
      }
      return millies;
   }
   
   public static int getMillisFromTimespan(String timespan) throws NumberFormatException {
      if (timespan == null) {
         throw new NumberFormatException("Die Zeitspanne " + timespan + " konnte nicht umgewandelt werden!\n"
               + "Gültig sind nur <Zahl> gefolgt von 'd' (Tage) oder 'h' (Stunden) oder 'm' (Minuten)\n"
               + "oder 's' (Sekunden)!!");
      }
      int millis = 0;
      int factor = 1;
      
      String time = timespan.trim();
      // Cases fall through on purpose: 'd' collects 24*60*60*1000, 'h' 60*60*1000, 'm' 60*1000,
      // 's' 1000. Example: "2h" gives 2 * 7200000 = 14400000.
      switch (time.charAt(time.length()-1)) {
         case 'd':
            factor *= 24;
         case 'h':
            factor *= 60;
         case 'm':
            factor *= 60;
         case 's': {
            // A trailing "s" preceded by "m" means milliseconds, so the factor stays 1 ("250ms"
            // gives 250).
            char c = time.length() > 1 ? time.charAt(time.length()-2) : ' ';
            if (c != 'm') {
               factor *= 1000;
            }
            break;
         }
         default:
            throw new NumberFormatException("Die Zeitspanne " + timespan + " hat keine Einheit!");
      }
      // The unit is cut; a unit-less value such as "15" was rejected above.
      time = time.substring(0, time.length()-1).trim();
      // Strips the "m" of "ms"; for a bare "5m" this runs after the unit is already gone, so only
      // a second "m" is removed.
      if (time.endsWith("m")) {
         time = time.substring(0, time.length()-1).trim();
      }
      
      try {
         millis = Integer.parseInt(time);
      }
      catch (NumberFormatException e) {
         throw new NumberFormatException("Die Zeitspanne " + timespan + " konnte nicht umgewandelt werden!\n"
               + "Gültig sind nur <Zahl> gefolgt von 'd' (Tage) oder 'h' (Stunden) oder 'm' (Minuten)\n"
               + "oder 's' (Sekunden) oder 'ms' (Millisekunden)!!");
      }
      // int arithmetic; more than about 24 days in milliseconds throws an ArithmeticException.
      return Math.multiplyExact(millis, factor);
   }
   
   public static final String getStringForTimeSpan(long timespan) {
      return getStringForTimeSpan(timespan, "ms");
   }
   
   public static final String getStringForTimeSpan(long timespan, String unit) {
      // Unknown or null units are dropped, leaving just the number.
      return timespan + (("ms".equals(unit) || "s".equals(unit) || "m".equals(unit) || "h".equals(unit)
            || "d".equals(unit)) ? unit : "");
   }

}

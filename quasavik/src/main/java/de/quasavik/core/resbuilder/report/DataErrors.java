/*
 * Holds a fixed catalogue of report error types keyed by five-digit codes. Each type has a weight
 * (WARN, ERROR, FATAL), a category level (SEMANTIK, AUTHORISIERUNG, DATEN), a restricted flag for
 * output and an excluded flag for the faulty marking. Class initialisation builds the single
 * instance, whose constructor copies errorArray into the static errorTable, so getError works from
 * the first static access on. setErrorOutput changes the restricted flag on those shared entries,
 * and every later getError caller sees the change.
 */
package de.quasavik.core.resbuilder.report;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class DataErrors
{
	/**
	 * Weights passed as the second Error argument; in the catalogue the second digit of each key
	 * equals its weight, e.g. 43001 has weight ERROR (3).
	 */
	public static final int FATAL = 4;
	public static final int ERROR = 3;
	public static final int WARN = 2;
	
	/**
	 * Values meant for the fifth Error argument, excluded. The catalogue also passes this pair as
	 * the fourth argument; only the boolean counts, so INCLUDED_FOR_FEHLERHAFT there means
	 * unrestricted (false).
	 */
	public static final boolean INCLUDED_FOR_FEHLERHAFT = false;
	public static final boolean EXCLUDED_FOR_FEHLERHAFT = true;
	
	/**
	 * Values meant for the fourth argument, restricted; the catalogue also passes ERROR_OUTPUT as
	 * the fifth, where it means not excluded (false), as for 43004 to 43022.
	 */
	public static final boolean 
		ERROR_OUTPUT_RESTRICTED = true,
		ERROR_OUTPUT = false;
	
	/**
	 * Category levels passed as the third Error argument, matching each key's first digit; only
	 * DATEN entries can be unrestricted by setErrorOutput.
	 */
	public static final int
		SEMANTIK = 2,
		AUTHORISIERUNG = 3,
		DATEN = 4;
	
	// muss vor der Instanz angelegt werden, da der Konstruktor die Tabelle fuellt
	private static Hashtable<String, Error> errorTable = new Hashtable<String, Error>();
	
	/**
	 * errorArray is an instance field rather than a static one because the inner Error class needs
	 * an enclosing DataErrors object; it is filled before the constructor body runs.
	 */
	private static DataErrors dataErrors = new DataErrors();
	
	/**
	 * Registers every catalogue entry under its key; a duplicate key would keep only the later
	 * entry.
	 */
	private DataErrors() {
		for (int i=0; i<errorArray.length; i++)
			errorTable.put(errorArray[i].getKey(), errorArray[i]);
	}
	
	public static DataErrors getInstance() {
		return dataErrors;
	}
	
	/**
	 * Returns the shared entry itself, or null for an unknown key; Hashtable.get throws
	 * NullPointerException on a null key.
	 */
	public static Error getError(String errorkey) {
		return errorTable.get(errorkey);
	}

	// Ueber Parameter kann man erreichen, dass auch Laufzeitfehler ausgegeben werden
	// Form des Parameters: Komata-separiert: z.B.: 44001, 49999, 4654
	// Es wird nur ein entsprechender Eintrag erzeugt, wenn es sich bei dem
	// Fehler auch um einen Laufzeitfehler handelt. Ueber die Ausgabe dieses
	// Eintrags wird ueber weitere Logik bestimmt
	public static void setErrorOutput(String errorlist) {
		
		// Strings shorter than five characters cannot hold one full key and are ignored without
		// logging, e.g. "4400" returns here.
		if ((errorlist==null)||(errorlist.length()<5)) return;
		
		// Example: "44001, 23001, 99999" frees 44001 (level DATEN) for output, skips 23001
		// silently because its level is SEMANTIK, and logs 99999 as an unknown key.
		String[] errors = errorlist.split(",");
		StringBuffer log = new StringBuffer();
		StringBuffer err = new StringBuffer();
		
		for (int i=0; i<errors.length; i++) {
			
			String estring = errors[i].trim();
			Error e = getError(estring);

			if (e!=null) {
				// Level 4 Fehler duerfen ausgegeben werden
				if (e.getLevel()==DATEN) {
					// The change is made on the shared catalogue entry and lasts for the rest of
					// the process; nothing here sets it back to restricted.
					e.setRestricted(false);
					log.append("'").append(estring).append("', ");
				}
			}
			else
				err.append("'").append(estring).append("',");
		}
		
		// Accepted keys are logged once at info and unknown ones at error, each list in input
		// order.
		if (log.length()>0) 
			Logger.getLogger(DataErrors.class).info("Folgende LVL-4 Fehler werden im Report ausgegeben: "+log.toString());
		
		if (err.length()>0) 
			Logger.getLogger(DataErrors.class).error("Folgende Fehler können nicht ausgegeben werden (falscher Schlüssel): "+err.toString());
	}
	
	// Eintrag eines Fehlertyps in den Reports
	class Error
	{
		/**
		 * Set from the catalogue; within this file only restricted is changed afterwards, by
		 * setErrorOutput.
		 */
		private String key;
		private int weight, level;
		private boolean restricted, excluded;

		/**
		 * 
		 * @param key
		 * @param weight
		 * @param level
		 * @param restricted		darf dieser Fehlertyp ausgegeben werden ?
		 * @param excluded			wird dieser Fehlertyp bei der Markierung als fehlerhaft ausgenommen ?
		 */
		public Error(String key, int weight, int level, boolean restricted, boolean excluded)
		{
			this.key = key;
			this.weight = weight;
			this.level = level;
			this.restricted = restricted;
			this.excluded = excluded;
		}
	
		public String getKey() {
			return key;
		}
	
		public void setKey(String key) {
			this.key = key;
		}
	
		public int getWeight() {
			return weight;
		}
	
		public void setWeight(int weight) {
			this.weight = weight;
		}
	
		public int getLevel() {
			return level;
		}
	
		public void setLevel(int level) {
			this.level = level;
		}

		public boolean isRestricted() {
			return restricted;
		}

		public void setRestricted(boolean restricted) {
			this.restricted = restricted;
		}

		public final boolean isExcluded() {
			return excluded;
		}

		public final void setExcluded(boolean excluded) {
			this.excluded = excluded;
		}		
	}
	/**
	 * Keys start with the level digit, followed by the weight digit. Every SEMANTIK and
	 * AUTHORISIERUNG entry is unrestricted and not excluded. Every DATEN entry except 42001 and
	 * 44001 starts restricted, and 42001 to 43003 plus 44001 are excluded.
	 */
	private final Error errorArray[] = {

		new Error("22001", WARN,     SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		
		new Error("23001", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23002", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23003", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23004", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23005", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23006", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23007", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23008", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23009", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23010", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23011", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23012", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23013", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23014", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23015", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("23016", ERROR,    SEMANTIK,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),

		new Error("32001", WARN,  AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),

		new Error("33001", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33002", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33003", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33004", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33005", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33006", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33007", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33008", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33009", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33010", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33011", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33012", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33013", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33014", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),
		new Error("33015", ERROR,AUTHORISIERUNG,INCLUDED_FOR_FEHLERHAFT,INCLUDED_FOR_FEHLERHAFT),

		new Error("42001", WARN,DATEN,ERROR_OUTPUT,EXCLUDED_FOR_FEHLERHAFT),
		new Error("42002", WARN,DATEN,ERROR_OUTPUT_RESTRICTED,EXCLUDED_FOR_FEHLERHAFT),
		new Error("42003", WARN,DATEN,ERROR_OUTPUT_RESTRICTED,EXCLUDED_FOR_FEHLERHAFT),
		new Error("42004", WARN,DATEN,ERROR_OUTPUT_RESTRICTED,EXCLUDED_FOR_FEHLERHAFT),
		new Error("42005", WARN,DATEN,ERROR_OUTPUT_RESTRICTED,EXCLUDED_FOR_FEHLERHAFT),
		
		new Error("43001", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,EXCLUDED_FOR_FEHLERHAFT),
		new Error("43002", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,EXCLUDED_FOR_FEHLERHAFT),
		new Error("43003", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,EXCLUDED_FOR_FEHLERHAFT),
		new Error("43004", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43005", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43006", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43007", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43008", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43009", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43010", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43011", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43012", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43013", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43014", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43015", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43016", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43017", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43018", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43019", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43020", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43021", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		new Error("43022", ERROR,DATEN,ERROR_OUTPUT_RESTRICTED,ERROR_OUTPUT),
		
		new Error("44001", FATAL,DATEN,ERROR_OUTPUT,EXCLUDED_FOR_FEHLERHAFT)
	};
	


}

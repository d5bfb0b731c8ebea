/*
 * Gathers the version-dependent parts of the result report: stylesheet references, XML namespaces,
 * and German status labels and explanatory texts for a whole delivery and for single messages.
 * Each lookup switches on the report version. For the label arrays it indexes by the ordinal of a
 * Kontextstatus or Pruefstatus value, so array entries must stay in the order of the enum
 * constants. Under V1 the hint and explanation lookups return an empty string. A null version
 * throws NullPointerException at the switch, and the null-returning default branches are reached
 * only by versions a switch does not list.
 */
package de.quasavik.core.resbuilder.report;

public class ResVersionConstants {
	
	/**
	 * Platform line separator; it joins the parts of the check-only explanations.
	 */
	public static final String EOL = System.getProperty("line.separator");

	public static final String _STYLESHEET_HREF_V1="./res1html.xsl";
	public static final String _STYLESHEET_HREF_V21="./res2html.xsl";

	public static final String _NAMESPACE_V1 = "http://www.quasavik.de/schema/datml-res/1.0/de";
	public static final String _NAMESPACE_V21 = "http://www.quasavik.de/schema/datml-raw/2.0/de";
	
	/**
	 * Report format versions; getVersionString gives "1.0" or "2.1".
	 */
	public enum ResVersion {
		V1("1.0"), V21("2.1");
		
		private String versionString; 
		
		private ResVersion(String version) {
			versionString = version;
		}
		
		public String getVersionString() {
			return versionString;
		}
	}
	
	/**
	 * The order of both enums is relied on. ANGENOMMEN and FEHLERFREI are index 0, ABGEWIESEN and
	 * FEHLERHAFT are index 1, and the partial cases are index 2 in every label array.
	 */
	public enum Kontextstatus {
		ANGENOMMEN, ABGEWIESEN, TEILWEISE_ABGEWIESEN
	}
	public enum Pruefstatus {
		FEHLERFREI, FEHLERHAFT, TEILWEISE_FEHLERHAFT
	}
	/**
	 * V1 has no partial status, so TEILWEISE_ABGEWIESEN gets the same label as ABGEWIESEN.
	 */
	public static final String[] A_DOKUMENT_STATUS_V1 = { 
        "akzeptiert",
        "abgewiesen",
        "abgewiesen"
	};	
	public static final String[] A_DOKUMENT_STATUS_V21 = { 
        "angenommen",
        "abgewiesen",
        "teilweise abgewiesen"
	};	
	/**
	 * A single message has no partial status, so TEILWEISE_ABGEWIESEN yields an empty label.
	 */
	public static final String[] A_MELDUNGS_STATUS_V21 = { 
        "angenommen",
        "abgewiesen",
        ""
	};	
	
	/**
	 * As in the V1 delivery status, TEILWEISE_FEHLERHAFT falls back to the plain faulty label.
	 */
	public static final String[] A_DOKUMENT_PRUEFSTATUS_V1 = { 
        "fehlerfrei",
        "fehlerhaft",
        "fehlerhaft",
    };
	
	public static final String[] A_DOKUMENT_PRUEFSTATUS_V21 = { 
        "OK",
        "fehlerhaft",
        "teilweise fehlerhaft",
    };
	
	/**
	 * The third entry is empty, so a partially faulty message gets no check label in V1 or V21.
	 */
	public static final String[] A_MELDUNG_PRUEFSTATUS_V1 = { 
        "fehlerfrei",
        "fehlerhaft",
        ""
    };
	
	public static final String[] A_MELDUNG_PRUEFSTATUS_V21 = { 
        "OK",
        "fehlerhaft",
        ""
    };
	
		
	public static final String[] A_DOKUMENT_PRUEFSTATUS_HINWEIS = { 
        "Hinweis: Ihre Datenlieferung wurde angenommen!",
        "Hinweis: Ihre Datenlieferung wurde abgewiesen!",
        "Hinweis: Ihre Datenlieferung wurde teilweise abgewiesen!",
    };
	public static final String[] A_DOKUMENT_PRUEFSTATUS_ERLAEUTERUNG = { 
        "Die Daten werden nun an das zust"+(char)228+"ndige Statistische Amt weitergeleitet und dort einer inhaltlichen Pr"+(char)252+"fung unterzogen. ",
        "Die Daten werden nicht an das zust"+(char)228+"ndige Statistische Amt weitergeleitet. Bitte beachten Sie die Fehlerhinweise in diesem Pr"+(char)252+"fprotokoll und "+(char)252+"bermitteln Sie die Daten nach Bereinigung der Fehler erneut. ",
        "Die Daten werden nur teilweise an das zust"+(char)228+"ndige Statistische Amt weitergeleitet. Bitte entnehmen Sie diesem Pr"+(char)252+"fprotokoll, welche Meldungen abgewiesen wurden, und "+(char)252+"bermitteln Sie diese nach Bereinigung der Fehler erneut. ",
    };	
	public static final String A_PRUEFSTATUS_ERLAEUTERUNG_ECHT_FEHLERHAFT_4 = 
			"Bemerkung: Bei der formalen Datenpr" +(char)252+"fung sind Fehler aufgetreten. Bitte beachten Sie die Fehlerhinweise in diesem Pr"+(char)252+"fprotokoll f"+(char)252+"r zuk"+(char)252+"nftige Lieferungen. ";
	
	public static final String A_PRUEFSTATUS_ERL_PRUEFEN_ALLE_1 =
		"Die zur Pr"+(char)252+"fung gesendeten Daten werden verworfen und ersetzen keine Echtmeldung. Ihre Datenlieferung wurde gepr"+(char)252+"ft. Die Ergebnisse der formalen Pr"+(char)252+"fungen werden in diesem Pr"+(char)252+"fprotokoll ausgegeben. ";
	
	public static final String A_PRUEFSTATUS_ERL_PRUEFEN_FEHLERHAFT =
		"ACHTUNG: Ein Versto"+(char)223+" gegen formale Pr"+(char)252+"fungen kann bei einer Echtmeldung zur Abweisung von einzelnen Meldungen oder ggf. der gesamten Datenlieferung f"+(char)252+"hren. Bitte beachten Sie die Fehlerhinweise in diesem Pr"+(char)252+"fprotokoll f"+(char)252+"r zuk"+(char)252+"nftige Lieferungen. ";
	
	public static final String A_PRUEFSTATUS_ERL_PRUEFEN_ALLE_2 =
		"EMPFEHLUNG: Sollen die Daten genau den Pr"+(char)252+"fungen unterzogen werden, die beim Versenden einer Lieferungsdatei an den gemeinsamen .CORE-Dateneingang der Statistischen "+(char)196+"mter des Bundes und der L"+(char)228+"nder erfolgen, w"+(char)228+"hlen Sie bitte als Pr"+(char)252+"fung Standard aus. ";
	
	/**
	 * The array has only two entries, so getMeldungPruefstatusHinweis accepts ANGENOMMEN and
	 * ABGEWIESEN. TEILWEISE_ABGEWIESEN (ordinal 2) falls outside the array and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] A_MELDUNG_PRUEFSTATUS_HINWEIS = { 
        "Hinweis: Diese Meldung wurde angenommen!",
        "Achtung: Diese Meldung wurde abgewiesen!",
    };
	
	public static final String[] A_MELDUNG_PRUEFSTATUS_ERLAEUTERUNG = { 
        "Diese Meldung wird nun an das zust"+(char)228+"ndige Statistische Amt weitergeleitet und dort einer inhaltlichen Pr"+(char)252+"fung unterzogen. ",
        "Diese Meldung wird nicht an das zust"+(char)228+"ndige Statistische Amt weitergeleitet. Bitte "+(char)252+"bermitteln Sie die Meldung nach Bereinigung der Fehler erneut. ",
    };
	
	/**
	 * Template with the placeholders xxxxx and yyyyy, which getMemotextBerichtsempfaenger fills
	 * in. The text already includes its memo tags.
	 */
	public static final String _MEMO_BERICHTSEMFPAENGER = 			
		"<memo>Hinweis: Das angegebene Empf"+(char)228+"ngerland (xxxxx) ist nicht zutreffend und wurde anhand der von Ihnen angegebenen "+
        "BerichtseinheitID automatisch korrigiert "+
        "(zutreffendes Empf"+(char)228+"ngerland = 'yyyyy')."+
        " Bitte "+(char)252+"berpr"+(char)252+"fen Sie vor der n"+(char)228+"chsten Datenlieferung, welches Empf"+(char)228+"ngerland f"+(char)252+"r die Meldung zust"+(char)228+"ndig ist.</memo>";
	
	public static final String _TESTMELDUNG_HINWEIS = 
		"Hinweis: Testdatenlieferung";
	public static final String _TESTMELDUNG_ERLAEUTERUNG = 
			"Im Rahmen dieser Testdatenlieferung wird der "+
			(char)220+"bermittlungsweg der Daten zum gemeinsamen eSTATISTIK.core-Dateneingang der amtlichen Statistik getestet. "+
			"Ihre Datenlieferung wurde gepr"+(char)252+"ft und die Pr"+(char)252+"fergebnisse werden in diesem Pr"+(char)252+"fprotokoll ausgegeben. Die gesendeten Daten werden verworfen und ersetzen keine Echtmeldung. ";
	
	public static final String _PRUEFEN_HINWEIS = 
			"Hinweis: Pr"+(char)252+"fung der Datenlieferung";
	
	
	public static String getStylesheetHref(ResVersion resVersion) {
		switch (resVersion) {
		case V1:
			return _STYLESHEET_HREF_V1;
		case V21:
			return _STYLESHEET_HREF_V21;
		default:
			return null;
		}
	}
	
	public static String getNamespace(ResVersion resVersion) {
		switch (resVersion) {
		case V1:
			return _NAMESPACE_V1;
		case V21:
			return _NAMESPACE_V21;
		default:
			return null;
		}
	}
	
	public static String getResVersionString(ResVersion resVersion) {
		return resVersion.getVersionString();
	}
	/**
	 * Example: TEILWEISE_FEHLERHAFT gives "fehlerhaft" under V1 and "teilweise fehlerhaft" under
	 * V21.
	 */
	public static String getDocumentPruefstatus(ResVersion resVersion, Pruefstatus pdkPruefstatus) {
		switch (resVersion) {
		case V1:
			return A_DOKUMENT_PRUEFSTATUS_V1[pdkPruefstatus.ordinal()];
		case V21:
			return A_DOKUMENT_PRUEFSTATUS_V21[pdkPruefstatus.ordinal()];
		default:
			return null;
		}
	}
	
	public static String getDokumentStatus(ResVersion resVersion, Kontextstatus dokumentStatus) {
		switch (resVersion) {
		case V1:
			return A_DOKUMENT_STATUS_V1[dokumentStatus.ordinal()];
		case V21:
			return A_DOKUMENT_STATUS_V21[dokumentStatus.ordinal()];
		default:
			return null;
		}
	}
	
	public static String getMeldungPruefstatus(ResVersion resVersion, Pruefstatus meldungsPruefstatus) {
		switch (resVersion) {
		case V1:
			return A_MELDUNG_PRUEFSTATUS_V1[meldungsPruefstatus.ordinal()];
		case V21:
			return A_MELDUNG_PRUEFSTATUS_V21[meldungsPruefstatus.ordinal()];
		default:
			return null;
		}
	}
		
	public static String getDokPruefstatusHinweis (ResVersion resVersion, Kontextstatus pruefstatusHinweis) {
		switch (resVersion) {
		case V1:
			return "";
		case V21:
			return A_DOKUMENT_PRUEFSTATUS_HINWEIS[pruefstatusHinweis.ordinal()];
		default:
			return null;
		}
	}
	
	/**
	 * With bPruefstatusOnly the text is ALLE_1, then the faulty warning unless the check status is
	 * FEHLERFREI, then ALLE_2, each part added after EOL; dokumentStatus is ignored on that path.
	 * Otherwise the explanation for dokumentStatus is used. Only ANGENOMMEN with a faulty check
	 * status appends the ECHT_FEHLERHAFT_4 remark, and it is appended directly with no line
	 * separator.
	 */
	public static String getDokPruefstatusErlaeuterung (ResVersion resVersion, Kontextstatus dokumentStatus, 
			Pruefstatus pruefstatusErlaeuterung, boolean bPruefstatusOnly) {
		switch (resVersion) {
		case V1:
			return "";
		case V21:
			if (bPruefstatusOnly) {
				String erl = A_PRUEFSTATUS_ERL_PRUEFEN_ALLE_1;
				switch (pruefstatusErlaeuterung) {
				case FEHLERFREI:
					break;
				case FEHLERHAFT:
				case TEILWEISE_FEHLERHAFT:
					erl += EOL + A_PRUEFSTATUS_ERL_PRUEFEN_FEHLERHAFT;
					break;
				}
				erl += EOL + A_PRUEFSTATUS_ERL_PRUEFEN_ALLE_2;
				return erl;
			} else {
				// Example: ANGENOMMEN with TEILWEISE_FEHLERHAFT gives the accepted-delivery
				// explanation followed by the error remark. ABGEWIESEN returns its explanation
				// unchanged, whatever the check status.
				String erl = A_DOKUMENT_PRUEFSTATUS_ERLAEUTERUNG[dokumentStatus.ordinal()];
				switch (dokumentStatus) {
				case ANGENOMMEN:
					switch (pruefstatusErlaeuterung) {
					case FEHLERFREI:
						break;
					case FEHLERHAFT:
					case TEILWEISE_FEHLERHAFT:
						erl += A_PRUEFSTATUS_ERLAEUTERUNG_ECHT_FEHLERHAFT_4;
						break;
					}
					break;
				case ABGEWIESEN:
				case TEILWEISE_ABGEWIESEN:
					break;
				}
				return erl;
			}
		default:
			return null;
		}
	}

	public static String getMeldungsstatus(ResVersion resVersion, Kontextstatus meldungsStatus) {
		switch (resVersion) {
		case V1:
			return "";
		case V21:
			return A_MELDUNGS_STATUS_V21[meldungsStatus.ordinal()];
		default:
			return null;
		}
	}
	
	public static String getMeldungPruefstatusHinweis(
			ResVersion resVersion, Kontextstatus meldungsPruefstatusHinweis) {
		switch (resVersion) {
		case V1:
			return "";
		case V21:
			return A_MELDUNG_PRUEFSTATUS_HINWEIS[meldungsPruefstatusHinweis.ordinal()];
		default:
			return null;
		}
	}
	
	/**
	 * Composes the text the same way as getDokPruefstatusErlaeuterung with two differences. The
	 * check-only path ends without ALLE_2. The other path takes its base text from the
	 * document-level explanation array, indexed by dokumentStatus.
	 */
	public static String getMeldungPruefstatusErlaeuterung(ResVersion resVersion,
			Kontextstatus dokumentStatus, Pruefstatus meldungsPruefstatus, boolean bPruefstatusOnly) {
		switch (resVersion) {
		case V1:
			return "";
		case V21:
			if (bPruefstatusOnly) {
				String erl = A_PRUEFSTATUS_ERL_PRUEFEN_ALLE_1;
				switch (meldungsPruefstatus) {
				case FEHLERFREI:
					break;
				case FEHLERHAFT:
				case TEILWEISE_FEHLERHAFT:
					erl += EOL + A_PRUEFSTATUS_ERL_PRUEFEN_FEHLERHAFT;
					break;
				}
				return erl;
			} else {
				String erl = A_DOKUMENT_PRUEFSTATUS_ERLAEUTERUNG[dokumentStatus.ordinal()];
				switch (dokumentStatus) {
				case ANGENOMMEN:
					switch (meldungsPruefstatus) {
					case FEHLERFREI:
						break;
					case FEHLERHAFT:
					case TEILWEISE_FEHLERHAFT:
						erl += A_PRUEFSTATUS_ERLAEUTERUNG_ECHT_FEHLERHAFT_4;
						break;
					}
					break;
				case ABGEWIESEN:
				case TEILWEISE_ABGEWIESEN:
					break;
				}
				return erl;
		}
		default:
			return null;
		}
	}
	
	/**
	 * yyyyy is replaced before xxxxx, so any xxxxx inside neuerBE is then replaced by alterBE as
	 * well. replaceAll treats both names as replacement patterns, so a dollar sign or backslash in
	 * them is interpreted rather than copied, and a null name throws NullPointerException.
	 */
	public static String getMemotextBerichtsempfaenger(String alterBE, String neuerBE){
		return _MEMO_BERICHTSEMFPAENGER.replaceAll("yyyyy",neuerBE).replaceAll("xxxxx",alterBE);
	}
	
}

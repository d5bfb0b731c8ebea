/*
 * Declares the element names of the DatML-RAW-D vocabulary as string constants, one per element,
 * for code that registers element handlers by name. A Switcher looks handlers up in a HashMap by
 * the name it reads from each SAX start tag, so a constant matches only when it equals that name
 * exactly, case included. These are interface fields, so they are implicitly public static final
 * compile-time constants. Classes that use them hold the literal value and must be recompiled
 * after a change.
 */
package de.quasavik.xml.parser;

public interface AnyDatMLRAWDElements {

	/**
	 * The root element, and the only value with capitals and hyphens. Keep it exactly as written,
	 * since lookup uses String.equals.
	 */
	String ELEM_NAME_DATML_RAW_D = "DatML-RAW-D";
	String ELEM_NAME_EINGANG = "eingang";
	String ELEM_NAME_TAG = "tag";
	String ELEM_NAME_WOCHE = "woche";
	String ELEM_NAME_MONAT = "monat";
	String ELEM_NAME_QUARTAL = "quartal";
	String ELEM_NAME_SEMESTER = "semester";
	String ELEM_NAME_HALBJAHR = "halbjahr";
	String ELEM_NAME_JAHR = "jahr";
	String ELEM_NAME_ENDE = "ende";
	String ELEM_NAME_BEGINN = "beginn";
	/**
	 * Several values are camelCase (nachrichtenID, meldungsID, externeIdentifikation, dokumentID,
	 * formularID). A lower-cased copy would never match the start tag name.
	 */
	String ELEM_NAME_NACHRICHTENID = "nachrichtenID";
	String ELEM_NAME_MELDUNGSID = "meldungsID";
	String ELEM_NAME_MELDUNGSART = "meldungsart";
	String ELEM_NAME_BERICHTSZEITRAUM = "berichtszeitraum";
	String ELEM_NAME_ERHEBUNG = "erhebung";
	String ELEM_NAME_ZUSATZ = "zusatz";
	String ELEM_NAME_LAND = "land";
	String ELEM_NAME_BUNDESLAND = "bundesland";
	String ELEM_NAME_KREIS = "kreis";
	String ELEM_NAME_ORT = "ort";
	String ELEM_NAME_POSTLEITZAHL = "postleitzahl";
	String ELEM_NAME_POSTFACHORT = "postfachort";
	String ELEM_NAME_POSTFACHLEITZAHL = "postfachleitzahl";
	String ELEM_NAME_POSTFACH = "postfach";
	String ELEM_NAME_HAUSNUMMER = "hausnummer";
	String ELEM_NAME_STRASSE = "strasse";
	String ELEM_NAME_ADRESSE = "adresse";
	String ELEM_NAME_KORREKTUR = "korrektur";
	String ELEM_NAME_KONTAKT = "kontakt";
	String ELEM_NAME_URL = "url";
	String ELEM_NAME_FAX = "fax";
	String ELEM_NAME_EMAIL = "email";
	String ELEM_NAME_TELEFON = "telefon";
	String ELEM_NAME_NACHNAME = "nachname";
	String ELEM_NAME_VORNAME = "vorname";
	String ELEM_NAME_TITEL = "titel";
	String ELEM_NAME_ANREDE = "anrede";
	String ELEM_NAME_PERSON = "person";
	String ELEM_NAME_NIEDERLASSUNG = "niederlassung";
	String ELEM_NAME_ORGANISATION = "organisation";
	String ELEM_NAME_IDENTITAET = "identitaet";
	String ELEM_NAME_IDENTIFIKATION = "identifikation";
	String ELEM_NAME_EXTERNE_IDENTIFIKATION = "externeIdentifikation";
	String ELEM_NAME_KENNUNG = "kennung";
	String ELEM_NAME_UPLOAD = "upload";
	String ELEM_NAME_NACHRICHT = "nachricht";
	String ELEM_NAME_SEGMENT = "segment";
	String ELEM_NAME_DATENSEGMENT = "datensegment";
	String ELEM_NAME_DATENTRAEGER = "datentraeger";
	String ELEM_NAME_DATENFORMAT = "datenformat";
	String ELEM_NAME_DOKUMENTID = "dokumentID";
	String ELEM_NAME_DATEINAME = "dateiname";
	String ELEM_NAME_DATEI = "datei";
	String ELEM_NAME_FORMULARID = "formularID";
	String ELEM_NAME_FORMULARNAME = "formularname";
	String ELEM_NAME_ONLINEFORMULAR = "onlineformular";
	String ELEM_NAME_PAPIERFORMULAR = "papierformular";
	String ELEM_NAME_ZERTIFIKAT = "zertifikat";
	String ELEM_NAME_HERSTELLER = "hersteller";
	String ELEM_NAME_SERVER = "server";
	String ELEM_NAME_VERSION = "version";
	String ELEM_NAME_ANWENDUNGSNAME = "anwendungsname";
	String ELEM_NAME_ANWENDUNG = "anwendung";
	String ELEM_NAME_EINGANGSSTEMPEL = "eingangsstempel";
	String ELEM_NAME_UHRZEIT = "uhrzeit";
	String ELEM_NAME_DATUM = "datum";
	String ELEM_NAME_DATENEINGANG = "dateneingang";
	String ELEM_NAME_BERICHTSEMPFAENGER = "berichtsempfaenger";
	String ELEM_NAME_TEST = "test";
	String ELEM_NAME_OPTIONEN = "optionen";
	String ELEM_NAME_BERICHTSPFLICHTIGER = "berichtspflichtiger";
	String ELEM_NAME_EMPFAENGER = "empfaenger";
	String ELEM_NAME_ABSENDER = "absender";
	/**
	 * The values carry no prefix. Switcher uses the qualified name whenever the local name is
	 * empty, as a reader with namespaces off can report it. A prefixed tag such as x:name would
	 * then not match name.
	 */
	String ELEM_NAME_NAME = "name";
	String ELEM_NAME_ORIGINAL = "original";
	String ELEM_NAME_BERICHTIGUNG = "berichtigung";
	String ELEM_NAME_NACHMELDUNG = "nachmeldung";
	String ELEM_NAME_AUSTAUSCH = "austausch";
	String ELEM_NAME_LOESCHUNG = "loeschung";
	String ELEM_NAME_NIL = "nil";
	String ELEM_NAME_HMM = "hmm";
	String ELEM_NAME_RESSOURCE = "ressource";

}

/*
 * Registers the element handlers that turn a DatML-RAW-D input document into data for the RES
 * protocol. When the document starts, startDocument makes sure a switcher exists and registers one
 * handler per element name on it. The root element goes to a DocumentHandler, each main element
 * name gets its own handler, and groups of child names share a ProxyElementHandler built on their
 * parent's handler. The handlers receive the DatMLRESDManager set beforehand, and many of them
 * also share one ContextHandler. setDocumentType adds one more handler for two older document
 * versions.
 */
package de.quasavik.core.resbuilder.parser;

import de.quasavik.core.resbuilder.report.DocumentSource;
import de.quasavik.core.resbuilder.report.handler.AbsenderManager;
import de.quasavik.core.resbuilder.report.handler.BZRElementHandler;
import de.quasavik.core.resbuilder.report.handler.ContextHandler;
import de.quasavik.core.resbuilder.report.handler.DatMLRESDManager;
import de.quasavik.core.resbuilder.report.handler.DocumentHandler;
import de.quasavik.core.resbuilder.report.handler.EingangConverter;
import de.quasavik.core.resbuilder.report.handler.EingangManager;
import de.quasavik.core.resbuilder.report.handler.EmpfaengerManager;
import de.quasavik.core.resbuilder.report.handler.ErhebungElementHandler;
import de.quasavik.core.resbuilder.report.handler.HmmManager;
import de.quasavik.core.resbuilder.report.handler.IdElementHandler;
import de.quasavik.core.resbuilder.report.handler.MeldungsartManager;
import de.quasavik.core.resbuilder.report.handler.OptionenHandler;
import de.quasavik.xml.parser.AnyDatMLRAWDElements;
import de.quasavik.xml.parser.AnySwitcher;
import de.quasavik.xml.parser.DocumentMaster;
import de.quasavik.xml.parser.Switcher;
import de.quasavik.xml.parser.handler.ElementHandlerPool;
import de.quasavik.xml.parser.handler.ProxyElementHandler;

/**
 *
 * DocumentMaster, der beim Dokumentstart die Element-Handler für das Protokoll registriert.
 */

public class ProtocolMaster extends DocumentMaster implements AnyDatMLRAWDElements {

    /**
     * Must be set before startDocument, because the handlers built there capture this reference
     * when they are constructed; setting it later does not reach them.
     */
    private DatMLRESDManager datmlresManager;

    /**
     * The DocumentSource goes to the base class; no handlers exist until startDocument runs.
     */
    public ProtocolMaster(DocumentSource documentSource) {
        super(documentSource);
    }

    public DatMLRESDManager getDatmlresManager() {
        return datmlresManager;
    }

    public void setDatmlresManager(DatMLRESDManager datmlresManager) {
        this.datmlresManager = datmlresManager;
    }


    @Override
    public void startDocument() {
        super.startDocument();
        // A switcher supplied from outside, as ProtocolParser does, is kept; a new Switcher is
        // created only when none was set.
        if (getSwitcher() == null) {
            setSwitcher(new Switcher());
        }
        AnySwitcher switcher = getSwitcher();

//
//    das Dokument-Element wird vom DocumentHandler bearbeitet
//
        switcher.addElementHandler(ELEM_NAME_DATML_RAW_D, new DocumentHandler(this));

//
//    DatML-Elemente und Standard-Handler
//
        ContextHandler contextHandler = new ContextHandler(datmlresManager);

        // One ContextHandler instance serves NACHRICHT and, through proxies, SEGMENT and
        // DATENSEGMENT. The same instance is also passed into most of the handlers below, so they
        // all work with it.
        switcher.addElementHandler(ELEM_NAME_NACHRICHT, contextHandler);
        switcher.addElementHandler(ELEM_NAME_SEGMENT, new ProxyElementHandler(contextHandler));
        switcher.addElementHandler(ELEM_NAME_DATENSEGMENT, new ProxyElementHandler(contextHandler));


        //    Optionen
        OptionenHandler optionHandler = new OptionenHandler(ELEM_NAME_OPTIONEN, datmlresManager);
        // OPTIONEN goes to the OptionenHandler, and its child name TEST is registered through a
        // proxy built on that same instance.
        switcher.addElementHandler(ELEM_NAME_OPTIONEN, optionHandler);
        ProxyElementHandler optionsSubElementHandler = new ProxyElementHandler(optionHandler);
        switcher.addElementHandler(ELEM_NAME_TEST, optionsSubElementHandler);


//    Absender Empfaenger
        AbsenderManager absenderManager = new AbsenderManager(ELEM_NAME_EMPFAENGER, ELEM_NAME_ABSENDER, datmlresManager);
        // AbsenderManager is built with EMPFAENGER and ABSENDER in that order and registered for
        // EMPFAENGER. EmpfaengerManager at the next step takes the two names in reverse order and
        // is registered for ABSENDER.
        switcher.addElementHandler(ELEM_NAME_EMPFAENGER, absenderManager);

        EmpfaengerManager empfaengerManager = new EmpfaengerManager(ELEM_NAME_ABSENDER, ELEM_NAME_EMPFAENGER, datmlresManager);
        switcher.addElementHandler(ELEM_NAME_ABSENDER, empfaengerManager);

        // Unlike the pair above, these two constructors take the ContextHandler instead of a
        // second element name.
        AbsenderManager berichtsPflichtigerManager = new AbsenderManager(ELEM_NAME_BERICHTSPFLICHTIGER, datmlresManager, contextHandler);
        switcher.addElementHandler(ELEM_NAME_BERICHTSPFLICHTIGER, berichtsPflichtigerManager);

        EmpfaengerManager berichtsEmpfaengerManager = new EmpfaengerManager(ELEM_NAME_BERICHTSEMPFAENGER, datmlresManager, contextHandler);
        switcher.addElementHandler(ELEM_NAME_BERICHTSEMPFAENGER, berichtsEmpfaengerManager);

//    Eingang, anwendung
        EingangManager eingangManager = new EingangManager(ELEM_NAME_DATENEINGANG, datmlresManager);
        // DATENEINGANG gets the EingangManager, and every name from DATUM to UPLOAD below shares
        // one proxy built on it.
        switcher.addElementHandler(ELEM_NAME_DATENEINGANG, eingangManager);

        ProxyElementHandler eingangSubElementHandler = new ProxyElementHandler(eingangManager);
        switcher.addElementHandler(ELEM_NAME_DATUM, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_UHRZEIT, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_EINGANGSSTEMPEL, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ANWENDUNG, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ANWENDUNGSNAME, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_VERSION, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_SERVER, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_HERSTELLER, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ZERTIFIKAT, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_PAPIERFORMULAR, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ONLINEFORMULAR, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_FORMULARNAME, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_FORMULARID, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_DATEI, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_DATEINAME, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_DOKUMENTID, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_DATENFORMAT, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_DATENTRAEGER, eingangSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_UPLOAD, eingangSubElementHandler);

//
//    Adressdaten
//
        ElementHandlerPool addressPool = new ElementHandlerPool();
        // The pool holds all four party managers. Each address child name below therefore needs
        // only one registration, against a proxy over the pool, instead of one per party manager.
        addressPool.addElementHandler(absenderManager);
        addressPool.addElementHandler(berichtsPflichtigerManager);
        addressPool.addElementHandler(empfaengerManager);
        addressPool.addElementHandler(berichtsEmpfaengerManager);

        ProxyElementHandler addressSubElementHandler = new ProxyElementHandler(addressPool);
        switcher.addElementHandler(ELEM_NAME_KENNUNG, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_IDENTIFIKATION, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_EXTERNE_IDENTIFIKATION, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_IDENTITAET, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ORGANISATION, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_NIEDERLASSUNG, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_PERSON, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ANREDE, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_TITEL, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_VORNAME, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_NACHNAME, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_TELEFON, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_EMAIL, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_FAX, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_URL, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_NAME, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_KONTAKT, addressSubElementHandler);

        // KORREKTUR gets its own proxy because setContentIgnored changes only that instance;
        // setting it on the shared addressSubElementHandler would affect every address name
        // registered with it.
        ProxyElementHandler korrekturHandler = new ProxyElementHandler(addressPool);
        korrekturHandler.setContentIgnored(true);
        switcher.addElementHandler(ELEM_NAME_KORREKTUR, korrekturHandler);

        // The postal address names continue on the shared proxy and are not affected by the
        // KORREKTUR flag.
        switcher.addElementHandler(ELEM_NAME_ADRESSE, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_STRASSE, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_HAUSNUMMER, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_POSTFACH, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_POSTFACHLEITZAHL, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_POSTFACHORT, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_POSTLEITZAHL, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ORT, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_KREIS, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_BUNDESLAND, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_LAND, addressSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ZUSATZ, addressSubElementHandler);

///    <erhebung>
        ErhebungElementHandler erhebungElementHandler = new ErhebungElementHandler(ELEM_NAME_ERHEBUNG, datmlresManager, contextHandler);
        // ERHEBUNG, NACHRICHTENID and MELDUNGSID get no proxies for child names. Each of the two
        // ID names gets its own IdElementHandler, built with that name.
        switcher.addElementHandler(ELEM_NAME_ERHEBUNG, erhebungElementHandler);

//    nachrichtenID, meldungsID
        IdElementHandler messageIdHandler = new IdElementHandler(ELEM_NAME_NACHRICHTENID, datmlresManager, contextHandler);
        switcher.addElementHandler(ELEM_NAME_NACHRICHTENID, messageIdHandler);

        IdElementHandler reportIdHandler = new IdElementHandler(ELEM_NAME_MELDUNGSID, datmlresManager, contextHandler);
        switcher.addElementHandler(ELEM_NAME_MELDUNGSID, reportIdHandler);

//    berichtszeitraum
        BZRElementHandler bzrElementHandler = new BZRElementHandler(ELEM_NAME_BERICHTSZEITRAUM, datmlresManager, contextHandler);
        // BERICHTSZEITRAUM gets the BZRElementHandler, and the period parts from BEGINN to TAG
        // share one proxy built on it.
        switcher.addElementHandler(ELEM_NAME_BERICHTSZEITRAUM, bzrElementHandler);

        ProxyElementHandler bzrSubElementHandler = new ProxyElementHandler(bzrElementHandler);
        switcher.addElementHandler(ELEM_NAME_BEGINN, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_ENDE, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_JAHR, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_HALBJAHR, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_SEMESTER, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_QUARTAL, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_MONAT, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_WOCHE, bzrSubElementHandler);
        switcher.addElementHandler(ELEM_NAME_TAG, bzrSubElementHandler);

//    meldungsart
        MeldungsartManager meldungsartManager = new MeldungsartManager(ELEM_NAME_MELDUNGSART, datmlresManager, contextHandler);
        // Same pattern for MELDUNGSART: its six child names, NIL among them, go through one proxy
        // on the MeldungsartManager.
        switcher.addElementHandler(ELEM_NAME_MELDUNGSART, meldungsartManager);

        ProxyElementHandler meldartProxy = new ProxyElementHandler(meldungsartManager);
        switcher.addElementHandler(ELEM_NAME_AUSTAUSCH, meldartProxy);
        switcher.addElementHandler(ELEM_NAME_BERICHTIGUNG, meldartProxy);
        switcher.addElementHandler(ELEM_NAME_LOESCHUNG, meldartProxy);
        switcher.addElementHandler(ELEM_NAME_NACHMELDUNG, meldartProxy);
        switcher.addElementHandler(ELEM_NAME_NIL, meldartProxy);
        switcher.addElementHandler(ELEM_NAME_ORIGINAL, meldartProxy);

//    HMM
        HmmManager hmmManager = new HmmManager(ELEM_NAME_HMM, datmlresManager, contextHandler);
        // HMM is registered last and gets no proxy for child names.
        switcher.addElementHandler(ELEM_NAME_HMM, hmmManager);
    }


    @Override
    public void endDocument() {
        // Adds nothing to the base class behaviour.
        super.endDocument();
    }

    @Override
    public void setDocumentType(String name, String version) {
        // The base class records name and version first. The extra handler is added only if a
        // switcher already exists, so a call made before any switcher is set registers nothing.
        super.setDocumentType(name, version);

        AnySwitcher switcher = getSwitcher();
        if (switcher != null) {
        // bei DatML-RAW-D 1.0 bzw. 1.0.2 wird <eingang> auf <dateneingang> umgesetzt
            if (version.equals("1.0") || version.equals("1.0.2")) {
                // The version must match exactly, so for example "1.0.0" does not match; every
                // other version gets no EINGANG handler from this class.
                switcher.addElementHandler(ELEM_NAME_EINGANG, new EingangConverter(ELEM_NAME_EINGANG, ELEM_NAME_DATENEINGANG, this.getSwitcher()));
            }
        }
    }
}

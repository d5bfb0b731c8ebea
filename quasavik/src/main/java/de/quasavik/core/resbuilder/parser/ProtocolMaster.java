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
     * Must be set before startDocument, since every manager built there takes this value at
     * construction.
     */
    private DatMLRESDManager datmlresManager;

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
        // The superclass runs first, so its setup happens before the handlers below are
        // registered.
        super.startDocument();
        // ProtocolParser normally injects a switcher; this creates one only when none has been
        // set.
        if (getSwitcher() == null) {
            setSwitcher(new Switcher());
        }
        AnySwitcher switcher = getSwitcher();

//
//    das Dokument-Element wird vom DocumentHandler bearbeitet
//
        switcher.addElementHandler("DatML-RAW-D", new DocumentHandler(this));

//
//    DatML-Elemente und Standard-Handler
//
        ContextHandler contextHandler = new ContextHandler(datmlresManager);

        // "nachricht" maps straight to the context handler, while "segment" and "datensegment" go
        // through proxies that forward to the same instance.
        switcher.addElementHandler("nachricht", contextHandler);
        switcher.addElementHandler("segment", new ProxyElementHandler(contextHandler));
        switcher.addElementHandler("datensegment", new ProxyElementHandler(contextHandler));


        //    Optionen
        OptionenHandler optionHandler = new OptionenHandler("optionen", datmlresManager);
        switcher.addElementHandler("optionen", optionHandler);
        ProxyElementHandler optionsSubElementHandler = new ProxyElementHandler(optionHandler);
        switcher.addElementHandler("test", optionsSubElementHandler);


//    Absender Empfaenger
        AbsenderManager absenderManager = new AbsenderManager("empfaenger", "absender", datmlresManager);
        switcher.addElementHandler("empfaenger", absenderManager);

        EmpfaengerManager empfaengerManager = new EmpfaengerManager("absender", "empfaenger", datmlresManager);
        switcher.addElementHandler("absender", empfaengerManager);

        // The two report-party managers use a different constructor that also takes the context
        // handler.
        AbsenderManager berichtsPflichtigerManager = new AbsenderManager("berichtspflichtiger", datmlresManager, contextHandler);
        switcher.addElementHandler("berichtspflichtiger", berichtsPflichtigerManager);

        EmpfaengerManager berichtsEmpfaengerManager = new EmpfaengerManager("berichtsempfaenger", datmlresManager, contextHandler);
        switcher.addElementHandler("berichtsempfaenger", berichtsEmpfaengerManager);

//    Eingang, anwendung
        EingangManager eingangManager = new EingangManager("dateneingang", datmlresManager);
        switcher.addElementHandler("dateneingang", eingangManager);

        ProxyElementHandler eingangSubElementHandler = new ProxyElementHandler(eingangManager);
        switcher.addElementHandler("datum", eingangSubElementHandler);
        switcher.addElementHandler("uhrzeit", eingangSubElementHandler);
        switcher.addElementHandler("eingangsstempel", eingangSubElementHandler);
        switcher.addElementHandler("anwendung", eingangSubElementHandler);
        switcher.addElementHandler("anwendungsname", eingangSubElementHandler);
        switcher.addElementHandler("version", eingangSubElementHandler);
        switcher.addElementHandler("server", eingangSubElementHandler);
        switcher.addElementHandler("hersteller", eingangSubElementHandler);
        switcher.addElementHandler("zertifikat", eingangSubElementHandler);
        switcher.addElementHandler("papierformular", eingangSubElementHandler);
        switcher.addElementHandler("onlineformular", eingangSubElementHandler);
        switcher.addElementHandler("formularname", eingangSubElementHandler);
        switcher.addElementHandler("formularID", eingangSubElementHandler);
        switcher.addElementHandler("datei", eingangSubElementHandler);
        switcher.addElementHandler("dateiname", eingangSubElementHandler);
        switcher.addElementHandler("dokumentID", eingangSubElementHandler);
        switcher.addElementHandler("datenformat", eingangSubElementHandler);
        switcher.addElementHandler("datentraeger", eingangSubElementHandler);
        switcher.addElementHandler("upload", eingangSubElementHandler);

//
//    Adressdaten
//
        ElementHandlerPool addressPool = new ElementHandlerPool();
        addressPool.addElementHandler(absenderManager);
        addressPool.addElementHandler(berichtsPflichtigerManager);
        addressPool.addElementHandler(empfaengerManager);
        addressPool.addElementHandler(berichtsEmpfaengerManager);

        ProxyElementHandler addressSubElementHandler = new ProxyElementHandler(addressPool);
        switcher.addElementHandler("kennung", addressSubElementHandler);
        switcher.addElementHandler("identifikation", addressSubElementHandler);
        switcher.addElementHandler("externeIdentifikation", addressSubElementHandler);
        switcher.addElementHandler("identitaet", addressSubElementHandler);
        switcher.addElementHandler("organisation", addressSubElementHandler);
        switcher.addElementHandler("niederlassung", addressSubElementHandler);
        switcher.addElementHandler("person", addressSubElementHandler);
        switcher.addElementHandler("anrede", addressSubElementHandler);
        switcher.addElementHandler("titel", addressSubElementHandler);
        switcher.addElementHandler("vorname", addressSubElementHandler);
        switcher.addElementHandler("nachname", addressSubElementHandler);
        switcher.addElementHandler("telefon", addressSubElementHandler);
        switcher.addElementHandler("email", addressSubElementHandler);
        switcher.addElementHandler("fax", addressSubElementHandler);
        switcher.addElementHandler("url", addressSubElementHandler);
        switcher.addElementHandler("name", addressSubElementHandler);
        switcher.addElementHandler("kontakt", addressSubElementHandler);

        // Same pool as the address fields, but a separate proxy so that the text of "korrektur"
        // can be ignored without affecting the other address elements.
        ProxyElementHandler korrekturHandler = new ProxyElementHandler(addressPool);
        korrekturHandler.setContentIgnored(true);
        switcher.addElementHandler("korrektur", korrekturHandler);

        switcher.addElementHandler("adresse", addressSubElementHandler);
        switcher.addElementHandler("strasse", addressSubElementHandler);
        switcher.addElementHandler("hausnummer", addressSubElementHandler);
        switcher.addElementHandler("postfach", addressSubElementHandler);
        switcher.addElementHandler("postfachleitzahl", addressSubElementHandler);
        switcher.addElementHandler("postfachort", addressSubElementHandler);
        switcher.addElementHandler("postleitzahl", addressSubElementHandler);
        switcher.addElementHandler("ort", addressSubElementHandler);
        switcher.addElementHandler("kreis", addressSubElementHandler);
        switcher.addElementHandler("bundesland", addressSubElementHandler);
        switcher.addElementHandler("land", addressSubElementHandler);
        switcher.addElementHandler("zusatz", addressSubElementHandler);

///    <erhebung>
        ErhebungElementHandler erhebungElementHandler = new ErhebungElementHandler("erhebung", datmlresManager, contextHandler);
        switcher.addElementHandler("erhebung", erhebungElementHandler);

//    nachrichtenID, meldungsID
        IdElementHandler messageIdHandler = new IdElementHandler("nachrichtenID", datmlresManager, contextHandler);
        switcher.addElementHandler("nachrichtenID", messageIdHandler);

        IdElementHandler reportIdHandler = new IdElementHandler("meldungsID", datmlresManager, contextHandler);
        switcher.addElementHandler("meldungsID", reportIdHandler);

//    berichtszeitraum
        BZRElementHandler bzrElementHandler = new BZRElementHandler("berichtszeitraum", datmlresManager, contextHandler);
        switcher.addElementHandler("berichtszeitraum", bzrElementHandler);

        // All period sub-elements, from "beginn" to "tag", are forwarded to the one
        // berichtszeitraum handler.
        ProxyElementHandler bzrSubElementHandler = new ProxyElementHandler(bzrElementHandler);
        switcher.addElementHandler("beginn", bzrSubElementHandler);
        switcher.addElementHandler("ende", bzrSubElementHandler);
        switcher.addElementHandler("jahr", bzrSubElementHandler);
        switcher.addElementHandler("halbjahr", bzrSubElementHandler);
        switcher.addElementHandler("semester", bzrSubElementHandler);
        switcher.addElementHandler("quartal", bzrSubElementHandler);
        switcher.addElementHandler("monat", bzrSubElementHandler);
        switcher.addElementHandler("woche", bzrSubElementHandler);
        switcher.addElementHandler("tag", bzrSubElementHandler);

//    meldungsart
        MeldungsartManager meldungsartManager = new MeldungsartManager("meldungsart", datmlresManager, contextHandler);
        switcher.addElementHandler("meldungsart", meldungsartManager);

        // The meldungsart values are empty marker elements routed to their parent manager.
        ProxyElementHandler meldartProxy = new ProxyElementHandler(meldungsartManager);
        switcher.addElementHandler("austausch", meldartProxy);
        switcher.addElementHandler("berichtigung", meldartProxy);
        switcher.addElementHandler("loeschung", meldartProxy);
        switcher.addElementHandler("nachmeldung", meldartProxy);
        switcher.addElementHandler("nil", meldartProxy);
        switcher.addElementHandler("original", meldartProxy);

//    HMM
        HmmManager hmmManager = new HmmManager("hmm", datmlresManager, contextHandler);
        switcher.addElementHandler("hmm", hmmManager);
    }


    @Override
    public void endDocument() {
        super.endDocument();
    }

    @Override
    public void setDocumentType(String name, String version) {
        super.setDocumentType(name, version);

        // The switcher may be null if this runs before startDocument; in that case the converter
        // is not registered.
        AnySwitcher switcher = getSwitcher();
        if (switcher != null) {
        // bei DatML-RAW-D 1.0 bzw. 1.0.2 wird <eingang> auf <dateneingang> umgesetzt
            if (version.equals("1.0") || version.equals("1.0.2")) {
                // The converter gets the live switcher so it can pass "eingang" on to the handler
                // already registered for "dateneingang".
                switcher.addElementHandler("eingang", new EingangConverter("eingang", "dateneingang", this.getSwitcher()));
            }
        }
    }
}

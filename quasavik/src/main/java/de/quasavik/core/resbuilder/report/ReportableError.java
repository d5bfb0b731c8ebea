/*
 * Holds one error entry of a result report and writes it as a "fehler" XML element. An entry is
 * filled either through setters after the default constructor, or in one step from an
 * InspectionProblem, which copies text, XPath position, weight, key, test level, message and
 * declaration IDs and a line/column pair. toXML asks the five protected builders, in a fixed
 * order, for child elements. Each builder returns null, and its element is skipped, when its value
 * is null. The report version passed to toXML only decides whether the position carries a
 * line/column attribute.
 */
package de.quasavik.core.resbuilder.report;

import de.quasavik.core.inspector.InspectionProblem;
import de.quasavik.core.inspector.ProblemPosition;
import de.quasavik.util.xml.AttributeType;
import de.quasavik.util.xml.ElementType;
import de.quasavik.util.xml.XMLWriter;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ReportableError {
	public static final String LOGPREFIX = "                  ";
	
	public final static int POSITION_XPATH = 1;
	public final static int POSITION_BYTE = 2;
	public final static int POSITION_CHAR = 3;
	public final static int POSITION_RECORD = 4;
	public final static int POSITION_NAME = 5;
	
	/**
	 * Null, so every "klasse" attribute is left out unless a class is set through its setter.
	 */
	public final static String DEFAULT_CLASS = null;
	/**
	 * Weight labels indexed by weight number. The default constructor reads index 2 ("ERROR")
	 * directly, while the InspectionProblem constructor subtracts one, so a problem class of 1
	 * gives "INFO" and 4 gives "FATAL".
	 */
	public final static String[] REPORTABLE_CLASSES = new String[] { "INFO", "WARN", "ERROR", "FATAL" };
	
	public static final String eol = System.getProperty("line.separator");
    public static final String NACHRICHT = "nachricht";
    public static final String MELDUNG = "meldung";
    public static final String PRUEFEBENE = "Pr"+(char)252+"febene : ";
    public static final String KLASSE = "Klasse : ";
    public static final String GEWICHT = "Gewicht : ";
    public static final String SCHLUESSEL = "Schl"+(char)252+"ssel : ";
    public static final String ERL_TEXT = "Erl"+(char)228+"uterungstext : ";
    public static final String NRNACHRICHT = "Nummer der Nachricht : ";
    public static final String NRMELDUNG = "Nummer der Meldung : ";
    public static final String NRDATENSATZ = "Nummer des Datensatzes : ";
    public static final String XPATH = "X-Path : ";
	
    private String reportableErrorClass;
	private String key;
	private String keyClass;
	private String weight;
	private int iWeight;
	private String weightClass;
	private String text;
	private String textClass;
	private String variableName;
	/**
	 * Read by positionToXMLElement. Format codes 1 to 5 become the "format" attribute, and any
	 * other code leaves that attribute off.
	 */
	private String position;
	private int positionFormat;
	private int nachrichtenId=0;
	private int meldungsId=0;
	private int pruefebene;
    /**
     * Line and column joined as "line/column". It stays null after the default constructor, which
     * keeps the zeileSpalte attribute out of the XML.
     */
    private String zeile_spalte;
    
    private String neuerBerichtsempfänger=null;
    private String alterBerichtsempfänger=null;	
 	
	
	/**
	 * Starts with no key, text, position or variable, weight "ERROR" (index 2) and XPath as
	 * position format; all four class fields stay null.
	 */
	public ReportableError() {
		super();
		this.key = null;
		this.keyClass = DEFAULT_CLASS;
		this.iWeight = 2;
		this.weight = REPORTABLE_CLASSES[iWeight];
		this.weightClass = DEFAULT_CLASS;
		this.textClass = DEFAULT_CLASS;
		this.positionFormat = POSITION_XPATH;
		this.reportableErrorClass = DEFAULT_CLASS;
		pruefebene = 0;
		
	}
	
	/**
	 * All position data comes from the single ProblemPosition read below, so a problem whose
	 * position is null fails in this constructor with a NullPointerException.
	 */
	public ReportableError(InspectionProblem problem) {
		this();
		
		ProblemPosition ppo = problem.getPosition();
		
		this.setReportableErrorClass("INSP");
		
		this.setText(problem.getComment());
		this.setPosition(ppo.getXPath());
		this.setPositionFormat(POSITION_XPATH);
		// setIWeight must run before the next line, because that line indexes with the field it
		// sets. A problem class outside 1 to 4 throws ArrayIndexOutOfBoundsException there.
		this.setIWeight(problem.getProblemClass());
		this.setWeight(REPORTABLE_CLASSES[iWeight - 1]);
		this.setVariableName(ppo.getVariableName());
		this.setKey(problem.getKey());
		this.pruefebene = problem.getTestLevel();
		nachrichtenId = ppo.getMessageID();
		meldungsId = ppo.getDeclarationID();
		zeile_spalte = getZeile_spalte(ppo);
		
		
		Logger.getLogger(getClass()).debug("Fehler : Nachricht "+nachrichtenId + ", Meldung "+meldungsId +", Fehlerschl"+(char)252+"ssel " + problem.getKey());

	}
	private String getZeile_spalte(ProblemPosition ppo){
		return "" + ppo.getLine() + "/" + ppo.getColumn();
	}

	public String getReportableErrorClass() {
		return reportableErrorClass;
	}

	public void setReportableErrorClass(String reportableErrorClass) {
		this.reportableErrorClass = reportableErrorClass;
	}
	
	/**
	 * Opens a "fehler" element, adds the children key, weight, text, position and variable in that
	 * order, then closes it. startElement and endElement must stay paired so that later output
	 * nests correctly. An IOException from the writer reaches the caller.
	 */
	public void toXML(XMLWriter xmlWriter, ResVersionConstants.ResVersion resVersion) throws IOException {
		ElementType elementType;
		ElementType subet;
		
		elementType = new ElementType("fehler");
		if (reportableErrorClass != null) {
			elementType.addAttribute(new AttributeType("klasse", reportableErrorClass));
		}
		xmlWriter.startElement(elementType);
		
		subet = this.keyToXMLElement();
		if (subet != null) xmlWriter.addElement(subet);
		subet = this.weightToXMLElement();
		if (subet != null) xmlWriter.addElement(subet);
		subet = this.textToXMLElement();
		if (subet != null) xmlWriter.addElement(subet);
		subet = this.positionToXMLElement(resVersion);
		if (subet != null) xmlWriter.addElement(subet);
		subet = this.variableToXMLElement();
		if (subet != null) xmlWriter.addElement(subet);
		
		xmlWriter.endElement();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyClass() {
		return keyClass;
	}

	public void setKeyClass(String keyClass) {
		this.keyClass = keyClass;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getPositionFormat() {
		return positionFormat;
	}

	public void setPositionFormat(int positionFormat) {
		this.positionFormat = positionFormat;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextClass() {
		return textClass;
	}

	public void setTextClass(String textclass) {
		this.textClass = textclass;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeightClass() {
		return weightClass;
	}

	public void setWeightClass(String weightClass) {
		this.weightClass = weightClass;
	}
		
	/**
	 * Returns a "schluessel" element with the key, adding "klasse" only when keyClass is set, or
	 * null when there is no key. The weight and text builders below follow the same pattern.
	 */
	protected ElementType keyToXMLElement() {
		ElementType elementType;
		if (this.getKey() != null) {
			elementType = new ElementType("schluessel", this.getKey());
			if (this.getKeyClass() != null) {
				elementType.addAttribute(new AttributeType("klasse", this.getKeyClass()));
			}
		} else {
			elementType = null;
		}
		return elementType;
	}
	
	protected ElementType weightToXMLElement() {
		ElementType elementType;
		if (this.getWeight() != null) {
			elementType = new ElementType("gewicht", this.getWeight());
			if (this.getWeightClass() != null) {
				elementType.addAttribute(new AttributeType("klasse", this.getWeightClass()));
			}
		} else {
			elementType = null;
		}
		return elementType;
	}
	
	protected ElementType textToXMLElement() {
		ElementType elementType;
		if (this.getText() != null) {
			elementType = new ElementType("text", this.getText());
			if (this.getTextClass() != null) {
				elementType.addAttribute(new AttributeType("klasse", this.getTextClass()));
			}
		} else {
			elementType = null;
		}
		return elementType;
	}
	
	/**
	 * Example: format 4 under V21 with zeile_spalte "3/15" yields format="satz" and
	 * zeileSpalte="3/15". The same entry under V1 gets only the format attribute.
	 */
	protected ElementType positionToXMLElement(ResVersionConstants.ResVersion resVersion) {
		ElementType elementType;
		
		if (this.getPosition() != null) {
			elementType = new ElementType("position", this.getPosition());
			String format=null;
			switch (this.getPositionFormat()) {
			case POSITION_XPATH:
				format = "xpath";
				break;
			case POSITION_BYTE:
				format = "byte";
				break;
			case POSITION_CHAR:
				format = "char";
				break;
			case POSITION_RECORD:
				format = "satz";
				break;
			case POSITION_NAME:
				format = "name";
				break;
			default:
				format = null;
			}
			if (format != null) elementType.addAttribute(new AttributeType("format", format));
			if (resVersion != ResVersionConstants.ResVersion.V1){
				if (zeile_spalte!=null && zeile_spalte.length()>0) {
					elementType.addAttribute(new AttributeType("zeileSpalte", zeile_spalte));
				} 
			}
		} else {
			elementType = null;
		}
		return elementType;
	}
	
	/**
	 * Unlike the other builders, this "merkmal" element never carries a class attribute.
	 */
	protected ElementType variableToXMLElement() {
		ElementType elementType;
		if (this.getVariableName() != null) {
			elementType = new ElementType("merkmal", this.getVariableName());
		} else {
			elementType = null;
		}
		return elementType;
	}

	/**
	 * The numeric weight and the weight label are separate fields, so calling setIWeight after
	 * construction leaves the label unchanged.
	 */
	public int getIWeight() {
		return iWeight;
	}

	public void setIWeight(int weight) {
		this.iWeight = weight;
	}

	public int getTestLevel() {
		return pruefebene;
	}

	public int getMeldungId() {
		return meldungsId;
	}
	public int getNachrichtId(){
		return nachrichtenId;
	}
	public String getZeile_spalte() {
		return zeile_spalte;
	}
	
	/**
	 * The old and new report-recipient values are only stored here; toXML does not write them.
	 */
	public String getNeuerBerichtsempfänger() {
		return neuerBerichtsempfänger;
	}

	public void setNeuerBerichtsempfänger(String neuerBerichtsempfänger) {
		this.neuerBerichtsempfänger = neuerBerichtsempfänger;
	}

	public String getAlterBerichtsempfänger() {
		return alterBerichtsempfänger;
	}

	public void setAlterBerichtsempfänger(String alterBerichtsempfänger) {
		this.alterBerichtsempfänger = alterBerichtsempfänger;
	}
	
	

}

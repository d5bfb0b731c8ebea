/*
 * Collects the outcome of one Inspector run: the problems, in insertion order until sortProblems
 * is called, and per declaration the applied survey description, the "no rejection" flag and the
 * berichtsempfaenger correction. Per-declaration data is keyed by the string
 * "message/declaration". The mutators are package-private, so only classes of the inspector
 * package fill a report, while readers use the public getters and filters.
 */
package de.quasavik.core.inspector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Das Ergebnis einer Pruefung durch den {@link Inspector}: die gefundenen Probleme in Dokumentreihenfolge
 * sowie je Meldung die angewandte Erhebungsbeschreibung und die Korrektur des Berichtsempfaengers.
 * Meldungen werden ueber Nachrichten- und Meldungsnummer angesprochen; -1 steht bei den Filtern fuer "beliebig".
 */
public class InspectionReport {

	/**
	 * Platform line separator placed by toString before each problem line.
	 */
	private static final String eol = System.getProperty("line.separator");

	private String datMlRawVersion;
	private int inspectionLevel;
	private boolean unitIdVerificationUsed = false;
	/**
	 * Holds problems from every check level; getProblemList filters it on each call instead of
	 * keeping indexes.
	 */
	private List<InspectionProblem> problems = new ArrayList<InspectionProblem>();
	private Map<String, String> sdfResourceIds = new HashMap<String, String>();
	private Set<String> withoutRejection = new HashSet<String>();
	private Map<String, String> collectorCorrections = new HashMap<String, String>();

	InspectionReport(int inspectionLevel) {
		this.inspectionLevel = inspectionLevel;
	}

	void setDatMlRawVersion(String datMlRawVersion) {
		this.datMlRawVersion = datMlRawVersion;
	}

	void setUnitIdVerificationUsed() {
		this.unitIdVerificationUsed = true;
	}

	void addProblem(InspectionProblem problem) {
		problems.add(problem);
	}

	/**
	 * Bringt die Probleme nach Zeile und Spalte in Dokumentreihenfolge.
	 */
	void sortProblems() {
		// List.sort is stable, so problems at the same line and column keep the order in which
		// they were added; for example, a level-2 and a level-3 problem on the same node stay in
		// level order.
		problems.sort(Comparator.comparingInt((InspectionProblem p) -> p.getPosition().getLine())
				.thenComparingInt(p -> p.getPosition().getColumn()));
	}

	/**
	 * The resource id is stored even when null, and isTestLevelDataInspection checks key presence,
	 * so a null id still marks the declaration as data-inspected.
	 */
	void setDataInspection(int nachID, int meldID, String sdfResourceId, boolean withoutReportRejection) {
		sdfResourceIds.put(key(nachID, meldID), sdfResourceId);
		if (withoutReportRejection) {
			withoutRejection.add(key(nachID, meldID));
		}
	}

	void setCollectorCorrection(int nachID, int meldID, String land) {
		collectorCorrections.put(key(nachID, meldID), land);
	}

	/**
	 * Message 1, declaration 4 gives "1/4"; the separator keeps pairs like 1/14 and 11/4 distinct.
	 */
	private static String key(int nachID, int meldID) {
		return nachID + "/" + meldID;
	}

	public String getDatMlRawVersion() {
		return datMlRawVersion;
	}

	public int getInspectionLevel() {
		return inspectionLevel;
	}

	public boolean unitIdVerificationUsed() {
		return unitIdVerificationUsed;
	}

	public int getNumOfProblems(int nachID, int meldID, int testLevel, int problemClass) {
		return getProblemList(nachID, meldID, testLevel, problemClass).size();
	}

	/**
	 * Each -1 disables one filter; (1, 4, 3, -1) lists the level-3 problems of message 1,
	 * declaration 4. Document-level problems carry message and declaration 0, so they match only a
	 * 0 or -1 filter.
	 */
	public List<InspectionProblem> getProblemList(int nachID, int meldID, int testLevel, int problemClass) {
		List<InspectionProblem> list = new ArrayList<InspectionProblem>();
		for (InspectionProblem problem : problems) {
			ProblemPosition position = problem.getPosition();
			if ((nachID == -1 || nachID == position.getMessageID())
					&& (meldID == -1 || meldID == position.getDeclarationID())
					&& (testLevel == -1 || testLevel == problem.getTestLevel())
					&& (problemClass == -1 || problemClass == problem.getProblemClass())) {
				list.add(problem);
			}
		}
		return list;
	}

	/**
	 * Returns null both when the declaration was not data-inspected and when its survey
	 * description had no resource id.
	 */
	public String getDataInspectionSDFResourceId(int nachID, int meldID) {
		return sdfResourceIds.get(key(nachID, meldID));
	}

	public boolean isTestLevelDataInspection(int nachID, int meldID) {
		return sdfResourceIds.containsKey(key(nachID, meldID));
	}

	public boolean isDataInspectionWithoutReportRejection(int nachID, int meldID) {
		return withoutRejection.contains(key(nachID, meldID));
	}

	/**
	 * Returns null when the declaration got no correction.
	 */
	public String getCollectorCorrection(int nachID, int meldID) {
		return collectorCorrections.get(key(nachID, meldID));
	}

	public String toString() {
		// The header reads, for example, "InspectionReport: DatML-RAW-Version 2.0, Prüfstufe 4,
		// Anzahl Probleme 0", followed by one indented line per problem.
		StringBuffer sb = new StringBuffer("InspectionReport: DatML-RAW-Version " + datMlRawVersion
				+ ", Prüfstufe " + inspectionLevel + ", Anzahl Probleme " + problems.size());
		for (InspectionProblem problem : problems) {
			sb.append(eol).append("  ").append(problem);
		}
		return sb.toString();
	}
}

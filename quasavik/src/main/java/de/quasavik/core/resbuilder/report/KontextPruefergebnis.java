/*
 * Holds check results as a three-level tree: a root with IDs (0,0), one node per Nachricht (n,0)
 * beneath it, and one leaf per Meldung (n,m) beneath each Nachricht node. Each node keeps a Status
 * for the four check stages. These start from the stage number given at construction and are later
 * changed by setError and setPruefstufe4, which find or create nodes through
 * getKontextPruefergebnis. When results are complete, checkStatus and checkPruefstufe on the root
 * fold leaf states upward into overall and per-stage results, and the write methods send them to
 * an XMLWriter.
 */
package de.quasavik.core.resbuilder.report;

import de.quasavik.core.resbuilder.report.ResVersionConstants.Kontextstatus;
import de.quasavik.core.resbuilder.report.ResVersionConstants.Pruefstatus;
import de.quasavik.util.xml.AttributeType;
import de.quasavik.util.xml.ElementType;
import de.quasavik.util.xml.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 
 * Implementiert ein Pruefergebnis fuer einen bestimmten Kontext (eine bstimmte Nachricht und eine bestimmte Meldung)
 *
 */

public class KontextPruefergebnis {


	
	/**
	 * The text each constant returns from toString is what writePruefergebnis puts into the
	 * pruefstatus attribute, so changing it changes the XML output.
	 */
	public static enum Status {
		OK("OK"),
		FEHLERHAFT("fehlerhaft"),
		TEILWEISE_FEHLERHAFT("teilweise fehlerhaft"),
		UNGEPRUEFT("ungeprueft");
		
		private String statusString;
		
		private Status(String status) {
			this.statusString = status;
		}

		public String toString() {
			return this.statusString;
		}
	}
	
	/**
	 * The order of the constants matters: getStufennummer uses the ordinal, and with UNDEFINED at
	 * position 0, SYNTAX through DATEN come out as 1 to 4, matching the numeric stage codes used
	 * by the constructor and setError.
	 */
	public static enum Pruefstufe {
		UNDEFINED("undefiniert"),
		SYNTAX("syntax"),
		SEMANTIK("semantik"),
		AUTORISIERUNG("autorisierung"),
		DATEN("daten");
		
		private String pruefstufeString;
		
		private Pruefstufe(String pstr) {
			this.pruefstufeString = pstr;
		}

		public String toString() {
			return this.pruefstufeString;
		}
		
		/**
		 * Example: AUTORISIERUNG has ordinal 3 and yields "3".
		 */
		public String getStufennummer() {
			return Integer.toString(ordinal());
		}
	}
	
	/**
	 * All four stages start UNGEPRUEFT; the constructor marks the stages up to the initial one as
	 * OK.
	 */
	private Status syntax = Status.UNGEPRUEFT; 
	private Status semantik = Status.UNGEPRUEFT; 
	private Status autorisierung = Status.UNGEPRUEFT; 
	private Status daten = Status.UNGEPRUEFT; 
	
	
	private int nachrichtID;   
	private int meldungID;
	/**
	 * Kept so that nodes created later in getKontextPruefergebnis start from the same stage as the
	 * node that creates them.
	 */
	private int origpruefstufe;
	private Pruefstufe pruefstufe;
	/**
	 * Both stay null until checkStatus runs on this node or an ancestor, so the getters and
	 * toString report null before that.
	 */
	private Kontextstatus kontextstatus;
	private Pruefstatus pruefstatus;

	/**
	 * A node with a 0 ID always gets a child in the constructor, so only (n,m) leaves have an
	 * empty list; errorOnPruefstufe and noErrorOnPruefstufe use an empty list to recognise a leaf.
	 */
	private ArrayList<KontextPruefergebnis> childs;
	/**
	 * Null at the root; setPruefstufe4 climbs up the tree along this link.
	 */
	private KontextPruefergebnis parent;
	
	/**
	 * Read only by isAcceptedWithErrors on the node that holds it; it is not passed on to children
	 * or parents.
	 */
	private boolean isDataInspectionWithoutRejection = false;

	/*
	 * HAUPTKONSTRUKTOR
	 * 
	 */
	
	public KontextPruefergebnis(int nachrichtID, int meldungID, int origpruefstufe, KontextPruefergebnis parent) {
		this.nachrichtID = nachrichtID;
		this.meldungID = meldungID;
		
		childs = new ArrayList<KontextPruefergebnis>();
		
		this.parent = parent;
		this.origpruefstufe = origpruefstufe;
		
		// Zur initialisierung dient dieser Zweig als Oberelement
		// darunter legt man fuer jede Nachrichten ein Unterelement an
		// und erst diese nimmt dann die Meldungen auf
		// wird jedoch nur ein Kontext fuer Nachrihten und Meldungen abgefragt
		// wird nur ein Unterelement angelegt, da nur hier tatsaechlich ein KontextPruefergebnis gebraucht wird
		
		// so sind wir sicher das es keine unnoetigen Kontexte gibt!
		
		if (nachrichtID == 0) {
			// Building the root creates a default chain: the new (0,0) makes (1,0), which in turn
			// makes (1,1), so a fresh tree already contains Nachricht 1 with Meldung 1. A (n,0)
			// node likewise starts with Meldung 1.
			KontextPruefergebnis newempty = new KontextPruefergebnis(1, 0, origpruefstufe, this);
			childs.add(newempty);
		} else if (meldungID == 0) {
			KontextPruefergebnis newempty = new KontextPruefergebnis(nachrichtID, 1, origpruefstufe, this);
			childs.add(newempty);
		}

		
		// Values outside 1 to 4, including 0, fall back to SYNTAX as the reported stage, but the
		// next switch then leaves every status UNGEPRUEFT.
		switch (origpruefstufe) {
			case 1: {
				this.pruefstufe = Pruefstufe.SYNTAX;
				break;
			}
			case 2: {
				this.pruefstufe = Pruefstufe.SEMANTIK;
				break;
			}
			case 3: {
				this.pruefstufe = Pruefstufe.AUTORISIERUNG;
				break;
			}
			case 4: {
				this.pruefstufe = Pruefstufe.DATEN;
				break;
			}
			default:
				this.pruefstufe = Pruefstufe.SYNTAX;
		} 
		
		
		// The missing breaks make the cases fall through, so every stage up to the given one
		// becomes OK. Example: 3 sets autorisierung, semantik and syntax to OK, while daten stays
		// UNGEPRUEFT.
		switch (origpruefstufe) {
			case 4: {
				this.daten = Status.OK;
			}
			case 3: {
				this.autorisierung = Status.OK;
			}
			case 2: {
				this.semantik = Status.OK;
			}
			case 1: {
				this.syntax = Status.OK;
			}
		}
	}

	
	/**
	 * Resolves an (n,m) node and creates missing nodes on the way. It returns null only for
	 * invalid IDs, or when called on a leaf whose IDs differ from the request.
	 */
	public KontextPruefergebnis getKontextPruefergebnis(int nachrichtID, int meldungID) {
		// Negative ids, and a meldung without nachricht (0, m), are rejected before any child is created.
		if (nachrichtID<0 || meldungID < 0 || (nachrichtID == 0 && meldungID != 0)) {
			return null;
		}
		// A request for (0,0) on the root, or for (n,0) on that Nachricht node, returns the node
		// itself.
		if (this.nachrichtID == nachrichtID && this.meldungID == meldungID) {
			return this;
		} else if (this.nachrichtID == 0) {
			for (KontextPruefergebnis kpe : childs) {
				if (kpe.getNachrichtID() == nachrichtID) {
					return kpe.getKontextPruefergebnis(nachrichtID, meldungID);
				}
			}
			// A new Nachricht node already holds Meldung 1 from its constructor. So asking for
			// (5,2) leaves both (5,1) and (5,2) under the new (5,0).
			KontextPruefergebnis newKpe = new KontextPruefergebnis(nachrichtID, 0, this.origpruefstufe, this);
			childs.add(newKpe);
			return newKpe.getKontextPruefergebnis(nachrichtID, meldungID);
		} else if (this.meldungID == 0) {
			// Children here share this node's Nachricht, so only the Meldung ID is compared.
			for (KontextPruefergebnis kpe : childs) {
				if (kpe.getMeldungID() == meldungID) {
					return kpe;
				}
			}
			KontextPruefergebnis newKpe = new KontextPruefergebnis(nachrichtID, meldungID, this.origpruefstufe, this);
			Logger.getLogger(this.getClass()).debug("Es wurde ein Kontextpruefergebnis angelegt für Nachricht " + 
					nachrichtID + " und Meldung " + meldungID + " und Prüfstufe : " + this.pruefstufe);
			childs.add(newKpe);
			return newKpe;
		}
		
		// Reached only on a leaf whose IDs differ from the requested ones.
		Logger.getLogger(this.getClass()).error("Es konnte kein KontextPruefergebnis gefunden werden für Nachricht " + 
				nachrichtID + " und Meldung " + meldungID + " und Prüfstufe : " + this.pruefstufe);
		return null;
	}

	/**
	 * Moves this node and every ancestor to the data stage. A leaf's daten becomes OK even if it
	 * was FEHLERHAFT, whereas Nachricht and root nodes keep FEHLERHAFT and only turn UNGEPRUEFT
	 * into OK.
	 */
	public void setPruefstufe4() {

		this.pruefstufe = Pruefstufe.DATEN;
		if (meldungID > 0 && nachrichtID > 0) {
			this.daten = Status.OK;
		} else if (this.daten == Status.UNGEPRUEFT) {
			this.daten = Status.OK;
		}
		if (parent != null) {
			parent.setPruefstufe4();
		}
	}

	

	/*
	 * Deklariert alle Untermeldungen dieses Unterbaums als fehlerhaft
	 */
	public void setError(int nachrichtID, int meldungID, int pruefstufe) {
		// Same ID checks as getKontextPruefergebnis, so invalid IDs are ignored without any
		// message.
		if (nachrichtID<0 || meldungID < 0 || (nachrichtID == 0 && meldungID != 0)) {
			return;
		}
		// Marking a node marks its whole subtree, because each child matches its own IDs in the
		// recursive call. Stage numbers outside 1 to 4 change nothing.
		if (this.nachrichtID == nachrichtID && this.meldungID == meldungID) {
			 setStatusFuerPruefstufe(pruefstufe, Status.FEHLERHAFT);
			for (KontextPruefergebnis kpe : childs) {
				kpe.setError(kpe.getNachrichtID(), kpe.getMeldungID(), pruefstufe);
			}
		} else if (this.nachrichtID == 0 && this.meldungID == 0) {
			KontextPruefergebnis kpe = getKontextPruefergebnis(nachrichtID, meldungID);
			kpe.setError(nachrichtID, meldungID, pruefstufe);
		} 
		return;
	}

	private void setStatusFuerPruefstufe(int pruefstufe, Status status) {
		switch (pruefstufe) {
		case 1:
			syntax = status;
			break;
		case 2:
			semantik = status;
			break;
		case 3:
			autorisierung = status;
			break;
		case 4:
			daten = status;
			break;
		}
		return;
	}


	/**
	 * Aggregates bottom-up: each child is evaluated first, so one call on the root fills
	 * pruefstatus and kontextstatus for the whole tree. A node without children ends up FEHLERFREI
	 * and ANGENOMMEN.
	 */
	public void checkStatus() {
		if (nachrichtID == 0 && meldungID == 0) {
			int errorcount = 0;
			int abgewiesencount = 0;
			int okcount = 0;
			int angenommencount = 0;
			int partError =0;
			int partabgewiesen = 0;
			
			
			for (KontextPruefergebnis kpe : childs) {
				kpe.checkStatus();
				Pruefstatus ps = kpe.getPruefstatus();
				switch (ps) {
				case FEHLERFREI:
					okcount++;
					break;
				case FEHLERHAFT:
					errorcount++;
					break;
				case TEILWEISE_FEHLERHAFT:
					partError++;
				}
				Kontextstatus ks = kpe.getKontextstatus();
				switch (ks) {
				case ANGENOMMEN:
					angenommencount++;
					break;
				case ABGEWIESEN:
					abgewiesencount++;
					break;
				case TEILWEISE_ABGEWIESEN:
					partabgewiesen++;
					break;
				}
				
			}
			// Example: one FEHLERFREI and one FEHLERHAFT child give TEILWEISE_FEHLERHAFT, as does
			// any partly failed Nachricht. Only FEHLERHAFT children give FEHLERHAFT.
			if (partError > 0 || (errorcount > 0 && okcount > 0)) {
				this.pruefstatus = Pruefstatus.TEILWEISE_FEHLERHAFT;
			} else if (errorcount > 0) {
				this.pruefstatus = Pruefstatus.FEHLERHAFT;
			} else {
				this.pruefstatus = Pruefstatus.FEHLERFREI;
			}
			
			if (partabgewiesen > 0 || (abgewiesencount > 0 && angenommencount > 0)) {
				this.kontextstatus = Kontextstatus.TEILWEISE_ABGEWIESEN;
			} else if (abgewiesencount > 0) {
				this.kontextstatus = Kontextstatus.ABGEWIESEN;
			} else {
				this.kontextstatus = Kontextstatus.ANGENOMMEN;
			}
		} else if (meldungID == 0) {
			int errorcount = 0;
			int abgewiesencount = 0;
			int okcount = 0;
			int angenommencount = 0;
			
			// Partial counts are not needed here, because leaf children only ever get FEHLERFREI
			// or FEHLERHAFT and ANGENOMMEN or ABGEWIESEN.
			for (KontextPruefergebnis kpe : childs) {
				kpe.checkStatus();
				Pruefstatus ps = kpe.getPruefstatus();
				switch (ps) {
				case FEHLERFREI:
					okcount++;
					break;
				case FEHLERHAFT:
					errorcount++;
					break;
				}
				Kontextstatus ks = kpe.getKontextstatus();
				switch (ks) {
				case ANGENOMMEN:
					angenommencount++;
					break;
				case ABGEWIESEN:
					abgewiesencount++;
					break;
				}
				
			}
			if (errorcount > 0 && okcount > 0) {
				this.pruefstatus = Pruefstatus.TEILWEISE_FEHLERHAFT;
			} else if (errorcount > 0) {
				this.pruefstatus = Pruefstatus.FEHLERHAFT;
			} else {
				this.pruefstatus = Pruefstatus.FEHLERFREI;
			}
			
			if (abgewiesencount > 0 && angenommencount > 0) {
				this.kontextstatus = Kontextstatus.TEILWEISE_ABGEWIESEN;
			} else if (abgewiesencount > 0) {
				this.kontextstatus = Kontextstatus.ABGEWIESEN;
			} else {
				this.kontextstatus = Kontextstatus.ANGENOMMEN;
			}
		} else {
			// A leaf counts as failed only on an explicit FEHLERHAFT; UNGEPRUEFT stages do not
			// count.
			if (this.isError()) {
				this.pruefstatus = Pruefstatus.FEHLERHAFT;
				
				// An accepted leaf still reports pruefstatus FEHLERHAFT, so its Nachricht can end
				// up FEHLERHAFT but ANGENOMMEN.
				if (isAcceptedWithErrors()) {
					Logger.getLogger(this.getClass()).debug("Für den aktuellen Kontext wurde bei Fehlern auf "
							+ "Datenebene die Meldung auf angenommen gesetzt!");
					this.kontextstatus = Kontextstatus.ANGENOMMEN;
				} else {
					this.kontextstatus = Kontextstatus.ABGEWIESEN;
				}
				
				
			} else {
				this.pruefstatus = Pruefstatus.FEHLERFREI;
				this.kontextstatus = Kontextstatus.ANGENOMMEN;
			}
		}
	}

	/**
	 * Only the root gets a mixed result. For each stage it becomes FEHLERHAFT if every leaf failed
	 * and TEILWEISE_FEHLERHAFT if only some did; with no failing leaf it is left as is. Nachricht
	 * nodes keep the FEHLERHAFT that errorOnPruefstufe writes into them. Example: leaf (1,1) with
	 * syntax FEHLERHAFT and leaf (1,2) with syntax OK give the root TEILWEISE_FEHLERHAFT and (1,0)
	 * FEHLERHAFT.
	 */
	public void checkPruefstufe() {
		if (nachrichtID == 0 && meldungID == 0) {
			for (int i = 1; i <=4; i++) {
				// pruefstufe werden von unten nach oben gesetzt
				boolean error = errorOnPruefstufe(i); 
				boolean ok = noErrorOnPruefstufe(i);
				
				if (error) {
					if (!ok) {
						switch(i) {
						case 1:
							this.syntax = Status.FEHLERHAFT;
							break;
						case 2:
							this.semantik = Status.FEHLERHAFT;
							break;
						case 3:
							this.autorisierung = Status.FEHLERHAFT;
							break;
						case 4:
							this.daten = Status.FEHLERHAFT;
							break;
						}
						
					} else {
						switch(i) {
						case 1:
							this.syntax = Status.TEILWEISE_FEHLERHAFT;
							break;
						case 2:
							this.semantik = Status.TEILWEISE_FEHLERHAFT;
							break;
						case 3:
							this.autorisierung = Status.TEILWEISE_FEHLERHAFT;
							break;
						case 4:
							this.daten = Status.TEILWEISE_FEHLERHAFT;
							break;
						}
					}
				}
			}
		}
	}

	
	/**
	 * Returns whether any leaf below has FEHLERHAFT for the stage, and marks each inner node on
	 * the way as FEHLERHAFT. The |= visits every child without short-circuiting, so all failing
	 * branches get marked.
	 */
	private boolean errorOnPruefstufe(int pruefstufe) {
		boolean error = false;
		
		if (childs.size() == 0) {
			switch(pruefstufe) {
			case 1:
				return this.syntax == Status.FEHLERHAFT;
			case 2:
				return this.semantik == Status.FEHLERHAFT;
			case 3:
				return this.autorisierung == Status.FEHLERHAFT;
			case 4:
				return this.daten == Status.FEHLERHAFT;
			default: return true; // wird nicht erwartet
			}
		}

		
		for (KontextPruefergebnis ergebnis : childs) {
			error |= ergebnis.errorOnPruefstufe(pruefstufe);
		}

		if (error) {
			switch(pruefstufe) {
			case 1:
				this.syntax = Status.FEHLERHAFT;
				break;
			case 2:
				this.semantik = Status.FEHLERHAFT;
				break;
			case 3:
				this.autorisierung = Status.FEHLERHAFT;
				break;
			case 4:
				this.daten = Status.FEHLERHAFT;
				break;
			}
			
		}	
		return error;
	}

	

	/**
	 * Returns whether any leaf below did not fail the stage; UNGEPRUEFT and TEILWEISE_FEHLERHAFT
	 * count as not failed. Unlike errorOnPruefstufe, it changes no state.
	 */
	private boolean noErrorOnPruefstufe(int pruefstufe) {
		boolean ok = false;

		if (childs.size() == 0) {
			switch(pruefstufe) {
			case 1:
				return this.syntax != Status.FEHLERHAFT;
			case 2:
				return this.semantik != Status.FEHLERHAFT;
			case 3:
				return this.autorisierung != Status.FEHLERHAFT;
			case 4:
				return this.daten != Status.FEHLERHAFT;
			default: return true; // wird nicht erwartet
			}
		}

		for (KontextPruefergebnis ergebnis : childs) {
			ok |= ergebnis.noErrorOnPruefstufe(pruefstufe);
		}

		return ok;
	}

	private boolean isError() {
		return (this.syntax == Status.FEHLERHAFT || this.semantik == Status.FEHLERHAFT || this.autorisierung == Status.FEHLERHAFT || this.daten == Status.FEHLERHAFT );
	}
	
	/**
	 * Prueft ob nur ein Fehler in den Daten vorliegt.
	 * In diesem Fall wird das KPE als angenommen erklaert
	 * 
	 * Dieses Verhalten muss explizit von aussen gesetzt werden
	 * 
	 * @return true wenn isDataInspectionWithoutRejection true war und nur in Stufe 4 ein Fehler vorlag
	 */
	private boolean isAcceptedWithErrors() {
		// Nachricht and root nodes are never accepted this way. The first three stages must be
		// exactly OK, so an UNGEPRUEFT stage also rules acceptance out.
		if (meldungID == 0) {
			return false; // nur fuer Meldungsebene
		}
		return (this.syntax == Status.OK && this.semantik == Status.OK && this.autorisierung == Status.OK && this.daten == Status.FEHLERHAFT
				&& isDataInspectionWithoutRejection);
	}
	
	/**
	 * pruefstufe is set on every constructor path and by setPruefstufe4, so this writes a digit
	 * from 1 to 4.
	 */
	public void writePruefstufe(XMLWriter writer) throws IOException {		
		ElementType element = new ElementType("pruefstufe");
		element.addChars(pruefstufe.getStufennummer());
		writer.addElement(element);
	}
	
	/**
	 * Writes one element per stage, named by the Pruefstufe text and carrying the Status text.
	 * Example: a partly failed semantics stage gives element semantik with pruefstatus "teilweise
	 * fehlerhaft".
	 */
	public void writePruefergebnis(XMLWriter writer) throws IOException {
		ElementType element = new ElementType(Pruefstufe.SYNTAX.toString());
		element.addAttribute(new AttributeType("pruefstatus", syntax.toString()));
		writer.addElement(element);
		
		element = new ElementType(Pruefstufe.SEMANTIK.toString());
		element.addAttribute(new AttributeType("pruefstatus", this.semantik.toString()));
		writer.addElement(element);

		element = new ElementType(Pruefstufe.AUTORISIERUNG.toString());
		element.addAttribute(new AttributeType("pruefstatus", this.autorisierung.toString()));
		writer.addElement(element);

		element = new ElementType(Pruefstufe.DATEN.toString());
		element.addAttribute(new AttributeType("pruefstatus", this.daten.toString()));
		writer.addElement(element);
		
		
	}
	
	public final Status getSyntax() {
		return syntax;
	}

	public final void setSyntax(Status syntax) {
		this.syntax = syntax;
	}

	public final Status getSemantik() {
		return semantik;
	}

	public final void setSemantik(Status semantik) {
		this.semantik = semantik;
	}

	public final Status getAutorisierung() {
		return autorisierung;
	}

	public final void setAutorisierung(Status autorisierung) {
		this.autorisierung = autorisierung;
	}

	public final Status getDaten() {
		return daten;
	}

	public final void setDaten(Status daten) {
		this.daten = daten;
	}

	public final Pruefstufe getPruefstufe() {
		return this.pruefstufe;
	}



	/**
	 * Uses the same stage numbers as setStatusFuerPruefstufe; any other number yields null.
	 */
	public final Status getStatus(int stufe) {
		switch (stufe) {
		case 1:
			return this.syntax ;
		case 2:
			return this.semantik;
		case 3:
			return this.autorisierung;
		case 4:
			return this.daten ;
		default:
			return null;
		}
	}

	public int getNachrichtID () {
		return nachrichtID;
	}
	
	public int getMeldungID() {
		return meldungID;
	}
	
	public Kontextstatus getKontextstatus() {
		return kontextstatus;
	}

	public Pruefstatus getPruefstatus() {
		return pruefstatus;
	}
	
	/**
	 * Appends this node's line and then each child's text in turn, giving a depth-first listing of
	 * the subtree.
	 */
	public String toString() {
		String eol = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		sb.append("KontextPruefergebnis (").append(nachrichtID).append(",").append(meldungID).append("): pruefstufe :");
		sb.append(this.pruefstufe).append(", pruefstatus: ").append(this.pruefstatus).append(", kontextstatus:");
		sb.append(this.kontextstatus).append(", syntax: ").append(this.syntax).append(", semantik: ").append(this.semantik);
		sb.append(", atuorisierung: ").append(this.autorisierung).append(", daten: ").append(this.daten);
		sb.append(", Stufe 4 prüfen ohne abweisen: ").append((isDataInspectionWithoutRejection ? "ja" : "nein"));
		sb.append(", anzahl unterebenen: ").append(childs.size()).append(eol);
		
		
		for (KontextPruefergebnis kpe : childs) {
			sb.append(kpe.toString());
		}
		
		return sb.toString();
	}

	public boolean isDataInspectionWithoutRejection() {
		return isDataInspectionWithoutRejection;
	}

	/**
	 * Only has an effect if set on the leaf itself before checkStatus runs.
	 */
	public void setDataInspectionWithoutRejection(
			boolean isDataInspectionWithoutRejection) {
		this.isDataInspectionWithoutRejection = isDataInspectionWithoutRejection;
	}

	
}

/*
 * Command-line entry point that prints the tool's version header and then dispatches on the
 * argument count. One argument is passed to generateProtokoll and two to
 * generateProtokollWithProperties, each run bracketed by start and end timestamps. Zero or more
 * than two arguments only print a usage hint; exceptions from processing are declared, not caught,
 * so they end main.
 */
import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Test {

	public static void main(String[] args) throws GWAPrueftoolException, IOException, TransformerException, SAXException, ParserConfigurationException {

		System.out.println("-----------------------------------------------------------------------------");
		// The tool is created before the argument check, so the version header appears even on a
		// wrong call.
		GWAPrueftool gwaPrueftool = new GWAPrueftool();
		System.out.println("GWA-Prüftool-Version: " + gwaPrueftool.getVersion() + " erstellt am " + gwaPrueftool.getVersionInfo());
		System.out.println("");
		// Usage errors only print a message; main still returns normally without setting an exit
		// code.
		if(args.length < 1) {
			
			System.out.println("Achtung: Fehlerhafter Aufruf! - NICHT ausreichende Anzahl der Parameter");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log" );
			
		} else if(args.length == 1) {
			
			// The pattern gives day.month.year and 24-hour time with milliseconds, so the start
			// and end lines show the run's duration.
			System.out.println("Start: " + new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS").format(new GregorianCalendar().getTime()));
			System.out.println("Verarbeite Datei '" + args[0] + "' " );
			
			gwaPrueftool.generateProtokoll( args[0] );
			
			System.out.println("Ende: " + new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS").format(new GregorianCalendar().getTime()));
		
		} else if(args.length == 2) {
			
			System.out.println("Start: " + new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS").format(new GregorianCalendar().getTime()));
			System.out.println("Verarbeite Datei '" + args[0] + "' ");
			System.out.println("Verwendete Properties-Datei '" + args[1] + "' ");
			
			gwaPrueftool.generateProtokollWithProperties(args[0], args[1]);
			
			System.out.println("Ende: " + new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS").format(new GregorianCalendar().getTime()));
			
		} else {
			
			System.out.println("Achtung: Fehlerhafter Aufruf! - es wurden zuviele Parameter ('" + args.length + "') angegeben");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log" );
			
		}
		
		// Reached in every branch unless processing throws.
		System.out.println("-----------------------------------------------------------------------------");
		System.out.println("");

	}

}

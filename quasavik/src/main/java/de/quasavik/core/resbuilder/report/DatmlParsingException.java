/*
 * An unchecked exception that adds nothing beyond RuntimeException's default constructor.
 */
package de.quasavik.core.resbuilder.report;

public class DatmlParsingException extends RuntimeException {

	private static final long serialVersionUID = -3558236229106725995L;

}

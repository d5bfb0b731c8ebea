/*
 * Supplies the key of the current message or segment context, which element handlers read when
 * their element ends.
 */
package de.quasavik.core.resbuilder.report.handler;

public interface AnyContextHandler {

	public String getActiveContext();

}

package de.quasavik.core.resbuilder.report.handler;

/**
 * Marker exception indicating a document that is not eligible for processing.
 */
public class DocumentNotElligibleException extends RuntimeException {

  /**
   * Unchecked, so callers need not declare it.
   */
  private static final long serialVersionUID = -5811981256461350190L;

}

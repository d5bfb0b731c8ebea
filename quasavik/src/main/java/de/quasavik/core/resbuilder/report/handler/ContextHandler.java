/*
 * Tracks the parser's position in the message and segment structure, and registers a context key
 * with the DatMLRESDManager each time a new message, outermost segment or free-standing data
 * segment begins. Other handlers call getActiveContext when their element ends, so each value is
 * filed under the numbers current at that moment. Character data is ignored; only start and end
 * events change the counters.
 */
package de.quasavik.core.resbuilder.report.handler;

import de.quasavik.xml.parser.handler.AbstractElementHandler;

import org.xml.sax.Attributes;

public class ContextHandler extends AbstractElementHandler implements AnyContextHandler {

	private int nachrichtenId;
	private int segmentId;
	private boolean lastSegmentOpen;
	private int segmentLevel;
	private DatMLRESDManager master;

	public ContextHandler(DatMLRESDManager master) {
		this.master = master;
		this.nachrichtenId = 0;
		this.segmentId = 0;
		this.segmentLevel = 0;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endElement(String local) {
		if ("nachricht".equals(local)) {
			this.segmentId = 0;
			this.segmentLevel = 0;
			this.lastSegmentOpen = false;
		} else if ("segment".equals(local)) {
			// Only the end of the outermost segment closes it; a nested segment end keeps it open.
			if (lastSegmentOpen && this.segmentLevel <= 1) {
				lastSegmentOpen = false;
			}
			if (this.segmentLevel > 0) {
				this.segmentLevel--;
			}
		}
	}

	@Override
	public void startElement(String local, Attributes atts) {
		if ("nachricht".equals(local)) {
			this.nachrichtenId++;
			this.segmentId = 0;
			this.segmentLevel = 0;
			this.lastSegmentOpen = false;
			String s = master.getContextString(this.nachrichtenId, this.segmentId);
			master.addContext(s);
		} else if ("segment".equals(local)) {
			// A nested segment only raises the level and keeps the current id, so its content
			// shares the outer segment's context; e.g. segment, segment, end, end gives segmentId
			// 1 and levels 1, 2, 1, 0.
			if (this.lastSegmentOpen) {
				this.segmentLevel++;
			} else {
				this.segmentId++;
				this.segmentLevel++;
				this.lastSegmentOpen = true;
				String s = master.getContextString(this.nachrichtenId, this.segmentId);
				master.addContext(s);
			}
		} else if ("datensegment".equals(local)) {
			// A data segment outside an open segment gets its own id, while one inside a segment
			// reuses that segment's context.
			if (!this.lastSegmentOpen) {
				this.segmentId++;
				String s = master.getContextString(this.nachrichtenId, this.segmentId);
				master.addContext(s);
			}
		}
	}

	public String getActiveContext() {
		return this.master.getContextString(this.nachrichtenId, this.segmentId);
	}

}

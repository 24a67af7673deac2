package com.milador.api.core;

/**
 * A page as the implementation sees it; PageImpl and EmptyPageImpl implement it.
 */
public interface Page extends com.milador.api.Page {

	/**
	 * @return the strokes of the page followed by those of its attachments
	 * @throws PageException if the strokes cannot be read
	 */
	PenStrokes getPenStrokesAndAttachmentStrokes() throws PageException;
}

package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.patterncore.PageAddress;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page of a pen: the strokes of its protocol page, laid out by its page of the PAD. The strokes
 * are decoded on first use and coloured from the pen's style pages. The areas are those of the
 * PAD page: PidgetAreaImpl for pidgets, PageAreaImpl for the other kinds.
 */
public class PageImpl implements Page {

	private PenImpl pen;
	private PadParserPage padParserPage;
	private PageAddress pageAddress;
	private ProtocolPage protocolPage;
	private long timeDiff;
	private PenStrokes penStrokes = null;
	private boolean penStrokesSet = false;
	/** Area name to area: pidgets first, then pidget groups, drawing areas, user areas. */
	private Map areas = null;
	private ArrayList pidgetAreas = null;

	/**
	 * @param pen the pen the page belongs to
	 * @param padParserPage the page of the PAD
	 * @param pageAddress the page address
	 * @param protocolPage the pen data of the page
	 * @param timeDiff the pen's time difference (DAS diff) given to the strokes
	 */
	PageImpl(PenImpl pen, PadParserPage padParserPage, PageAddress pageAddress, ProtocolPage protocolPage, long timeDiff) {
		this.pen = pen;
		this.padParserPage = padParserPage;
		this.pageAddress = pageAddress;
		this.protocolPage = protocolPage;
		this.timeDiff = timeDiff;
	}

	public String getPageAddress() {
		return pageAddress.toString();
	}

	public String getPageName() {
		return padParserPage.getPadPage().getName();
	}

	public Map getPagesAttributes() {
		return padParserPage.getPagesAttributes();
	}

	public PageArea getPageArea(String name) throws NoSuchAreaException {
		initiateAreas();
		PageArea area = (PageArea) areas.get(name);
		if (area == null) {
			throw new NoSuchAreaException("No area named " + name + " in page");
		}
		return area;
	}

	public Iterator getPidgetAreas() {
		initiateAreas();
		return pidgetAreas.iterator();
	}

	private void initiateAreas() {
		if (areas != null) {
			return;
		}
		areas = new LinkedHashMap();
		pidgetAreas = new ArrayList();
		for (Iterator it = padParserPage.getPidgets(); it.hasNext();) {
			PidgetAreaImpl area = new PidgetAreaImpl(this, (PadParserArea) it.next());
			pidgetAreas.add(area);
			addArea(area);
		}
		for (Iterator it = padParserPage.getPidgetGroups(); it.hasNext();) {
			addArea(new PageAreaImpl(this, (PadParserArea) it.next(), 512));
		}
		for (Iterator it = padParserPage.getDrawingAreas(); it.hasNext();) {
			addArea(new PageAreaImpl(this, (PadParserArea) it.next(), 0));
		}
		for (Iterator it = padParserPage.getUserAreas(); it.hasNext();) {
			addArea(new PageAreaImpl(this, (PadParserArea) it.next(), 256));
		}
	}

	/**
	 * Keeps the first area of each name.
	 */
	private void addArea(AreaImpl area) {
		if (!areas.containsKey(area.getName())) {
			areas.put(area.getName(), area);
		}
	}

	/**
	 * @return the strokes of the page
	 * @throws PageException if the stroke data cannot be decoded
	 */
	public PenStrokes getPenStrokes() throws PageException {
		if (!penStrokesSet) {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(protocolPage.getStrokesData());
				StrokeFormatVersion version = new StrokeFormatVersion(in);
				PenStrokes strokes = StrokeFormatFactoryFinder.findStrokeFormatFactory(version).getStrokeFormatDecoder().decode(in);
				for (Iterator it = strokes.getIterator(); it.hasNext();) {
					((PenStroke) it.next()).setTimeDiff(timeDiff);
				}
				if (pen.hasStyleMap()) {
					pen.getStyleMap().applyStyles(strokes);
				}
				penStrokes = strokes;
			} catch (Exception e) {
				throw new PageException("Cannot decode the strokes of page " + getPageAddress(), e);
			}
			penStrokesSet = true;
		}
		return penStrokes;
	}

	/**
	 * Pages have no attachments, so these are the page's strokes.
	 */
	public PenStrokes getPenStrokesAndAttachmentStrokes() throws PageException {
		return getPenStrokes();
	}

	/**
	 * @return true if the page holds no strokes (also when they cannot be decoded)
	 */
	public boolean isEmpty() {
		try {
			return !getPenStrokes().getIterator().hasNext();
		} catch (PageException e) {
			return true;
		}
	}

	public Page createLogicalPage(PenStrokes strokes) {
		PageImpl page = new PageImpl(pen, padParserPage, pageAddress, protocolPage, timeDiff);
		page.penStrokes = strokes;
		page.penStrokesSet = true;
		return page;
	}
}

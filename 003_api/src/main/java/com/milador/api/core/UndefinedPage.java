package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.patterncore.PageAddress;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * A page of pen data on a page address that the PAD does not hold: it has strokes but no name,
 * attributes or areas.
 */
public class UndefinedPage extends PageImpl {

	UndefinedPage(PenImpl pen, PageAddress pageAddress, ProtocolPage protocolPage, long timeDiff) {
		super(pen, null, pageAddress, protocolPage, timeDiff);
	}

	/**
	 * @return null: the PAD names no such page
	 */
	public String getPageName() {
		return null;
	}

	public Map getPagesAttributes() {
		return Collections.EMPTY_MAP;
	}

	public PageArea getPageArea(String name) throws NoSuchAreaException {
		throw new NoSuchAreaException("No area named " + name + " in undefined page " + getPageAddress());
	}

	public Iterator getPidgetAreas() {
		return Collections.EMPTY_LIST.iterator();
	}
}

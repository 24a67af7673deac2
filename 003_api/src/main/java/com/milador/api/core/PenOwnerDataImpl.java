/*
 * Tells whether a request carries any of four pen owner properties by looking each id up in the
 * decoder's property map.
 */
package com.milador.api.core;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.RequestDecoder;

/**
 * PenOwnerData read from the owner properties of a request (e-mail, vCard, locale, cell phone).
 */
public class PenOwnerDataImpl implements PenOwnerData {

	private static final short[] OWNER_PROPERTIES = {
		PropertySet.PEN_OWNER_EMAIL.id, PropertySet.PEN_OWNER_VCARD.id,
		PropertySet.PEN_OWNER_LOCALE.id, PropertySet.PEN_OWNER_CELL_PHONE.id
	};

	private RequestDecoder reqDec;

	public PenOwnerDataImpl(RequestDecoder reqDec) {
		this.reqDec = reqDec;
	}

	public boolean isEmpty() {
		for (int i = 0; i < OWNER_PROPERTIES.length; i++) {
			// The map is keyed by Short, so each id is boxed before lookup; the first id found
			// ends the search.
			if (reqDec.getProperties().containsKey(new Short(OWNER_PROPERTIES[i]))) {
				return false;
			}
		}
		return true;
	}
}

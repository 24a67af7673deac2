package com.milador.infra.core.pensoftware;

import java.util.Set;
import java.util.TreeSet;

/**
 * Which pen properties a response asks the pen for: the mandatory, the optional and the forbidden
 * property ids (Short). The sets are live: a caller may add to them before the response is made.
 */
public class PropertyAccess {

	private final Set mandatory;
	private final Set optional;
	private final Set forbidden;

	/**
	 * @param mandatory Ids the pen must send, or null for none.
	 * @param optional Ids the pen may send, or null for none.
	 * @param forbidden Ids the pen must not send, or null for none.
	 */
	public PropertyAccess(short[] mandatory, short[] optional, short[] forbidden) {
		this.mandatory = toSet(mandatory);
		this.optional = toSet(optional);
		this.forbidden = toSet(forbidden);
	}

	private static Set toSet(short[] ids) {
		Set set = new TreeSet();
		for (int i = 0; ids != null && i < ids.length; i++) {
			set.add(new Short(ids[i]));
		}
		return set;
	}

	public Set getMandatory() {
		return mandatory;
	}

	public Set getOptional() {
		return optional;
	}

	public Set getForbidden() {
		return forbidden;
	}
}

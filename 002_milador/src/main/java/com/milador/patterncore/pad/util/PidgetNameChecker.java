package com.milador.patterncore.pad.util;

import com.milador.patterncore.pad.PadPidget;
import com.milador.patterncore.pad.PadPidgetGroup;

import java.util.Iterator;

/**
 * Checks pidget names. A pidget's name becomes its id in the SVG of its page, so it must be an XML
 * name without a colon and must differ from its group's name and from the other pidgets' names in
 * the group.
 */
public class PidgetNameChecker {

	private PidgetNameChecker() {
	}

	/**
	 * @param padPidgetGroup
	 *            the pidget's group, or null
	 * @return null if the name is valid, else what is wrong with it
	 */
	public static String checkName(PadPidget padPidget, PadPidgetGroup padPidgetGroup) {
		String name = padPidget.getName();
		if (name.length() == 0) {
			return "the name is empty";
		}
		char first = name.charAt(0);
		if (!Character.isLetter(first) && first != '_') {
			return "'" + first + "' cannot start a name";
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && "._-".indexOf(c) < 0) {
				return "'" + c + "' cannot be part of a name";
			}
		}
		if (padPidgetGroup != null) {
			boolean taken = name.equals(padPidgetGroup.getName());
			for (Iterator i = padPidgetGroup.getPidgets().iterator(); i.hasNext();) {
				PadPidget other = (PadPidget) i.next();
				taken |= other != padPidget && name.equals(other.getName());
			}
			if (taken) {
				return "the name is used twice in group '" + padPidgetGroup.getName() + "'";
			}
		}
		return null;
	}
}

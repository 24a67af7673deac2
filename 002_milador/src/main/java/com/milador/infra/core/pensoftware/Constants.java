package com.milador.infra.core.pensoftware;

/**
 * Constants of the pen software.
 */
public class Constants {

	private Constants() {
	}

	/**
	 * The range of personal property ids (the PEN_OWNER_* properties of PropertySet and their
	 * confirmations), which are not passed on to other services.
	 */
	public static final class PersonalProperties {

		public static final short FIRST = 8201;
		public static final short LAST = 8207;

		private PersonalProperties() {
		}
	}
}

package com.milador.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Command-line arguments of the form "-name value". Each argument is defined with one or more
 * names, a default value, a description and whether it is required; apply reads the command line.
 */
public class ArgManager {
	/** Defined arguments, each an Object[] { String[] names, default, description, Boolean required } */
	private Vector defined = new Vector();
	/** Given values by first name of the argument */
	private Hashtable values = new Hashtable();
	private boolean ignoreUnknown = false;
	private boolean quiet = false;

	/**
	 * Defines an argument.
	 *
	 * @param names its names, e.g. { "arr", "array" }
	 * @param defaultValue the value when the argument is not given
	 * @param description for the usage text
	 * @param required whether apply fails when it is not given
	 */
	public void defineArg(String[] names, String defaultValue, String description, boolean required) {
		defined.addElement(new Object[] { names, defaultValue, description, Boolean.valueOf(required) });
	}

	/**
	 * @param ignore whether apply skips arguments that are not defined (otherwise it fails)
	 * @param quiet whether it skips them without a warning on System.err
	 */
	public void setIgnoreUnknownArgs(boolean ignore, boolean quiet) {
		this.ignoreUnknown = ignore;
		this.quiet = quiet;
	}

	/**
	 * Reads the command line.
	 *
	 * @throws MiladorException naming a required argument that is missing (or given without a
	 * value) or an unknown argument, with the usage
	 */
	public void apply(String[] args) throws MiladorException {
		for (int i = 0; i < args.length; i++) {
			Object[] arg = args[i].startsWith("-") ? find(args[i].substring(1)) : null;
			if (arg == null) {
				if (!ignoreUnknown) {
					throw new MiladorException("Unknown argument " + args[i] + "\n" + usage());
				}
				if (!quiet) {
					System.err.println("Ignoring unknown argument " + args[i]);
				}
			} else if (i + 1 < args.length) {
				values.put(((String[]) arg[0])[0], args[++i]);
			}
		}
		for (Enumeration e = defined.elements(); e.hasMoreElements();) {
			Object[] arg = (Object[]) e.nextElement();
			String name = ((String[]) arg[0])[0];
			if (((Boolean) arg[3]).booleanValue() && !values.containsKey(name)) {
				throw new MiladorException("Missing required argument -" + name + "\n" + usage());
			}
		}
	}

	/**
	 * @param name one of the names of a defined argument
	 * @return its value, its default when it was not given, null when no argument has that name
	 */
	public String stringValue(String name) {
		Object[] arg = find(name);
		if (arg == null) {
			return null;
		}
		String value = (String) values.get(((String[]) arg[0])[0]);
		return value != null ? value : (String) arg[1];
	}

	/**
	 * @return one line per defined argument: its names, what it is, and whether it is required
	 */
	private String usage() {
		StringBuffer res = new StringBuffer("Usage:");
		for (Enumeration e = defined.elements(); e.hasMoreElements();) {
			Object[] arg = (Object[]) e.nextElement();
			String[] names = (String[]) arg[0];
			res.append("\n ");
			for (int i = 0; i < names.length; i++) {
				res.append(i == 0 ? " -" : " | -").append(names[i]);
			}
			res.append(" <value>  ").append(arg[2]);
			res.append(((Boolean) arg[3]).booleanValue() ? " (required)" : " (default " + arg[1] + ")");
		}
		return res.toString();
	}

	private Object[] find(String name) {
		for (Enumeration e = defined.elements(); e.hasMoreElements();) {
			Object[] arg = (Object[]) e.nextElement();
			String[] names = (String[]) arg[0];
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return arg;
				}
			}
		}
		return null;
	}
}

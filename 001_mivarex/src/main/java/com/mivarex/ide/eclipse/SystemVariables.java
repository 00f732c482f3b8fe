package com.mivarex.ide.eclipse;

/**
 * Environment variables set for a mivarex command, each with its name and the value the plug-in
 * gives it.
 */
public enum SystemVariables {

	/** Set when the server encoding is UTF-8, so the client works in Unicode. */
	AC_UNICODE("AC_UNICODE", "1"),

	/**
	 * The locale of the client in UTF-8 mode. The value is the suffix appended to
	 * language_COUNTRY, so "de" and "DE" give "de_DE.UTF-8".
	 */
	LC_ALL("LC_ALL", ".UTF-8"),

	/** The language of the client's messages; "C" forces English output. */
	LC_MESSAGES("LC_MESSAGES", "C");

	private final String name;
	private final String value;

	private SystemVariables(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the name of the environment variable
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value the plug-in sets
	 */
	public String getValue() {
		return value;
	}
}

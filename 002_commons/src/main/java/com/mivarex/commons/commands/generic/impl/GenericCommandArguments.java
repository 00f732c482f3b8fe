/*
 * Stores the argument array as given and returns that same array as the command-line parameters.
 * It stays null until set.
 */
package com.mivarex.commons.commands.generic.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

public class GenericCommandArguments implements CommandArguments {

	private String[] _arguments;

	public GenericCommandArguments() {
	}

	public void setArguments(final String[] arguments) {
		_arguments = arguments;
	}

	public String[] getCommandlineParamArray() {
		return _arguments;
	}

}

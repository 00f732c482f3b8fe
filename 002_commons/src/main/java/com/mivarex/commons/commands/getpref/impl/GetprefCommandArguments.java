package com.mivarex.commons.commands.getpref.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

/**
 * <code>GetprefCommandArguments</code> hold the command-line arguments for the getpref command.
 * There are none: the command prints every preference, as XML, without being asked.
 */
public final class GetprefCommandArguments implements CommandArguments {

	@Override
	public String[] getCommandlineParamArray() {
		return new String[0];
	}

}

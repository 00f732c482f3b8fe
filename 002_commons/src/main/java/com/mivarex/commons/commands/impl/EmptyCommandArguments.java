/*
 * Supplies no command-line parameters, returning one shared zero-length array on every call.
 */
package com.mivarex.commons.commands.impl;

public class EmptyCommandArguments implements CommandArguments
{
	private static final String[] EMPTY_ARGS = new String[]{};

	public String[] getCommandlineParamArray()
	{
        return EMPTY_ARGS;
	}
}

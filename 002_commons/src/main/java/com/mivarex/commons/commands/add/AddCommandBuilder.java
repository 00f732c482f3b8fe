/*
 * Creates one shared builder the first time it is asked for; each newCommand call returns a new,
 * independent add command that uses the builder's process executor.
 */
package com.mivarex.commons.commands.add;

import com.mivarex.commons.commands.add.impl.AddCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class AddCommandBuilder extends AbstractBuilder
{
	private static AddCommandBuilder _instance;

	/**
	 * Synchronized so that two threads calling this for the first time cannot create two builders.
	 */
	public static synchronized AddCommandBuilder getInstance()
	{
		if (null == _instance)
		{
			_instance = new AddCommandBuilder();
		}
		return _instance;
	}
	
	/**
	 * Package-private, so code outside this package gets the builder only through getInstance.
	 */
	AddCommandBuilder(){}

	public AddCommand newCommand()
	{
		return new AddCommandImpl(getProcessExecutor());
	}
}

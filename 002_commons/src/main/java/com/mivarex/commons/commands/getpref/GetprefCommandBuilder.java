/*
 * Creates one shared builder lazily under the class lock; each newCommand call returns a new
 * getpref command using the executor from AbstractBuilder.
 */
package com.mivarex.commons.commands.getpref;

import com.mivarex.commons.commands.getpref.impl.GetprefCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class GetprefCommandBuilder extends AbstractBuilder {

	private static GetprefCommandBuilder _instance;

	public static synchronized GetprefCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new GetprefCommandBuilder();
		}
		return _instance;
	}

	GetprefCommandBuilder() {
	}

	public GetprefCommand newCommand() {
		return new GetprefCommandImpl(getProcessExecutor());
	}
	
}

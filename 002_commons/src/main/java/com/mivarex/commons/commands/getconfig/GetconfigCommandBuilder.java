/*
 * Creates one shared builder lazily, guarded by the class lock, and turns each newCommand call
 * into a fresh getconfig command.
 */
package com.mivarex.commons.commands.getconfig;

import com.mivarex.commons.commands.getconfig.impl.GetconfigCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class GetconfigCommandBuilder extends AbstractBuilder {

	private static GetconfigCommandBuilder _instance;

	public static synchronized GetconfigCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new GetconfigCommandBuilder();
		}
		return _instance;
	}

	GetconfigCommandBuilder() {
	}

	/**
	 * Every command gets the process executor held by AbstractBuilder.
	 */
	public GetconfigCommand newCommand() {
		return new GetconfigCommandImpl(getProcessExecutor());
	}
}

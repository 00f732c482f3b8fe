/*
 * Hands out one shared builder, created lazily under a lock so that concurrent first calls get the
 * same instance. Each newCommand call makes a fresh include command on the builder's process
 * executor.
 */
package com.mivarex.commons.commands.include;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.include.impl.IncludeCommandImpl;

public class IncludeCommandBuilder extends AbstractBuilder {
	
	private static IncludeCommandBuilder _instance;
	
	public static synchronized IncludeCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new IncludeCommandBuilder();
		}
		return _instance;
	}

	IncludeCommandBuilder() {
	}

	
	public IncludeCommand newCommand() {
		return new IncludeCommandImpl(getProcessExecutor());
	}
	
}

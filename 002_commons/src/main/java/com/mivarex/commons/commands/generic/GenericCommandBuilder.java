/*
 * Creates one shared builder lazily under class-level synchronization. Each newCommand call
 * returns a new generic command for the given name, using the builder's process executor.
 */
package com.mivarex.commons.commands.generic;

import com.mivarex.commons.commands.generic.impl.GenericCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class GenericCommandBuilder extends AbstractBuilder {

	private static GenericCommandBuilder _instance;

	public static synchronized GenericCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new GenericCommandBuilder();
		}
		return _instance;
	}

	GenericCommandBuilder() {
	}

	public GenericCommand newCommand(final String name) {
		return new GenericCommandImpl(getProcessExecutor(), name);
	}

}

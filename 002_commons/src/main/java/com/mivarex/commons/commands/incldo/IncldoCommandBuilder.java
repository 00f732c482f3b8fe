/*
 * Gives out one lazily created, shared builder that makes new incldo commands from
 * AbstractBuilder's process executor.
 */
package com.mivarex.commons.commands.incldo;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.incldo.impl.IncldoCommandImpl;

public class IncldoCommandBuilder extends AbstractBuilder {
	private static IncldoCommandBuilder _instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized IncldoCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new IncldoCommandBuilder();
		}
		return _instance;
	}

	IncldoCommandBuilder() {
	}

	public IncldoCommand newCommand() {
		return new IncldoCommandImpl(getProcessExecutor());
	}
}

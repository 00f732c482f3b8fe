/*
 * Lazily creates a shared builder on first request under a class-level lock, and makes promote
 * commands that each get the builder's process executor.
 */
package com.mivarex.commons.commands.promote;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.promote.impl.PromoteCommandImpl;

/**
 * @see PromoteCommand
 * 
 */
public class PromoteCommandBuilder extends AbstractBuilder {

	private static PromoteCommandBuilder _instance;

	/**
	 * 
	 * @return the instance of PromoteCommandBuilder.
	 */
	public static synchronized PromoteCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new PromoteCommandBuilder();
		}
		return _instance;
	}

	PromoteCommandBuilder() {
	}

	/**
	 * Each call returns a new command with its own arguments, so options set on one command do not
	 * leak into another.
	 */
	public PromoteCommand newCommand() {
		return new PromoteCommandImpl(getProcessExecutor());
	}

}

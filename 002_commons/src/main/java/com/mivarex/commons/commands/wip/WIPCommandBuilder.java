/*
 * Single shared factory for wip commands; each newCommand call returns a fresh WIPCommandImpl
 * bound to the builder's process executor.
 */
package com.mivarex.commons.commands.wip;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.wip.impl.WIPCommandImpl;

public class WIPCommandBuilder extends AbstractBuilder {

	private static WIPCommandBuilder _instance;
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized WIPCommandBuilder getInstance() {
		if (null == _instance) _instance = new WIPCommandBuilder();
		return _instance;
	}

	WIPCommandBuilder() { }
	
	public WIPCommand newCommand() {
		return new WIPCommandImpl(getProcessExecutor());
	}
}

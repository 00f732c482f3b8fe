/*
 * Keeps one shared builder, created on first request under a lock, and each newCommand call
 * returns a fresh purge command bound to the builder's process executor.
 */
package com.mivarex.commons.commands.purge;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.purge.impl.PurgeCommandImpl;

public class PurgeCommandBuilder extends AbstractBuilder {
	private static PurgeCommandBuilder _instance;
	
	public static synchronized PurgeCommandBuilder getInstance() {
		if (null==_instance) {
			_instance=new PurgeCommandBuilder();
		}
		return _instance;
	}
	
	PurgeCommandBuilder() {
		
	}
	
	public PurgeCommand newCommand() {
		return new PurgeCommandImpl(getProcessExecutor());
	}
}

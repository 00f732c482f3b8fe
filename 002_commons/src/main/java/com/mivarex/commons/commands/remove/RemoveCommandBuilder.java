/*
 * Keeps one shared builder, created lazily under a lock, and each newCommand call returns a fresh
 * remove command bound to the executor from the base builder.
 */
package com.mivarex.commons.commands.remove;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.remove.impl.RemoveCommandImpl;

public class RemoveCommandBuilder extends AbstractBuilder {
	private static RemoveCommandBuilder _instance;
	
	public static synchronized RemoveCommandBuilder getInstance() {
		if (null==_instance) {
			_instance=new RemoveCommandBuilder();
		}
		return _instance;
	}
	
	RemoveCommandBuilder() {
		
	}
	
	public RemoveCommand newCommand() {
		return new RemoveCommandImpl(getProcessExecutor());
	}
}

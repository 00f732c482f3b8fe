/*
 * Hands out one shared builder, created lazily under a lock so that concurrent first calls see a
 * single instance; each newCommand call builds a fresh anchor command on the builder's process
 * executor.
 */
package com.mivarex.commons.commands.anchor;

import com.mivarex.commons.commands.anchor.impl.AnchorCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class AnchorCommandBuilder extends AbstractBuilder {

	private static AnchorCommandBuilder _instance;
	
	public synchronized static AnchorCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new AnchorCommandBuilder();
		}
		
		return _instance;
	}
	
	AnchorCommandBuilder(){
		super();
	}

	public AnchorCommand newCommand() {
		return new AnchorCommandImpl(getProcessExecutor());
	}

}

/*
 * Lazily created shared builder, guarded by a lock; newCommand returns a fresh cat command bound
 * to the builder's process executor on every call.
 */
package com.mivarex.commons.commands.cat;

import com.mivarex.commons.commands.cat.impl.CatCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class CatCommandBuilder extends AbstractBuilder {

	private static CatCommandBuilder _instance;
	
	public synchronized static CatCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new CatCommandBuilder();
		}
		
		return _instance;
	}
	
	CatCommandBuilder(){
		super();
	}

	public CatCommand newCommand() {
		return new CatCommandImpl(getProcessExecutor());
	}

}

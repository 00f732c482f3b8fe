package com.mivarex.commons.commands.setpref;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.setpref.impl.SetprefCommandImpl;

/**
 * <code>SetprefBuilder</code> is 
 * responsible to create and configure setpref command
 * 
 */
public class SetprefBuilder extends AbstractBuilder {

	private static SetprefBuilder _instance = null;
	
	/**
	 * Singleton of builder
	 * @return builder
	 */
	public static synchronized SetprefBuilder getInstance(){
		if (null == _instance){
			// Created lazily on the first call; the synchronized method keeps concurrent first
			// calls from building two instances.
			_instance = new SetprefBuilder();
		}
		
		return _instance;
	}

	/**
	 * Avoid direct object creation
	 */
	SetprefBuilder(){}
	
	/**
	 * @return builder for setpref command
	 */
	public SetprefCommand newCommand(){
		// Each call returns a new command bound to the builder's process executor, so arguments
		// set on one command never reach another.
		return new SetprefCommandImpl(getProcessExecutor());
	}
}

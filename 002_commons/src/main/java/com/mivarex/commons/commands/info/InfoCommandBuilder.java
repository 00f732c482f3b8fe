/*
 * Hands out one lazily created shared builder, synchronized against concurrent first calls;
 * newCommand makes a fresh info command on the builder's process executor each time.
 */
package com.mivarex.commons.commands.info;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.info.impl.InfoCommandImpl;

public class InfoCommandBuilder extends AbstractBuilder {

	
	private static InfoCommandBuilder _instance;
	
	public static synchronized InfoCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new InfoCommandBuilder();
		}
		return _instance;
	}

	InfoCommandBuilder() {
	}
	
	public InfoCommand newCommand() {
		return new InfoCommandImpl(getProcessExecutor());
	}

}

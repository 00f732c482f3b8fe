/*
 * Lazily creates one shared builder and hands out a fresh kill command on each newCommand call,
 * each using the builder's process executor.
 */
package com.mivarex.commons.commands.kill;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.kill.impl.KillCommandImpl;

public class KillCommandBuilder extends AbstractBuilder{
	
	private static KillCommandBuilder _instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized KillCommandBuilder getInstance(){
        if(null == _instance){
            _instance = new KillCommandBuilder();
        }
        return _instance;
    }

    KillCommandBuilder() {
    }

    public KillCommand newCommand() {
        return new KillCommandImpl(getProcessExecutor());
    }

}

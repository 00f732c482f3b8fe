/*
 * Hands out one shared builder, created lazily under a lock in getInstance, whose newCommand
 * returns a fresh DefunctCommandImpl bound to the builder's process executor.
 */
package com.mivarex.commons.commands.defunct;

import com.mivarex.commons.commands.defunct.impl.DefunctCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class DefunctCommandBuilder extends AbstractBuilder {
    
    private static DefunctCommandBuilder _instance;
    
    public static synchronized DefunctCommandBuilder getInstance(){
        if (null ==  _instance){
            _instance = new DefunctCommandBuilder();
        }
        return _instance;
    }
    

    /**
     * Package-private, so code in other packages must go through getInstance.
     */
    DefunctCommandBuilder(){
    	
    }
    
    public DefunctCommand newCommand() {
    	return new DefunctCommandImpl(getProcessExecutor());
    }

}

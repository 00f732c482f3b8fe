/*
 * Hands out one shared builder, created lazily under a lock in getInstance, whose newCommand
 * returns a fresh RemoveCommandImpl bound to the builder's process executor.
 */
package com.mivarex.commons.commands.cpkremove;

import com.mivarex.commons.commands.cpkremove.impl.RemoveCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class RemoveCommandBuilder extends AbstractBuilder{

   private static RemoveCommandBuilder _instance;
    
    public static synchronized RemoveCommandBuilder getInstance(){
        if (null ==  _instance){
            _instance = new RemoveCommandBuilder();
        }
        return _instance;
    }
    
    /**
     * Package-private, so code in other packages must go through getInstance.
     */
    RemoveCommandBuilder(){
    	
    }
    
    public RemoveCommand newCommand(){    	
        return new RemoveCommandImpl(getProcessExecutor());
    }
}

/*
 * Adds no parameters of its own: getCommandlineParams returns a new empty list, and comment and
 * elements are set through inherited methods.
 */
package com.mivarex.commons.commands.defunct.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class DefunctCommandArguments extends BasicCommandArguments{
		
    @Override
    protected List<String> getCommandlineParams() {
    	List<String> res = new ArrayList<String>();
        return res;
    }
}

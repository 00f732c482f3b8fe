/*
 * Holds the anchor-specific options on top of the basic arguments: an auto-confirm flag and the
 * target elements.
 */
package com.mivarex.commons.commands.anchor.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class AnchorCommandArguments extends BasicCommandArguments {

	private boolean _autoConfirm;
	
	/**
	 * Starts empty, so getElements returns an array even if setElements is never called.
	 */
	private String[] _elements = new String[0];

	public void setAutoConfirm(boolean value) {
		_autoConfirm = value;
	}

	@Override
	public List<String> getCommandlineParams() {
		
		final List<String> res = new ArrayList<String>();
		
		// Auto-confirm is the only option that adds a flag here, as -O when it is set.
		if (_autoConfirm) {
			res.add("-O");
		}
		
		return res;
	}
	

	public void setElements(String ... elements) {
		_elements = elements;
	}
	
	@Override
	public String[] getElements() {
		return _elements;
	}


}

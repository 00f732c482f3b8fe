/*
 * Holds the optional file name for the xml command and turns it into command-line arguments.
 */
package com.mivarex.commons.commands.xml.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class XMLCommandArguments implements CommandArguments {

	private String _fileName;
	
	public String[] getCommandlineParamArray() {
		List<String> res = new ArrayList<String>();
			
		// With no file set the array is empty. After setFileLocation("tasks.xml") it is {"-l",
		// "tasks.xml"}, and setting null clears it again.
		if (null != _fileName) {
			res.add("-l");
			res.add(_fileName);
		}
		
		return res.toArray(new String[res.size()]);
	}
	
	public void setFileLocation(String fileName) {
		_fileName = fileName;
	}
	
}

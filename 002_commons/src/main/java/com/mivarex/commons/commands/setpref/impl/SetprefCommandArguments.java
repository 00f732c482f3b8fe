package com.mivarex.commons.commands.setpref.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>SetprefCommandArguments</code> hold all 
 * command-line arguments for setpref command
 * 
 */
public final class SetprefCommandArguments implements CommandArguments {

	private String _preferenceName;
	private String _preferenceValue;
	private File _requestXmlFile;
	
	@Override
	public String[] getCommandlineParamArray() {
		List<String> res = new ArrayList<String>();
		
		// The XML file takes precedence: when it is set, name and value are ignored even if both
		// are present.
		if (_requestXmlFile != null) {
			res.add("-l");
			// An absolute path keeps the argument independent of the MivaRex process's working
			// directory.
			res.add(_requestXmlFile.getAbsolutePath());
		}
		else if (_preferenceValue!=null && _preferenceName!=null){
			// Name and value are emitted only as a pair; if either is null, nothing is added and
			// the array is empty.
			res.add(_preferenceName);
			res.add(_preferenceValue);
		}
		
		return res.toArray(new String [res.size()]);
	}

	/**
	 * Sets the preference name
	 * @param preferenceName
	 */
	public void setPreferenceName(String preferenceName) {
		_preferenceName = preferenceName;
	}

	/**
	 * Sets the preference value
	 * @param preferenceValue
	 */
	public void setPreferenceValue(String preferenceValue) {
		_preferenceValue = preferenceValue;
	}

	/**
	 * Sets request XML file
	 * @param requestXmlFile
	 */
	public void setRequestXmlFile(File requestXmlFile) {
		this._requestXmlFile = requestXmlFile;
	}

}

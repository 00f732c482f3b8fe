package com.mivarex.commons.commands.setpref;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;

import java.io.File;

/**
 * <p><code>SetprefCommand</code> command returns an interface for setting MivaRex 
 * preferences.
 * </p>
 * 
 * <p>MivaRex Equivalent: <code>mivarex setpref</code></p>
 */
public interface SetprefCommand extends Command<SetprefResultConsumer> {
	/**
	 * <p>Set the preference name.</p>
	 * <p>MivaRex Equivalent: <code>mivarex setpref</code> <i>name</i>.</p>
	 * 
	 * @param preferenceName  The preference name
	 * @return the command
	 */
	SetprefCommand setPreferenceName(String preferenceName);

	/**
	 * <p>Set the preference value.</p>
	 * <p>MivaRex Equivalent: <code>mivarex setpref</code> <i>name value</i>.</p>
	 * 
	 * @param preferenceValue
	 */
	SetprefCommand setPreferenceValue(String preferenceValue);

	/**
	 * <p>Set the location of an XML file containing the
	 * name and value of one or more preferences.</p>
	 * <p>MivaRex Equivalent: <code>mivarex setpref -l</code> <i>request-xml-file</i>.</p>
	 *  
	 * @param requestXmlFile
	 */
	SetprefCommand setRequestXmlFile(File requestXmlFile);

	/**
	 * Sets progress observer
	 * @param progressObserver
	 */
	void setProgressObserver(CommandProgressObserver progressObserver);
}

package com.mivarex.commons.commands.getconfig;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;

/**
 * Represents functionality of getconfig command. It provides a possibility to
 * retrieve different configuration files.
 */
public interface GetconfigCommand extends Command<GetconfigResultConsumer> {
	GetconfigCommand setDepotName(String depot);

	GetconfigCommand setUser(String userName);

	/**
	 * Null is allowed and leaves the -r option out, since the arguments add it only for a non-null
	 * file.
	 */
	GetconfigCommand setConfigFile(ConfigFile file);
	
	/**
	 * True adds the -s flag; false adds nothing.
	 */
	GetconfigCommand setSiteSlice(boolean siteSlice);
	
	void setProgressObserver(CommandProgressObserver progressObserver);
}

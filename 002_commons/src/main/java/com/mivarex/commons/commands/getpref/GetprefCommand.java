/*
 * Declares the getpref command, whose results go to a GetprefResultConsumer and whose progress can
 * be observed.
 */
package com.mivarex.commons.commands.getpref;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;

public interface GetprefCommand extends Command<GetprefResultConsumer> {
	
	void setProgressObserver(CommandProgressObserver progressObserver);
	
}

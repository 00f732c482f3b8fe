/*
 * XML-producing command whose result consumer type is set by RC; it accepts a progress observer
 * and a file location.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.ErrorConsumer;

public interface XMLCommand<RC extends ErrorConsumer> extends Command<RC> {

	public void setProgressObserver(CommandProgressObserver _progressObserver);
	public XMLCommand setFileLocation(String fileLocation);

}

/*
 * Declares a chainable include command: the setters and showProgress return the command so options
 * can be set in sequence, while the progress observer is set by a separate void call.
 */
package com.mivarex.commons.commands.include;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;

public interface IncludeCommand extends Command<IncludeResultConsumer> {

	IncludeCommand setStream(String stream);

	IncludeCommand setBackingStream(String backingStream);

	IncludeCommand setTmpFileWithElements(String tmpFileWithElements);

	IncludeCommand setElements(String[] elements);

	IncludeCommand showProgress();

	void setProgressObserver(CommandProgressObserver progressObserver);

}

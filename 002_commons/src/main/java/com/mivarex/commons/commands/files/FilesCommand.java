/*
 * Declares a chainable command for listing files: each setter returns a FilesCommand, results go
 * to a FilesResultConsumer, and progress can be observed.
 */
package com.mivarex.commons.commands.files;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ProgressObservable;

public interface FilesCommand extends Command<FilesResultConsumer>, ProgressObservable {
    
    public FilesCommand forElements(String... elements);
    public FilesCommand setOverride(boolean isOverride);
	public FilesCommand setStream(String streamName);
	public FilesCommand setExcludedElement(boolean excElement);
	public FilesCommand setWSPath(String wsPath);
}

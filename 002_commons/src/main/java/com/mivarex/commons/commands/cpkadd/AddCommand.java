package com.mivarex.commons.commands.cpkadd;

import com.mivarex.commons.commands.Command;

/**
 * Command used to add a list of elements to a change package.
 * 
 *
 */
public interface AddCommand extends Command<AddResultConsumer> {
	
    /**
     * Issues are passed after -I. Duplicates are dropped, and calling with no issues omits -I.
     */
    AddCommand forIssues(String... issues);
		
	/* sets the current command to report command progress */
	AddCommand showProgress();
	
    AddCommand setElementsToAdd(String[] elements);
}

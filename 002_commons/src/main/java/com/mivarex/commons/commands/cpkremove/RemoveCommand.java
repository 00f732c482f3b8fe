/*
 * Fluent options for the cpkremove command; each method returns the command itself so calls chain.
 */
package com.mivarex.commons.commands.cpkremove;

import com.mivarex.commons.commands.Command;

public interface RemoveCommand extends Command<RemoveResultConsumer>{
	public RemoveCommand showProgress();
	public RemoveCommand setElementsToAdd(String[] elements);
	public RemoveCommand forIssues(String... issues);
}

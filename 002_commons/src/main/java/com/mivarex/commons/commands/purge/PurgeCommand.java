package com.mivarex.commons.commands.purge;

import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.Command;

/**
 * A fluent builder for the purge command: every setter returns this same command, so calls can be
 * chained before it is run.
 */
public interface PurgeCommand extends Command<PurgeResultConsumer> {
	public PurgeCommand setComment(String comment);
	
	public PurgeCommand forElements(String... elements);
	
	public PurgeCommand forIssues(String... issues);
	
	public PurgeCommand forStream(String stream);
	
	/**
	 * Purges by element id; the id is passed as "-e" followed by its decimal text.
	 */
	public PurgeCommand forElementWithId(long id);
	
	/**
	 * Executes operation on the given workspace.
	 * @param workspaceInfo the workspace to use
	 * @return this command
	 */
	public PurgeCommand setWorkspace(WorkspaceInfo workspaceInfo);
}

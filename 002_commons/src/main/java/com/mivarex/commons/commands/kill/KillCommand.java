package com.mivarex.commons.commands.kill;

import com.mivarex.commons.commands.Command;

/**
 * Command that stops a running task, identified by its task id.
 */
public interface KillCommand extends Command<KillResultConsumer>{
	
	/**
     * Sets the taskId of the task to be killed
     * @param taskId
     */
    KillCommand setTaskId(String taskId);
}

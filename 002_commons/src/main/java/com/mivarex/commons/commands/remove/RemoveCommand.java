/*
 * Remove command whose only option is the target workspace.
 */
package com.mivarex.commons.commands.remove;

import com.mivarex.commons.commands.Command;

public interface RemoveCommand extends Command<RemoveCommandResultConsumer> {
	public RemoveCommand setWorkspace(String workspacePath);
}

/*
 * Builds the status command that DefaultSearcher runs for one workspace and its selected paths.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.status.StatusCommand;

interface SearchActionStatusCommandBuilder
{
	StatusCommand createStatusCommand(WorkspaceFullInfo wsi, String[] selectedResources);
}

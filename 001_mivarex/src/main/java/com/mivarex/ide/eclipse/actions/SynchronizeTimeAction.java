/*
 * Runs a synctime command for every selected project as a background job. For each project it
 * posts a start message and validates the project's workspace information. It then builds a new
 * SynctimeCommand and executes it through that project's NewCommonCommandExecutorContext. A finish
 * message is posted in finally, so it appears even if validation or execution throws.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.synctime.SynctimeCommand;
import com.mivarex.commons.commands.synctime.SynctimeCommandBuilder;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class SynchronizeTimeAction extends BaseAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	public SynchronizeTimeAction(String title) {
		super(title);
		setAsBackgroundJob(true);
	}

		@Override
	public int runAction(IProgressMonitor monitor) {

        // Get the projects that are currently selected
        IProject[] projects = getProjects();
        // With no selected project, nothing runs and OK is returned.
        if (projects.length == 0)
            return IStatus.OK;

        // Projects are handled one after another, so two projects produce two start/finish message
        // pairs.
        for (IProject p : projects){
            NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(p);
    		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
                    Messages.COMMAND_STARTED, new String[] { getText() }));

            try {
                WorkspaceInfoManager.getInstance().validateWorkspaceinformation(p, monitor, true);

                SynctimeCommand cmd = SynctimeCommandBuilder.getInstance().newCommand();

                // The anonymous ErrorConsumerAdapter overrides nothing, so errors get the
                // adapter's own handling.
                context.exec(monitor, (Command) cmd, new ErrorConsumerAdapter(){});
            } finally {
                MessageHandler.showSuccessMessage(EclipsePlugin.getString(
                        Messages.COMMAND_FINISHED, new String[] { getText() }));
            }
        }

		return IStatus.OK;
	}

    @Override
    protected boolean isValidForAction(StatusData statusData, IResource selectedResource) {
        return true;
    }

}

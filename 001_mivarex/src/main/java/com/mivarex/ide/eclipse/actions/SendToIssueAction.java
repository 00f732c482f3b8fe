/*
 * Adds the selected resources and attaches them to an issue per workspace. runAction finds the
 * workspace of each selected project and groups the deduplicated selection by workspace. It
 * obtains an issue number for every workspace before any add runs. addFiles then runs one add
 * command per project with the issue of that project's workspace. A missing issue number for any
 * workspace ends the action before anything is added.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.cpkadd.AddCommand;
import com.mivarex.commons.commands.cpkadd.AddCommandBuilder;
import com.mivarex.commons.commands.cpkadd.AddResultConsumerAdaptor;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class SendToIssueAction extends BaseAction
{
	private List<StatusData> chosenAddResources;
	private List<StatusData> chosenModifiedResources;
	private boolean promoteForContainer = false;
	private boolean isPromoteRecursive = false;
	private boolean selectAllByDefault = false;
	private boolean clearIncldoRule = false;
	private Session session = null;
	private WorkspaceFullInfo workspaceFullInfo = null;

	private static Logger log = EclipsePlugin.getLogManager().
		getLogger(SendToIssueAction.class.toString());

	public SendToIssueAction(final String title)
	{
		super(title);
		setCancellable(true);
	}

	/**
	 * Returns 0 when there are no projects or an issue number is missing, and 1 once every project
	 * has been processed.
	 */
	public int runAction(final IProgressMonitor monitor) throws Exception
	{
		IProject[] projects = getProjects();
		if (projects.length == 0)
		{
			return 0;
		}

		MessageHandler.showSuccessMessage(
			EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] {getText()}));

		// The HashSet removes duplicate selections but also loses the selection order.
		final List<IResource> allSelectedResources =
			new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
		String comment = "";
		String trans = "";

		// Each project's workspace gets a key before grouping, so it is visited in the issue loop
		// below.
		Map<WorkspaceFullInfo, Set<IResource>> groupByWS = new HashMap<WorkspaceFullInfo, Set<IResource>>();
		final WorkspaceFullInfo[] wsOfProject = new WorkspaceFullInfo[projects.length];
		for (int ii = 0; ii < projects.length; ii++)
		{
			WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance().
				getWorkspaceInfo(projects[ii]);
			wsOfProject[ii] = wsfi;

			if (!groupByWS.containsKey(wsfi))
			{
				groupByWS.put(wsfi, new HashSet<IResource>());
			}
		}
		ResourceUtilities.groupResourcesByWorkspaces(allSelectedResources, groupByWS);
		Iterator<WorkspaceFullInfo> iit = groupByWS.keySet().iterator();
		Map<WorkspaceFullInfo, String> issues = new HashMap<WorkspaceFullInfo, String>();
		while (iit.hasNext())
		{
			WorkspaceFullInfo key = iit.next();

			// Called once per workspace key. A null result returns 0 at once, so no add command
			// runs for any workspace.
			trans = BaseAction.getIssueNumber(key);
			if (trans == null)
			{
				return 0;
			}
			issues.put(key, trans);
		}
		if (trans == null)
		{
			return 0;
		}
		// Each project gets its own addFiles call with a one-element array. wsOfProject supplies,
		// at the same index, the workspace used to look up its issue.
		for (int ii = 0; ii < projects.length; ii++)
		{
			addFiles(monitor, new IProject[] {projects[ii]}, comment, allSelectedResources,
				issues.get(wsOfProject[ii]));
		}

		MessageHandler.showSuccessMessage(
			EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] {getText()}));

		return 1;
	}


	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource)
	{
		return true;
	}

	/**
	 * One add command runs per project, with only the selected paths that belong to that project.
	 * Errors passed to the consumer are shown and do not stop the remaining projects.
	 */
	public void addFiles(IProgressMonitor monitor, IProject[] projects,
		String comment, List<IResource> resources, String trans) throws Exception
	{
		for (int i = 0; i < projects.length; i++)
		{
			final IProject project = projects[i];
			final String[] resourcePaths = ResourceUtilities.getResourcePaths(resources, project);

			final AddCommand addCommand = AddCommandBuilder.getInstance().newCommand().
			setElementsToAdd(resourcePaths).showProgress();
			// A null or empty issue leaves the command without an issue.
			if (!StringUtils.isEmpty(trans))
			{
				addCommand.forIssues(new String[]{trans});
			}
			final AddResultConsumerAdaptor addConsumer = new AddResultConsumerAdaptor()
			{
				@Override
				public void elementAdded(String output)
				{
					super.elementAdded(output);
				}

				public void consumeError(String errorMessage) {
					log.debug("errorMessage:" + errorMessage);
					MessageHandler.showErrorMessage(errorMessage);
				}

				// A failed run reports its error output with the exit code.
				public void consumeError(String errorMessage, int exitCode) {
					// The exit code is not used; the message is handled like any other error.
					consumeError(errorMessage);
				}
			};
			// An exception thrown by exec leaves addFiles and skips the remaining projects.
			NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);
			executor.exec(monitor, (Command) addCommand, addConsumer);
		}
	}
}

/*
 * Adds the selected resources to the depot one project at a time. It asks once for a comment, then
 * for each project builds an add command from the paths that belong to that project and runs it
 * through the project's executor. On success it refreshes the added resources, their external
 * parent folders, and any resources set aside when paths were compared. createConsumer turns the
 * command's callbacks into user messages and gathers the task id in a buffer.
 * prepareResourcesToPromote orders the resources before their paths are taken.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.add.AddCommandBuilder;
import com.mivarex.commons.commands.add.AddResultConsumer;
import com.mivarex.commons.commands.add.AddResultConsumerAdaptor;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddToDepotAction extends BaseAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public AddToDepotAction(String name) {
		super(name);
		setCancellable(true);
	}

	@Override
	public int runAction(IProgressMonitor monitor) throws Exception {
		// Stays 0 when no comment is given or no project is selected; becomes 1 once any project
		// reaches the executor.
		int returnValue = 0;
		IProject projects[] = getProjects();
		if (projects.length == 0)
			return returnValue;
		// A null comment ends the action with no work done, and 0 is returned.
		String comment = MessageHandler.getComment2(getText());
		if (comment != null) {
			MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
			for (int i = 0; i < projects.length; i++) {
				IProject project = projects[i];
				List<IResource> resourcesToJustUpdate = new ArrayList<IResource>();
				// The selection is rebuilt for every project. Resources that
				// removeResourcesWithEqualsPath moves into resourcesToJustUpdate never reach the
				// command; they are only refreshed after a successful add.
				List<IResource> prepearedResources = removeResourcesWithEqualsPath(new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources())), resourcesToJustUpdate);
				prepareResourcesToPromote(prepearedResources);

				String[] resourcePaths = ResourceUtilities.getResourcePaths(prepearedResources, project);
				IResource[] resources = ResourceUtilities.getResourcesAsArray(prepearedResources, project);

				// A project with none of the selected resources is skipped without changing the
				// return value.
				if (resources == null || resources.length == 0) {
					continue;
				}
				AddCommandBuilder addCommandFactory = AddCommandBuilder.getInstance();
				Command<AddResultConsumer> command = (Command<AddResultConsumer>) addCommandFactory.newCommand().setComment(comment).setElementsToAdd(resourcePaths).showProgress();

				NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);

				// Filled by the consumer's taskId callback while exec runs, so it holds the task
				// id only after exec returns.
				StringBuffer taskID = new StringBuffer();
				int status = executor.exec(monitor, Messages.ADD_TO_DEPOT, command, createConsumer(monitor, resourcePaths.length, taskID), true, taskID);
				// Clears the monitor's sub-task label left by the command.
				monitor.subTask("");
				if (status == 0) {

					// update the resources status, including external parent directories
					List<IResource> affectedResources = new ArrayList<IResource>(Arrays.asList(getAffectedRecources(project, resources)));
					if (resourcesToJustUpdate.size() > 0) {
						affectedResources.addAll(resourcesToJustUpdate);
					}
					ResourcesManager.getInstance().updateResourcesStatus(affectedResources.toArray(new IResource[affectedResources.size()]), monitor, Depth.ZERO);
					ElementOperations.enableMivaRexToolbar(true, getSelectedResources(), getSelection());
				}
				returnValue = 1;
			}
			MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
		}
		return returnValue;
	}

	/**
	 * elementAdded reports each added element, taskId appends to the caller's buffer, and
	 * consumeError shows the message and ignores the exit code. The monitor and count arguments
	 * are not read here.
	 */
	public AddResultConsumer createConsumer(final IProgressMonitor monitor, final int resourcesNumber, final StringBuffer taskID) {
		AddResultConsumer consumer = new AddResultConsumerAdaptor() {

			@Override
			public void elementAdded(String output) {
				super.elementAdded(output);
				MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.ADDED_KEPT_ELEM, new String[] { output }));
			}

			public void taskId(String output) {
				taskID.append(output);
			}

			public void consumeError(String errorMessage, int exitCode) {
				MessageHandler.showErrorMessage(errorMessage);
			}
		};
		return consumer;
	}

	public boolean isValidForAction(StatusData statusData, IResource resource) {
		return statusData.allowAddToDepot();
	}

	/**
	 * Returns each resource plus every parent, walking upward, whose status is external, stopping
	 * at the project or at the first parent that is not external. For project P and file
	 * P/a/b/f.txt where a and b are external, the result is f.txt, b, a. If only a is external,
	 * the walk stops at b and a is not added. A parent shared by several resources is listed once.
	 * The project check compares by reference.
	 */
	public static IResource[] getAffectedRecources(IProject project, IResource[] resources) {

		ArrayList<IResource> resourceList = new ArrayList<IResource>();
		IResource parent;
		for (int i = 0; i < resources.length; i++) {
			resourceList.add(resources[i]);
			parent = resources[i].getParent();
			while (parent != project && ResourcesManager.getInstance().getResourceStatus(parent).isExternal()) {
				if (!resourceList.contains(parent)) {
					resourceList.add(parent);
				}
				parent = parent.getParent();
			}
		}
		return resourceList.toArray(new IResource[resourceList.size()]);
	}

	/**
	 * Sorts 'selectedResources' (the list of to be staged resources) by
	 * their location path.
	 * 
	 * @param selectedResources
	 *            - list of resources to be sorted.
	 */
	public static void prepareResourcesToPromote(List<IResource> selectedResources) {
		// Every branch compares the OS location strings, so the order is plain lexicographic by
		// location whatever the segment counts: "/w/a/b" sorts before "/w/b" because 'a' < 'b'.
		Collections.sort(selectedResources, new Comparator<IResource>() {
			public int compare(IResource o1, IResource o2) {
				if (o1.getFullPath().segments().length == o2.getFullPath().segments().length) {
					return o1.getLocation().toOSString().compareTo(o2.getLocation().toOSString());
				} else if (o1.getFullPath().segments().length > o2.getFullPath().segments().length) {
					return o1.getLocation().toOSString().compareTo(o2.getLocation().toOSString());
				} else if (o1.getFullPath().segments().length < o2.getFullPath().segments().length) {
					return o1.getLocation().toOSString().compareTo(o2.getLocation().toOSString());
				} else {
					return 0;
				}
			}
		});
	}
}

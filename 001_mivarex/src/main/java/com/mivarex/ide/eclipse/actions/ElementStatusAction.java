/*
 * Refreshes the version-control status of the selected resources and lists the ones that exist in
 * the status view. runAction needs at least one project, shows start and finish messages, and
 * calls runWithProgress. runWithProgress gathers status data through getSearchResult, then opens
 * the view on the display thread with a StatusRefreshCommand and the action's title.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.search.MivaRexStatusViewFactory;
import com.mivarex.ide.eclipse.team.search.IFilterRefreshCommand;
import com.mivarex.ide.eclipse.team.search.StatusRefreshCommand;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.PartInitException;

/**
 * Implements action for showing actual statuses of files in Status View
 * 
 * 
 */
public class ElementStatusAction extends BaseAction {

	/**
	 * Action name, reused as the title of the status view.
	 */
	private String title;

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	/**
	 * Creates a new action with the specified name.
	 * 
	 * @param text
	 *            Name of action
	 */
	public ElementStatusAction(String text) {
		super(text);
		this.title = text;
		setShowInDialog(true);
		setAsBackgroundJob(true);
	}

	@Override
	public int runAction(IProgressMonitor progressMonitor)
			throws TeamException {

		IProject[] projects = getProjects();
		// Any non-zero number of projects is accepted; with none it returns 0 and shows no
		// messages.
		if (projects.length == 0) {
			return 0;
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_STARTED, new String[] { getText() }));
		runWithProgress(progressMonitor, projects);
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_FINISHED, new String[] { getText() }));
		return 0;
	}

	private void runWithProgress(IProgressMonitor progressMonitor,
			IProject[] projects) throws TeamException {
		final ArrayList<StatusData> elements = getSearchResult(progressMonitor, projects);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// An empty result opens no view and shows no message.
					if (elements.size() > 0) {
						IFilterRefreshCommand command = new StatusRefreshCommand();
						MivaRexStatusViewFactory.getInstance().showStatusFor(
								elements, command, title);
					}
				} catch (PartInitException e) {
					// If the view cannot open, the error is shown as an error and also, wrapped in
					// the error label, through the success message channel.
					String errorMessage = EclipsePlugin.getString(
							Messages.MIVAREX_ERROR_MSG_1, new String[] { getText() });
					MessageHandler.showErrorMessage(errorMessage);
					MessageHandler.showSuccessMessage(EclipsePlugin.getString(
							Messages.MIVAREX_ERROR_LABEL, new String[] { errorMessage }));
				}
			}
		});
	}

	private ArrayList<StatusData> getSearchResult(IProgressMonitor progressMonitor, IProject[] projects)
			throws TeamException {

		ArrayList<IResource> selResources = getSelectedResources();
		// The subscriber gets the projects before the refresh, and statuses are read only after
		// refresh returns. DEPTH_ZERO refreshes the selected resources themselves, not their
		// children.
		MivaRexTeamSubscriber.getInstance().setSelectedProjects(projects);
		MivaRexTeamSubscriber.getInstance()
				.refresh(selResources.toArray(new IResource[selResources.size()]),
						IResource.DEPTH_ZERO, progressMonitor, true);

		ArrayList<StatusData> resultList = new ArrayList<StatusData>();
		for (IResource resource : selResources) {
			ResourcesManager rManager = ResourcesManager.getInstance();
			StatusData statusData = rManager.getResourceStatus(resource);
			// Resources without status data, or marked as not existing, are dropped.
			if (statusData != null && !statusData.isNotExists()) {
				resultList.add(statusData);
			}
		}

		return resultList;
	}

	protected boolean isValidForAction(StatusData statusData, IResource resource) {
		
		// Enabled only for resources whose status data exists, carries at least one status and is
		// not marked as not existing.
		if(statusData == null || !statusData.hasAnyStatus() || statusData.isNotExists()) {
			return false;
		}

		return true;
	}

}

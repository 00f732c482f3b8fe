/*
 * Runs the populate command on the selected resources, one project at a time. For each project it
 * shows a PopulateDialog on the UI thread to get the overwrite and recursive options. If overwrite
 * is chosen, it asks for confirmation. It then builds a pop command for the selection's paths in
 * that project and runs it through that project's executor. After a successful run it refreshes
 * the affected resources in the team subscriber and locally. isValidForAction rules out the
 * workspace root folder and otherwise defers to the status data.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.pop.PopCommandBuilder;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.PopulateDialog;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

public class PopulateAction extends BaseAction {

	private static Logger log = EclipsePlugin.getLogManager().getLogger(
			PopulateAction.class.toString());
	
	/**
	 * These fields are written inside the UI-thread runnable and read afterwards on the job
	 * thread, because an anonymous Runnable cannot assign to local variables.
	 */
	private int dialogRetOption = 0;
	private boolean isOverwrite = false;
	private boolean isRecursive = false;
	
	
	public PopulateAction(String title) {
		super(title);
		// The action runs as a background job with setShowInDialog enabled.
		setAsBackgroundJob(true);
		setShowInDialog(true);
	}
	
	@Override
	public synchronized int runAction(IProgressMonitor monitor) throws Exception {
		IProject[] projects = getProjects();
		if(projects.length == 0) {
			return 0;
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_STARTED, new String[] { getText() }));
		
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			List<IResource> projectResources = ResourceUtilities
					.getResources(getSelectedResources(), project);
			ArrayList<IResource> selectedResources = getSelectedResources();
			final String[] resourcePaths = ResourceUtilities.getResourcePaths(
					selectedResources, project);
			
			// The options dialog opens once for each project in the selection.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell parent = new Shell();
					try {
						PopulateDialog dialog = new PopulateDialog(parent);
						dialogRetOption = dialog.open();
						isOverwrite = dialog.isOverwrite();
						isRecursive = dialog.isRecursive();
					} finally {
						parent.dispose();
					}
				}
			});
			// Cancelling the dialog ends the whole action, skipping any remaining projects, and
			// still returns 1.
			if(dialogRetOption != Window.OK) {
				MessageHandler.showSuccessMessage(EclipsePlugin.getString(
						Messages.COMMAND_FINISHED, new String[] { getText() }));
				return 1;
			}
			// This collects each selected resource that does not exist, plus its missing ancestors
			// up to the first existing one. For example, if p/a/b.txt and p/a are both missing,
			// the list holds b.txt, then a.
			ArrayList<IResource> updateResources = new ArrayList<IResource>();
			for (Iterator<IResource> iterator = projectResources.iterator(); iterator
					.hasNext();) {
				IResource resource = iterator.next();
				while (resource != null) {
					if (resource.exists()) {
						break;
					}
					updateResources.add(resource);
					resource = resource.getParent();
				}

			}
			if (isOverwrite) {
				final int[] response = new int[1];

				ResourcesManager.getDisplay().syncExec(new Runnable() {
					public void run() {
						// Uses the active part's shell when there is one. Otherwise it uses a
						// temporary shell, which is disposed after the box closes.
						boolean ownShell = getTargetPart() == null;
						Shell shell = ownShell ? new Shell()
								: getTargetPart().getSite().getShell();
						MessageBox messageBox = new MessageBox(shell, SWT.YES
								| SWT.NO | SWT.ICON_QUESTION);
						messageBox
								.setMessage(Messages.POPULATE_WARNING_MSG);
						messageBox.setText(EclipsePlugin.getString(
								Messages.MIVAREX_TITLE, new String[] { "" }));
						try {
							response[0] = messageBox.open();
						} finally {
							if (ownShell) {
								shell.dispose();
							}
						}
					}
				});
				// Any answer other than YES skips only this project, and the loop moves on to the
				// next one.
				if (response[0] != SWT.YES) {
					continue;
				}
			}
			final Command<ErrorConsumer> command = (Command<ErrorConsumer>) PopCommandBuilder
					.getInstance().newCommand().setRecurse(isRecursive)
					.setOverride(isOverwrite).forElements(resourcePaths);

			NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext
					.getInstance(project);

			// The empty adapter subclass gives the executor an error consumer that adds no
			// handling of its own.
			int status = executor.exec(monitor, command,
				new ErrorConsumerAdapter() {});
			if(status == 0) {
				// refresh affected resources
				log.debug("Pop succesful, refreshing resources...");
				List<IResource> resourceToRefresh = new ArrayList<IResource>();
				int depth = IResource.DEPTH_ZERO;
				for (IResource res: this.getSelectedResources()) {
					// For a container, its parent is refreshed, with infinite depth if recursive
					// and depth one otherwise. For a file, only the file itself is refreshed, at
					// depth zero.
					if (res instanceof IContainer) {
						// this is a directory, which means, recursive or not, we have to refresh folders
						resourceToRefresh.add(res.getParent());
						depth = isRecursive ? IResource.DEPTH_INFINITE : (isOverwrite ? IResource.DEPTH_ONE : IResource.DEPTH_ONE);
					} else {
						resourceToRefresh.add(res);
						depth = IResource.DEPTH_ZERO;
					}
					// The list keeps growing across iterations, so each subscriber refresh also
					// covers the resources already added.
					MivaRexTeamSubscriber.getInstance().refresh(resourceToRefresh.toArray(new IResource[resourceToRefresh.size()]), depth, monitor);
					res.refreshLocal(depth, monitor);
				}
			}
		}
		MessageHandler
				.showSuccessMessage(EclipsePlugin.getString(
						Messages.COMMAND_FINISHED, new String[] { getText() }));
		return 1;
	}

	@Override
	public synchronized void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
	}

	@Override
	protected boolean isValidForAction(StatusData statusData,
			IResource resource) {
		WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance()
				.getWorkspaceInfo(resource.getProject(), true);
		if (wsInfo != null) {
			IPath currentProjectLoc = new Path(wsInfo.getPath()
					.getAbsolutePath());
			// The workspace root folder itself cannot be populated. If there is no workspace info,
			// the decision falls through to allowPopulate.
			if (ResourceUtilities.equalsIgnoreCase(resource.getLocation(),
					currentProjectLoc)) {
				return false;
			}
		}
		return statusData.allowPopulate();
	}
}

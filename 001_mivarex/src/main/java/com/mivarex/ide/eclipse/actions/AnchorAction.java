/*
 * Anchors the selected resources, one project at a time. For each project it gets the workspace
 * information and login session, then looks up the matching workspace in the cached workspace list
 * by tree name and depot. When that workspace's type is the string "17", it opens an AnchorDialog
 * on the UI thread with that project's resources. Otherwise setAnchor runs an anchor command
 * directly and refreshes status when it succeeds. After all projects the toolbar state is
 * refreshed and the finish is announced.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.CacheManager;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.anchor.AnchorCommandBuilder;
import com.mivarex.commons.commands.anchor.AnchorResultConsumer;
import com.mivarex.commons.commands.anchor.AnchorResultConsumerAdaptor;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.AnchorDialog;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class AnchorAction extends BaseAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public AnchorAction(String title) {
		super(title);	
	}

	@Override
	public int runAction(IProgressMonitor monitor) throws Exception {
		IProject projects[] = getProjects();
		if (projects.length == 0)
			return 0;
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
		List<IResource> selectedResources = getSelectedResources();
		// Cleared again after the dialog branch, so each project is judged only by its own
		// workspace.
		boolean showAnchorDialog = false;
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			// Only the dialog uses this project-filtered array; setAnchor filters the selection
			// itself.
			IResource[] resources = ResourceUtilities.getResourcesAsArray(selectedResources, project);
			WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
			Session session = LoginSessionManager.getInstance().getSession(wsInfo);
			List<WSShowElement> workspases = CacheManager.getInstance().getWorkspaces(session);
			// look up the type of the current workspace
			for (WSShowElement ws : workspases) {
				if (ws.getName().equals(wsInfo.getTreeName()) && ws.getDepot().equals(wsInfo.getDepot())) {
					if (ws.getType().equals("17")) {
						showAnchorDialog = true;
					}
					break;
				}
			}
			if (showAnchorDialog == false) {
				setAnchor(monitor, selectedResources, project);
			} else {
				// When there is no target part, the dialog takes its shell from the active
				// workbench window.
				final IWorkbenchPart part = getTargetPart();

				try {
					// syncExec runs the dialog on the display thread and waits for the runnable to
					// finish. An exception it passes back is printed and the loop continues with
					// the next project.
					ResourcesManager.getDisplay().syncExec(new Runnable() {
						public void run() {
							Shell shell = null;
							if (part != null) {
								shell = part.getSite().getShell();
							} else {
								IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								shell = window.getShell();
							}
							AnchorDialog anchorDialog = new AnchorDialog(shell);
							anchorDialog.setProject(project);
							List<IResource> anchorResources = new ArrayList<IResource>(Arrays.asList(resources));
							anchorDialog.setSelectedResources(anchorResources);
							anchorDialog.open();

						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				showAnchorDialog = false;
			}
		}
		// Runs once after all projects, with the full selection.
		ElementOperations.enableMivaRexToolbar(true, getSelectedResources(), getSelection());
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));

		// Returns 1 whenever at least one project was selected, whatever each command's status.
		return 1;
	}

	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource) {
		return statusData.allowAnchor();
	}

	/**
	 * Builds an anchor command for the project's resource paths with auto-confirm set on. Each
	 * output line is shown as a success message and each error as an error message. The resources
	 * are refreshed at depth zero only when the status is 0.
	 */
	public static void setAnchor(IProgressMonitor monitor, List<IResource> selectedResources, IProject project) throws Exception {
		IResource[] resources = ResourceUtilities.getResourcesAsArray(selectedResources, project);
		String[] resourcePaths = ResourceUtilities.getResourcePaths(selectedResources, project);

		Command<AnchorResultConsumer> command = (Command<AnchorResultConsumer>) AnchorCommandBuilder.getInstance().newCommand().forElements(resourcePaths).setAutoComfirm(true);

		NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);
		int status = executor.exec(monitor, command, new AnchorResultConsumerAdaptor() {
			@Override
			public void consumeOutput(String output) {
				MessageHandler.showSuccessMessage(output);
				super.consumeOutput(output);
			}

			public void consumeError(String errorMessage, int exitCode) {
				MessageHandler.showErrorMessage(errorMessage);
			}
		});
		if (status == 0) {
			ResourcesManager.getInstance().updateResourcesStatus(resources, monitor, Depth.ZERO);
		}

	}
}

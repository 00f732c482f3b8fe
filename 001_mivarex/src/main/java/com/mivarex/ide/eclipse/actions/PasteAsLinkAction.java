/*
 * Creates a link in the workspace to the single resource held by CopyAsLinkAction, placed in the
 * folder chosen by the current selection. runAction asks for the link name and the link kind in a
 * dialog on the UI thread, then builds a LinkCommand from the workspace path, the source location
 * and the destination path. It runs the command through the executor of the selected resource's
 * project. On success it refreshes the new resource and updates its status, and clears the shared
 * copy list. isValidForAction and getDestinationLocation read the same shared copy list and the
 * current selection.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ln.LinkCommand;
import com.mivarex.commons.commands.ln.LinkCommandBuilder;
import com.mivarex.commons.commands.ln.LinkResultConsumerAdaptor;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.PasteLinkDialog;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PasteAsLinkAction extends BaseAction {
	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	public PasteAsLinkAction(String title) {
		super(title);
	}

	/**
	 * Returns 0 when there is no project, when the dialog is cancelled or when there is no
	 * workspace info. It returns 1 otherwise, including when the link command reports a non-zero
	 * status.
	 */
	@Override
	public synchronized int runAction(IProgressMonitor monitor)
			throws InterruptedException {
		IProject[] projects = getProjects();
		if (projects.length == 0) {
			return 0;
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_STARTED, new String[] { getText() }));
		// The resources come from CopyAsLinkAction's static list, so a paste only works after a
		// copy and until that list is cleared.
		if (CopyAsLinkAction.getResourcesToCopy() != null && CopyAsLinkAction.getResourcesToCopy().size() != 0) {
			final List<IResource> resourcesToCopy = CopyAsLinkAction
					.getResourcesToCopy();
			IResource sourceToCreateLink = null;
			List<IResource> selecteResources = getSelectedResources();
			IResource destinationResource = getDestinationLocation();
			if (selecteResources != null && selecteResources.size() != 0) {
				sourceToCreateLink = selecteResources.get(0);
			}
			final LinkCommand command = LinkCommandBuilder.getInstance()
					.newCommand();
			// The link name comes back out of the UI runnable through this buffer. Left empty, it
			// means the dialog was cancelled or returned an empty name.
			final StringBuffer linkName = new StringBuffer();
			// syncExec blocks this job thread until the dialog closes, so linkName and the
			// symbolic flag are set before they are checked below.
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					Shell shell = new Shell();
					try {
						PasteLinkDialog pasteLinkDialog = new PasteLinkDialog(
								shell);
						// The dialog's default name is the name of the first copied resource.
						pasteLinkDialog.setLinkName(resourcesToCopy.get(0).getName());
						if (pasteLinkDialog.open() == Window.OK) {
							if (pasteLinkDialog.isSymbolicLink()) {
								command.setSymbolicLink(true);
							}
							linkName.append(pasteLinkDialog.getLinkName());
						}
					} finally {
						shell.dispose();
					}
				}
			});
			if (linkName.length() == 0) {
				return 0;
			}
			WorkspaceFullInfo wsFullInfo = WorkspaceInfoManager.getInstance()
					.getWorkspaceInfo(sourceToCreateLink.getProject(), false);

			if (wsFullInfo == null) {
				return 0;
			}
			ResourcesManager resourcesManager = ResourcesManager.getInstance();
			StatusData destinationStatus = resourcesManager.getResourceStatus(destinationResource);
			// For example, a destination folder at /ws/proj/src and the name a.txt give
			// /ws/proj/src/a.txt. The separator is added to the OS string before Path parses it.
			IPath destPath = new Path(destinationResource.getLocation().toOSString() + '/' + linkName.toString());
			command.setWorkingDir(wsFullInfo.getPath());
			command.setElementPath(resourcesToCopy.get(0).getLocation().toOSString());
			command.setLinkPath(destPath.toOSString());

			// The executor is chosen by the project of the first selected resource, not the
			// project of the copied resource.
			NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext
					.getInstance(sourceToCreateLink.getProject());
			int status = executor.exec(monitor,
					(Command) command,
					new LinkResultConsumerAdaptor() {
						public void consumeLocation(String location) {
							// From Command interface.
							MessageHandler.showSuccessMessage(location);
						}
						public void consumeError(String errorMessage){
							// From Command interface.
							MessageHandler.showErrorMessage(errorMessage);
						}
						public void consumeError(String errorMessage, int exitCode) {
							// From the ExecuteCommandCallback interface.
							MessageHandler.showErrorMessage(errorMessage);
						}
					});
			// A status of 0 is the only case that refreshes resources and clears the copy list. On
			// any other status the copy list is kept, so the paste can be tried again.
			if (status == 0) {
				IResource destResource = ResourcesManager.locateResourceForProject(destPath.toOSString(), sourceToCreateLink.getProject(),
						resourcesToCopy.get(0).getType() == IResource.FOLDER);
				try {
					destResource.refreshLocal(IResource.DEPTH_ZERO, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
				IResource[] resourcesToUpdate = null;
				// The destination folder's own status is also updated when it had no status data,
				// or when its sync info lists it as EXTERNAL.
				if (destinationStatus == null || (destinationStatus.getElementSyncInfo() != null &&
						destinationStatus.getElementSyncInfo().getStatuses().contains(ElementStatus.EXTERNAL))) {
					resourcesToUpdate = new IResource[] { destResource,destinationResource };
				} else {
					resourcesToUpdate = new IResource[] { destResource };
				}
				ResourcesManager.getInstance().updateResourcesStatus(resourcesToUpdate, monitor, Depth.ZERO);
				ElementOperations.enableMivaRexToolbar(true,
						getSelectedResources(), getSelection());
				CopyAsLinkAction.setResourcesToCopy(null);
			}
		}
		MessageHandler
				.showSuccessMessage(EclipsePlugin.getString(
						Messages.COMMAND_FINISHED, new String[] { getText() }));
		return 1;
	}

	@Override
	protected boolean isValidForAction(StatusData statusData,
			IResource resource) {
		// The action is allowed only when exactly one resource was copied.
		if(CopyAsLinkAction.getResourcesToCopy() == null ||
				CopyAsLinkAction.getResourcesToCopy().size() != 1) {
			return false;
		} else {
			List<IResource> selecteResources = getSelectedResources();
			if (selecteResources != null && selecteResources.size() == 1) {
				IResource destination = getDestinationLocation();
				// With one selected resource, it refuses to paste a folder into itself. The
				// destination path is compared with the copied folder's path, ignoring case.
				if (ResourceUtilities.equalsIgnoreCase(destination.getFullPath(), CopyAsLinkAction.getResourcesToCopy().get(0).getFullPath()) &&
						CopyAsLinkAction.getResourcesToCopy().get(0).getType() == IResource.FOLDER) {
					return false;
				} else {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the first selected resource if it is a container, otherwise its parent. It returns
	 * null when nothing is selected.
	 */
	private IResource getDestinationLocation() {
		List<IResource> selecteResources = getSelectedResources();
		IResource destinationResource = null;
		if (selecteResources != null && selecteResources.size() != 0) {
			IResource sourceToCreateLink = selecteResources.get(0);
			if (sourceToCreateLink instanceof IContainer) {
				destinationResource = sourceToCreateLink;
			} else {
				destinationResource = sourceToCreateLink.getParent();
			}
		}
		return destinationResource;
	}
}

/*
 * Compares one selected workspace file with its server history. runAction reads the file's status
 * to get its element id and loads that element's history into a list of transactions. It then
 * opens a compare editor on that list on the display thread. Enablement comes from the inherited
 * selection handling, narrowed here to exactly one resource whose status has some state and is not
 * external.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.RunProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.diff.MivaRexRevisionsCompareInput;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;

/**
 * This class is used for comparing a file in a MivaRex workspace with a file from MivaRex
 * history.
 *
 */
@SuppressWarnings("restriction")
public class CompareWithRevision extends MivaRexAction {

	protected static final String ACTION_TITLE = Messages.COMPARE_WITH_REVISION;

	public static final int PROGRESS_DIALOG = 1;

	public static final int PROGRESS_BUSYCURSOR = 2;

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	/**
	 * Returns the action's id
	 *
	 * @return - action Id
	 */
	@Override
	public String getId() {
		return "com.mivarex.ide.eclipse.MivaRexRevision";
	}

	@Override
	public int runAction(final IAction action, IProgressMonitor progressMonitor) {
		if (selectedResources != null) {
			// Only the first entry is used; selectionChanged disables the action unless exactly
			// one resource is selected.
			IResource resource = (IResource) selectedResources[0];
			if (resource != null) {
				IProject project = resource.getProject();
				WorkspaceFullInfo wsiData = WorkspaceInfoManager.getInstance()
						.getWorkspaceInfo(project);
				// check if session token is invalid(stream - none)
				if (!WorkspaceInformationOperations.isValid(wsiData)) {
					// An invalid workspace whose user name contains "not logged in" stops here
					// with the not-authenticated code, before any history is loaded.
					String user = wsiData.getUserName();
					if (user != "" && user.indexOf("not logged in") != -1) {
						return RunProcess.ERR_NOT_AUTHENTICATED;
					}
				}

				List<Transaction> historyList = new ArrayList<Transaction>();
				ElementProcess process = new ElementProcess();
				WorkspaceFullInfo wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(
						project);

				ResourcesManager rManager = ResourcesManager.getInstance();
				StatusData sData = rManager.getResourceStatus(resource, false);

				int processStatus = process.parseHistFile(wInfo.getPath().getPath(), wInfo
						.getDepot(), "", sData.getElementId(), "", "highest", "1", "", "", true,
						historyList);

				// A nonzero parse status is passed back unchanged, and the partly filled history
				// list is cleared first.
				if (processStatus != 0) {
					historyList.clear();
					return processStatus;
				}

				final MivaRexRevisionsCompareInput input = new MivaRexRevisionsCompareInput(
						resource, historyList, false);

				// syncExec runs the editor opening on the display thread and waits for it, so the
				// method returns 0 only after the compare editor has been opened.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						CompareUI.openCompareEditor(input);
					}
				});

				return processStatus;
			}
		}

		// -1 means there was no selection array or its first entry was null.
		return -1;
	}

	@Override
	public boolean isValidForAction(StatusData statusData) {
		if (statusData.hasAnyStatus()
				&& !statusData.isExternal()) {

			return true;
		}

		return false;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		// enabled only when there's exactly 1 selected resource
		if (action.isEnabled() && selectedResources.length != 1) {
			action.setEnabled(false);
		}
	}

	@Override
	public String getTitle() {
		return ACTION_TITLE;
	}

}

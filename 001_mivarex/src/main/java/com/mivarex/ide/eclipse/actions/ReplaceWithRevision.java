/*
 * Context-menu action that opens a compare editor for one selected resource against its history in
 * the repository. It first checks the project's workspace information for a not-logged-in user,
 * then reads the element's history with ElementProcess.parseHistFile into a list of transactions.
 * That list feeds MivaRexRevisionsCompareInput, which is opened on the UI thread. selectionChanged
 * disables the action unless exactly one resource is selected, and runAction relies on this
 * because it reads only the first selected resource.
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
 * 
 *         This action class implements the Replace With Accuev Revision
 *         contextual menu item.
 */
public class ReplaceWithRevision extends MivaRexAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	protected static final String	ACTION_TITLE		= Messages.REPLACE_WITH_MIVAREX_REVISION;

	public ReplaceWithRevision() {

	}

	/**
	 * Valid for resources that have an MivaRex status and are not external.
	 */
	@Override
	public boolean isValidForAction(StatusData status) {
		// Both conditions must hold, so an external resource is rejected even when it has a
		// status.
		if (status.hasAnyStatus() && !status.isExternal()) {
			return true;
		}

		return false;
	}

	@Override
	public String getTitle() {
		return ACTION_TITLE;
	}

	@Override
	public int runAction(IAction action, IProgressMonitor progressMonitor) {

		// Zero means success here; any nonzero value from the history parse is handed back to the
		// caller unchanged.
		int processStatus = 0;

		// selectionChanged keeps the action disabled unless exactly one resource is selected, so
		// index 0 is the whole selection.
		IResource resource = ( IResource ) selectedResources[0];

		ResourcesManager rManager = ResourcesManager.getInstance();
		IProject project = resource.getProject();
		WorkspaceFullInfo wsiData = WorkspaceInfoManager.getInstance().getWorkspaceInfo( project );
		// An invalid workspace only aborts when the user name contains "not logged in"; any other
		// invalid state falls through and the history is still queried.
		if ( !WorkspaceInformationOperations.isValid( wsiData ) ) {
			String user = wsiData.getUserName();
			if ( user != "" && user.indexOf( "not logged in" ) != -1 ) { //$NON-NLS-1$ //$NON-NLS-2$
				return RunProcess.ERR_NOT_AUTHENTICATED;
			}
		}

		List<Transaction> historyVector = new ArrayList<Transaction>();
		ElementProcess process = new ElementProcess();
		StatusData sData;
		WorkspaceFullInfo wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo( project );
		sData = rManager.getResourceStatus( resource, false );
		// The history for the element id is appended to historyVector through the last argument;
		// "highest" and "1" are passed as the query's selection arguments.
		processStatus = process.parseHistFile( wInfo.getPath().getPath(), wInfo.getDepot(), "", sData.getElementId(), "", "highest", "1", "", //$NON-NLS-1$ //$NON-NLS-2$
				"", true, historyVector ); //$NON-NLS-1$
		if ( processStatus != 0 ) {
			// Partial results are discarded before the error status is returned, so no compare
			// editor is opened.
			historyVector.clear();

			return processStatus;
		}

		final MivaRexRevisionsCompareInput input = new MivaRexRevisionsCompareInput( resource, historyVector, true );

		// The compare editor must be opened on the display thread; syncExec blocks until it is
		// open, so the method returns only afterwards.
		Display.getDefault().syncExec( new Runnable() {

			public void run() {
				CompareUI.openCompareEditor( input );
			}
		} );

		return processStatus;
	}

	@Override
	public void selectionChanged( IAction action, ISelection selection ) {

		super.selectionChanged( action, selection );

		// The action is never re-enabled here; it only narrows what the superclass allowed to a
		// single-resource selection.
		if ( action.isEnabled() && ( selectedResources.length != 1 ) ) {

			action.setEnabled( false );
		}
	}

	@Override
	public String getId() {

		return "com.mivarex.ide.eclipse.ReplaceMivaRexRevision"; //$NON-NLS-1$
	}

}

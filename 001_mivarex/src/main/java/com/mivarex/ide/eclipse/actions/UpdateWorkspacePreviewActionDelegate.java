/*
 * Connects the workbench object contribution to an UpdateWorkspacePreviewAction, so the update
 * runs in preview mode. The constructor creates the action, and setActivePart stores the part.
 * selectionChanged passes the selection on with that part and copies the enabled state, and run
 * calls the action.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Delegates for preview operation
 */
public class UpdateWorkspacePreviewActionDelegate implements
		IObjectActionDelegate {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger( getClass()
			.toString() );

	/** action */
	private UpdateWorkspaceAction	action;

	/** active part in workbench */
	private IWorkbenchPart			targetPart;

	/**
	 * constructor
	 */
	public UpdateWorkspacePreviewActionDelegate() {
		super();
		// The field is typed UpdateWorkspaceAction, but this subclass returns true from isPreview,
		// so no files are refreshed and the result stays 0.
		action = new UpdateWorkspacePreviewAction( Messages.UPDATE_WORKSPACE_PREVIEW );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction iAction) {
		action.run();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction iAction, ISelection selection) {
		action.selectionChanged(targetPart, selection);
		// Copying enablement after the action handles the selection keeps the menu item in step
		// with it.
		iAction.setEnabled( action.isEnabled() );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

}

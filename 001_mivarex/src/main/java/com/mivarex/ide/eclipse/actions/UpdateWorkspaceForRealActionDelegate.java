package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Delegates for update workspace operation
 */
public class UpdateWorkspaceForRealActionDelegate implements
		IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/** action */
	private UpdateWorkspaceAction	action	= 
		new UpdateWorkspaceForRealAction( Messages.UPDATE_WORKSPACE_1 );

	/** active part in workbench */
	private IWorkbenchPart			targetPart;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction iAction) {
		// Runs the real update, not the preview; the action is created with the field, so every
		// call shares one instance.
		action.run();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction iAction, ISelection selection) {
		// The action recomputes enablement from the selection and the last active part; the menu
		// item copies the result.
		action.selectionChanged(targetPart, selection);
		iAction.setEnabled( action.isEnabled() );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Stored for the next selectionChanged call.
		this.targetPart = targetPart;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// Do nothing, not used
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// Do nothing, not used
	}
}

/*
 * Connects the workbench object contribution to one UnshareProjectAction, built in the constructor
 * with the unshare title. setActivePart stores the part, selectionChanged passes each new
 * selection on with that part and copies the action's enabled state onto the menu IAction, and run
 * just calls the action.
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
 * Delegates for unshare operation
 */
public class UnshareProjectActionDelegate implements IObjectActionDelegate {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger( getClass()
			.toString() );

	/** action */
	private UnshareProjectAction	action;

	/** active part in workbench */
	private IWorkbenchPart			targetPart;

	/**
	 * constructor
	 */
	public UnshareProjectActionDelegate() {
		super();
		action = new UnshareProjectAction( Messages.UNSHARE_PROJECT_ACTION );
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
		// targetPart stays null until setActivePart has been called, and it is passed on as it is.
		action.selectionChanged(targetPart, selection);
		// Enablement is copied after the action has processed the selection, so the menu item
		// matches the action's state.
		iAction.setEnabled( action.isEnabled() );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
}

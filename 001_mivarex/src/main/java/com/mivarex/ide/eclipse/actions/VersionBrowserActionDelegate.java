/*
 * Offers VersionBrowserAction both as an object contribution and as a workbench window action. The
 * constructor creates the action disabled, so it stays off until a selection change turns it on.
 * selectionChanged passes the selection on with the stored part and copies enablement, run calls
 * the action, and the window lifecycle methods do nothing.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Delegates for version browsing
 */
public class VersionBrowserActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger( getClass()
			.toString() );

	/** action */
	private VersionBrowserAction action;

	/** active part in workbench */
	private IWorkbenchPart	targetPart;

	/**
	 * constructor
	 */
	public VersionBrowserActionDelegate() {
		super();
		action = new VersionBrowserAction( Messages.VERSION_BROWSER );
		// Starting disabled keeps the menu item off until the first selection has been checked.
		action.setEnabled( false );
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
		// targetPart is null until setActivePart has been called, and it is passed on unchanged.
		action.selectionChanged(targetPart, selection);
		// The enabled state is copied after the action has processed the selection.
		iAction.setEnabled( action.isEnabled() );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Only the part is stored; the IAction argument is not used.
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

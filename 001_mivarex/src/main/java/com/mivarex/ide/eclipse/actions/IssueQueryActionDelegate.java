/*
 * Connects IssueQueryAction to Eclipse as both an object and a window action delegate. It forwards
 * run, passes selection changes on with the last part set, and copies the wrapped action's enabled
 * state to the menu item. Window init and dispose are empty.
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
 * Wrapper for {@link IssueQueryAction}. For management (glueing) on Eclipse
 * interface.
 * 
 * 
 */
public class IssueQueryActionDelegate implements IObjectActionDelegate,
		IWorkbenchWindowActionDelegate {
	private IssueQueryAction action;
	private IWorkbenchPart targetPart;

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	/**
	 * Creates an action delegate for this action.
	 */
	public IssueQueryActionDelegate() {
		action = new IssueQueryAction(Messages.ISSUE_QUERIES);
		// The wrapped action starts disabled until a selection change re-evaluates it through
		// selectionChanged.
		action.setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action.selectionChanged(targetPart, selection);
		action.setEnabled(this.action.isEnabled());
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}

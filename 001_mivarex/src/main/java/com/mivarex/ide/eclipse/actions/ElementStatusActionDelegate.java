/*
 * Connects ElementStatusAction to an Eclipse object contribution. run forwards to the wrapped
 * action, and a selection change is passed on with the most recently set part. The menu item's
 * enabled state is then copied from the wrapped action.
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
 * Wrapper for {@link ElementStatusAction}. For management (glueing) on Eclipse
 * interface.
 * 
 * 
 */
public class ElementStatusActionDelegate implements IObjectActionDelegate {
	private ElementStatusAction action;
	private IWorkbenchPart targetPart;
	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());


	/**
	 * Creates an action delegate for this action.
	 */
	public ElementStatusActionDelegate() {
		action = new ElementStatusAction(Messages.SELECTED_RESOURCES_STATUS);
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
		// targetPart is null until setActivePart has been called.
		this.action.selectionChanged(targetPart, selection);
		action.setEnabled(this.action.isEnabled());
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	
}

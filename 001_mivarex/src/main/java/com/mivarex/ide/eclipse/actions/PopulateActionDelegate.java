/*
 * Connects an object contribution to one PopulateAction. It forwards runs and selection changes,
 * remembers the active part, and copies the action's enabled state onto the proxy.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PopulateActionDelegate implements IObjectActionDelegate {

	private PopulateAction action = null;
	/**
	 * This stays null until setActivePart is called, and that null is what gets passed on to the
	 * action.
	 */
	private IWorkbenchPart targetPart;

	public PopulateActionDelegate() {
		 this.action = new PopulateAction(Messages.POPULATE);
	}
	
	public void run(IAction proxy) {
		action.run();
	}
	
	public void selectionChanged(IAction proxy, ISelection selection) {
		action.selectionChanged(targetPart,selection);
		// This mirrors the action's own validity check for the new selection onto the menu item.
		proxy.setEnabled(action.isEnabled());
	}

	public void setActivePart(IAction proxy, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

}

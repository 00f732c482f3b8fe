/*
 * Forwards to a LoginAction created with the delegate. The part from setActivePart is passed along
 * with each selection, run is delegated, and LoginAction's enablement is copied onto the proxy
 * IAction.
 */
package com.mivarex.ide.eclipse.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class LoginActionDelegate implements IObjectActionDelegate
{
	private LoginAction action = new LoginAction();
	private IWorkbenchPart targetPart;

	public void run(IAction action)
	{
		this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		this.action.selectionChanged(targetPart, selection);
		action.setEnabled(this.action.isEnabled());
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		this.targetPart = targetPart;
	}
}

/*
 * Adapts KeepAction to Eclipse's object and workbench-window action delegates. It remembers the
 * active part, forwards each selection change so KeepAction can recompute whether it is enabled,
 * copies that state onto the proxy IAction, and delegates run to KeepAction.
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

public class KeepActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate
{
	private KeepAction action;
	private IWorkbenchPart targetPart;
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public KeepActionDelegate()
	{
		// One KeepAction per delegate, labelled with Messages.KEEP; it holds the selection between
		// calls.
		action = new KeepAction(Messages.KEEP);
	}

	public void run(IAction action)
	{
      this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	  this.action.selectionChanged(targetPart, selection);
	  // The proxy IAction mirrors KeepAction's enablement after KeepAction has seen the new
	  // selection.
	  action.setEnabled(this.action.isEnabled());

	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		this.targetPart = targetPart;
	}

	public void dispose()
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}
}

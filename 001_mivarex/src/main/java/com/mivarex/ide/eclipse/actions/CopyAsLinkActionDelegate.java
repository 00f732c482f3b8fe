/*
 * Adapts the workbench action interfaces to a single CopyAsLinkAction built in the constructor:
 * running forwards to it, and each selection change is passed on with the last active part before
 * the menu item's enabled state is copied from the wrapped action.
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
 * Copy As Link action delegate
 * 
 *
 */
public class CopyAsLinkActionDelegate implements IObjectActionDelegate,
		IWorkbenchWindowActionDelegate
{
    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());

    private CopyAsLinkAction action;
	private IWorkbenchPart targetPart;
	
	public CopyAsLinkActionDelegate()
	{
		action =  new CopyAsLinkAction(Messages.CREATE_LINK);
	}

	public void run(IAction action)
	{
		this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// targetPart stays null until setActivePart is called, for example when the delegate is
		// used only as a window action.
		this.action.selectionChanged(targetPart, selection);
		// Must follow the forwarding call so the enabled state reflects the new selection.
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

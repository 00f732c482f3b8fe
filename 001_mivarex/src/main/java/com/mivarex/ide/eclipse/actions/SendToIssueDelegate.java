/*
 * Connects a SendToIssueAction to both object context menus and workbench window actions. One
 * action instance is created with the delegate and reused for every run. Selection changes are
 * forwarded to it, its enabled state is copied to the proxy IAction, and run starts it.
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

public class SendToIssueDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate
{

	private IWorkbenchPart targetPart;
	private SendToIssueAction action;
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public SendToIssueDelegate()
	{
		action = new SendToIssueAction(Messages.SEND_TO_ISSUE);
	}

	/**
	 * The proxy argument is ignored; the stored action runs with the selection it last received.
	 */
	public void run(final IAction action)
	{
		this.action.run();
	}

	/**
	 * targetPart is null until setActivePart has been called.
	 */
	public void selectionChanged(final IAction action, final ISelection selection)
	{
		this.action.selectionChanged(targetPart, selection);
		action.setEnabled(this.action.isEnabled());
	}

	public void setActivePart(final IAction action, final IWorkbenchPart targetPart)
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

/*
 * Bridges object contributions and window actions to one NewIssueAction. Selection changes go to
 * the action with the stored part, and its resulting enablement is copied onto the proxy entry;
 * run just triggers the action.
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

public class NewIssueActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate
{
    private NewIssueAction action;
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public NewIssueActionDelegate()
    {
        super();
        action = new NewIssueAction(Messages.NEW_ISSUE);
        // Starts disabled, so the entry stays off until a selection change enables the action.
        action.setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction act)
    {
        action.run();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction act, ISelection sel)
    {
        action.selectionChanged(targetPart, sel);
        // Enablement follows the action after it has seen the new selection.
        act.setEnabled(action.isEnabled());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction act, IWorkbenchPart targetPart)
    {
        // Only stored; it reaches the action with the next selection change.
        this.targetPart = targetPart;
    }

    /**
     * Nothing to release; init likewise ignores the window.
     */
    public void dispose()
    {
    }

    public void init(IWorkbenchWindow window)
    {
    }
}

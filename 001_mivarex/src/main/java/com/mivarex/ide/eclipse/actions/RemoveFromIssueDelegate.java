/*
 * Links menu and window contributions to one RemoveFromIssueAction: selection changes are
 * forwarded with the last reported part, the action's enabled state is copied onto the
 * contribution, and a click runs the action.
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
 * Implementing both delegate interfaces lets the same class serve a popup menu and a window menu
 * or toolbar; in the window case setActivePart is not called, so targetPart stays null.
 */
public class RemoveFromIssueDelegate implements IObjectActionDelegate,
        IWorkbenchWindowActionDelegate {
    
    private RemoveFromIssueAction action;
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
    
    public RemoveFromIssueDelegate() {
        action = new RemoveFromIssueAction(Messages.REMOVE_FROM_ISSUE);
    }
    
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

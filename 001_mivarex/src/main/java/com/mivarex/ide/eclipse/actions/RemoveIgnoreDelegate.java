/*
 * Connects popup and window contributions to one RemoveIgnoreAction, forwarding each selection
 * with the last active part, copying the action's enabled state to the contribution, and running
 * the action when invoked.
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

public class RemoveIgnoreDelegate implements IObjectActionDelegate,  IWorkbenchWindowActionDelegate {
    private RemoveIgnoreAction action;
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
    
    public RemoveIgnoreDelegate() {
        action = new RemoveIgnoreAction(Messages.REMOVE_FROM_IGNORE);
    }

    public void run(IAction action) {
        this.action.run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.action.selectionChanged(targetPart, selection);
        // The contribution is enabled exactly when the wrapped action reports itself enabled after
        // seeing this selection.
        action.setEnabled(this.action.isEnabled());
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // Called only for object contributions; from a window menu or toolbar targetPart stays
        // null.
        this.targetPart = targetPart;
    }
    
    
    public void dispose() {
    }
    
    public void init(IWorkbenchWindow window) {
    }

}

/*
 * Connects a workbench popup-menu entry to one RefreshSelectedWorkspacesAction: it records the
 * active part, forwards each selection with that part, mirrors the action's enabled state onto the
 * menu item, and runs the action on click.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshSelectedWorkspacesActionDelegate implements IObjectActionDelegate {

    private RefreshSelectedWorkspacesAction action;
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
    
    public RefreshSelectedWorkspacesActionDelegate() {
        action = new RefreshSelectedWorkspacesAction(Messages.REFRESH_SELECTED_PROJECTS);
    }

    public void run(IAction action) {
        this.action.run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // targetPart stays null until setActivePart has been called, and is then passed as is.
        this.action.selectionChanged(targetPart, selection);
        action.setEnabled(this.action.isEnabled());
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }
}
